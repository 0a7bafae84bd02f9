/*
 * Stand-in for the Cricket Audio engine, whose native library is not here. It keeps the context
 * that the engine would play through.
 */
package com.crickettechnology.audio;

import android.content.Context;

public class Ck {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context;
    }
}
