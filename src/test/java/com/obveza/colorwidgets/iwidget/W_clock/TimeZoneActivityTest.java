package com.obveza.colorwidgets.iwidget.W_clock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_clock.model.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeZoneActivityTest {

    @Test
    public void searchAndTapReturnsTheCityWithItsTimeZone() throws Exception {
        TimeZoneActivity activity = Robolectric.buildActivity(TimeZoneActivity.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_timezone);
        // country.json is read on a worker thread
        for (int i = 0; i < 100 && list.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ((EditText) activity.findViewById(R.id.edt_search)).setText("tokyo");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_time).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        City city = new Gson().fromJson(shadowOf(activity).getResultIntent().getStringExtra("result_one"), City.class);
        assertEquals("Asia/Tokyo", city.name);
        assertEquals("JPN", city.alpha3Code);
    }
}
