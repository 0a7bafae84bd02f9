/*
 * Stand-in for the NIFCLOUD mobile backend push SDK. The backend that registers devices and sends
 * pushes is not here; calls log what they were given.
 */
package com.nifcloud.mbaas.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import java.util.Random;

/** A push arrives as a start command whose extras are the push's data. */
public class NCMBFirebaseMessagingService extends Service {
    public static final String EXTRA_TITLE = "com.nifcloud.mbaas.Title";
    public static final String EXTRA_MESSAGE = "com.nifcloud.mbaas.Message";
    private static final String CHANNEL_ID = "ncmb_push";

    public NotificationCompat.Builder notificationSettings(Bundle extraKeys) {
        return new NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(extraKeys.getString(EXTRA_TITLE))
            .setContentText(extraKeys.getString(EXTRA_MESSAGE))
            .setAutoCancel(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null || intent.getExtras() == null ? new Bundle() : intent.getExtras();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(new Random().nextInt(), notificationSettings(extras).build());
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
