/*
 * Covers remote push handling: registering the player with the mbaas service, tracking a push that
 * opened the app, and showing an incoming push. Registration and tracking are read back from the
 * "NCMB" and "NCMBPush" log tags, and their messages are matched literally. Without Play services
 * installed, registration logs nothing.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.nifcloud.mbaas.core.NCMBFirebaseMessagingService;
import com.nifcloud.mbaas.core.NCMBPush;

import java.util.List;

import jp.co.gartazo.strikers.OpenPushStartActivity;
import jp.co.pelvimex.lib.RemoteNotification;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RemoteNotificationTest extends GameTestBase {
    /**
     * The player id is set before the dev keys are chosen and a token is requested. The expected
     * log line then carries the dev keys together with player_id=42.
     */
    private static void register() {
        RemoteNotification.staticSetUserId(42);
        RemoteNotification.staticInitDev();
        RemoteNotification.staticRequestDeviceToken();
    }

    @Test
    public void playerIsRegisteredWithTheChosenKeysAndAPushOpenTracked() {
        installPlayServices();
        // The push id in the launch intent should be logged as trackAppOpened while the activity
        // starts.
        launch(new Intent(app(), StrikersActivity.class).putExtra(NCMBPush.EXTRA_PUSH_ID, "push-9"));
        assertTrue(log("NCMBPush").contains("trackAppOpened push-9"));

        register();
        // Switching to the prod keys and requesting again gives a second initialize with the prod
        // keys but the same player id. This shows the id is kept across the switch.
        RemoteNotification.staticInitProd();
        RemoteNotification.staticRequestDeviceToken();

        // Exactly two entries, dev first and then prod.
        assertEquals(List.of(
            "initialize YOUR_MBAAS_APP_KEY_DEV YOUR_MBAAS_CLIENT_KEY_DEV installation {player_id=42}",
            "initialize YOUR_MBAAS_APP_KEY_PROD YOUR_MBAAS_CLIENT_KEY_PROD installation {player_id=42}"), log("NCMB"));
    }

    @Test
    public void withoutPlayServicesNothingIsRegistered() {
        // Play services is not installed in this test, so the same registration calls log nothing.
        launch();
        register();

        assertTrue(log("NCMB").isEmpty());
    }

    @Test
    public void aPushNotificationOpensTheTakeOverActivityWithThePushExtras() {
        Intent push = new Intent(app(), RemoteNotificationService.class)
            .putExtra(NCMBFirebaseMessagingService.EXTRA_TITLE, "Event")
            .putExtra(NCMBFirebaseMessagingService.EXTRA_MESSAGE, "The cup starts now")
            .putExtra(NCMBPush.EXTRA_PUSH_ID, "push-9");

        // startCommand(0, 1) passes flags 0 and start id 1, delivering the push intent to
        // onStartCommand.
        Robolectric.buildService(RemoteNotificationService.class, push).create().startCommand(0, 1);

        List<Notification> shown = shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Event", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("The cup starts now", shadowOf(shown.get(0)).getContentText().toString());
        // The notification's PendingIntent must be immutable.
        assertTrue(shadowOf(shown.get(0).contentIntent).isImmutable());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(OpenPushStartActivity.class.getName(), open.getComponent().getClassName());
        // The push id is carried to the opening activity, which forwards to the game, where the
        // launch is tracked as shown in the first test.
        assertEquals("push-9", open.getStringExtra(NCMBPush.EXTRA_PUSH_ID));
    }
}
