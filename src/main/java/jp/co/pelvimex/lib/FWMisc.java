/*
 * Gives native code device details, clipboard access, file listings and ways to open other apps,
 * mostly through static methods that use a Context stored by the constructor. Clipboard writes and
 * callback-style reads are posted to a Handler on the constructing thread, and the advertising ID
 * is fetched on a new thread. Results that come back asynchronously go through the interface's
 * GL-thread runner to native callbacks, while the other getters answer directly on the caller's
 * thread. The constructor must run before any static method that touches the context or the
 * handler.
 */
package jp.co.pelvimex.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.ClipboardManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FWMisc
{
    /**
     * Static so the static entry points can reach it; set by the constructor and cleared by
     * release.
     */
    protected static		Context _context				= null;
    protected static		Handler _messageHandler			= null;
    protected static 		FWMiscInterface _miscInterface	= null;

    /**
     * Public message codes; the handler ignores any other value.
     */
    public static final		int	SETTEXTCLIPBOARD			= 0;
    public static final		int	GETTEXTCLIPBOARD			= 1;

	public FWMisc(Context context_, FWMiscInterface miscInterface_)
	{
		_context = context_;
		_miscInterface = miscInterface_;

		createMessageHandler();
	}

	public void release()
	{
		// Pending clipboard messages are dropped first so none runs after the context is cleared.
		_messageHandler.removeCallbacksAndMessages(null);
		_context = null;
		_miscInterface = null;
	}

	protected void createMessageHandler()
    {
        // static 呼び出しをメッセージハンドラ経由で各処理に振り分ける
        _messageHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case SETTEXTCLIPBOARD:
                        setTextClipboardHandler((String) msg.obj);
                        break;
                    case GETTEXTCLIPBOARD:
                        getTextClipboardHandler();
                        break;
                }
            }
        };
    }

    public void setTextClipboardHandler( String str ) {
        ClipboardManager cm  = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setText(str);
    }

    public void getTextClipboardHandler()
    {
        final ClipboardManager cm  = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text is read inside the runnable, on the GL thread, and a null clip is sent as an
        // empty string.
        _miscInterface.runGLThreadFromMisc(new Runnable() {
            @Override
            public void run() {
                onRequestTextCallback((cm.getText() != null) ? cm.getText().toString() : "");
            }
        });

    }

    public static String staticGetOSVersion()
	{
		return Build.VERSION.RELEASE;
	}

	public static String staticGetLanguage()
	{
		return Locale.getDefault().toString();
	}

	public static String staticGetDeviceName()
	{
		return Build.MODEL;
	}

	/**
	 * Returns a fresh random value on every call, unlike staticGetUDID, which returns the device's
	 * ANDROID_ID setting.
	 */
	public static String staticGetUUID()
	{
		return UUID.randomUUID().toString();
	}

	public static String staticGetUDID()
	{
		return Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}


	public static void staticRequestIDFA()
	{
		// Advertising ID 取得
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				AdvertisingIdClient.Info adInfo = null;
				boolean errFlg = false;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context);
				} catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException| NullPointerException e) {
					// Any of these failures, including a null context, leads to the empty-ID path
					// below.
					errFlg = true;
				}

				// GLスレッドで結果を通知
				if (!errFlg) {
					final AdvertisingIdClient.Info info = adInfo;
					_miscInterface.runGLThreadFromMisc(new Runnable() {
						@Override
						public void run() {
							// A missing info object or ID is reported the same way as a failed
							// lookup: empty ID and false.
							if (info == null || info.getId() == null) {
								// IDを取得できなかった
								onIDFACallback("", false);
								return;
							}
							onIDFACallback(info.getId(), info.isLimitAdTrackingEnabled());
						}
					});
				} else {
					// IDを取得できなかった
					_miscInterface.runGLThreadFromMisc(new Runnable() {
						@Override
						public void run() {
							onIDFACallback("", false);
						}
					});
				}
			}
		});
		thread.start();
	}

	// アプリのバージョンを返す
	public static String staticGetBundleVersion()
	{
		String versionName = "";
		PackageManager packageManager = _context.getPackageManager();
		try
		{
			// Flag 0 requests only basic package info; if the lookup fails the empty string is
			// returned.
			PackageInfo packageInfo = packageManager.getPackageInfo(_context.getPackageName(), 0);
			versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return versionName;
	}

	// クリップボードにあるテキストを取得する
	public static String staticGetTextClipboard()
	{
		// Unlike staticGetTextClipboardFromCallback, this reads synchronously on the caller's
		// thread and returns the text directly.
		ClipboardManager cm = (ClipboardManager) _context.getSystemService(Context.CLIPBOARD_SERVICE);
		return (cm.getText() != null) ? cm.getText().toString() : "";
	}

    /**
     * Asynchronous variant: the text arrives later through onRequestTextCallback.
     */
    public static void staticGetTextClipboardFromCallback()
    {
        Message msg = new Message();
        msg.what = GETTEXTCLIPBOARD;
        _messageHandler.sendMessage(msg);
    }

    // クリップボードにテキストをセットする
	public static void staticSetTextClipboard(String str)
	{
        Message msg = new Message();
        msg.what = SETTEXTCLIPBOARD;
        msg.obj = str;
        _messageHandler.sendMessage(msg);
	}

	// パッケージがインストールされているか調べる
	public static boolean staticCheckInstall(String packageName)
	{
		try
		{
			// Only the lookup's success matters: it means installed, while NameNotFoundException
			// means not installed.
			_context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return false;
		}
	}

	// ブラウザを起動する
	public static void staticOpenBrowser(String url)
	{
		final Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		_context.startActivity(intent);
	}


	/**
	 * Passes the URI to the native browser callback on the calling thread, with no thread hop.
	 */
	public void callOnBrowserCallback(String uri)
	{
		onBrowserCallback(uri);
	}

	// メーラーを起動する
	public static void staticOpenMailer(String address, String subject, String body)
	{
		// The address is appended as given after mailto:, and FLAG_ACTIVITY_NEW_TASK lets the
		// intent start from a non-Activity context.
		Uri uri = Uri.parse("mailto:" + address);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);	//メーラーを起動
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);		//件名
		intent.putExtra(Intent.EXTRA_TEXT, body);	//本文
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		_context.startActivity(intent);
	}

	// 新音声システム使用か判定する
	public static boolean staticUseNewAudioSystem()
	{
		return NuPlayerDetector.isUsingNuPlayer();
	}

	// 国コードを返す
	public static String staticGetCountryCode()
	{
		return Locale.getDefault().getCountry();
	}

	// 端末のブランド名を返す
	public static String staticGetCarrierName()
	{
		return Build.BRAND;
	}

	// FilesDir 以下のディレクトリリストを返す
	public static String staticGetDirArray()
	{
		// Only direct child directories of the files directory are listed, returned in
		// List.toString form such as "[/x/files/a, /x/files/b]", or null when listing fails.
		File[] dirs = _context.getFilesDir().listFiles();
		if (dirs == null) {
			return null;
		}

		List<String> list = new ArrayList<>();
		for (File dir : dirs) {
			if (dir.exists() && dir.isDirectory()) {
				list.add(dir.getPath());
			}
		}
		return list.toString();
	}

	public static String staticGetFileArray(String path)
	{
		File dir;
		// An empty path means the files directory itself; otherwise a leading slash is added, so
		// "save" and "/save" both resolve to files/save, and a missing directory yields an empty
		// string.
		if (path.length() == 0) {
			dir = _context.getFilesDir();
		} else {
			if (!path.startsWith("/")) {
				path = "/" + path;
			}
			dir = new File(_context.getFilesDir() + path);
		}

		// フォルダ以下のファイルを再帰的に取得
		return dir.exists() ? staticReadFolder(dir) : "";
	}

	public static String staticReadFolder(File rootDir)
	{
		File[] files = rootDir.listFiles();
		if (files == null) {
			return null;
		}

		// dirs is a work list that grows while it is walked by index, giving a breadth-first walk
		// of every subdirectory without recursion.
		List<File> dirs = new ArrayList<>(Arrays.asList(files));

		List<List<String>> list = new ArrayList<>();

		long dirSize = 0;

		for (int i = 0; i < dirs.size(); i++) {
			File current = dirs.get(i);

			if (!current.exists()) {
				continue;
			}

			if (current.isDirectory()) {
				File[] currentDirFiles = current.listFiles();
				if (currentDirFiles != null) {
					dirs.addAll(Arrays.asList(currentDirFiles));
				}
			} else if (current.isFile()) {
				// Only regular files add to the total; directories contribute nothing themselves.
				dirSize += current.length();
				// Each entry is [path relative to the files directory, byte length, last-modified
				// milliseconds], all as strings; e.g. files/sub/b.dat of 5 bytes gives
				// ["/sub/b.dat", "5", ...].
				List<String> info = Arrays.asList(
					current.getPath().replace(_context.getFilesDir().toString(), ""),
					String.valueOf(current.length()),
					String.valueOf(current.lastModified())
				);
				list.add(info);
			}
		}

		// The result has the form {"size": total bytes, "data": entries}; a.dat of 10 bytes plus
		// sub/b.dat of 5 bytes gives size 15 with two entries.
		JSONObject data = new JSONObject();
		try {
			data.put("size", dirSize);
			data.put("data", new JSONArray(list));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data.toString();
	}

	// ブラウザコールバック
	public static native void onBrowserCallback(String uri);

	// IDFA取得処理
	public static native void onIDFACallback(String IDFA, boolean isLATEnabled);

	// テキスト取得処理
	public static native void onRequestTextCallback(String str);

}
