/*
 * Paces the Cocos2d-x frame loop: the handler posts a message to itself, and each message queues a
 * task on the GL thread. That task either re-posts because the next frame time has not yet come,
 * or runs one renderer step and sets when the next may run. start() begins the loop and stop()
 * ends it at the next message.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.os.Message;

import java.util.concurrent.TimeUnit;

class FpsController extends Handler {

    protected Cocos2dxGLSurfaceView _glView;
    protected Cocos2dxRenderer _renderer;

    protected boolean _run;
    protected double _fps;
    protected long _timeLength;

    protected long _overTime;
    protected long _nextRunTime;
    protected long _oldTime;

    public FpsController(Cocos2dxGLSurfaceView glView, Cocos2dxRenderer renderer, int fps) {
        _run = false;
        _fps = 60.0;
        _overTime = 0;

        _glView = glView;
        _renderer = renderer;
        _fps = fps;
        // At 60 fps this is floor(1e9 / 60) = 16666666 ns, and the 0.3 ms headroom below leaves
        // 16366666 ns.
        _timeLength = (long) Math.floor(TimeUnit.SECONDS.toNanos(1) / _fps);

        // shorten each frame slightly to leave some headroom
        _timeLength -= TimeUnit.MILLISECONDS.toNanos(1) * 0.3;
    }

    public void start() {
        _run = true;

        _oldTime = System.nanoTime();
        _nextRunTime = _oldTime;
        this.sendMessageDelayed(this.obtainMessage(0), 0);
    }

    public void stop() {
        _run = false;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!_run) {
            return;
        }

        _glView.queueEvent(new Runnable() {

            @Override
            public void run() {
                // Too early, so keep polling without stepping.
                if (System.nanoTime() < _nextRunTime) {
                    FpsController.this.removeMessages(0);
                    FpsController.this.sendMessageDelayed(FpsController.this.obtainMessage(0), 0);
                    return;
                }

                long currTime = _nextRunTime;

                _renderer.cocos2dxStep();

                long newTime = System.nanoTime();
                long timeLength = _timeLength - (newTime - currTime);
                long realTimeLength = 0;

                // Overrun is carried into the next frame's wait. With a 16366666 ns budget, a 20
                // ms step gives _overTime 3633334 and the next frame runs at once. If that frame
                // then takes 5 ms, it waits 11366666 - 3633334 = 7733332 ns.
                if (timeLength < 0) {
                    _overTime = -timeLength;
                } else {
                    realTimeLength = timeLength - _overTime;
                    if (realTimeLength < 0) {
                        realTimeLength = 0;
                    }

                    _overTime = 0;
                }

                _nextRunTime = newTime + realTimeLength;

                FpsController.this.removeMessages(0);
                FpsController.this.sendMessageDelayed(FpsController.this.obtainMessage(0), 0);
            }
        });

    }

}
