/*
 * Robolectric tests click through the settings screen and check what each row stores. Some rows
 * are read back through AppPrefs or a formatting helper, and some through the label text beside
 * them. The first test also covers the timer dialog, the help screen, the rate dialog, the policy
 * link and the Pro row with no store reachable. The second test toggles the notification switch,
 * runs the MyService it starts, and counts posted notifications.
 */
package com.obveza.colorwidgets.iwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.exit.dialog.ExitConfirmDialog;
import com.google.android.material.tabs.TabLayout;
import com.obveza.colorwidgets.iwidget.W_weather.data.WeatherImages;
import com.obveza.colorwidgets.iwidget.dialog.TimerDialog;
import com.obveza.colorwidgets.iwidget.help.ActivityHelp;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.rm.common.AdConfig;
import com.obveza.colorwidgets.iwidget.service.MyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityNewTest {

    @Test
    public void rowsChangeWhatTheWidgetsAndTheTickRead() {
        SettingActivityNew screen = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
        screen.findViewById(R.id.ll_temp).performClick();
        screen.findViewById(R.id.ll_time).performClick();
        // After one tap on ll_temp, 21.5 is shown in Fahrenheit: 21.5 × 9/5 + 32 = 70.7, displayed
        // as "70°". So the fraction is cut off, not rounded.
        assertEquals("70°", WeatherImages.formatTemperature(screen, 21.5f));
        // One tap on ll_time turns the 24-hour format off, and the label beside it reads "12h".
        assertFalse(AppPrefs.getTimeFormat24h(screen));
        assertEquals("12h", ((TextView) screen.findViewById(R.id.tv_time_format)).getText().toString());
        screen.findViewById(R.id.sw_show_date_location).performClick();
        // The date/location switch stores its state as the flag "key_show_date_loc".
        assertTrue(AppPrefs.loadFlag(screen, "key_show_date_loc"));

        screen.findViewById(R.id.ll_change_photo).performClick();
        Dialog timer = ShadowDialog.getLatestDialog();
        assertTrue(timer instanceof TimerDialog);
        // Clicks the view with id 5 inside the TimerDialog. The 2 s of looper time lets any
        // delayed step run before the stored interval and its "5 min" label are checked.
        timer.findViewById(5).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(5, AppPrefs.getTimeUpdate(screen));
        assertEquals("5 min", ((TextView) screen.findViewById(R.id.tv_time)).getText().toString());

        screen.findViewById(R.id.tv_how_to_use).performClick();
        ActivityHelp help = Robolectric.buildActivity(ActivityHelp.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The help screen built from the started intent has nine tabs and opens on the help_1
        // text.
        assertEquals(9, ((TabLayout) help.findViewById(R.id.tab_help_layout)).getTabCount());
        assertEquals(help.getString(R.string.help_1), ((TextView) help.findViewById(R.id.tv_guide)).getText());

        screen.findViewById(R.id.tv_rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitConfirmDialog);
        screen.findViewById(R.id.tv_policy).performClick();
        // The policy row starts an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());

        // No store here: Buy answers "not connected" and nothing turns premium.
        screen.findViewById(R.id.ll_pro).performClick();
        assertEquals(screen.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // With the purchase failing, the premium flag stays off.
        assertFalse(AdConfig.isPremium(screen));
    }

    @Test
    public void notificationSwitchMakesMyServiceShowOrDropItsNotification() {
        SettingActivityNew screen = Robolectric.buildActivity(SettingActivityNew.class).setup().get();
        NotificationManager notifications = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first tap turns notifications on and starts MyService. The started intent is used to
        // build the service, and startCommand with start id 1 must post exactly one notification.
        screen.findViewById(R.id.sw_show_ena_notification).performClick();
        ServiceController<MyService> service = Robolectric.buildService(MyService.class,
                shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        screen.findViewById(R.id.sw_show_ena_notification).performClick();
        assertEquals(MyService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
        // The controller delivers again the intent it was built with. The notification
        // disappearing therefore comes from the state the second tap changed, not from the newly
        // started intent.
        service.startCommand(0, 2);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}
