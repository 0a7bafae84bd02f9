/*
 * Main game activity on top of Cocos2d-x. onCreate builds the helper components, some gated by
 * boolean switch fields, and onDestroy releases each one that exists and nulls it. Lifecycle
 * events, activity results, permission results and key presses are forwarded to the helpers that
 * need them. The activity implements the helpers' callback interfaces, so each helper can queue
 * work onto the GL thread. A deep-link URI from an ACTION_VIEW intent is recorded in
 * PermanentStorage under "intentUri", both at launch and on later intents.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import androidx.core.app.ActivityCompat;

import jp.co.pelvimex.lib.AdGeneration;
import jp.co.pelvimex.lib.AdGenerationInterface;
import jp.co.pelvimex.lib.AppsFlyer;
import jp.co.pelvimex.lib.FWMisc;
import jp.co.pelvimex.lib.FWMiscInterface;
import jp.co.pelvimex.lib.FWMovie;
import jp.co.pelvimex.lib.FWMovieInterface;
import jp.co.pelvimex.lib.FWPlayServices;
import jp.co.pelvimex.lib.FWPurchaseGooglePlay;
import jp.co.pelvimex.lib.FWPurchaseGooglePlayInterface;
import jp.co.pelvimex.lib.GoogleAccountHelper;
import jp.co.pelvimex.lib.LocationService;
import jp.co.pelvimex.lib.LocationServiceInterface;
import jp.co.pelvimex.lib.PermanentStorage;
import jp.co.pelvimex.lib.PermanentStorageInterface;
import jp.co.pelvimex.lib.RemoteNotification;
import jp.co.pelvimex.lib.cricketaudio.FWCricketAudio;
import jp.co.pelvimex.webview.FwWebViewInterface;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.plugin.FacebookWrapper;
import org.cocos2dx.plugin.PluginWrapper;

public class StrikersActivity extends Cocos2dxActivity implements
    FwWebViewInterface,
    FWMovieInterface,
    FWPurchaseGooglePlayInterface,
    LocationServiceInterface,
    FWMiscInterface,
    PermanentStorageInterface,
    ActivityCompat.OnRequestPermissionsResultCallback,
    AdGenerationInterface
{
    /**
     * Passed to the TuneHelper constructor in onCreate.
     */
    protected static final String MOBILE_APP_TRACKING_ADVERTISER_ID  = "YOUR_ADVERTISER_ID";
    protected static final String MOBILE_APP_TRACKING_CONVERSION_KEY = "YOUR_CONVERSION_KEY";
    /**
     * Product IDs handed to FWPurchaseGooglePlay.start; the list order is kept as written.
     */
    protected static final String[] CONSUME_ITEM_IDS = new String[] {
        "sansuma_jp_money_point_1",
        "sansuma_jp_money_point_5",
        "sansuma_jp_money_point_9",
        "sansuma_jp_money_point_21",
        "sansuma_jp_money_point_39",
        "sansuma_jp_money_point_49",
        "sansuma_jp_money_point_60",
        "sansuma_jp_money_point_01",
        "sansuma_jp_money_point_4",
        "sansuma_jp_money_point_7",
        "sansuma_jp_money_point_17",
        "sansuma_jp_money_point_32",
        "sansuma_jp_money_point_40",
        "sansuma_jp_money_point_22",
        "sansuma_jp_6mdl_money_point_50",
        "sansuma_jp_beginner_set_2_4",
        "sansuma_jp_boost_pack_a_4",
        "sansuma_jp_boost_pack_b_32",
        "sansuma_jp_boost_pack_c_32",
        "sansuma_jp_boost_pack_d_7",
        "sansuma_jp_boost_pack_e_17",
        "sansuma_jp_boost_pack_f_7",
        "sansuma_jp_boost_pack_g_32",
        "sansuma_jp_boost_pack_h_3",
        "sansuma_jp_boost_pack_i_5",
        "sansuma_jp_boost_pack_j_10",
        "sansuma_jp_boost_pack_k_17",
        "sansuma_jp_boost_pack_l_25",
        "sansuma_jp_boost_pack_m_17",
        "sansuma_jp_boost_pack_n_25",
        "sansuma_jp_boost_pack_u_40",
        "sansuma_jp_boost_pack_o_32",
        "sansuma_jp_boost_pack_p_40",
        "sansuma_jp_boost_pack_q_40",
        "sansuma_jp_boost_pack_r_40",
        "sansuma_jp_boost_pack_s_40",
        "sansuma_jp_boost_pack_t_40",
        "sansuma_jp_boost_pack_v_40",
        "sansuma_jp_boost_pack_aa_50",
        "sansuma_jp_boost_pack_aa_53",
        "sansuma_jp_boost_pack_aa_56",
        "sansuma_jp_boost_pack_aa_61",
        "sansuma_jp_boost_pack_aa_64",
        "sansuma_jp_boost_pack_aa_68",
        "sansuma_jp_boost_pack_aa_72",
        "sansuma_jp_1000day_pack_9",
        "sansuma_jp_newyear_pack_50",
        "sansuma_jp_luckybag_54",
        "sansuma_jp_luckybag_25",
        "sansuma_jp_season_pack_a_50",
        "sansuma_jp_season_pack_b_50",
        "sansuma_jp_season_pack_a_25",
        "sansuma_jp_season_pack_b_25",
        "sansuma_jp_season_pack_a_1",
        "sansuma_jp_season_pack_a_15",
        "sansuma_jp_season_pack_a_32",
        "sansuma_jp_season_pack_a_45",
        "sansuma_jp_dxstarter_pack_56",
        "sansuma_jp_growth_pack_17",
    };
    
    /**
     * Every helper field stays null until onCreate creates it. Optional ones stay null when their
     * switch is off, which is why onDestroy and the forwarding methods check for null.
     */
    private LocalNotification      _localNotification      = null;
    private RemoteNotification     _remoteNotification     = null;
    private PermanentStorage       _permanentStorage       = null;
    private LocationService        _locationService        = null;
    private StrikersWebView        _webView                = null;
    private FWMisc                 _misc                   = null;
    private Uri                    _uri                    = null;
    private FWMovie                _movie                  = null;
    private FWPurchaseGooglePlay   _purchaseGooglePlay     = null;
    private FWPlayServices         _playServices           = null;
    private AppsFlyer              _appsFlyer              = null;
    private AdGeneration           _adGeneration           = null;
    private TuneHelper             _tuneHelper             = null;
    /**
     * Fixed switches read in onCreate and elsewhere. With _playServicesEnable false, _playServices
     * is never created, so its onStart and onActivityResult forwarding never runs.
     */
    private boolean                _purchaseEnable         = true;
    private boolean                _playServicesEnable     = false;
    /**
     * Checked in onCreateView, onActivityResult and onSaveInstanceState.
     */
    private boolean                _facebookEnable         = true;
    private boolean                _mbaasEnable            = true;
    private boolean                _locationEnable         = true;
    private boolean                _ckAudioEnable          = true;
    private boolean                _appsFlyerEnable        = true;
    private boolean                _adGenerationEnable     = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first, since mFrameLayout used below comes from the base activity's setup.
        super.onCreate(savedInstanceState);
        _webView = new StrikersWebView(this, this);
        _webView.initialize();
        mFrameLayout.addView(_webView);
        _misc = new FWMisc(this, this);
        // Created on the main thread, so the static LocalNotification calls post to the main
        // looper from here until onDestroy.
        _localNotification = new LocalNotification(this);
        
        _movie = new FWMovie(this, this);
        _movie.initialize(getWindowManager().getDefaultDisplay());
        // Added after the web view, so the movie view draws above it in the frame layout.
        mFrameLayout.addView(_movie);
        _permanentStorage = new PermanentStorage(this, this);
        _permanentStorage.initialize();
        
        if(_purchaseEnable) {
            _purchaseGooglePlay = new FWPurchaseGooglePlay(this, this);
            _purchaseGooglePlay.start(8286, CONSUME_ITEM_IDS);
        }
        if(_playServicesEnable) {
            _playServices = new FWPlayServices(this, null);
        }
        if(_mbaasEnable) {
            // Remote notifications are set up only when Play Services is available; otherwise the
            // field stays null and its release is skipped.
            if (GoogleAccountHelper.isGooglePlayServicesAvailable(this)) {
                Log.d("PlayServices", "This device is supported.");
                _remoteNotification = new RemoteNotification(this);
                _remoteNotification.initialize(StrikersActivity.class);
                _remoteNotification.trackAppOpened(getIntent());
            } else {
                Log.d("PlayServices", "This device is not supported.");
            }
        }
        if(_locationEnable) {
            _locationService = new LocationService(this, this);
            _locationService.initialize();
        }
        if(_ckAudioEnable) {
            FWCricketAudio.init(getApplicationContext());
        }

        // Read before AppsFlyer init, so setUserId runs before init; a null or empty value is not
        // set.
        String userId = _permanentStorage.getBinaryStringForKey("D_USER_ID");
        if(_appsFlyerEnable) {
            _appsFlyer = new AppsFlyer();
            if(userId != null && !userId.isEmpty()) {
                _appsFlyer.setUserId(userId);
            }
            _appsFlyer.init(this);
        }

        if(_adGenerationEnable) {
            _adGeneration = new AdGeneration(this, this);
        }
        _tuneHelper = new TuneHelper(this, MOBILE_APP_TRACKING_ADVERTISER_ID, MOBILE_APP_TRACKING_CONVERSION_KEY);

        Intent    intent    = getIntent();
        String    action    = intent.getAction();
        // Overwritten before the action check, so a URI stored by an earlier launch does not
        // remain when this launch has none.
        _permanentStorage.setBinaryStringForKey("", "intentUri");
        if(Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if(data != null) {
                _permanentStorage.setBinaryStringForKey(data.toString(), "intentUri");
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // Each helper that exists is released and nulled. Releasing LocalNotification also clears
        // its static handler, so the static notification calls need a new activity instance after
        // this.
        super.onDestroy();
        if(_webView != null) {
            _webView.release();
            _webView = null;
        }
        if(_misc != null) {
            _misc.release();
            _misc = null;
        }
        if(_localNotification != null) {
            _localNotification.release();
            _localNotification = null;
        }
        if(_movie != null) {
            _movie.release();
            _movie = null;
        }
        if(_purchaseGooglePlay != null) {
            _purchaseGooglePlay.release();
            _purchaseGooglePlay = null;
        }
        if(_playServices != null) {
            _playServices.release();
            _playServices = null;
        }
        if(_permanentStorage != null) {
            _permanentStorage.release();
            _permanentStorage = null;
        }
        if(_remoteNotification != null) {
            _remoteNotification.release();
            _remoteNotification = null;
        }
        if(_locationService != null) {
            _locationService.release();
            _locationService = null;
        }
        if(_appsFlyer != null) {
            _appsFlyer.release();
            _appsFlyer = null;
        }
        if(_adGeneration != null) {
            _adGeneration.release();
            _adGeneration = null;
        }
        if(_tuneHelper != null) {
            _tuneHelper.release();
            _tuneHelper = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(_playServices != null) {
            _playServices.onStart(this);
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        if(_locationService != null) {
            _locationService.onPause();
        }
        // No null check here: the web view and movie are created unconditionally in onCreate.
        _webView.onPause();
        _movie.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        _movie.onResume();
        _webView.onResume();
        // Referral sources are refreshed and a session is recorded on every resume.
        _tuneHelper.setReferralSources(this);
        _tuneHelper.measureSession();
        if(_locationService != null) {
            _locationService.onResume();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Purchases get the first look. If the purchase helper handles the result, the method
        // returns, so super and the other helpers never see it.
        if(_purchaseGooglePlay != null && _purchaseGooglePlay.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        if(_playServices != null) {
            _playServices.onActivityResult(requestCode, resultCode, data);
        }
        if(_facebookEnable) {
            FacebookWrapper.onAcitivityResult(requestCode, resultCode, data);
        }
        if(_locationService != null) {
            _locationService.onActivityResult(requestCode, resultCode, data);
        }
        if(_permanentStorage != null) {
            _permanentStorage.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        // Same URI handling as onCreate, plus the game is notified. The FWMisc reference and URI
        // string are copied into finals so the queued Runnable does not read the fields when it
        // runs later.
        _permanentStorage.setBinaryStringForKey("", "intentUri");
        if(Intent.ACTION_VIEW.equals(action)) {
            _uri = intent.getData();
            if(_uri != null) {
                _permanentStorage.setBinaryStringForKey(_uri.toString(), "intentUri");
                // Queued to the GL thread, like every runGLThreadFrom* callback below, with this
                // intent's URI.
                final FWMisc misc = _misc;
                final String uri = _uri.toString();
                runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        misc.callOnBrowserCallback(uri);
                    }
                });
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("Lifecycle", "onSaveInstanceState");
        if(_facebookEnable) {
            FacebookWrapper.onSaveInstanceState(outState);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed, so the activity is never finished by it; the web view gets the
        // key only while it is visible. Other keys return false, and super.onKeyDown is not
        // called.
        boolean result = false;
        
        switch(keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(_webView.getVisibility() == View.VISIBLE) {
                    _webView.pushBackKey();
                }
                result = true;
                break;
        }
        
        return result;
    }
    
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        // Builds the Cocos2d-x GL view with a custom EGL config chooser.
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);

        glSurfaceView.setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 16, 8));

        if(_facebookEnable) {
            // The plugin wrapper is registered with the GL view just created, so Facebook setup
            // can only happen here.
            PluginWrapper.init(this);
            PluginWrapper.setGLSurfaceView(glSurfaceView);
            FacebookWrapper.onCreate(this);
        }
        
        return glSurfaceView;
    }
    
    /**
     * Each runGLThreadFrom* callback queues the helper's Runnable on the Cocos2d-x GL thread, so
     * game-side callbacks run on the renderer thread rather than the UI thread.
     */
    @Override
    public void runGLThreadFromPurchaseGooglePlay(Runnable runnable) {
        runOnGLThread(runnable);
    }

    @Override
    public void runGLThreadFromLocationService(Runnable runnable) {
        runOnGLThread(runnable);
    }
    
    @Override
    public void runGLThreadFromWebView(Runnable runnable) {
        runOnGLThread(runnable);
    }

    @Override
    public void runGLThreadFromMisc(Runnable runnable) {
        runOnGLThread(runnable);
    }
    
    @Override
    public void runGLThreadFromMovie(Runnable runnable) {
        runOnGLThread(runnable);
    }

    @Override
    public void runGLThreadFromPermanentStorage(Runnable runnable) {
        runOnGLThread(runnable);
    }

    @Override
    public void runGLThreadFromAdGeneration(Runnable runnable) {
        runOnGLThread(runnable);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other code are dropped.
        if(LocationService.PERMISSION_REQUEST_CODE == requestCode) {
            if(_locationService != null) {
                _locationService.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        } else if(PermanentStorage.PERMISSION_REQUEST_CODE == requestCode) {
            if(_permanentStorage != null) {
                _permanentStorage.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
