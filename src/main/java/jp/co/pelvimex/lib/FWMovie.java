/*
 * Shows a full-screen video view inside a layout and lets native code drive it through static
 * methods. Each static sender wraps a command code and argument in a Message and posts it to the
 * handler made by the constructor, whose handleMessage calls the matching instance method on the
 * thread that built the handler. The view and handler are static fields, so a second instance
 * replaces the first one's. initialize must run before show, hide, play or stop, since they use
 * the view it builds. Playback completion and touch-downs go back to native code through
 * runGLThreadFromMovie.
 */
package jp.co.pelvimex.lib;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class FWMovie extends LinearLayout {
	/**
	 * Read by the instance methods and by staticIsPlay; initialize sets it and release clears it.
	 */
	static VideoView _videoPlayer;

	/**
	 * Created in the constructor and cleared by release, which also drops queued messages. The
	 * static senders do not check it, so they may only be called between construction and release.
	 */
	protected static Handler _messageHandler;
	
	/**
	 * Message.what codes. The static senders use them and the handler's switch maps them back to
	 * instance methods, so each code must stay distinct.
	 */
	static protected final int CALLFUNC_SHOW		= 0;
	static protected final int CALLFUNC_HIDE		= 1;
	static protected final int CALLFUNC_PLAY		= 2;
	static protected final int CALLFUNC_PLAYURI		= 3;
	static protected final int CALLFUNC_STOP		= 4;
	static protected final int CALLFUNC_SET_VOLUME	= 5;
	
	Context _context = null;
	FWMovieInterface _movieInterface;
	
	/**
	 * Applied to both channels when a video is prepared, so a setVolume call takes effect at the
	 * next play or playUri, not on the stream already running.
	 */
	float _volume = 0.5f;
	
	/**
	 * Playback position in milliseconds, saved by onPause and sought back to by onResume.
	 */
	int stopPosition = 0;
	
	/**
	 * 動画クラス
	 * @param context
	 * @param movieInterface
	 */
	public FWMovie(Context context, FWMovieInterface movieInterface) {
		super(context);
		_context = context;
		_movieInterface = movieInterface;
		
		createMessageHandler();
	}
	
	/**
	 * Builds the video view at least as large as the display in pixels, fills this layout with it
	 * and leaves everything hidden.
	 */
	public void initialize(Display display) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        
		LayoutParams param;
		
		setGravity(Gravity.CENTER);
		
		_videoPlayer = new VideoView(_context);
		
		MediaController controller = new MediaController(_context);
        controller.setAnchorView(_videoPlayer); // MediaController の表示位置をムービーに合わせる
        controller.setMediaPlayer(_videoPlayer); // ムービーとMediaController を関連づけ
        
        _videoPlayer.setMinimumWidth(metrics.widthPixels);
        _videoPlayer.setMinimumHeight(metrics.heightPixels);
        // Puts the video surface above the window's other content, including the black background
        // set below.
        _videoPlayer.setZOrderOnTop(true);
        
        param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(_videoPlayer, param);
		
        this.setBackgroundColor(Color.BLACK);
        

		//-- 動画の停止位置をリセット
		stopPosition = 0;
		
		Log.d("FWMovie", "width: " + metrics.widthPixels);
		Log.d("FWMovie", "height: " + metrics.heightPixels);
		
		// Ends hidden, so show or staticShow is needed before anything appears.
		hide();
    }
    
    public void release() {
    	// Queued commands are dropped first, so handleMessage cannot later run show, play and the
    	// rest against the fields nulled below.
    	_messageHandler.removeCallbacksAndMessages(null);
    	_messageHandler = null;
		_context = null;
		_videoPlayer = null;
		_movieInterface = null;
    }
    
    public void onPause() {
    	// The null check covers calls before initialize or after release.
    	if (_videoPlayer != null) {
			//-- 停止位置を記録
			stopPosition = _videoPlayer.getCurrentPosition();
			_videoPlayer.pause();
		}
    }
    
    public void onResume() {
    	if (_videoPlayer != null) {
			// Seeks to the position onPause saved before resuming, so the video does not restart
			// from the beginning.
			_videoPlayer.seekTo(stopPosition);
			_videoPlayer.resume();
		}
    }
    
    protected void createMessageHandler() {
		_messageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Runs on the handler's thread, so the view calls happen there and not on the
				// sender's thread. Codes not listed are ignored.
				switch (msg.what) {
				case CALLFUNC_SHOW:				show();							break;
				case CALLFUNC_HIDE:				hide();							break;
				case CALLFUNC_PLAY:				play((String) msg.obj);			break;
				case CALLFUNC_PLAYURI:			playUri((String) msg.obj);		break;
				case CALLFUNC_STOP:				stop();							break;
				case CALLFUNC_SET_VOLUME:		setVolume((Float) msg.obj);		break;
				}
			}
		};
	}
    
    public void show() {
    	setVisibility(View.VISIBLE);
    	_videoPlayer.setVisibility(View.VISIBLE);
    }
    
    public void hide() {
    	setVisibility(View.GONE);
    	_videoPlayer.setVisibility(View.GONE);
    }
    
    public void play(String movieFileId) {
    	_videoPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				Log.d("FWMovie", "onCompletion");
				mediaPlayer.setVolume(_volume, _volume);
				mediaPlayer.start();
			}
		});
    	_videoPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				Log.d("FWMovie", "onCompletion");
				// The native callback is handed to the interface to run, not called on this
				// listener's thread.
				_movieInterface.runGLThreadFromMovie(new Runnable() {
					public void run() {
						onFinishCallback();
					}
				});
			}
		});
    	
		Uri movieUri = Uri.parse(String.format("android.resource://%s/raw/%s", _context.getPackageName(), movieFileId));
		_videoPlayer.setVideoURI(movieUri);
		
		Log.d("FWMovie", "URI: "+movieUri);
    }
    
    /**
     * Same listener flow as play, but the caller's string is parsed as a complete URI.
     */
    public void playUri(String uri) {
    	_videoPlayer.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				Log.d("FWMovie", "onCompletion");
				mediaPlayer.setVolume(_volume, _volume);
				mediaPlayer.start();
			}
		});
    	_videoPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				Log.d("FWMovie", "onCompletion");
				_movieInterface.runGLThreadFromMovie(new Runnable() {
					public void run() {
						onFinishCallback();
					}
				});
			}
		});
    	
		Uri movieUri = Uri.parse(uri);
		_videoPlayer.setVideoURI(movieUri);
		
		Log.d("FWMovie", "URI: "+movieUri);
	}
    
    public void stop() {
		_videoPlayer.stopPlayback();
    }
    
    public void setVolume(Float volume) {
		// Clamps to the 0 to 1 range: 1.5 becomes 1.0 and -0.2 becomes 0.0.
		_volume = Math.max(0.0f, Math.min(volume.floatValue(), 1.0f));
	}
    
    public static native void onFinishCallback();
    
    public static native void onTouchCallback();
    
    
    public static void staticShow() {
    	// Returns at once. The view changes only when the handler processes the message.
    	Message msg = new Message();
		msg.what = CALLFUNC_SHOW;
		_messageHandler.sendMessage(msg);
    }
    
    public static void staticHide() {
    	Message msg = new Message();
		msg.what = CALLFUNC_HIDE;
		_messageHandler.sendMessage(msg);
    }
    
    public static void staticPlay(String movieFileId) {
    	Message msg = new Message();
		msg.what = CALLFUNC_PLAY;
		msg.obj = movieFileId;
		_messageHandler.sendMessage(msg);
    }
    
    public static void staticPlayUri(String uri) {
    	Message msg = new Message();
		msg.what = CALLFUNC_PLAYURI;
		msg.obj = uri;
		_messageHandler.sendMessage(msg);
    }
    
    public static void staticStop() {
		Message msg = new Message();
		msg.what = CALLFUNC_STOP;
		_messageHandler.sendMessage(msg);
    }
    
    public static boolean staticIsPlay() {
    	// Reads the view directly on the caller's thread without posting, and needs initialize to
    	// have run.
    	return _videoPlayer.isPlaying();
    }
    
    public static void staticSetVolume(float volume) {
		Message msg = new Message();
		msg.what = CALLFUNC_SET_VOLUME;
		// The float is autoboxed to a Float, matching the handler's cast.
		msg.obj = volume;
		_messageHandler.sendMessage(msg);
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
    	// Only ACTION_DOWN is forwarded to native code. Returning true for every action consumes
    	// the whole gesture, so views behind this layout receive none of it.
    	switch (event.getAction()) {
    	case MotionEvent.ACTION_DOWN:
    		Log.d("FWMovie", "onTouchEvent");
    		_movieInterface.runGLThreadFromMovie(new Runnable() {
				public void run() {
					onTouchCallback();
				}
			});
    		break;
    	}
    	return true;
	}
}
