package com.obveza.colorwidgets.iwidget.W_count_down;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentManager;

import com.obveza.colorwidgets.iwidget.W_daycounter.DaysCounterActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CountDownActivityTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void datePickThenTimePickSetsTheTarget() {
        CountDownActivity activity = Robolectric.buildActivity(CountDownActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        activity.onSetTime(null);
        idle();
        DatePickerDialog date = (DatePickerDialog) fm.findFragmentByTag("Datepickerdialog");
        // no day before the default target, 19 hours ahead
        Calendar min = Calendar.getInstance();
        min.add(Calendar.HOUR_OF_DAY, 19);
        assertEquals(min.get(Calendar.DAY_OF_YEAR), date.getMinDate().get(Calendar.DAY_OF_YEAR));
        date.getOnDateSetListener().onDateSet(date, 2031, Calendar.MARCH, 14);
        idle();
        TimePickerDialog time = (TimePickerDialog) fm.findFragmentByTag("Timepickerdialog");
        time.getOnTimeSetListener().onTimeSet(time, 9, 26, 0);

        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(activity.settings.getTime());
        assertEquals(2031, target.get(Calendar.YEAR));
        assertEquals(14, target.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, target.get(Calendar.HOUR_OF_DAY));
        assertEquals(26, target.get(Calendar.MINUTE));
    }

    @Test
    public void dayCounterDateCannotBeInTheFuture() {
        DaysCounterActivity activity = Robolectric.buildActivity(DaysCounterActivity.class).setup().get();
        activity.onSetTime(null);
        idle();
        DatePickerDialog date = (DatePickerDialog) activity.getSupportFragmentManager().findFragmentByTag("Datepickerdialog");
        assertTrue(date.getMaxDate().getTimeInMillis() <= System.currentTimeMillis());
        date.getOnDateSetListener().onDateSet(date, 2020, Calendar.JUNE, 1);
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(activity.settings.getTime());
        assertEquals(2020, start.get(Calendar.YEAR));
        assertEquals(1, start.get(Calendar.DAY_OF_MONTH));
    }
}
