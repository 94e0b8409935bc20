/*
 * Runs the add-or-edit step of a widget setup screen. For a new widget, onAddWidget picks a
 * provider class from the config's type and size, sets pinRequested and asks the launcher to pin
 * it with a broadcast callback. The receiver registered in onCreate then takes the new id from
 * that broadcast, saves the config in the stored list, draws the widget and closes the screen. If
 * pinning is unavailable, or the screen resumes within 95 ms of pausing while a pin is pending,
 * the help screen opens instead. For an existing widget it either updates the stored entry or
 * returns the config as JSON to the caller.
 */
package com.obveza.colorwidgets.iwidget.base;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.location.WeatherRefreshListener;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.obveza.colorwidgets.iwidget.help.ActivityHelp;
import com.obveza.colorwidgets.iwidget.provider.BaseProvider;
import com.obveza.colorwidgets.iwidget.provider.ProviderOne;
import com.obveza.colorwidgets.iwidget.provider.ProviderThr;
import com.obveza.colorwidgets.iwidget.provider.ProviderTwo;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class BaseWidgetActivity extends BaseDataActivity implements WeatherRefreshListener {

    private long lastPauseTime;
    private boolean pinRequested;
    /**
     * Lives from onCreate to onDestroy, so callbacks that arrive after the screen is gone are not
     * handled. Its action string must match the callback intent built in onAddWidget.
     */
    private final BroadcastReceiver widgetAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the screen that waits for its own pin request takes the new id.
            if (!pinRequested) return;
            Bundle extras = intent.getExtras();
            // INVALID_APPWIDGET_ID is 0 in the framework, so a broadcast with no extras falls to
            // the error toast below.
            int appWidgetId = 0;
            if (extras != null) {

                appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

            }
            if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                // Cleared before saving, so a repeated broadcast is ignored and cannot add the
                // config twice.
                pinRequested = false;
                settings.setIdWidget(appWidgetId);
                ArrayList<WidgetConfig> list = AppPrefs.loadWidgets(BaseWidgetActivity.this);
                list.add(settings);
                AppPrefs.saveWidgets(BaseWidgetActivity.this, list);
                BaseProvider.updateWidgetBitmap(context, AppWidgetManager.getInstance(BaseWidgetActivity.this), settings);
                Toast.makeText(context, context.getString(R.string.widget_added), Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(context, context.getString(R.string.error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Empty hook. onActivityResult calls it after swapping in a new config, so a subclass can
     * redraw from the new settings.
     */
    public void loadSettings() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code 1 and the "data_item_widget" key must match the screen that returns the
        // config. The same key is used for this screen's own result in onAddWidget.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            String json = data.getStringExtra("data_item_widget");
            if (json != null && !json.isEmpty()) {
                Type type = new TypeToken<WidgetConfig>() {
                }.getType();
                WidgetConfig config = new Gson().fromJson(json, type);
                // A null parse result leaves the current settings untouched.
                if (config != null) {
                    settings = config;
                    loadSettings();
                }
            }
        }
    }

    public void onAddWidget(View view) {
        // An id of 0 means the config is not yet tied to a placed widget, so it takes the create
        // path.
        if (settings.getIdWidget() == 0) {
            // Tạo mới: Thử đặt ghim, nếu lỗi hoặc không hỗ trợ thì mở màn hình hướng dẫn
            boolean pinSupported = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppWidgetManager appWidgetManager = getSystemService(AppWidgetManager.class);
                ComponentName componentName;

                // Chọn provider theo loại và kích thước widget
                if (settings.getType() == 1) {
                    if (settings.getSize() != 3) {
                        componentName = new ComponentName(this, ProviderOne.class);
                    } else {
                        componentName = new ComponentName(this, ProviderTwo.class);
                    }
                } else {
                    if (settings.getSize() == 1) {
                        componentName = new ComponentName(this, ProviderOne.class);
                    } else if (settings.getSize() == 2) {
                        componentName = new ComponentName(this, ProviderTwo.class);
                    } else {
                        componentName = new ComponentName(this, ProviderThr.class);
                    }
                }

                //Kiểm tra xem launcher có hỗ trợ ghim widget không
                if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                    Intent appIntent = new Intent("action_added");
                    appIntent.setPackage(getPackageName());
                    // The mutable flag on S and later lets the system fill in EXTRA_APPWIDGET_ID,
                    // which the receiver reads. Request code 0 with FLAG_UPDATE_CURRENT reuses the
                    // same pending intent on every attempt.
                    PendingIntent successCallback = PendingIntent.getBroadcast(this, 0, appIntent,
                            (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                                    ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                                    : PendingIntent.FLAG_UPDATE_CURRENT));

                    // Must be set before the request so the receiver accepts the callback. If the
                    // request fails, openHelp clears it again.
                    pinRequested = true;
                    boolean success = appWidgetManager.requestPinAppWidget(componentName, null, successCallback);

                    if (success) {
                        // Nếu yêu cầu thành công, Activity sẽ tự đóng khi nhận được Broadcast widgetAddedReceiver
                        // Ở đây pinRequested vẫn = true để biết là đang chờ callback
                        pinSupported = true;
                    }
                }
            }

            if (!pinSupported) {
                // Nếu không đặt ghim được, mở màn hình hướng dẫn
                openHelp();
            }
        } else {
            // Chế độ chỉnh sửa
            if (flagChanged) {
                // Cập nhật widget ngay lập tức bằng Context của Activity
                BaseProvider.updateWidgetBitmap(this, AppWidgetManager.getInstance(this), settings);

                // Cập nhật lại danh sách cài đặt
                ArrayList<WidgetConfig> list = AppPrefs.loadWidgets(this);
                // Replaces only the first entry with a matching id. The break is needed because
                // removing during further iteration would throw ConcurrentModificationException.
                // The new copy is appended, so the entry moves to the end of the list.
                for (WidgetConfig p : list) {
                    if (p.getIdWidget() == settings.getIdWidget()) {
                        list.remove(p);
                        break;
                    }
                }
                list.add(settings);
                AppPrefs.saveWidgets(this, list);
                Toast.makeText(this, getString(R.string.widget_changed), Toast.LENGTH_SHORT).show();
            } else {
                // Lưu vào danh sách widget và trả kết quả về
                ArrayList<WidgetConfig> list = AppPrefs.loadWidgets(this);
                // With no changes, the config is appended as an entry and also returned to the
                // caller as JSON.
                list.add(settings);
                AppPrefs.saveWidgets(this, list);
                Intent resultValue = new Intent();
                resultValue.putExtra("data_item_widget", new Gson().toJson(settings));
                setResult(RESULT_OK, resultValue);
            }
            finish();
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(widgetAddedReceiver, new IntentFilter("action_added"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(widgetAddedReceiver, new IntentFilter("action_added"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(widgetAddedReceiver);
    }

    // Lưu lại thời điểm rời khỏi màn hình
    @Override
    protected void onPause() {
        super.onPause();
        // Read by onResume to measure how long the screen was paused.
        lastPauseTime = System.currentTimeMillis();
    }

    // Khi quay lại Activity
    @Override
    protected void onResume() {
        super.onResume();

        // Nếu đã yêu cầu ghim widget và Activity quay lại ngay sau khi tạm dừng (<= 95ms)
        // thì mở màn hình hướng dẫn
        if (System.currentTimeMillis() - lastPauseTime <= 95 && pinRequested) {
            openHelp();
        }

        // This screen is passed as the WeatherRefreshListener, so onRefresh closes it when the
        // task reports back.
        WidgetUtils.scheduleDelayedTask(this, this);
    }

    /**
     * Clearing pinRequested makes the receiver ignore a late pin callback before this screen is
     * replaced by help.
     */
    private void openHelp() {
        pinRequested = false;
        Intent intent = new Intent(this, ActivityHelp.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRefresh() {
        finish();
    }



}
