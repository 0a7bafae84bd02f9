/*
 * Stand-in for the Cocos2d-x plugin framework's wrapper: it keeps the context and GL view that the
 * plugins (not here) would use.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class PluginWrapper {
    private static Context sContext;
    private static GLSurfaceView sGLSurfaceView;

    public static void init(Context context) {
        sContext = context;
    }

    public static void setGLSurfaceView(GLSurfaceView view) {
        sGLSurfaceView = view;
    }
}
