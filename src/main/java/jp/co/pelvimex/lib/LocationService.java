/*
 * Bridges Android location updates to native code. An instance checks and requests fine-location
 * permission, registers itself with LocationManager for every enabled provider except the passive
 * one, and reports start results and each new fix through native callbacks run via
 * LocationServiceInterface.runGLThreadFromLocationService. Static entry points post messages to
 * one shared Handler, which calls the matching instance method on the thread that built it. The
 * hosting Activity must forward onRequestPermissionsResult, onActivityResult and onPause. It must
 * also call initialize before the static entry points are used, since initialize sets the
 * LocationManager that the checks read.
 */
package jp.co.pelvimex.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.List;

public class LocationService
implements LocationListener
{
	/**
	 * Result codes passed to onStartServiceCallback: OK when at least one provider was registered,
	 * USER_CANCEL when no provider is enabled, UNAUTHORIZED when the permission request was not
	 * granted.
	 */
	public static final int STATUS_OK = 0;
	public static final int STATUS_INVALID = 1;
	public static final int STATUS_USER_CANCEL = 2;
	public static final int STATUS_UNAUTHORIZED = 3;

	/**
	 * Used both for the permission request and for the settings screen opened by openSetting, so
	 * onRequestPermissionsResult and onActivityResult each react to this one code.
	 */
	public static final int PERMISSION_REQUEST_CODE = 15291445;
	/**
	 * Preferences that record, per permission, that it has been requested once.
	 */
	protected static final String PERMISSION_ASKED_PREFS = "permission_asked";
	
	/**
	 * Message.what codes for the shared handler; each selects one instance method in
	 * handleMessage.
	 */
	protected static final int CALLFUNC_SERVICEENABLE = 0;
	protected static final int CALLFUNC_STARTSERVICE = 1;
	protected static final int CALLFUNC_STOPSERVICE = 2;
	protected static final int CALLFUNC_OPENSETTING = 3;
	/**
	 * Static and replaced by every constructor, so static calls reach only the most recently
	 * constructed instance, which the anonymous handler captures.
	 */
	protected static Handler _messageHandler;
	/**
	 * Cached result of the last isServiceEnable run that got past the permission check;
	 * staticIsServiceEnable returns it.
	 */
	protected static boolean _serviceEnable = false;
	/**
	 * Set when fine-location permission is denied and the system will not show the request dialog
	 * again; read by staticIsNeverAsk.
	 */
	protected static boolean _isNeverAsk = false;
	private Context _context;
	private LocationManager _locationManager;
	private Location _location;
	private LocationServiceInterface _locationServiceInterface;
	/**
	 * True while this instance is registered with LocationManager; stopService only unregisters
	 * when it is set.
	 */
	private boolean _isRequestLocationService;

	public LocationService( Context context, LocationServiceInterface locationServiceInterface )
	{
		_context = context;
		_locationServiceInterface = locationServiceInterface;
		_isNeverAsk = false;
		createMessageHandler();
	}

	public void initialize()
	{
		_isRequestLocationService = false;
		
		// Must be assigned before isServiceEnable runs, because that method queries it for
		// providers.
		_locationManager = (LocationManager)_context.getSystemService( Context.LOCATION_SERVICE );

		// Seeds the cached _serviceEnable, so staticIsServiceEnable has a value before its first
		// queued refresh runs.
		isServiceEnable();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// shouldShowRequestPermissionRationale is also false before the first request and once
			// the permission is granted, so only a permission still missing after a request
			// counts as never-ask.
			if (ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& _context.getSharedPreferences(PERMISSION_ASKED_PREFS, Context.MODE_PRIVATE).getBoolean(Manifest.permission.ACCESS_FINE_LOCATION, false)
					&& !ActivityCompat.shouldShowRequestPermissionRationale((Activity)_context, Manifest.permission.ACCESS_FINE_LOCATION))
				_isNeverAsk = true;
		}
	}

	protected void createMessageHandler() {
		// new Handler() without a Looper argument binds to the constructing thread's Looper, so
		// every queued call runs there, in the order the messages were sent.
		_messageHandler = new Handler(){
			public void handleMessage(Message msg){
				switch (msg.what){
					case CALLFUNC_SERVICEENABLE:
						isServiceEnable();
						break;
					case CALLFUNC_STARTSERVICE:
						startService();
						break;
					case CALLFUNC_STOPSERVICE:
						stopService();
						break;
					case CALLFUNC_OPENSETTING:
						openSetting();
						break;
					default:;
				}
			}
		};
	}

	public void release()
	{
		// Drops queued messages so that no pending static call runs against the fields nulled
		// below.
		_messageHandler.removeCallbacksAndMessages(null);
		// Unregisters while _locationManager is still set.
		stopService();
		_locationManager = null;
		_context = null;
	}

	public void onPause()
	{
		// Updates stop while paused, and onResume does not restart them, so a new startService is
		// needed afterwards.
		stopService();
	}

	public void onResume()
	{
	}

    public boolean isServiceEnable()
    {
		// After release the context is null, and this reports disabled without touching
		// LocationManager.
		if (_context == null)
			return false;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    	int checkSelfPermission = ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION);
	    	// 権限が許可されていない場合はfalseを返す。権限の要求は startService で実行
			if (checkSelfPermission != PackageManager.PERMISSION_GRANTED)
			{
				// Returns before the cache is reset, so _serviceEnable keeps its previous value
				// while the permission is missing.
				return false;
			}
		}

		_serviceEnable = false;
		// getProviders(true) lists only enabled providers, so the result is true as soon as any
		// non-passive one exists: [gps, passive] yields true, [passive] alone yields false.
		List<String> providers = _locationManager.getProviders( true );
		for (String provider : providers)
		{
			if( provider.equals(LocationManager.PASSIVE_PROVIDER) )
			{
				//変なプロバイダは無視
			}
			else
			{
				_serviceEnable = _serviceEnable || _locationManager.isProviderEnabled(provider);
			}
		}
    	return _serviceEnable;
    }

    public Location getLocation()
    {
    	return _location;
    }

    public boolean startService()
    {
		Log.d("LocationService", "startService");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    	// ACCESS_FINE_LOCATION の許諾状況を取得
			int checkSelfPermission = ContextCompat.checkSelfPermission(_context, Manifest.permission.ACCESS_FINE_LOCATION);

			// 権限が許可されていなかったらエラー
			if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
			
				// ダイアログを表示する
				_context.getSharedPreferences(PERMISSION_ASKED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(Manifest.permission.ACCESS_FINE_LOCATION, true).apply();
				// The grant or denial arrives later in onRequestPermissionsResult, which calls
				// startService again when granted; the cast requires the context to be an
				// Activity.
				ActivityCompat.requestPermissions((Activity)_context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);

				return false;
			}
		}
		
    	// 位置情報が無効ならキャンセルとして通知する
    	if( !isServiceEnable() )
	 	{
			// The status reaches native code on the GL thread, not as the return value; returning
			// false only tells the caller nothing was registered.
			_locationServiceInterface.runGLThreadFromLocationService(new Runnable() {
				@Override
				public void run() {
					onStartServiceCallback( STATUS_USER_CANCEL );
				}
			});
			return false;
	 	}
		
    	// 登録は一回だけ
    	stopService();

    	// Each non-passive provider is registered separately with at least 5000 ms and 10 m
    	// between updates, all delivering to this listener.
    	List<String> providers = _locationManager.getProviders( true );
		for (String provider : providers)
		{
			if (provider.equals(LocationManager.PASSIVE_PROVIDER))
			{
				// 変なproviderを無視
			}
			else
			{
				// 位置情報更新のリクエストを設定する
				_locationManager.requestLocationUpdates( provider, 5000, 10, this);
				_isRequestLocationService = true;
			}
		}

		_locationServiceInterface.runGLThreadFromLocationService(new Runnable() {
			@Override
			public void run() {
				// The flag is read when the runnable runs, not when it is posted, so a stopService
				// in between turns the report into USER_CANCEL.
				onStartServiceCallback( _isRequestLocationService ? STATUS_OK : STATUS_USER_CANCEL );
			}
		});

		return true;
    }

    public void stopService()
    {
    	// release calls this before nulling _locationManager and relies on the flag being cleared
    	// here.
    	if( _isRequestLocationService )
    	{
			Log.d("LocationService", "stopService");
			// One call removes this listener from every provider registered in startService.
			_locationManager.removeUpdates( this );
    		_isRequestLocationService = false;
    	}
    }

    @Override
    public void onLocationChanged( Location location )
    {
		Log.d("LocationService", "onLocationChanged");
    	// Kept for getLocation; the runnable below reads this field when it runs, so a newer fix
    	// arriving before then is the one reported.
    	_location = location;
		Log.d("LocationService", "latitude:" + _location.getLatitude() + ", longitude:" + _location.getLongitude());

		_locationServiceInterface.runGLThreadFromLocationService(new Runnable() {
			@Override
			public void run() {
				onUpdateLocationCallback( _location.getLatitude(), _location.getLongitude() );
			}
		});
    }

    @Override
	public void onProviderDisabled( String provider )
    { }

    @Override
	public void onProviderEnabled( String provider )
    { }

    @Override
	public void onStatusChanged( String provider, int status, Bundle extras )
    { }

    /**
     * Posts a refresh and returns at once, so the value comes from an earlier check, not from the
     * refresh just queued; false when no instance was constructed.
     */
    public static boolean staticIsServiceEnable()
    {
    	if (_messageHandler == null)
    		return false;
    	
        Message msg = new Message();
        msg.what = CALLFUNC_SERVICEENABLE;
        _messageHandler.sendMessage(msg);

		return _serviceEnable;
    }

    /**
     * Reads the flag directly, without going through the handler.
     */
    public static boolean staticIsNeverAsk()
    {
		return _isNeverAsk;
    }

    /**
     * True only means the start request was queued; the real outcome comes later through
     * onStartServiceCallback.
     */
    public static boolean staticStartService()
    {
    	if (_messageHandler == null)
    		return false;
    	
        Message msg = new Message();
        msg.what = CALLFUNC_STARTSERVICE;
        _messageHandler.sendMessage(msg);
        return true;
    }

    public static void staticStopService()
    {
    	if (_messageHandler == null)
    		return;
    	
        Message msg = new Message();
        msg.what = CALLFUNC_STOPSERVICE;
        _messageHandler.sendMessage(msg);
    }

	public static void staticOpenSetting()
	{
		if (_messageHandler == null)
			return;

		Message msg = new Message();
		msg.what = CALLFUNC_OPENSETTING;
		_messageHandler.sendMessage(msg);
	}

	public void openSetting()
	{
	    // Opens this app's details page in system settings; the cast requires an Activity, and the
	    // result returns to onActivityResult with PERMISSION_REQUEST_CODE.
	    Uri uri = Uri.fromParts("package", _context.getPackageName(), null);
	    Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	    settingIntent.setData(uri);
	    ((Activity)_context).startActivityForResult(settingIntent, PERMISSION_REQUEST_CODE);
	}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == PERMISSION_REQUEST_CODE) {
			// Cleared first so that a grant removes an earlier never-ask state; a denial without
			// rationale means the user chose not to be asked again.
			_isNeverAsk = false;

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) _context, Manifest.permission.ACCESS_FINE_LOCATION)) {
					_isNeverAsk = true;
				}
			}

            // An empty grantResults, as when the request is interrupted, also falls through to
            // UNAUTHORIZED.
            if ((grantResults.length == 1) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                // 権限を取得できた場合
                startService();
            } else {
                // 権限を取得できなかった場合は未許可として通知する
				_locationServiceInterface.runGLThreadFromLocationService(new Runnable() {
					@Override
					public void run() {
						onStartServiceCallback( STATUS_UNAUTHORIZED );
					}
				});
			}
		}
    }

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch( requestCode )
		{
			case PERMISSION_REQUEST_CODE:
			{
				// Back from the settings screen, permission and providers are checked again and
				// the outcome is reported as a boolean.
				_locationServiceInterface.runGLThreadFromLocationService(new Runnable() {
					@Override
					public void run() {
						onSettingCallback(isServiceEnable());
					}
				});
				break;
			}
		}
	}
    
    /**
     * Implemented in native code and run on the GL thread via the interface; resultCode is one of
     * the STATUS_ values.
     */
    public native static void onStartServiceCallback( final int resultCode );
    public native static void onUpdateLocationCallback( final double latitude, final double longitude );
    public native static void onSettingCallback( final boolean enabled );
}
