/*
 * Schedules, cancels and shows local notifications through AlarmManager broadcasts that come back
 * to this same class. The static setLocalNotification and cancelLocalNotification calls pack their
 * arguments into an Object[] message and post it to the shared static handler. That handler calls
 * setNotification or cancelNotification on the instance that created it, using that instance's
 * context. The tag is the PendingIntent request code when scheduling or cancelling, and the
 * notification ID when the alarm fires. A LocalNotification(Context) must therefore be constructed
 * before either static call is made.
 */
package org.cocos2dx.javascript;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import androidx.core.app.NotificationCompat;

import java.util.Calendar;

import jp.supership.vamp.R;

public class LocalNotification extends BroadcastReceiver {
    
    /**
     * Values of Message.what; the handler switches on them, and each has its own layout for the
     * Object[] payload.
     */
    private static final int TYPE_CANCEL_NOTIFICATION = 1;
    private static final int TYPE_SET_NOTIFICATION    = 2;
    
    /**
     * Set only by the Context constructor. Receiver instances built by the system through the
     * no-arg constructor leave it null, so onReceive uses its own context parameter instead.
     */
    Context        _context;
    /**
     * Static, so it is shared by every instance and by the static entry points. Each Context
     * constructor replaces it, and the newest instance's context is the one used.
     */
    static Handler _messageHandler;
    
    /**
     * The system uses this constructor when it delivers an alarm broadcast; such instances only
     * run onReceive.
     */
    public LocalNotification() {
        super();
    }
    
    public LocalNotification(Context context) {
        _context   = context;
        createMessageHandler();
    }
    
    protected void createMessageHandler() {
        // The no-arg Handler binds to the Looper of the constructing thread, so queued requests
        // run on that thread.
        _messageHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                Object[] obj;
                switch(message.what) {
                    case TYPE_CANCEL_NOTIFICATION:
                        // Cancel payload is { tag }.
                        obj = (Object[])message.obj;
                        cancelNotification(
                            ((Integer)obj[0]).intValue()
                        );
                        break;
                    case TYPE_SET_NOTIFICATION:
                        // Set payload is { delaySecond, message, tag }. This order differs from
                        // the parameter order of setLocalNotification, so the two must change
                        // together.
                        obj = (Object[])message.obj;
                        setNotification(
                            ((Integer)obj[0]).intValue(),
                            (String)obj[1],
                            ((Integer)obj[2]).intValue()
                        );
                        break;
                }
            }
        };
    }
    
    /**
     * The tag becomes the broadcast request code. Because of FLAG_UPDATE_CURRENT, a second call
     * with the same tag updates the existing PendingIntent's extras, and alarmManager.set then
     * replaces that tag's earlier alarm instead of adding a second one.
     */
    protected void setNotification(int delaySecond, String message, int tag) {
        Intent intent = new Intent(_context, LocalNotification.class);
        intent.putExtra("tag",     tag);
        intent.putExtra("message", message);
        
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Trigger time is now plus delaySecond; for example, 3600 fires about an hour later. A
        // zero or negative delay gives a time already past, which AlarmManager fires right away.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.SECOND, delaySecond);

        AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
    }
    
    /**
     * PendingIntent matching ignores extras, so a bare Intent for this class with the same tag as
     * the request code finds the PendingIntent that setNotification registered.
     */
    protected void cancelNotification(int tag) {
        Intent intent = new Intent(_context.getApplicationContext(), LocalNotification.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) _context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }
    
    /**
     * Callable from any thread; the work runs later on the handler's thread. Requires a
     * constructed instance that has not been released, since _messageHandler is otherwise null.
     */
    public static void setLocalNotification(String message, int delaySecond, int tag) {
        Message msg = new Message();
        msg.what = TYPE_SET_NOTIFICATION;
        msg.obj  = new Object[] { Integer.valueOf(delaySecond), message, Integer.valueOf(tag)};
        _messageHandler.sendMessage(msg);
    }
    
    /**
     * Same precondition as setLocalNotification; only alarms whose tag matches are removed.
     */
    public static void cancelLocalNotification(int tag) {
        Message msg = new Message();
        msg.what = TYPE_CANCEL_NOTIFICATION;
        msg.obj  = new Object[] { Integer.valueOf(tag)};
        _messageHandler.sendMessage(msg);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Defaults to 0 when the extra is missing. Used as the notify ID, so a later alarm with
        // the same tag replaces the notification already shown.
        int    tag     = intent.getIntExtra("tag", 0);
        String message = intent.getStringExtra("message");
        Intent notificationIntent = new Intent(context, StrikersActivity.class);
        // REORDER_TO_FRONT brings an existing StrikersActivity forward instead of stacking another
        // copy. Request code 0 means every notification shares this one content PendingIntent.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context);
        notificationCompatBuilder.setContentTitle(context.getString(R.string.app_name));
        notificationCompatBuilder.setContentText(message);
        // Below Lollipop the full icon is the small icon. From Lollipop on, small_icon is the
        // small icon and the full icon is decoded as the large bitmap.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            notificationCompatBuilder.setSmallIcon(jp.co.gartazo.strikers.R.mipmap.icon);
        } else {
            notificationCompatBuilder.setSmallIcon(jp.co.gartazo.strikers.R.mipmap.small_icon);
            notificationCompatBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), jp.co.gartazo.strikers.R.mipmap.icon));
        }
        notificationCompatBuilder.setTicker(message);
        notificationCompatBuilder.setAutoCancel(true);
        notificationCompatBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationCompatBuilder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel. Creating a channel that already exists
        // with the same values does nothing, so repeating this on every alarm is harmless.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationCompatBuilder.setChannelId(context.getString(jp.co.gartazo.strikers.R.string.notification_channel));

            NotificationChannel channel = new NotificationChannel(context.getString(jp.co.gartazo.strikers.R.string.notification_channel), context.getString(jp.co.gartazo.strikers.R.string.notification_name), NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(tag, notificationCompatBuilder.build());
    }

    /**
     * Drops any queued set or cancel requests not yet handled, and nulls the static handler, so
     * the static calls need a new instance after this.
     */
    public void release() {
        _messageHandler.removeCallbacksAndMessages(null);
        _context        = null;
        _messageHandler = null;
    }
}
