/*
 * Stand-in for the Cocos2d-x engine's renderer. There is no engine to draw a frame, so a step only
 * counts it.
 */
package org.cocos2dx.lib;

public class Cocos2dxRenderer {
    int mFrameCount = 0;

    public void cocos2dxStep() {
        mFrameCount++;
    }
}
