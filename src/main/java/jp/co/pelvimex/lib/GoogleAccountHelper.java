/*
 * Wraps Google Sign-In for games. silentSignIn reuses an account that already holds the games
 * scopes or tries a silent sign-in, and can fall back to the interactive intent; the activity must
 * pass that intent's result to onActivityResult. Successful sign-ins and completed sign-outs reach
 * the GoogleAccountListener. A value in SharedPreferences records whether an interactive sign-in
 * has returned, and isRequireSignIn reads it.
 */
package jp.co.pelvimex.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleAccountHelper {

	/**
	 * onActivityResult acts only on REQUEST_CODE_SIGN_IN; results for REQUEST_CODE_AVAILABLE from
	 * the error dialog are ignored there.
	 */
	private static int REQUEST_CODE_AVAILABLE = 31025464;
	private static int REQUEST_CODE_SIGN_IN = 21620086;

	/**
	 * Values stored under KEY_SIGN_IN_CUSTOME; REQUIRE_SIGN_IN is also the default when nothing
	 * has been stored.
	 */
	private final int REQUIRE_SIGN_IN = 0;
	private final int REQUIRE_SILENT_SIGN_IN = 1;


	private final String KEY_SIGN_IN_CUSTOME = "KEY_SIGN_IN_CUSTOME";
	private final String GAMEHELPER_CUSTOME_SHARED_PREFS = "GAMEHELPER_CUSTOME_SHARED_PREFS";

	private Activity _activity;
	private GoogleAccountListener _listener;

	/**
	 * コンストラクタ<BR>
	 *
	 * @param activity
	 * @param listener
	 */
	public GoogleAccountHelper(Activity activity, GoogleAccountListener listener) {
		_activity = activity;
		_listener = listener;
	}

	/**
	 * Google Play サービスの利用可能性をチェック<BR>
	 * Google Play サービス利用不可の場合にはダイアログ表示する。
	 * @param activity
	 * @return true – 利用可能 / false – 利用不可
	 */
	public static boolean isGooglePlayServicesAvailable(Activity activity) {
	    GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
	    int status = apiAvailability.isGooglePlayServicesAvailable(activity);
	    // Any status other than SUCCESS returns false; the dialog is shown only when the user can
	    // resolve the error.
	    if (status != ConnectionResult.SUCCESS) {
	        if (apiAvailability.isUserResolvableError(status)) {
	            Dialog dialog = apiAvailability.getErrorDialog(activity, status, REQUEST_CODE_AVAILABLE);
	            dialog.show();
	        }
	        return false;
	    }
	    return true;
	}

	/**
	 * アクティビティの結果を処理する<BR>
	 * @param requestCode – 開始したアクティビティの識別子
	 * @param resultCode – 子アクティビティから送られた結果
	 * @param data – 子アクティビティで発行された外部結果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// サインインIntentから返された結果
		if(requestCode == REQUEST_CODE_SIGN_IN) {
	    	GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
	    	if (result.isSuccess()) {
	    		if(_listener != null) {
	    			GoogleSignInAccount acct = result.getSignInAccount();
		            _listener.onCompleteSignIn(acct);
	    		}
	    	} else {
	    		// The listener is not told about failures; a dialog appears only when the status
	    		// has a non-empty message.
	    		String message = result.getStatus().getStatusMessage();
	            if (message == null || message.isEmpty()) {
	            	// messageが無い場合
	            } else {
	                new AlertDialog.Builder(_activity).setMessage(message)
	                        .setNeutralButton(android.R.string.ok, null).show();
	            }
	    	}

	    	// Stored after both success and failure, so once an interactive attempt returns,
	    	// isRequireSignIn reports false.
	    	setSignInType(REQUIRE_SILENT_SIGN_IN);
	    }
	}

	/**
	 * サイレントサインインを試み、失敗した場合は startSignInIntent でログイン処理を試す<BR>
	 * @param isTryExplicitSignIn – サイレントサインイン失敗時に、 startSignInIntent を実行するかどうか
	 */
	public void silentSignIn(boolean isTryExplicitSignIn) {
		GoogleSignInOptions gso = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(_activity);
		// When the cached account already has the games scopes, the listener is called at once and
		// no sign-in task is started.
		if (GoogleSignIn.hasPermissions(account, gso.getScopeArray())) {
	        // Already signed in.
	        // The signed in account is stored in the 'account' variable.
		    if(_listener != null) {
	            _listener.onCompleteSignIn(account);
		    }
		} else {
	        // Haven't been signed-in before. Try the silent sign-in first.
	        GoogleSignInClient signInClient = GoogleSignIn.getClient(_activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
	        Task<GoogleSignInAccount> task = signInClient.silentSignIn();
	        task.addOnCompleteListener(_activity, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                    // The listener was registered with the activity, so it follows the activity's
                    // lifecycle.
                    if (task.isSuccessful()) {
                        if(_listener != null) {
                            // The signed in account is stored in the task's result.
                            GoogleSignInAccount signedInAccount = task.getResult();
                            _listener.onCompleteSignIn(signedInAccount);
                        }
                    } else {
                        // Player will need to sign-in explicitly using via UI
                    	if(isTryExplicitSignIn) {
                    		// When silent sign-in fails and isTryExplicitSignIn is false, the
                    		// method ends without calling the listener.
                    		startSignInIntent();
                    	}
                    }
                }
            });
		}
	}

	/**
	 * ユーザーに対し、ログイン処理し、 onActivityResult でログイン結果を受け取る
	 */
	public void startSignInIntent() {
	    GoogleSignInClient signInClient = GoogleSignIn.getClient(_activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
	    Intent intent = signInClient.getSignInIntent();
	    // The result goes to the activity's onActivityResult, which must pass it on to this class.
	    _activity.startActivityForResult(intent, REQUEST_CODE_SIGN_IN);
	}

	/**
	 * ログアウトを実行(自動でログイン処理は行わない)<BR>
	 */
	public void signOut() {
	    GoogleSignInClient signInClient = GoogleSignIn.getClient(_activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
	    signInClient.signOut().addOnCompleteListener(_activity,
	            new OnCompleteListener<Void>() {
	                @Override
	                public void onComplete(@NonNull Task<Void> task) {
	            		// Called once the sign-out task completes, whether or not it succeeded.
	            		if(_listener != null) {
	                        _listener.onCompleteSignOut();
	            		}
	                }
	         });
	}

	/**
	 * サインインタイプを取得する<BR>
	 * @return type（REQUIRE_SIGN_IN or REQUIRE_SILENT_SIGN_IN)
	 */
    private int getSignInType() {
        SharedPreferences pref = _activity.getSharedPreferences(GAMEHELPER_CUSTOME_SHARED_PREFS, Context.MODE_PRIVATE);
        // Returns REQUIRE_SIGN_IN when the key has never been written, as before the first
        // interactive attempt.
        return pref.getInt(KEY_SIGN_IN_CUSTOME, REQUIRE_SIGN_IN);
    }

    /**
     * サインインタイプを設定する<BR>
     * @param type（REQUIRE_SIGN_IN or REQUIRE_SILENT_SIGN_IN)
     */
    private void setSignInType(int type) {
    	SharedPreferences pref = _activity.getSharedPreferences(GAMEHELPER_CUSTOME_SHARED_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(KEY_SIGN_IN_CUSTOME, type);
        // commit writes synchronously, so the value is stored before onActivityResult returns.
        edit.commit();
    }

    /**
     * True until an interactive sign-in attempt has returned and onActivityResult has stored
     * REQUIRE_SILENT_SIGN_IN.
     */
    public boolean isRequireSignIn() {
		int signInType = getSignInType();
		return REQUIRE_SIGN_IN == signInType;
    }

}
