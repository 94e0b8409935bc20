/*
 * Background service that restarts the MyTimerBroadcast tick when it is created. On each start
 * command it shows or removes an ongoing foreground notification, depending on
 * AppPrefs.getNotificationValue. The notification opens MainActivity in a fresh task, and the
 * channel setup differs on Android Q and later, O to P, and versions before O. onDestroy removes
 * the notification.
 */
package com.obveza.colorwidgets.iwidget.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.obveza.colorwidgets.iwidget.MainActivity;
import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.broadcast.MyTimerBroadcast;
import com.obveza.colorwidgets.iwidget.location.AppPrefs;

public class MyService extends Service {

    /**
     * Used only on O to P. It registers the same channel id "001" that the Q branch creates, so
     * both paths post to one channel. If NotificationManager is missing, the service stops itself,
     * but the id is still returned.
     */
    private synchronized String createChannel(Service context) {
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String name = "Widget channel";
        String id = "001";
        int importance;
        importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(id, name, importance);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        } else {
            context.stopSelf();
        }
        return id;
    }


    @SuppressLint("NewApi")
    private void stopForegroundNotification() {
        // Passing true also removes the notification, not just the foreground status.
        stopForeground(true);
    }

    @SuppressLint("NewApi")
    private void showForegroundNotification() {

        String CHANNEL_ONE_ID = "001";
        String CHANNEL_ONE_NAME = "Widget channel";
        NotificationChannel notificationChannel = null;

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_IMMUTABLE exists from M and is required from Android 12. FLAG_UPDATE_CURRENT with
        // request code 0 reuses one PendingIntent and refreshes its intent.
        int pendingIntentFlags = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ?
                PendingIntent.FLAG_UPDATE_CURRENT :
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;

        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, pendingIntentFlags);


        Notification notification;

        // From Q on, the platform builder is used with a channel created here. Below O, the
        // channel name is passed as the id, which NotificationCompat ignores there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            notificationChannel = new NotificationChannel(CHANNEL_ONE_ID,
                    CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.BLUE);

            notificationChannel.enableLights(true);
            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Notification.Builder notificationBuilder = new Notification
                    .Builder(this, CHANNEL_ONE_ID);
            notification = notificationBuilder.setOngoing(true)
                    .setContentTitle(getText(R.string.notification_title))
                    .setContentText(getText(R.string.notification_message))
                    .build();
        } else {
            NotificationCompat.Builder notificationBuilder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder = new NotificationCompat.Builder(this, createChannel(this));
            } else {
                notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ONE_NAME);
            }
            notification = notificationBuilder.setContentTitle(getText(R.string.notification_title))
                    .setContentText(getText(R.string.notification_message))
                    .build();
        }

        // Assigning flags replaces every flag the builder set with FLAG_ONGOING_EVENT alone. The
        // icon and tap intent are set on the built object, so all three branches share them.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.icon = R.drawable.ic_notification;
        notification.contentIntent = pendingIntent;

        // Notification id 2321 differs from CountStepService's 101, so both notifications can be
        // shown at once.
        startForeground(2321, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cancelling before scheduling means each creation of the service starts the tick again
        // through MyTimerBroadcast.
        MyTimerBroadcast.cancelTick(this);
        MyTimerBroadcast.scheduleNextTick(this);

    }

    @Override
    public void onDestroy() {
        stopForegroundNotification();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The preference is read on every start command, so sending a new start intent toggles the
        // notification without restarting the service.
        if (AppPrefs.getNotificationValue(this)) {
            showForegroundNotification();
        } else {
            stopForegroundNotification();
        }
        // Service's base implementation returns START_STICKY on current platform levels.
        return super.onStartCommand(intent, flags, startId);
    }
}
