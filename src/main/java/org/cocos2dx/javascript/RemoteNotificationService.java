/*
 * Customizes the push notifications that the base messaging service builds. It takes the base
 * builder, sets icons by API level, and replaces the tap action with an intent to the activity
 * named by the manifest meta-data key "openPushStartTakeOverActivity". The push payload extras are
 * carried to that activity.
 */
package org.cocos2dx.javascript;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.nifcloud.mbaas.core.NCMBFirebaseMessagingService;

import java.util.Random;

import jp.co.gartazo.strikers.R;

public class RemoteNotificationService extends NCMBFirebaseMessagingService {
    @Override
    public NotificationCompat.Builder notificationSettings(Bundle extraKeys) {
        // The base builder supplies the rest of the notification; only the icons and content
        // intent are overridden here.
        NotificationCompat.Builder builder = super.notificationSettings(extraKeys);
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            builder.setSmallIcon(R.mipmap.icon);
        } else {
            builder.setSmallIcon(R.mipmap.small_icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.icon));
        }

        Class cls;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            String openedActivityName = ai.metaData.getString("openPushStartTakeOverActivity");
            // A name starting with "." is taken relative to the package; for example, ".Main" in
            // package com.example resolves to com.example.Main. The entry must be present and
            // non-empty, because substring(0, 1) is read directly.
            if (openedActivityName.substring(0, 1).equals(".")) {
                cls = Class.forName(ai.packageName + openedActivityName);
            } else {
                cls = Class.forName(openedActivityName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(e);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }

        Intent intent = new Intent(this, cls);
        // NEW_TASK is needed to start an activity from a service context. CLEAR_TOP removes
        // activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extraKeys);

        // A random request code gives each push its own PendingIntent, so FLAG_UPDATE_CURRENT does
        // not overwrite an earlier notification's extras; only an equal random value would
        // collide.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        return builder;
    }
}
