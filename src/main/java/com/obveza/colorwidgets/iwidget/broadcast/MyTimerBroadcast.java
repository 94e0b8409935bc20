/*
 * Handles a per-minute alarm that drives periodic widget work. Each tick schedules the next one
 * for the start of the following minute and resets the daily step baseline when the day of year
 * changes. It then bumps a saved counter, and every timeUpdate ticks it advances photo-frame and
 * quote widgets and saves them before redrawing all widgets. It also shows a notification for
 * countdown widgets whose time has passed, and refreshes weather about every two hours when a
 * weather widget exists. Boot-type broadcasts only restart the step service if enabled, restart
 * the tick chain and refresh the widgets.
 */
package com.obveza.colorwidgets.iwidget.broadcast;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.SplashActivity;
import com.obveza.colorwidgets.iwidget.icon.model.IconPath;
import com.obveza.colorwidgets.iwidget.W_weather.model.CityInfo;
import com.obveza.colorwidgets.iwidget.W_weather.data.WeatherFetcher;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.location.DrawableFactory;
import com.obveza.colorwidgets.iwidget.location.WeatherCallback;
import com.obveza.colorwidgets.iwidget.location.WidgetUtils;
import com.obveza.colorwidgets.iwidget.model.StepRecord;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.obveza.colorwidgets.iwidget.provider.BaseProvider;
import com.obveza.colorwidgets.iwidget.service.CountStepService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class MyTimerBroadcast extends BroadcastReceiver {

    /**
     * Does nothing while the saved day of year matches today. On a new day it stores today and the
     * live CountStepService.steps value as the new baseline.
     */
    public static void resetStepsIfNewDay(Context context) {
        StepRecord record = AppPrefs.loadStepTotal(context);
        Calendar calendar = Calendar.getInstance();
        //Kiểm tra xem đã sang ngày mới chưa
        if (calendar.get(Calendar.DAY_OF_YEAR) != record.getDayOfYear()) {
            //Lưu ngày mới
            record.setDayOfYear(calendar.get(Calendar.DAY_OF_YEAR));
            //Đặt lại mốc số bước
            record.setTotalStep(CountStepService.steps);
            AppPrefs.saveStepTotal(context, record);

        }
    }

    /**
     * Builds a custom-layout notification from one widget config. It always posts under the same
     * id, 126, so a later call replaces the previous notification. When several countdowns expire
     * in one tick, only the last one stays visible.
     */
    public static void showWidgetNotification(Context context, WidgetConfig config) {

        //Giao diện thông báo
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_countdown_ring);

        //Thiết lập sự kiện
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Tapping opens SplashActivity in a fresh task, clearing any existing one.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));

        //icon
        Drawable drawable = null;
        ArrayList<IconPath> items = config.getIconItems();
        if (items != null) {
            drawable = DrawableFactory.createIcon(context, config.getIconItems(), config.getColorText());
        }
        // Falls back to the default icon when there are no icon items or createIcon returns null.
        // Both are tinted with the text color and rasterized at size 200.
        if (drawable == null) {
            drawable = DrawableFactory.createDefaultIcon(context, config.getColorText());
        }
        Bitmap iconBitmap = WidgetUtils.drawableToBitmap(drawable, 200);
        remoteViews.setImageViewBitmap(R.id.im_icon, iconBitmap);
        remoteViews.setTextColor(R.id.tv_title, config.getColorText());
        remoteViews.setTextColor(R.id.tv_date, config.getColorText());

        String title = config.getRawTitle();
        // A null title shows the app name instead.
        remoteViews.setTextViewText(R.id.tv_title, title == null ? context.getString(R.string.app_name) : title);
        remoteViews.setTextViewText(R.id.tv_date, WidgetUtils.formatTime(config.getTime()));

        //hiển thị background
        Bitmap bgBitmap = null;
        if (config.getBgImage() != null && !config.getBgImage().isEmpty()) {
            // decodeFile returns null for a missing or unreadable file, which falls through to the
            // themed bitmap.
            bgBitmap = BitmapFactory.decodeFile(config.getBgImage());
        }
        if (bgBitmap != null) {
            remoteViews.setImageViewBitmap(R.id.im_bg, bgBitmap);
        } else {
            remoteViews.setImageViewBitmap(R.id.im_bg, WidgetUtils.createThemeBitmap(context, config));
        }

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "1001";
            String name = "widget channel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Creating a channel that already exists does not fail, so doing it on every call is
            // allowed. The channel is high importance with vibration and lights.
            NotificationChannel channel = new NotificationChannel(id, name, importance);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.enableVibration(true);
            channel.enableLights(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                channel.setAllowBubbles(true);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }

            Notification.Builder builder = new Notification.Builder(context, id);
            builder.setOngoing(false)
                    .setSmallIcon(R.drawable.ic_bell)
                    .setCustomContentView(remoteViews)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);

            notification = builder.build();


        } else {
            // Below O, channels do not exist and NotificationCompat ignores the channel id.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "widget channel")
                    .setSmallIcon(R.drawable.ic_bell)
                    .setContent(remoteViews)
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true);
            notification = builder.build();
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.notify(126, notification);
        }

    }

    // Đặt báo thức cho đầu phút tiếp theo
    public static void scheduleNextTick(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent tickIntent = new Intent(context, MyTimerBroadcast.class);

        // Số giây còn lại đến đầu phút tiếp theo
        Calendar cal = Calendar.getInstance();
        int currentSeconds = cal.get(Calendar.SECOND);
        // Example: at 12:00:37 sleepSeconds is 23, so the alarm targets 12:01:00. At 12:00:00 it
        // waits a full 60 seconds. Milliseconds within the current second are not subtracted.
        int sleepSeconds = 60 - currentSeconds;

        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 68 and the component intent must match cancelTick so that cancel finds
            // the same PendingIntent. Setting an alarm with an equal PendingIntent replaces the
            // pending one rather than adding a second.
            pi = PendingIntent.getBroadcast(context, 68, tickIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getBroadcast(context, 68, tickIntent, 0);
        }

        // set() is inexact on newer platforms, so a tick may arrive somewhat after the minute
        // boundary.
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + (sleepSeconds * 1000), pi);
    }

    public static void cancelTick(Context context) {
        PendingIntent pi;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pi = PendingIntent.getBroadcast(context, 68, new Intent(context, MyTimerBroadcast.class), PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pi = PendingIntent.getBroadcast(context, 68, new Intent(context, MyTimerBroadcast.class), 0);
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pi);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            // On boot the tick work is skipped: the service restarts if the saved flag is on, the
            // tick chain restarts and widgets are refreshed with update forced to true.
            if (action != null && (action.equals(Intent.ACTION_BOOT_COMPLETED) || action.equals("android.intent.action.REBOOT") || action.equals("android.intent.action.QUICKBOOT_POWERON"))) {
                //Sau khi khởi động lại máy
                // Nếu đã bật dịch vụ đếm bước thì khởi động lại dịch vụ
                if (AppPrefs.loadBoolean(context, "key_step_service")) {
                    Intent serviceIntent = new Intent(context, CountStepService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // On O and later a service started this way has to call startForeground
                        // shortly after, or the system stops it.
                        context.startForegroundService(serviceIntent);
                    } else {
                        context.startService(serviceIntent);
                    }

                }
                scheduleNextTick(context);
                //cập nhật lại danh sách widget
                BaseProvider.refreshWidgets(context, true);

                return;
            }
        }

        // Lên lịch cho lần chạy tiếp theo
        scheduleNextTick(context);

        resetStepsIfNewDay(context);//Kiểm tra thời gian update lại step

        ArrayList<WidgetConfig> list = AppPrefs.loadWidgets(context);
        //phần xử lý thời gian cập nhập

        AppPrefs.incrementCount(context);
        int timeUpdate = AppPrefs.getTimeUpdate(context);
        int currentCount = AppPrefs.getCount(context);

        // Example: with timeUpdate 5, update is true when the count reaches 5, 10, 15 and so on.
        // timeUpdate must be nonzero or the modulo throws.
        boolean update = (currentCount % timeUpdate == 0);
        if (update) {
            boolean needSave = false; // Biến cờ để kiểm tra xem có cần lưu lại không

            for (WidgetConfig item : list) {
                // --- XỬ LÝ PHOTO FRAME ---
                if (item.getType() == 4) {
                    // Sets the count one past nextPhotoIndex(), then resets it to 0 once
                    // nextPhotoIndex() is at or past the number of photo paths.
                    item.setCount(item.nextPhotoIndex() + 1);
                    if (item.nextPhotoIndex() >= item.getPhotoPaths().size()) {
                        item.setCount(0);
                    }
                }
                // --- XỬ LÝ QUOTE ---
                else if (item.getType() == 6) {
                    int count = item.getQuoteIndex();
                    // Tăng bộ đếm (từ 0 đến 119 rồi quay về 0)
                    count = (count >= 0 && count < 119) ? count + 1 : 0;
                    item.setQuoteIndex(count);

                    // Cập nhật nội dung mới từ mảng resources để đẩy lên Widget
                    List<String> quotes = Arrays.asList(context.getResources().getStringArray(R.array.arr_quote_sentence));
                    List<String> authors = Arrays.asList(context.getResources().getStringArray(R.array.quote_author));

                    // Kiểm tra an toàn mảng
                    if (count <= quotes.size() - 1) {
                        item.setQuote(quotes.get(count));
                        item.setAuthor(authors.get(count));
                    }
                } else {
                    // Other widget types skip setting needSave, so the list is saved only when a
                    // photo frame or quote widget changed.
                    continue;
                }

                needSave = true; // Đã có thay đổi dữ liệu
            }

            if (needSave) {
                AppPrefs.saveWidgets(context, list);
            }
        }
        // Runs on every tick. The update flag tells the provider whether this tick also advanced
        // content.
        BaseProvider.refreshWidgets(context, update);

        //Kiểm tra nếu có thời tiết thì update thời tiết
        boolean weather = false;
        for (WidgetConfig item : list) {
            // Type 8, or type 9 with clock style 7, counts as needing weather. Type 10 is treated
            // as a countdown.
            if (item.getType() == 8 || (item.getType() == 9 && item.getClockStyle() == 7)) {
                weather = true;
            } else if (item.getType() == 10) {
                // Đếm ngược đã hết giờ thì hiện thông báo
                if (item.getTime() <= System.currentTimeMillis()) {
                    MyTimerBroadcast.showWidgetNotification(context, item);
                }
            }
        }
        //cập nhật thời tiết nếu lần cập nhật trước cách đây ít nhất 2 giờ
        if (weather && Math.abs(AppPrefs.getTimeWeather(context) - System.currentTimeMillis()) >= 2 * 60 * 60 * 1000L) {
            // With background location granted, a fresh location is requested. Otherwise the saved
            // city is used.
            if (ActivityCompat.checkSelfPermission(
                    context,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) {

                WidgetUtils.requestLocation(context, new WeatherCallback() {
                    @Override
                    public void onStart() {
                        CityInfo cityWeather = AppPrefs.loadCityWeather(context);
                        if (cityWeather != null) {
                            WeatherFetcher.fetchWeather(
                                    context,
                                    cityWeather,
                                    null
                            );
                        }
                    }

                    @Override
                    public void onResult(String[] latLng) {
                        if (latLng != null) {

                            // The city is saved before fetching, so later ticks without permission
                            // and onStart fetch for it.
                            String name = WidgetUtils.getCityName(context, latLng[0], latLng[1]);
                            CityInfo cityWeather = new CityInfo(name, "", latLng[1], latLng[0]);

                            AppPrefs.saveCityWeather(context, cityWeather);
                            WeatherFetcher.fetchWeather(
                                    context,
                                    cityWeather,
                                    null
                            );
                        }
                    }
                });
            } else {
                CityInfo cityWeather = AppPrefs.loadCityWeather(context);
                if (cityWeather != null) {
                    WeatherFetcher.fetchWeather(
                            context,
                            cityWeather,
                            null
                    );
                }
            }
        }

    }
}
