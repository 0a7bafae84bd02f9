/*
 * Configures the NIFCLOUD mobile backend push library for native callers. Static calls choose the
 * development or production key pair and store a user id. staticRequestDeviceToken then calls
 * NCMB.initialize with those keys and the id as user data under player_id, so those setters must
 * run first, or initialization gets empty keys and id 0. Only the first constructed instance is
 * registered, and release makes the token request a no-op.
 */
package jp.co.pelvimex.lib;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nifcloud.mbaas.core.NCMB;
import com.nifcloud.mbaas.core.NCMBPush;

import java.util.HashMap;
import java.util.Map;

public class RemoteNotification
{
	private static final String APP_ID = "YOUR_APP_ID";

	// 開発環境
	private static final String MBAAS_APP_KEY_DEV = "YOUR_MBAAS_APP_KEY_DEV";
	private static final String MBAAS_CLIENT_KEY_DEV = "YOUR_MBAAS_CLIENT_KEY_DEV";
	// 本番環境
	private static final String MBAAS_APP_KEY_PROD = "YOUR_MBAAS_APP_KEY_PROD";
	private static final String MBAAS_CLIENT_KEY_PROD = "YOUR_MBAAS_CLIENT_KEY_PROD";

    private static Context _context;
    private static RemoteNotification _instance; 
    private static Class _mainActivityClass;

    /**
     * Stays 0 until staticSetUserId runs.
     */
    private static int _userId;

    private static String _appKey = "";
    private static String _clientKey = "";

    
	public RemoteNotification( Context context )
    {
        _context = context;
        // Later instances replace _context but not the registered instance.
        if(_instance == null)
            _instance = this;
    }
    
    public void initialize( Class mainActivityClass )
    {
        _mainActivityClass = mainActivityClass;
    }
    
    public void release()
    {
        _instance = null;
    }
    
    public void trackAppOpened( Intent intent )
    {
        Log.d( "RemoteNotification", "trackAppOpened" );
        // Forwards the launch intent unchanged to NCMBPush.
        NCMBPush.trackAppOpened( intent );
    }


    public static void staticRequestDeviceToken()
    {
    	Log.d("RemoteNotification", "staticRequestDeviceToken");
    	
        if (_instance == null) {
        	Log.d("RemoteNotification", "instance is null.");
            return;
        }

		Map<String,String> userData = new HashMap<String, String>();
		// The id is sent as a decimal string, so 42 becomes "42".
		userData.put("player_id", String.valueOf(_userId));

		NCMB.initialize(_context, _appKey, _clientKey, userData);
    }
    

    public static void staticSetUserId( int userId )
    {
    	Log.d("RemoteNotification", "staticSetUserId");
    	
    	_userId = userId;
    }
    
    public static void staticInitDev()
    {
    	Log.d("RemoteNotification", "staticInitDev");
    	
    	_appKey = MBAAS_APP_KEY_DEV;
    	_clientKey = MBAAS_CLIENT_KEY_DEV;
    }
    
    public static void staticInitProd()
    {
    	Log.d("RemoteNotification", "staticInitProd");
    	
    	_appKey = MBAAS_APP_KEY_PROD;
    	_clientKey = MBAAS_CLIENT_KEY_PROD;
    }
}
