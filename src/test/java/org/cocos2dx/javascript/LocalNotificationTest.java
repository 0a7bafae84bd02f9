/*
 * Drives LocalNotification's static schedule and cancel calls on a launched activity, then
 * inspects the alarms and notifications Robolectric records. The last argument acts as a tag. It
 * becomes the notification id, and scheduling again with the same tag replaces that tag's earlier
 * alarm, so three calls over two tags leave two alarms. Firing an alarm and idling shows the
 * notification it carries.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class LocalNotificationTest extends GameTestBase {
    private ShadowAlarmManager alarms() {
        // A new shadow is taken on each call, but it reads the state of the same AlarmManager
        // every time.
        return shadowOf(app().getSystemService(AlarmManager.class));
    }

    @Test
    public void anAlarmIsSetAndOnFiringShowsTheNotification() {
        launch();
        // Taken before scheduling, so the trigger time minus this value is the requested delay
        // plus the time the call took.
        long before = System.currentTimeMillis();
        LocalNotification.setLocalNotification("Your stamina is full", 3600, 7);
        // Runs whatever the call queued on the main looper before the alarms are read.
        idle();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        long delay = alarm.getTriggerAtMs() - before;
        // 3600 seconds is 3,600,000 ms. The window of 1000 ms either way absorbs clock granularity
        // and the time between taking before and scheduling.
        assertTrue(delay >= 3_599_000 && delay <= 3_601_000);

        // Firing sends the alarm's PendingIntent. The following idle lets whatever receives it
        // post and show the notification.
        alarms().fireAlarm(alarm);
        idle();

        // The notification id is the tag 7 passed when scheduling.
        Notification notification = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(7);
        assertEquals("Strikers", shadowOf(notification).getContentTitle().toString());
        assertEquals("Your stamina is full", shadowOf(notification).getContentText().toString());
        assertEquals("strikers_notification", notification.getChannelId());
        // Tapping the notification must open StrikersActivity.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StrikersActivity.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void aSecondAlarmForATagReplacesTheFirstAndCancelRemovesIt() {
        launch();
        LocalNotification.setLocalNotification("first", 60, 3);
        LocalNotification.setLocalNotification("second", 120, 3);
        LocalNotification.setLocalNotification("other", 60, 4);
        idle();
        // Tag 3 was scheduled twice and tag 4 once, giving 2 alarms, because "second" replaced
        // "first".
        assertEquals(2, alarms().getScheduledAlarms().size());

        LocalNotification.cancelLocalNotification(3);
        idle();

        List<ShadowAlarmManager.ScheduledAlarm> left = alarms().getScheduledAlarms();
        assertEquals(1, left.size());
        // The alarm's intent carries the text under the extra "message", which identifies the
        // survivor as the tag 4 alarm.
        assertEquals("other", shadowOf(left.get(0).operation).getSavedIntent().getStringExtra("message"));
    }
}
