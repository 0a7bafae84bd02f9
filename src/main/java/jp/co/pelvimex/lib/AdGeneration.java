/*
 * Wraps a VAMP ad instance so native code can load and show an ad and hear back about it. Static
 * entry points post messages to a Handler built in the constructor, so the real calls run on the
 * thread that created the object. The instance methods do the work, and each returns early once
 * release has cleared the VAMP reference. SDK events reach two listeners: a received ad is shown
 * at once, and receive, close, completion and failures go to native callbacks through the
 * interface's GL-thread runner. The constructor must run before any static call, because those
 * post to the handler it creates.
 */
package jp.co.pelvimex.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import jp.supership.vamp.AdvancedListener;
import jp.supership.vamp.VAMP;
import jp.supership.vamp.VAMPError;
import jp.supership.vamp.VAMPListener;

public class AdGeneration
{
	private	static final	String	TAG		= "ADGen";

	public	static final	String	VAMP_AD_ID				= "YOUR_VAMP_AD_ID";
	private 				VAMP	_vamp					= null;
	private static			Activity	_activity			= null;
	/**
	 * Used by every forwarding listener method to move native callbacks onto the GL thread.
	 */
	private static			AdGenerationInterface	_adGenerationInterface = null;

	protected static		Handler _messageHandler			= null;
	/**
	 * Message codes routed by the handler; any other code is ignored.
	 */
	protected static final	int		CALLFUNC_AD_LOAD		= 1;
	protected static final	int		CALLFUNC_SET_TEST		= 2;
	protected static final	int		CALLFUNC_SET_DEBUG		= 3;

	/**
	 * Result codes passed to onCompleteAdGenerationCallback: 0 for a load or show failure, 1 when
	 * the ad finishes.
	 */
	protected static final	int		RESULT_CODE_FAIL		= 0;
	protected static final	int		RESULT_CODE_COMPLETE	= 1;


	public AdGeneration(Activity activity, AdGenerationInterface adGenerationInterface)
	{
		_activity				= activity;
		_adGenerationInterface	= adGenerationInterface;

		// VAMP の初期化
		_vamp = VAMP.getVampInstance(_activity, VAMP_AD_ID);
		// Listeners are attached here, before any load can start.
		_vamp.setVAMPListener(new AdListener());
		_vamp.setAdvancedListner(new AdvListener());

		// テストモード・デバッグモードを無効で初期化
		setTestMode(false);
		setDebugMode(false);

		// The handler is created last; static calls made before this point have no handler to post
		// to.
		createMessageHandler();
	}

	/**
	 * Clears the references, so instance methods then log and return; the static helpers need a
	 * live handler and so are not for use after this.
	 */
	public void release()
	{
		_activity = null;
		_vamp = null;
		_messageHandler = null;
	}

	protected void createMessageHandler()
	{
		// static 呼び出しをメッセージハンドラ経由で各処理に振り分ける
		_messageHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what)
				{
				case CALLFUNC_AD_LOAD:
					loadAdGeneration();
					break;
				case CALLFUNC_SET_TEST:
					// msg.obj holds an autoboxed Boolean; for example staticSetTestMode(true)
					// posts Boolean.TRUE, equals matches, and setTestMode(true) runs.
					setTestMode(msg.obj.equals(Boolean.TRUE));
					break;
				case CALLFUNC_SET_DEBUG:
					setDebugMode(msg.obj.equals(Boolean.TRUE));
					break;
				}
			}
		};
	}

	// ロードと同時に表示する
	public void loadAdGeneration()
	{
		if (_vamp == null) {
			Log.d(TAG, "VAMP instance is null.");
			return;
		}

		Log.d(TAG, "Not ready, VAMP load start");
		// Only starts the request; the ad is shown later in AdListener.onReceive once it arrives.
		_vamp.load();
	}

	public void showAdGeneration()
	{
        if (_vamp == null) {
            Log.d(TAG, "instance is null.");
            return;
        }

		Log.d(TAG, "show start");
        _vamp.show();
	}

	public void setTestMode(boolean enabled)
	{
		if (_vamp == null) {
			Log.d(TAG, "instance is null.");
			return;
		}

		// VAMP.setTestMode is a static SDK call, so it affects the SDK as a whole; the instance
		// check only gates when it is made.
		VAMP.setTestMode(enabled);
	}

	public void setDebugMode(boolean enabled)
	{
		if (_vamp == null) {
			Log.d(TAG, "instance is null.");
			return;
		}

		VAMP.setDebugMode(enabled);
	}


	/**
	 * Callable from any thread: it queues CALLFUNC_AD_LOAD for the handler thread and returns
	 * without waiting.
	 */
	public static void staticLoadAdGeneration()
	{
		Message msg = new Message();
		msg.what = CALLFUNC_AD_LOAD;
		_messageHandler.sendMessage(msg);
	}

	public static void staticSetTestMode(boolean enabled)
	{
		Message msg = new Message();
		msg.what = CALLFUNC_SET_TEST;
		msg.obj = enabled;
		_messageHandler.sendMessage(msg);
	}

	public static void staticSetDebugMode(boolean enabled)
	{
		Message msg = new Message();
		msg.what = CALLFUNC_SET_DEBUG;
		msg.obj = enabled;
		_messageHandler.sendMessage(msg);
	}

    // ad receive callback
    public static native void onReceiveAdGenerationCallback();

    // ad close callback
    public static native void onCloseAdGenerationCallback();

    // ad complete callback
    public static native void onCompleteAdGenerationCallback(int result, String errMsg);


	//============================================================================
	// VAMPリスナー
	//============================================================================

	private class AdvListener	implements AdvancedListener
	{
		/**
		 * Both advanced events are only logged; nothing is forwarded to native code.
		 */
		@Override
		public void onLoadStart(String appId, String adsId)
		{
			Log.d(TAG, "onLoadStart(" + adsId + ")");
		}

		@Override
		public void onLoadResult(String adspotId,
								boolean result,
								String infoTag,
								String message)
		{
			Log.d(TAG, "onLoadResult(" + infoTag + "/" + message + ")");
		}
	}
	
	/**
	 * Turns SDK lifecycle events into native callbacks, each posted through the GL-thread runner
	 * rather than called on the SDK's thread.
	 */
	private class AdListener	implements VAMPListener
	{
		@Override
		public void onReceive(String appId, String adsId)
		{
			Log.d(TAG, "onReceive(" + adsId + ")");
            _adGenerationInterface.runGLThreadFromAdGeneration(new Runnable() {
                @Override
                public void run() {
                    onReceiveAdGenerationCallback();
                }
            });

			// Showing right after receipt is what makes a load also display the ad.
			showAdGeneration();
		}
		
		@Override
		public void onFailedToLoad(VAMPError error, String appId)
		{
			Log.e(TAG, "onFailedToLoad() " + error);
			// The error is turned into text here and captured by the runnable, where it becomes
			// errMsg alongside RESULT_CODE_FAIL.
			final String msg = String.valueOf(error);
			_adGenerationInterface.runGLThreadFromAdGeneration(new Runnable() {
				@Override
				public void run() {
					onCompleteAdGenerationCallback(RESULT_CODE_FAIL, msg);
				}
			});
		}
		
		@Override
		public void onFailedToShow(VAMPError error, String appId)
		{
			Log.e(TAG, "onFailedToShow() " + error);
			final String msg = String.valueOf(error);
            _adGenerationInterface.runGLThreadFromAdGeneration(new Runnable() {
				@Override
				public void run() {
					onCompleteAdGenerationCallback(RESULT_CODE_FAIL, msg);
				}
			});
		}
		
		/**
		 * Opening and expiry are only logged.
		 */
		@Override
		public void onOpen(String appId, String adsId)
		{
			Log.d(TAG, "onOpen(" + adsId + ")");
		}
		
		@Override
		public void onComplete(String appId, String adsId)
		{
			Log.d(TAG, "onComplete(" + adsId + ")");

            _adGenerationInterface.runGLThreadFromAdGeneration(new Runnable() {
                @Override
                public void run() {
                    // Success reports RESULT_CODE_COMPLETE with an empty message, while failures
                    // send the error text with RESULT_CODE_FAIL.
                    onCompleteAdGenerationCallback(RESULT_CODE_COMPLETE, "");
                }
            });
		}
		
		@Override
		public void onClose(String appId, String adsId, boolean isComplete)
		{
			Log.d(TAG, "onClose(" + adsId + ")");
            _adGenerationInterface.runGLThreadFromAdGeneration(new Runnable() {
                @Override
                public void run() {
                    // isComplete is not passed on; native code learns of completion only through
                    // onComplete.
                    onCloseAdGenerationCallback();
                }
            });
		}
		
		@Override
		public void onExpired(String appId)
		{
			Log.d(TAG, "onExpired(" + appId + ")");
		}
	}

}
