/*
 * Trampoline screen: on creation it starts StrikersActivity through the application context, then
 * finishes itself so it does not stay open.
 */
package jp.co.gartazo.strikers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.javascript.StrikersActivity;

public class OpenPushStartActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//メインアクテビティを起動して終了
		startActivity(new Intent(getApplicationContext(),StrikersActivity.class) );
		finish();
	}
}
