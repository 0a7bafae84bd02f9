/*
 * Reports app events to a MobileAppTracker. The constructor initialises the tracker with the
 * advertiser id and conversion key, sets device identifiers, and builds a message handler. The
 * static staticMeasureAction methods pack their arguments into a Message and send it to that
 * handler. The handler's handleMessage unpacks them and calls the matching instance measureAction
 * method, which logs and forwards to the tracker. Because the handler is static, these calls reach
 * only the most recently constructed instance, and they do nothing while no instance exists.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;

public class TuneHelper {
    /**
     * Values for Message.what; each selects a branch in handleMessage whose casts must match the
     * argument layout its sender packs.
     */
    public static final int CALLFUNC_MEASURE_ACTION1 = 0;
    public static final int CALLFUNC_MEASURE_ACTION2 = 1;
    public static final int CALLFUNC_MEASURE_ACTION3 = 2;

    protected static Context _context = null;
    /**
     * Shared by all instances and replaced by each constructor, so every static call goes to the
     * newest instance.
     */
    protected static Handler _messageHandler;
    MobileAppTracker _mobileAppTracker = null;

    // Class constructor
    public TuneHelper(Context context, String advertiserId, String conversionKey) {
        _context = context;

        createMessageHandler();

        MobileAppTracker.init(_context, advertiserId, conversionKey);
        _mobileAppTracker = MobileAppTracker.getInstance();

        // The advertising id is looked up on a separate thread; on any of the caught failures the
        // Android id is set instead.
        new Thread(new Runnable() {
            public void run() {
                try{
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context);
                    _mobileAppTracker.setGoogleAdvertisingId(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                }catch(IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | NullPointerException e){
                    _mobileAppTracker.setAndroidId(Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID));
                }
            }
        }).start();

        // Set before the constructor returns, so an identifier is present at once; the background
        // thread may later add the advertising id.
        _mobileAppTracker.setAndroidId(Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    // Must be called when the class instance will be no longer used.
    public void release() {
        // Clears only the context; the static handler and the tracker stay referenced.
        _context = null;
    }

    // Delegate methods
    public void setReferralSources(Activity activity) {
        _mobileAppTracker.setReferralSources(activity);
    }

    public void measureSession() {
        _mobileAppTracker.measureSession();
    }

    protected void createMessageHandler() {
        // A Handler built with no arguments binds to the Looper of the thread running the
        // constructor, so measureAction calls run there, whichever thread posts the message.
        _messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CALLFUNC_MEASURE_ACTION1: {
                        String eventName = (String)msg.obj;
                        measureAction1(eventName);
                        break;
                    }
                    case CALLFUNC_MEASURE_ACTION2: {
                        Object[] objArray = (Object[])msg.obj;
                        // Index order is name, value, currency, as packed by staticMeasureAction2;
                        // the value arrives as a boxed Double.
                        measureAction2((String)objArray[0], (Double)objArray[1],(String)objArray[2]);
                        break;
                    }
                    case CALLFUNC_MEASURE_ACTION3: {
                        Object[] objArray = (Object[])msg.obj;
                        measureAction3((String)objArray[0], (Double)objArray[1],(String)objArray[2],(String)objArray[3]);
                        break;
                    }
                }
            }
        };
    }

    public void measureAction1(String eventName) {
        Log.d("Tune", "measureAction1: " + eventName);
        _mobileAppTracker.measureAction(eventName);
    }

    public void measureAction2(String eventName, Double eventValue, String currencyCode) {
        Log.d("Tune", "measureAction2: " + eventName + ", " + eventValue + ", " + currencyCode);
        // Unboxing means a null eventValue throws here.
        _mobileAppTracker.measureAction(eventName, eventValue.doubleValue(), currencyCode);
    }

    public void measureAction3(String eventName, Double eventValue, String currencyCode, String referenceId) {
        Log.d("Tune", "measureAction3: " + eventName + ", " + eventValue + ", " + currencyCode + ", " + referenceId);
        _mobileAppTracker.measureAction(eventName, eventValue.doubleValue(), currencyCode, referenceId);
    }

    public static void staticMeasureAction1(String eventName) {
        // Before any instance is constructed the event is dropped without error.
        if (_messageHandler != null) {
            Message message = new Message();
            message.what = CALLFUNC_MEASURE_ACTION1;
            message.obj = eventName;
            _messageHandler.sendMessage(message);
        }
    }

    public static void staticMeasureAction2(String eventName, double eventValue, String currencyCode) {
        if (_messageHandler != null) {
            Message message = new Message();
            message.what = CALLFUNC_MEASURE_ACTION2;
            // The primitive eventValue is autoboxed to Double, which is why the handler casts to
            // Double.
            Object[] objArray = { eventName, eventValue, currencyCode };
            message.obj = objArray;
            _messageHandler.sendMessage(message);
        }
    }

    public static void staticMeasureAction3(String eventName, double eventValue, String currencyCode, String referenceId) {
        if (_messageHandler != null) {
            Message message = new Message();
            message.what = CALLFUNC_MEASURE_ACTION3;
            // Same layout as staticMeasureAction2, with referenceId appended at index 3.
            Object[] objArray = { eventName, eventValue, currencyCode, referenceId };
            message.obj = objArray;
            _messageHandler.sendMessage(message);
        }
    }
}
