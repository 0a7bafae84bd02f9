/*
 * Connects native code to Google Play Games achievements and leaderboards for the signed-in
 * account. Each static method returns quietly once the handler is gone; the others post command
 * codes to the handler built in the constructor, whose handleMessage calls the instance methods
 * that use the games clients. Sign-in is left to the account helper, which reports through
 * onCompleteSignIn and onCompleteSignOut and so sets the shared _account. Each game action asks
 * for a silent sign-in instead when no account is held. The activity must forward onStart and
 * onActivityResult so sign-in can start and its results reach the helper.
 */
package jp.co.pelvimex.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class FWPlayServices implements GoogleAccountListener {
	protected static Handler _messageHandler;
	protected static GoogleAccountHelper _accountHelper;
	/**
	 * Non-null while signed in. onCompleteSignIn sets it; sign-out, release, or an error result
	 * from the games screens clears it.
	 */
	protected static GoogleSignInAccount _account;
	/**
	 * The signed-in player's name, kept when the games service answers.
	 */
	protected static String _playerName = "";
	
	protected static Activity _activity;
	
	/**
	 * Request codes for the games screens. onActivityResult uses them to tell those results apart
	 * from the sign-in results it forwards to the helper.
	 */
	public static final int REQUEST_CODE_ACHIEVEMENT_UI = 53049479;
	public static final int REQUEST_CODE_LEADERBOARD_UI = 60690058;

	/**
	 * Message.what codes read by the handler's switch; each must stay distinct.
	 */
	public static final int LOGIN				= 0;
	public static final int LOGOUT				= 1;
	public static final int SHOWACHIEVEMENTS		= 3;
	public static final int UNLOCKACHIEVEMENT	= 4;
	public static final int REVEALACHIEVEMENT	= 5;
	public static final int SETSTEPSACHIEVEMENT	= 6;
	public static final int SUBMITSCORE			= 7;
	public static final int SHOWLEADERBOARD		= 8;
	
	/**
	 * The activity, helper and handler are static, so the last instance built is the one the
	 * static methods reach.
	 */
	public FWPlayServices(Activity activity, String accessKey) {
		_activity = activity;
		_accountHelper = new GoogleAccountHelper(activity, this);
		_account = null;
		
		createMessageHandler();
	}
	
	public void release() {
		// Pending commands are cleared before the handler is dropped, so none runs against the
		// nulled helper or activity.
		_messageHandler.removeCallbacksAndMessages(null);
		_accountHelper = null;
		_account = null;
		_activity = null;
		_messageHandler = null;
	}
	
	protected void createMessageHandler() {
		_messageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOGIN:
					login();
					break;
					
				case LOGOUT:
					logout();
					break;
					
				case SHOWACHIEVEMENTS:
					showAchievements();
					break;
					
				case UNLOCKACHIEVEMENT:
					unlockAchievement((String) msg.obj);
					break;
					
				case REVEALACHIEVEMENT:
					revealAchievement((String) msg.obj);
					break;
					
				// The sender packs the id and count into an Object[2]. The Integer unboxes to the
				// int parameter.
				case SETSTEPSACHIEVEMENT: {
					Object[] values = (Object[]) msg.obj;
					setStepsAchievement((String) values[0], (Integer) values[1]);
					break;
				}
					
				case SUBMITSCORE: {
					Object[] values = (Object[]) msg.obj;
					// The Integer unboxes to int, then widens to submitScore's long, so 1200
					// arrives as 1200L.
					submitScore((String) values[0], (Integer) values[1]);
					break;
				}
					
				case SHOWLEADERBOARD:
					showLeaderboard((String) msg.obj);
					break;
				}
			}
		};
	}
	
	/**
	 * Does nothing without a helper or when Play Services is unavailable. Otherwise it starts the
	 * interactive sign-in, whose result comes back through onActivityResult.
	 */
	public void login() {
		if (_accountHelper == null) return;
		if (!GoogleAccountHelper.isGooglePlayServicesAvailable(_activity)) return;
		
		_accountHelper.startSignInIntent();
	}
	
	public void logout() {
		if (isLogin()) {
			_accountHelper.signOut();
		}
	}
	
	/**
	 * Needs both a helper and an account, so it reads false after release.
	 */
	public boolean isLogin() {
		if (_accountHelper == null) return false;
		
		return _account != null;
	}
	
	/**
	 * When not signed in, this only asks for a silent sign-in and shows nothing; the caller has to
	 * ask again once onCompleteSignIn has run.
	 */
	public void showAchievements() {
		if (!isLogin()) {
			_accountHelper.silentSignIn(true);
		} else {
			Games.getAchievementsClient(_activity, _account)
	        .getAchievementsIntent()
	        .addOnSuccessListener(_activity, new OnSuccessListener<Intent>() {
	            @Override
	            public void onSuccess(Intent intent) {
	                // The screen's result returns through onActivityResult under this request
	                // code.
	                _activity.startActivityForResult(intent, REQUEST_CODE_ACHIEVEMENT_UI);
	            }
	        });
		}
	}
	
	public void unlockAchievement(String achievementId) {
		if (!isLogin()) {
			_accountHelper.silentSignIn(true);
		} else {
			Games.getAchievementsClient(_activity, _account).unlock(achievementId);
		}
	}
	
	public void revealAchievement(String achievementId) {
		if (!isLogin()) {
			_accountHelper.silentSignIn(true);
		} else {
			Games.getAchievementsClient(_activity, _account).reveal(achievementId);
		}
	}
	
	public void setStepsAchievement(String achievementId, int stepNum) {
		if (!isLogin()) {
			_accountHelper.silentSignIn(true);
		} else {
			Games.getAchievementsClient(_activity, _account).setSteps(achievementId, stepNum);
		}
	}
	
	/**
	 * Takes a long, but the static sender only supplies int scores.
	 */
	public void submitScore(String leaderBoardId, long score) {
		if (!isLogin()) {
			_accountHelper.silentSignIn(true);
		} else {
			Games.getLeaderboardsClient(_activity, _account).submitScore(leaderBoardId, score);
		}
	}
	
	public void showLeaderboard(String leaderBoardId) {
		if (!isLogin()) {
			_accountHelper.silentSignIn(true);
		} else {
			Games.getLeaderboardsClient(_activity, _account)
	        .getLeaderboardIntent(leaderBoardId)
	        .addOnSuccessListener(_activity, new OnSuccessListener<Intent>() {
	            @Override
	            public void onSuccess(Intent intent) {
	                _activity.startActivityForResult(intent, REQUEST_CODE_LEADERBOARD_UI);
	            }
	        });
		}
	}
	
	//--------- static method ---------
	
	public static void staticLogin() {
		if (_messageHandler == null) return;
		
		Message msg = new Message();
		msg.what = LOGIN;
		_messageHandler.sendMessage(msg);
	}
	
	public static void staticLogout() {
		if (_messageHandler == null) return;
		
		Message msg = new Message();
		msg.what = LOGOUT;
		_messageHandler.sendMessage(msg);
	}
	
	/**
	 * Same test as isLogin plus the handler check, answered on the caller's thread without
	 * posting.
	 */
	public static boolean staticIsLogin() {
		if (_messageHandler == null) return false;
		
		if (_accountHelper == null) return false;
		
		return _account != null;
	}
	
	public static String staticGetCurrentAccountName() {
		if (_messageHandler == null) return "";
		
		if (_accountHelper == null) return "";
		
		return "";
	}
	
	/**
	 * Each call starts a new player query whose listener is tied to _activity. The first call
	 * after sign-in returns "", because onCompleteSignIn cleared the name; a later call returns
	 * the name set by an earlier answer.
	 */
	public static String staticGetPlayerName() {
		if (_messageHandler == null) return "";
		
		if (_accountHelper == null) return "";
		
		GoogleSignInAccount account = _account;
		if (account == null) return "";
		
		PlayersClient client = Games.getPlayersClient(_activity, account);
		
		Task<Player> task = client.getCurrentPlayer();
		task.addOnCompleteListener(_activity, new OnCompleteListener<Player>() {
			@Override
			public void onComplete(@NonNull Task<Player> task) {
				if (task.isSuccessful()) {
					Player player = task.getResult();
					_playerName = player.getDisplayName();
				}
			}
		});
		
		// The name comes back asynchronously, so this returns the one kept from the latest
		// answer.
		return _playerName;
	}
	
	public static void staticShowAchievements() {
		if (_messageHandler == null) return;
		
		Message msg = new Message();
		msg.what = SHOWACHIEVEMENTS;
		_messageHandler.sendMessage(msg);
	}
	
	public static void staticUnlockAchievement(String achievementId) {
		if (_messageHandler == null) return;
		
		Message msg = new Message();
		msg.what = UNLOCKACHIEVEMENT;
		msg.obj = achievementId;
		_messageHandler.sendMessage(msg);
	}
	
	public static void staticRevealAchievement(String achievementId) {
		if (_messageHandler == null) return;
		
		Message msg = new Message();
		msg.what = REVEALACHIEVEMENT;
		msg.obj = achievementId;
		_messageHandler.sendMessage(msg);
	}
	
	public static void staticSetStepsAchievement(String achievementId, int stepNum) {
		if (_messageHandler == null) return;
		
		Message msg = new Message();
		msg.what = SETSTEPSACHIEVEMENT;
		
		// Packed as [id, Integer count] to match the unpacking in handleMessage.
		Object[] values = new Object[2];
		values[0] = achievementId;
		values[1] = stepNum;
		
		msg.obj = values;
		_messageHandler.sendMessage(msg);
	}
	
	public static void staticSubmitScore(String leaderBoardId, int score) {
		if (_messageHandler == null) return;
		
		Message msg = new Message();
		msg.what = SUBMITSCORE;
		// Packed as [id, Integer score]; the handler unboxes the score and it widens to long.
		Object[] values = new Object[2];
		values[0] = leaderBoardId;
		values[1] = score;
		msg.obj = values;
		_messageHandler.sendMessage(msg);
	}
	
	public static void staticShowLeaderboard(String leaderBoardId) {
		if (_messageHandler == null) return;
		
		Message msg = new Message();
		msg.what = SHOWLEADERBOARD;
		msg.obj = leaderBoardId;
		_messageHandler.sendMessage(msg);
	}
	
	/**
	 * Uses the stored _activity, not the argument. It starts interactive sign-in when the helper
	 * says it is required, otherwise a silent attempt.
	 */
	public void onStart(Activity activity) {
		if (_accountHelper == null) return;
		if (!GoogleAccountHelper.isGooglePlayServicesAvailable(_activity)) return;
		
		if (_accountHelper.isRequireSignIn()) {
			_accountHelper.startSignInIntent();
		} else {
			_accountHelper.silentSignIn(false);
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (_accountHelper == null) return;
		
		if (requestCode == REQUEST_CODE_ACHIEVEMENT_UI
		 || requestCode == REQUEST_CODE_LEADERBOARD_UI) {
			// Any result other than OK or CANCELED from a games screen drops the account, so the
			// next action tries a silent sign-in. Every other request code goes to the helper.
			if (resultCode != Activity.RESULT_OK && resultCode != Activity.RESULT_CANCELED) {
				// ログイン失敗
				_account = null;
			}
		} else {
			_accountHelper.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	@Override
	public void onCompleteSignIn(GoogleSignInAccount account) {
		Log.d("GameCenter", "onCompleteSignIn");
		_account = account;
		// Clears the cached name, so a name from an earlier account is not returned after
		// switching.
		_playerName = "";
	}
	
	@Override
	public void onCompleteSignOut() {
		Log.d("GameCenter", "onCompleteSignOut");
		_account = null;
	}
}
