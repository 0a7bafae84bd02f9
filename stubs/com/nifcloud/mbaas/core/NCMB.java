/*
 * Stand-in for the NIFCLOUD mobile backend push SDK. The backend that registers devices and sends
 * pushes is not here; calls log what they were given.
 */
package com.nifcloud.mbaas.core;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class NCMB {
    public static void initialize(Context context, String applicationKey, String clientKey, Map<String, String> userData) {
        Log.d("NCMB", "initialize " + applicationKey + " " + clientKey + " installation " + userData);
    }
}
