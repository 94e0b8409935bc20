/*
 * Walks the days counter from its launcher tile to the placed widget and back. The date picker
 * sets a day ten days ago, and the picker must allow no later day than now. The settings screen
 * picks the two-image layout and fills both slots with a red and a blue picture, each picked and
 * cropped. The shown bitmap must have red on the left and blue on the right. Tapping the placed
 * widget must reopen setup on the stored config, and adding again must keep one stored entry.
 */
package com.obveza.colorwidgets.iwidget.W_daycounter;

import static com.obveza.colorwidgets.iwidget.WidgetJobs.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.WidgetJobs;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class DayCounterJobTest {

    @Test
    public void tileToDrawnWidgetWithAPastDateAndBothImagesCropped() throws Exception {
        // Tile 11 opens DaysCounterActivity.
        DaysCounterActivity setup = WidgetJobs.fromTile(11, DaysCounterActivity.class);

        // a date ten days back; none after today
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -10);
        setup.onSetTime(null);
        idle(100);
        DatePickerDialog date = (DatePickerDialog) setup.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        // The latest selectable day is no later than now, so a future date cannot be chosen.
        assertTrue(date.getMaxDate().getTimeInMillis() <= System.currentTimeMillis());
        date.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getDialog().findViewById(R.id.mdtp_ok).performClick();
        idle(300);
        // Integer division floors, so any elapsed span from 10 days up to just under 11 days
        // passes.
        assertEquals(10, (System.currentTimeMillis() - setup.settings.getTime()) / (24 * 3600000L));

        // the layout with two images; each image picked from the gallery (read with the permission
        // the screen asks for) and cropped
        setup.onSettingClock(null);
        SettingDaysCounterActivity editor = WidgetJobs.open(setup, SettingDaysCounterActivity.class);
        // Tab 1, row 1 chooses the layout with two images, stored as clock style 1.
        WidgetJobs.tap(WidgetJobs.tab(editor, 1), 1, R.id.im_clock_style);
        RelativeLayout images = editor.findViewById(R.id.rl_edit);
        int[] colors = {Color.RED, Color.BLUE};
        for (int side = 0; side < 2; side++) {
            // The last two children of rl_edit are the image slots, left then right. Each is
            // clicked, then filled with a solid-coloured picture that is picked and cropped.
            images.getChildAt(images.getChildCount() - 2 + side).performClick();
            WidgetJobs.pickAndCrop(editor, colors[side]);
        }
        Bitmap left = BitmapFactory.decodeFile(editor.settings.getQuoteValue());
        // The first cropped image is saved at the path held in the quote value, and it is 300 ×
        // 300.
        assertEquals(300, left.getWidth());
        assertEquals(300, left.getHeight());
        editor.onApply(null);
        WidgetJobs.returnResult(setup, editor);
        assertEquals(1, setup.settings.getClockStyle());

        Bitmap widget = WidgetJobs.shown(WidgetJobs.add(setup).getIdWidget());
        assertEquals(800, widget.getWidth());
        // The points x = 216 and x = 584 lie 184 px either side of the centre of the 800 px
        // bitmap. One falls in the left (red) image and the other in the right (blue) image.
        assertTrue(Color.red(widget.getPixel(216, 225)) > 200 && Color.blue(widget.getPixel(216, 225)) < 50);
        assertTrue(Color.blue(widget.getPixel(584, 225)) > 200 && Color.red(widget.getPixel(584, 225)) < 50);

        // a tap on the placed widget opens its setup screen on the stored config; Add keeps one entry
        int id = AppPrefs.loadWidgets(setup).get(0).getIdWidget();
        // Tapping the placed widget opens its setup screen loaded with the stored target time.
        DaysCounterActivity again = WidgetJobs.tapWidget(id, DaysCounterActivity.class);
        assertEquals(setup.settings.getTime(), again.settings.getTime());
        // For a widget already placed, the add button reads change_widget.
        assertEquals(again.getString(R.string.change_widget), ((TextView) again.findViewById(R.id.tv_add_widget)).getText().toString());
        again.onAddWidget(null);
        assertTrue(again.isFinishing());
        // Adding again updates the existing entry instead of appending, so one entry remains.
        assertEquals(1, AppPrefs.loadWidgets(setup).size());
    }
}
