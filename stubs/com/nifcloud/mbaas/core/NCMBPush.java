/*
 * Stand-in for the NIFCLOUD mobile backend push SDK. The backend that registers devices and sends
 * pushes is not here; calls log what they were given.
 */
package com.nifcloud.mbaas.core;

import android.content.Intent;
import android.util.Log;

public class NCMBPush {
    /** The extra that marks an intent opened from a push. */
    public static final String EXTRA_PUSH_ID = "com.nifcloud.mbaas.PushId";

    public static void trackAppOpened(Intent intent) {
        String pushId = intent == null ? null : intent.getStringExtra(EXTRA_PUSH_ID);
        if (pushId != null) {
            Log.d("NCMBPush", "trackAppOpened " + pushId);
        }
    }
}
