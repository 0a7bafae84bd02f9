/*
 * Forwards install-tracking calls to the AppsFlyer SDK singleton. Native code calls the static
 * helpers, which pack their string arguments into an Object[2] and post them to a Handler created
 * by the constructor, so event and purchase tracking run on that thread. init must be called with
 * an Activity before tracking, since it stores the application context that events use. release
 * clears the shared state so that later instance calls log and return. Conversion and attribution
 * callbacks from the SDK are accepted and ignored.
 */
package jp.co.pelvimex.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyer implements AppsFlyerConversionListener
{
	public		static final	String	senderId			= "YOUR_SENDER_ID";
	public		static final	String	AppsFlyerDevKey		= "YOUR_APPSFLYER_DEV_KEY";
	private		static 			AppsFlyerLib _appsFlyer		= null;
	private		static 	Context _context					= null;

	protected static		Handler _messageHandler			= null;
	protected static final	int		CALLFUNC_TRACK_EVENT	= 0;
	protected static final	int		CALLFUNC_TRACK_PURCHASE	= 1;
	
	public AppsFlyer() {

		// The SDK instance is static and fetched only when absent, so a constructor running after
		// release fetches it again.
		if (_appsFlyer == null) {
			_appsFlyer = AppsFlyerLib.getInstance();
		}

		createMessageHandler();
	}
	
	public void init(final Activity appActivity) {

		if (_appsFlyer == null) {
			Log.d("AppsFlyer", "instance is null.");
			return;
		}

		_context = appActivity.getApplicationContext();

		// This object is registered as the conversion listener, whose callbacks below are empty;
		// tracking starts only after deep-link data and uninstall tracking are set up.
		_appsFlyer.init(AppsFlyerDevKey, this, _context);

		_appsFlyer.sendDeepLinkData(appActivity);

		_appsFlyer.enableUninstallTracking(senderId);

		_appsFlyer.startTracking(appActivity.getApplication());
	}

	public void release()
	{
		_context = null;
		_appsFlyer = null;
		_messageHandler = null;
	}

	// ユーザIDの登録
	public void setUserId(String uid) {

		if (_appsFlyer == null) {
			Log.d("AppsFlyer", "instance is null.");
			return;
		}

		_appsFlyer.setCustomerUserId(uid);
	}

	protected void createMessageHandler()
	{
		_messageHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				Object[] obj;

					switch (msg.what)
					{
						case CALLFUNC_TRACK_EVENT:
							// Both cases expect the Object[2] of strings built by the static
							// helpers: name or price first, values or currency second.
							obj = (Object[]) msg.obj;
							trackEvent((String) obj[0], (String) obj[1]);
							break;

						case CALLFUNC_TRACK_PURCHASE:
							obj = (Object[]) msg.obj;
							trackPurchase((String) obj[0], (String) obj[1]);
							break;
					}
				}
		};
	}



	// イベントトラッキング
	public void trackEvent(String eventName, String eventValues) {

		if (_appsFlyer == null) {
			Log.d("AppsFlyer", "instance is null.");
			return;
		}

		// If eventValues is not a valid JSON object this map is null, and null is what the SDK
		// receives.
		Map<String, Object> eventValuesMap = jsonStringToHashMap(eventValues);

		_appsFlyer.trackEvent(_context, eventName, eventValuesMap);
	}

	public static void staticTrackEvent(String eventName, String eventValues)
	{
		Object[] param;

		Message msg = new Message();
		msg.what = CALLFUNC_TRACK_EVENT;
		param = new Object[2];
		param[0]= eventName;
		param[1]= eventValues;
		msg.obj = param;
		_messageHandler.sendMessage(msg);
	}

	// 購入計測
	public void trackPurchase(String price, String currency) {

		if (_appsFlyer == null) {
			Log.d("AppsFlyer", "instance is null.");
			return;
		}

		Map<String, Object> eventValue = new HashMap<String, Object>();
		// Price and currency are stored as strings without conversion; e.g.
		// staticTrackPurchase("120", "JPY") sends af_purchase with af_revenue "120" and
		// af_currency "JPY".
		eventValue.put("af_revenue", price);
		eventValue.put("af_currency",  currency);

		_appsFlyer.trackEvent(_context,
			"af_purchase",
			eventValue);
	}

	public static void staticTrackPurchase(String price, String currency)
	{
		Object[] param;

		Message msg = new Message();
		msg.what = CALLFUNC_TRACK_PURCHASE;
		param = new Object[2];
		param[0]= price;
		param[1]= currency;
		msg.obj = param;
		_messageHandler.sendMessage(msg);
	}

	@Override
	public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
	}

	@Override
	public void onInstallConversionFailure(String errorMessage) {
	}

	@Override
	public void onAppOpenAttribution(Map<String, String> conversionData) {
	}

	@Override
	public void onAttributionFailure(String errorMessage) {
	}

	/**
	 * Returns null instead of throwing when the text does not parse as a JSON object.
	 */
	public static Map<String, Object> jsonStringToHashMap(String jsonString)
	{
		try
		{
			return jsonToHashMap(toJsonObject(jsonString));
		}
		catch (JSONException e)
		{
			return null;
		}
	}

	public static JSONObject toJsonObject(String args) throws JSONException
	{
		return new JSONObject(args);
	}

	public static Map<String, Object> jsonToHashMap(JSONObject json) throws JSONException
	{
		Map<String, Object> map = new HashMap<>();
		Iterator<String> it = json.keys();
		while (it.hasNext())
		{
			String key = it.next();
			// getString turns values into text, so {"level":3,"ok":true} becomes level="3" and
			// ok="true".
			map.put(key, json.getString(key));
		}
		return map;
	}
}
