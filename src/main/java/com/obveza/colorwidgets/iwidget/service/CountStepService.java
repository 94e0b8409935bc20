/*
 * Foreground service that publishes the device step counter's latest reading in the static steps
 * field. onCreate gets the sensor, builds a low-priority ongoing notification and enters the
 * foreground. onStartCommand registers the sensor listener, and onDestroy removes it. The first
 * reading of each service instance triggers MyTimerBroadcast.resetStepsIfNewDay, so that check
 * sees a real value in steps.
 */
package com.obveza.colorwidgets.iwidget.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.obveza.colorwidgets.iwidget.R;
import com.obveza.colorwidgets.iwidget.broadcast.MyTimerBroadcast;

public class CountStepService extends Service implements SensorEventListener {
    /**
     * Static, so other classes read it without binding. It holds the raw TYPE_STEP_COUNTER value,
     * which Android counts from the last reboot, not from when this service started.
     */
    public static long steps = 0;
    SensorManager sensorManager;
    Sensor stepSensor;
    /**
     * Kept per instance, so a service recreated under START_STICKY runs the new-day check again on
     * its first event.
     */
    private boolean firstReading = true;

    /**
     * Channels exist only from Android O, so onCreate calls this only there. The channel is built
     * as HIGH but lowered to LOW before it is registered, so LOW is what the system gets.
     */
    private String createChannel(NotificationManager notificationManager) {
        String channelId = "step_counter_widget";
        String channelName = "Step counter Service";
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        channel.setImportance(NotificationManager.IMPORTANCE_LOW);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationManager.createNotificationChannel(channel);
        return channelId;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        String NOTIFICATION_CHANNEL_ID = "step_counter_widget";

        final String notificationChannelId; //The id of the channel.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannelId = createChannel(notificationManager);
        } else {
            // Before O, NotificationCompat ignores the channel id, so the plain constant is
            // enough.
            notificationChannelId = NOTIFICATION_CHANNEL_ID;
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, notificationChannelId);
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_baseline_directions_run_white_24)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setContentTitle("Step Counter")
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .build();
        // Entering the foreground in onCreate, before any start command registers the sensor,
        // keeps the service running in the foreground under notification id 101.
        startForeground(101, notification);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The sensor reports a float, and the cast truncates it to whole steps.
        steps = (long) event.values[0];
        if(firstReading) {
            firstReading = false;
            MyTimerBroadcast.resetStepsIfNewDay(this);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Called on every start command; the listener is unregistered in onDestroy. If the device
        // has no step counter, stepSensor is null.
        sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // START_STICKY makes the system recreate the service after killing it and call this method
        // again with a null intent, which registers the listener again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called without a sensor argument, this removes the listener from every sensor it was
        // registered for.
        sensorManager.unregisterListener(this);
    }
}
