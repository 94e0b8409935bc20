/*
 * Turns each saved widget configuration into one bitmap and shows it in a single-image RemoteViews
 * layout; tapping the image opens that widget's setup screen. renderBitmap picks a renderer from
 * the config's type and size, and buildRemoteViews makes the clickable layout. refreshWidgets and
 * updateWidgetBitmap combine the two, and updateWidgetBitmap does its rendering on a background
 * thread. The saved widget list in AppPrefs is the shared state: onDeleted prunes it, and
 * onReceive redraws every entry on each broadcast, after restarting the step service when its flag
 * is set and scheduling the next timer tick.
 */
package com.obveza.colorwidgets.iwidget.provider;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.google.gson.Gson;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.W_analog_clock.AnalogClockActivity;
import com.obveza.colorwidgets.iwidget.W_analog_clock.clockimage.ClockFaceRenderer;
import com.obveza.colorwidgets.iwidget.W_calendar.CalendarSetupActivity;
import com.obveza.colorwidgets.iwidget.W_calendar.render.CalendarImageRenderer;
import com.obveza.colorwidgets.iwidget.W_clock.ClockSetupActivity;
import com.obveza.colorwidgets.iwidget.W_clock.renderer.ClockRenderer;
import com.obveza.colorwidgets.iwidget.W_color_clock.ColorClockActivity;
import com.obveza.colorwidgets.iwidget.W_color_clock.clockimage.ClockBitmapRenderer;
import com.obveza.colorwidgets.iwidget.W_count_down.CountDownActivity;
import com.obveza.colorwidgets.iwidget.W_count_down.render.CountdownImageRenderer;
import com.obveza.colorwidgets.iwidget.W_daycounter.DaysCounterActivity;
import com.obveza.colorwidgets.iwidget.W_daycounter.render.DayCounterRenderer;
import com.obveza.colorwidgets.iwidget.W_digital_clock.DigitClockSetupActivity;
import com.obveza.colorwidgets.iwidget.W_digital_clock.watchface.WatchFaceRenderer;
import com.obveza.colorwidgets.iwidget.W_note.NoteSetupActivity;
import com.obveza.colorwidgets.iwidget.W_note.render.NoteImageRenderer;
import com.obveza.colorwidgets.iwidget.W_photo.PhotoSetupActivity;
import com.obveza.colorwidgets.iwidget.W_photo.render.PhotoBitmapUtils;
import com.obveza.colorwidgets.iwidget.W_pin.PinSetupActivity;
import com.obveza.colorwidgets.iwidget.W_pin.render.PinWidgetRenderer;
import com.obveza.colorwidgets.iwidget.W_quote.QuoteSetupActivity;
import com.obveza.colorwidgets.iwidget.W_quote.render.QuoteRenderer;
import com.obveza.colorwidgets.iwidget.W_weather.model.WeatherResponse;
import com.obveza.colorwidgets.iwidget.W_weather.data.WeatherImages;
import com.obveza.colorwidgets.iwidget.broadcast.MyTimerBroadcast;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;
import com.obveza.colorwidgets.iwidget.model.StepRecord;
import com.obveza.colorwidgets.iwidget.model.WidgetConfig;
import com.obveza.colorwidgets.iwidget.service.CountStepService;

import java.util.ArrayList;

public class BaseProvider extends AppWidgetProvider {
    /**
     * Set to 1, 3 or 2 by ProviderOne, ProviderThr and ProviderTwo in onEnabled.
     */
    int widgetStyle = 1;

    /**
     * Dispatches on type (1 to 12) and, for most types, on size: sizes 1 and 2 pick specific
     * layouts, and any other size picks the third. A differing package name, an unknown type, an
     * empty type 1 clock list or an empty type 4 photo list all reach the final line and return
     * the im_error drawable.
     */
    public static Bitmap renderBitmap(Context context, WidgetConfig info) {
        if (context.getPackageName().equals("com.obveza.colorwidgets.iwidget")) {
            switch (info.getType()) {
                case 1:
                    if (info.getClockItemList().size() > 0) {
                        if (info.getSize() == 1) {
                            // The single-clock layout always draws its background.
                            boolean drawBackground = true;
                            // The alpha3Code field is drawn as the city's label.
                            String cityName = info.getClockItemList().get(0).alpha3Code;
                            // The clock item's name is passed on as the time zone id.
                            String timeZoneId = info.getClockItemList().get(0).name;
                            return ClockRenderer.renderClock(context, drawBackground, cityName, timeZoneId);
                        } else if (info.getSize() == 2) {
                            return ClockRenderer.renderCityGrid(context, info.getClockItems());
                        } else {
                            return ClockRenderer.renderCityList(context, info.getClockItems());
                        }
                    }
                    break;
                case 2:
                    return PinWidgetRenderer.renderWidget(context, info);
                case 3:
                    if (info.getSize() == 1) {
                        return CalendarImageRenderer.renderTodayWidget(context, null, info);
                    } else if (info.getSize() == 2) {
                        return CalendarImageRenderer.renderMonthWidget(context, null, info);
                    } else {
                        return CalendarImageRenderer.renderDateWidget(context, null, info);
                    }
                case 4:
                    if (info.getPhotoPaths().size() > 0) {
                        // The index comes from nextPhotoIndex on the config and must lie within
                        // the photo list.
                        String photoPath = info.getPhotoPaths().get(info.nextPhotoIndex());
                        return PhotoBitmapUtils.createWidgetPhoto(context, photoPath, info.getSize());
                    }
                    break;
                case 5:
                    if (info.getSize() == 1) {
                        return NoteImageRenderer.renderSmall(context, info);
                    } else if (info.getSize() == 2) {
                        return NoteImageRenderer.renderWide(context, info);
                    } else {
                        return NoteImageRenderer.renderSquare(context, info);
                    }
                case 6:
                    if (info.getSize() == 1) {
                        return QuoteRenderer.createQuoteBitmap(context, info);
                    } else if (info.getSize() == 2) {
                        return QuoteRenderer.createQuoteBitmapWide(context, info);
                    } else {
                        return QuoteRenderer.createQuoteBitmapSquare(context, info);
                    }
                case 7:
                    // Step totals here, and weather for type 8, are read from AppPrefs at render
                    // time, so these widgets show whatever was last saved there.
                    StepRecord stepCount = AppPrefs.loadStepTotal(context);
                    return WatchFaceRenderer.createWatchFace(context, info, stepCount);
                case 8:
                    WeatherResponse weatherInfo = AppPrefs.loadWeatherData(context);
                    if (info.getSize() == 1) {
                        return WeatherImages.renderToday(context, weatherInfo);
                    } else if (info.getSize() == 2) {
                        return WeatherImages.renderHourly(context, weatherInfo);
                    } else {
                        return WeatherImages.renderDetailed(context, weatherInfo);
                    }
                case 9:
                    return ClockBitmapRenderer.renderDefault(context, info.getSize(), info);
                case 10:
                    return CountdownImageRenderer.renderCountdownImage(context, info.getSize(), info);
                case 11:
                    return DayCounterRenderer.renderDefault(context, info.getSize(), info);
                case 12:
                    return ClockFaceRenderer.renderDefault(context, info);
            }
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.im_error);
    }

    /**
     * new Handler(callback) needs a looper on the calling thread and throws without one; the
     * RemoteViews are built and pushed on that thread once rendering finishes.
     */
    public static void updateWidgetBitmap(Context context, AppWidgetManager appWidgetManager, WidgetConfig widgetInfo) {
        // the bitmap is rendered on a worker thread and applied back on the handler's thread
        Handler handler = new Handler(message -> {
            // Rebuilding the RemoteViews on each redraw also refreshes the click intent with the
            // current config.
            RemoteViews remoteViews = buildRemoteViews(context, widgetInfo);
            remoteViews.setImageViewBitmap(R.id.im_photo, (Bitmap) message.obj);
            appWidgetManager.updateAppWidget(widgetInfo.getIdWidget(), remoteViews);
            return true;
        });
        new Thread(() -> {
            Message message = new Message();
            message.obj = renderBitmap(context, widgetInfo);
            handler.sendMessage(message);
        }).start();
    }

    /**
     * Renders synchronously on the calling thread. When update is false, photo widgets (type 4)
     * are skipped and keep their current image; an empty saved list returns at once.
     */
    public static void refreshWidgets(Context context, boolean update) {
        ArrayList<WidgetConfig> list = AppPrefs.loadWidgets(context);
        if (list.size() == 0) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            if (update || list.get(i).getType() != 4) {
                RemoteViews remoteViews = buildRemoteViews(context, list.get(i));
                remoteViews.setImageViewBitmap(R.id.im_photo, renderBitmap(context, list.get(i)));
                AppWidgetManager.getInstance(context).updateAppWidget(list.get(i).getIdWidget(), remoteViews);
            }
        }
    }

    /**
     * Each widget's tap intent carries its whole config as JSON under data_item_widget, plus
     * data_flag_change set to true. Type 8 and any unknown type get no target class, so their
     * intent names no activity.
     */
    public static RemoteViews buildRemoteViews(Context context, WidgetConfig info) {
        Class<?> activityClass;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_photo);
        Intent intent = new Intent();
        intent.putExtra("data_item_widget", new Gson().toJson(info));
        intent.putExtra("data_flag_change", true);
        switch (info.getType()) {
            case 1:
                activityClass = ClockSetupActivity.class;
                break;
            case 2:
                activityClass = PinSetupActivity.class;
                break;
            case 3:
                activityClass = CalendarSetupActivity.class;
                break;
            case 4:
                activityClass = PhotoSetupActivity.class;
                break;
            case 5:
                activityClass = NoteSetupActivity.class;
                break;
            case 6:
                activityClass = QuoteSetupActivity.class;
                break;
            case 7:
                activityClass = DigitClockSetupActivity.class;
                break;
            case 9:
                activityClass = ColorClockActivity.class;
                break;
            case 10:
                activityClass = CountDownActivity.class;
                break;
            case 11:
                activityClass = DaysCounterActivity.class;
                break;
            case 12:
                activityClass = AnalogClockActivity.class;
                break;
            default:
                activityClass = null;
                break;
        }
        if (activityClass != null) {
            intent.setClass(context, activityClass);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The widget id is the request code, so each widget keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the latest config.
        // FLAG_IMMUTABLE is added only from API 23, the level where it first exists.
        remoteViews.setOnClickPendingIntent(R.id.im_photo, PendingIntent.getActivity(context, info.getIdWidget(), intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT));
        return remoteViews;
    }

    @Override 
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        ArrayList<WidgetConfig> list = AppPrefs.loadWidgets(context);
        // For each deleted id, removes the first matching config; the break right after remove
        // ends the for-each loop, which avoids a ConcurrentModificationException from iterating a
        // list that has just been modified.
        for (int widgetId : appWidgetIds) {
            for (WidgetConfig widgetInfo : list) {
                if (widgetInfo.getIdWidget() == widgetId) {
                    // Deleting a step widget (type 7) stops the step service and clears the flag
                    // that onReceive checks before restarting it.
                    if (widgetInfo.getType() == 7) {
                        context.stopService(new Intent(context, CountStepService.class));
                        AppPrefs.saveBoolean(context, "key_step_service", false);
                    }
                    list.remove(widgetInfo);
                    break;
                }
            }
        }
        // Saved once, after all deleted ids have been processed.
        AppPrefs.saveWidgets(context, list);
    }

    @Override 
    public void onReceive(Context context, Intent intent) {
        // super dispatches to onUpdate, onDeleted and the other callbacks first, so a deletion is
        // already saved when refreshWidgets reads the list below.
        super.onReceive(context, intent);
        if (AppPrefs.loadBoolean(context, "key_step_service")) {
            Intent serviceIntent = new Intent(context, CountStepService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a service started from the background must go through
                // startForegroundService.
                context.startForegroundService(serviceIntent);
            } else {
                context.startService(serviceIntent);
            }
        }
        // Every broadcast, whatever its action, schedules the next tick and redraws all saved
        // widgets, photo widgets included.
        MyTimerBroadcast.scheduleNextTick(context);
        refreshWidgets(context, true);
    }

    @Override 
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Does nothing beyond the base class; the drawing happens in onReceive after this returns.
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
