/*
 * Tests the games-services bridge. Login or start opens the sign-in screen, and a signed-in
 * account is held. Achievement and score calls are checked in the Games log, and the games screens
 * must open with their request codes. Logout is covered, and so is dropping the account after an
 * error result from a games screen.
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
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import java.util.List;

import org.cocos2dx.javascript.GameTestBase;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class FWPlayServicesTest extends GameTestBase {
    /**
     * A second instance, built with the test activity and a null listener. Sign-in and activity
     * results are fed to it directly, while the game's side uses the static methods.
     */
    private FWPlayServices playServices;

    @Before
    public void build() {
        // Play services must be present before launch, or the availability check fails and shows
        // an error dialog.
        installPlayServices();
        launch();
        playServices = new FWPlayServices(activity, null);
    }

    /**
     * Returns and consumes the newest screen started for a result, or null when none is left.
     */
    private ShadowActivity.IntentForResult nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void loginOpensSignInAndASignedInPlayerReachesTheGamesService() {
        // Login posts its work, so idle() must run before the sign-in screen appears.
        FWPlayServices.staticLogin();
        idle();
        ShadowActivity.IntentForResult signIn = nextScreen();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());

        // Passing an account straight to onCompleteSignIn marks the player signed in and supplies
        // the name.
        playServices.onCompleteSignIn(new GoogleSignInAccount("Keeper"));
        assertTrue(FWPlayServices.staticIsLogin());
        assertEquals("Keeper", FWPlayServices.staticGetPlayerName());
        FWPlayServices.staticUnlockAchievement("ach_first_goal");
        FWPlayServices.staticRevealAchievement("ach_hidden");
        FWPlayServices.staticSetStepsAchievement("ach_ten_goals", 3);
        FWPlayServices.staticSubmitScore("board_weekly", 1200);
        FWPlayServices.staticShowAchievements();
        FWPlayServices.staticShowLeaderboard("board_weekly");
        idle();

        // Every games call is checked by its line under the Games log tag.
        List<String> games = log("Games");
        assertTrue(games.contains("unlock ach_first_goal"));
        assertTrue(games.contains("reveal ach_hidden"));
        assertTrue(games.contains("setSteps ach_ten_goals 3"));
        assertTrue(games.contains("submitScore board_weekly 1200"));
        // The newest screen comes first.
        ShadowActivity.IntentForResult leaderboard = nextScreen();
        assertEquals("board_weekly", leaderboard.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        assertEquals(FWPlayServices.REQUEST_CODE_LEADERBOARD_UI, leaderboard.requestCode);
        ShadowActivity.IntentForResult achievements = nextScreen();
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, achievements.intent.getAction());
        assertEquals(FWPlayServices.REQUEST_CODE_ACHIEVEMENT_UI, achievements.requestCode);

        // Logout is posted as well and needs idle() before the check.
        FWPlayServices.staticLogout();
        idle();
        assertFalse(FWPlayServices.staticIsLogin());
    }

    @Test
    public void startSignsInOnScreenFirstAndSilentlyAfterASignInResult() {
        // With no earlier sign-in result, onStart opens the sign-in screen.
        playServices.onStart(activity);
        ShadowActivity.IntentForResult signIn = nextScreen();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, signIn.intent.getAction());

        // After a result for that request code, a later onStart signs in silently and opens no
        // screen.
        playServices.onActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent());
        playServices.onStart(activity);

        assertNull(nextScreen());
    }

    @Test
    public void aSignedOutGameCallTriesSilentSignInThenTheSignInScreen() {
        // While signed out, the call tries silent sign-in first and opens the sign-in screen when
        // that fails. The unlock itself is never sent.
        FWPlayServices.staticUnlockAchievement("ach_first_goal");
        idle();

        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, nextScreen().intent.getAction());
        assertFalse(log("Games").contains("unlock ach_first_goal"));
    }

    @Test
    public void anErrorFromTheGamesScreensDropsTheAccount() {
        playServices.onCompleteSignIn(new GoogleSignInAccount());

        // RESULT_CANCELED from a games screen keeps the account.
        playServices.onActivityResult(FWPlayServices.REQUEST_CODE_ACHIEVEMENT_UI, Activity.RESULT_CANCELED, null);
        assertTrue(FWPlayServices.staticIsLogin());

        // The result code 10001 from the leaderboard screen signs the player out.
        playServices.onActivityResult(FWPlayServices.REQUEST_CODE_LEADERBOARD_UI, 10001, null);
        assertFalse(FWPlayServices.staticIsLogin());
    }
}
