/*
 * Receives results from GoogleAccountHelper's sign-in and sign-out flows.
 */
package jp.co.pelvimex.lib;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface GoogleAccountListener {

	public void onCompleteSignIn(GoogleSignInAccount account);
	public void onCompleteSignOut();

}
