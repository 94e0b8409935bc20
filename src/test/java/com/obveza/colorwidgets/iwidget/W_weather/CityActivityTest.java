package com.obveza.colorwidgets.iwidget.W_weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_weather.model.CityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityActivityTest {

    @Test
    public void searchFiltersCitiesAndPickReturnsCityAsJson() throws Exception {
        CityActivity activity = Robolectric.buildActivity(CityActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_timezone);
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list.getAdapter().getItemCount() > 300);

        ((EditText) activity.findViewById(R.id.edt_search)).setText("Paris");
        assertEquals(1, list.getAdapter().getItemCount());

        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        CityInfo city = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("data"), CityInfo.class);
        assertEquals("France", city.country);
        assertEquals("48.87", city.lat);
    }
}
