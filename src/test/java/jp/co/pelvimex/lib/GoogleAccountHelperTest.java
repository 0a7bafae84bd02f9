/*
 * Tests the sign-in helper. It covers the Play services availability check and its error dialog,
 * and the sign-in screen with the failure message shown when its result holds no account. It
 * checks that a finished attempt stops requiring sign-in even for a new helper, that sign-out
 * reaches the listener, and that a failed silent sign-in opens the screen only when asked.
 */
package jp.co.pelvimex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class GoogleAccountHelperTest extends GameTestBase {
    /**
     * Records listener calls in the order they arrive.
     */
    private final List<String> events = new ArrayList<>();
    private final GoogleAccountListener listener = new GoogleAccountListener() {
        @Override
        public void onCompleteSignIn(GoogleSignInAccount account) {
            events.add("signIn");
        }

        @Override
        public void onCompleteSignOut() {
            events.add("signOut");
        }
    };

    @Test
    public void signInIsAskedOnScreenItsFailureShownAndSignOutTold() {
        installPlayServices();
        launch();
        GoogleAccountHelper helper = new GoogleAccountHelper(activity, listener);
        assertTrue(GoogleAccountHelper.isGooglePlayServicesAvailable(activity));
        assertTrue(helper.isRequireSignIn());

        helper.startSignInIntent();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());
        // An OK result with an empty intent carries no account, so the helper shows the failure
        // message instead of signing in.
        helper.onActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent());

        assertEquals("Google sign-in is not available.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(helper.isRequireSignIn());
        // A new helper also says no sign-in is required, so this state outlives the instance.
        assertFalse(new GoogleAccountHelper(activity, listener).isRequireSignIn());

        // Sign-out tells the listener, and no signIn event comes before it.
        helper.signOut();
        assertEquals(List.of("signOut"), events);
    }

    @Test
    public void missingPlayServicesShowsTheErrorDialog() {
        launch();
        // Clears earlier dialogs, so the latest one is the availability error.
        ShadowDialog.reset();

        assertFalse(GoogleAccountHelper.isGooglePlayServicesAvailable(activity));

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void failedSilentSignInOpensTheSignInScreenOnlyWhenAsked() {
        launch();
        GoogleAccountHelper helper = new GoogleAccountHelper(activity, listener);

        // With false, a failed silent sign-in opens nothing. With true it opens the sign-in
        // screen, and the listener hears nothing in either case.
        helper.silentSignIn(false);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        helper.silentSignIn(true);
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertTrue(events.isEmpty());
    }
}
