/*
 * Checks the battery widget from tile 2 through to a placed widget by reading colours at fixed
 * points of the preview after sticky battery broadcasts. The points (258,155), (155,258) and
 * (155,52) lie 103 pixels right of, below and above (155,155), so they sample the ring at 3, 6 and
 * 12 o'clock.
 */
package com.obveza.colorwidgets.iwidget.W_pin;

import static com.obveza.colorwidgets.iwidget.WidgetJobs.*;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.widget.ImageView;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PinSetupActivityTest {

    /**
     * The scale is fixed at 50, so the level passed is doubled into a percentage: 15 gives 30 %
     * and 45 gives 90 %. The broadcast is sticky, so a later registration reads the last one sent.
     */
    private static void battery(int level, int status) {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    private static Bitmap preview(PinSetupActivity pin) {
        return ((BitmapDrawable) ((ImageView) pin.findViewById(R.id.im_preview)).getDrawable()).getBitmap();
    }

    @Test
    public void theBatteryWidgetDrawsTheLevelAndChargingStateFromItsTileToThePlacedWidget() {
        // At 30 % the arc spans 0.30 × 360 = 108 degrees from 12 o'clock, which reaches 3 o'clock
        // at 90 degrees but not 6 o'clock at 180.
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING);
        PinSetupActivity pin = fromTile(2, PinSetupActivity.class);
        // 30 %: the ring is orange from 12 to past 3 o'clock, grey below; no flash at the top
        Bitmap shown = preview(pin);
        assertEquals(Color.parseColor("#e4ab41"), shown.getPixel(258, 155));
        assertEquals(Color.parseColor("#a9aaae"), shown.getPixel(155, 258));
        assertEquals(Color.parseColor("#e4ab41"), shown.getPixel(155, 52));

        pin.onSettingClick(null);
        // Position 3 on the second tab is expected to store the third colorNumberList entry.
        settings(pin, SettingPinActivity.class, s -> tap(tab(s, 1), 3, R.id.v_color));
        int[] colors = pin.getResources().getIntArray(R.array.colorNumberList);
        assertEquals(colors[2], pin.settings.getColor(pin.getString(R.string.tv_color), 0));

        WidgetConfig stored = add(pin);
        assertEquals(2, stored.getType());
        assertEquals(Color.parseColor("#a9aaae"), shown(stored.getIdWidget()).getPixel(155, 258));

        // charging at 90 %: green ring and the flash badge at the top
        battery(45, BatteryManager.BATTERY_STATUS_CHARGING);
        // Reopening from the placed widget reads the new broadcast. At 90 % the arc spans 324
        // degrees, so the 6 o'clock point is now coloured.
        shown = preview(tapWidget(stored.getIdWidget(), PinSetupActivity.class));
        assertEquals(Color.parseColor("#65c466"), shown.getPixel(155, 258));
        assertEquals(Color.parseColor("#ffd60a"), shown.getPixel(155, 55));
    }
}
