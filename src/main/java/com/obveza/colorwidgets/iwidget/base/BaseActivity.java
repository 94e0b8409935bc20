/*
 * Every screen that extends this class gets dark status-bar icons on API 23+, dark navigation-bar
 * icons on API 26+, and a navigation bar painted in the main app colour.
 */
package com.obveza.colorwidgets.iwidget.base;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.obveza.colorwidgets.iwidget.R;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int flags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        }
        getWindow().setNavigationBarColor(getResources().getColor(R.color.color_main));
        // setSystemUiVisibility replaces all existing flags, so on versions below API 23 flags is
        // 0 and any light-bar flags are cleared.
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
