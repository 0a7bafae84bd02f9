/*
 * Persists key/value strings on external storage for native code, in two independent formats. The
 * text store is a run of records shaped (|key:value|) with no line breaks, in strikers/tmp.bin
 * under the external storage root. The binary store is one Base64-encoded JSON object in tmp.bin
 * under strikers/ followed by the package name as directories. Static methods forward to the
 * instance registered by initialize and do nothing, or return "" or false, when none is
 * registered. On Android 6.0 and later, availability depends on WRITE_EXTERNAL_STORAGE, and
 * permission or settings results come back through the forwarded Activity callbacks and are
 * reported to native code on the GL thread via PermanentStorageInterface.
 */
package jp.co.pelvimex.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class PermanentStorage
{
	
	//データ
	protected static final String PERMANENT_STORAGE_TAG = "PermanentStorage";
	/**
	 * Appended to the external storage root for the text store only; openFile builds the binary
	 * store's path separately.
	 */
	protected static final String FILE_NAME = "/strikers/tmp.bin";
	/**
	 * A record is START + key + SEPARATOR + value + END, e.g. (|lv:3|); lookups search for START +
	 * key + SEPARATOR, so key lv does not match a record for key lv2.
	 */
	protected static final String RECORD_START = "(|";
	protected static final String RECORD_END = "|)";
	protected static final String RECORD_SEPARATOR = ":";
	/**
	 * Static and set by the constructor; staticOpenSetting uses it even when no instance is
	 * registered, and release leaves it in place.
	 */
	protected static Context _context;
	/**
	 * Registered by initialize only if empty and cleared by release; every static data method is a
	 * no-op without it.
	 */
	protected static PermanentStorage _instance; 

	/**
	 * Shared by the permission request and by the settings screen opened through
	 * staticOpenSetting.
	 */
	public static final int PERMISSION_REQUEST_CODE = 40679789;
	/**
	 * Preferences that record, per permission, that it has been requested once.
	 */
	protected static final String PERMISSION_ASKED_PREFS = "permission_asked";
	/**
	 * True when storage may be used: the permission is granted, or the device runs a version
	 * before Android 6.0.
	 */
	protected static boolean _isAvailable = false;
	protected static boolean _isNeverAsk = false;
	
	protected static PermanentStorageInterface _permanentStorageInterface;


	/**
	 * The constructor does not register the instance, so static calls stay no-ops until initialize
	 * runs.
	 */
	public PermanentStorage( Context context, PermanentStorageInterface permanentStorageInterface )
	{
		_context = context;
		_permanentStorageInterface = permanentStorageInterface;
		_isAvailable = false;
		_isNeverAsk = false;
	}

	public void initialize()
	{
		// A second instance does not replace the first until release clears it.
		if(_instance == null)
			_instance = this;

		// Assumed available at first, then withdrawn below if the permission check fails.
		_isAvailable = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	    	// WRITE_EXTERNAL_STORAGE の許諾状況を取得
			int checkSelfPermission = ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// 権限が許可されていない場合は利用不可にする。権限の要求は requestPermission で実行
			if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
				_isAvailable = false;

				// The rationale is also false before the first request, so only a permission
				// requested before counts as never-ask.
				if (_context.getSharedPreferences(PERMISSION_ASKED_PREFS, Context.MODE_PRIVATE).getBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false)
						&& !ActivityCompat.shouldShowRequestPermissionRationale((Activity) _context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					_isNeverAsk = true;
				}
			}
		}

	}

	public void requestPermission()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// WRITE_EXTERNAL_STORAGE の許諾状況を取得
			int checkSelfPermission = ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

			// 権限が許可されていなかったらエラー
			if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {

				// ダイアログを表示する
				_context.getSharedPreferences(PERMISSION_ASKED_PREFS, Context.MODE_PRIVATE).edit().putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true).apply();
				// The answer arrives in onRequestPermissionsResult; nothing is requested when the
				// permission is already granted, and then no callback follows.
				ActivityCompat.requestPermissions((Activity) _context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
			}
		}
	}

	public void release()
	{
		// Static data calls become no-ops afterwards, while _context and the flags keep their
		// values.
		_instance = null;
	}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == PERMISSION_REQUEST_CODE) {
			// A denial leaves _isAvailable as it was rather than setting it to false.
			if (grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 権限を取得できた場合
				_isAvailable = true;
			}

			_isNeverAsk = false;

			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
				if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) _context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
					_isNeverAsk = true;
				}
			}

			// Always reports, granted or not, and reads the flag when the runnable runs.
			_permanentStorageInterface.runGLThreadFromPermanentStorage(new Runnable() {
				@Override
				public void run() {
					onRequestAvailableCallback(_isAvailable);
				}
			});
		}
    }

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch( requestCode )
		{
			case PERMISSION_REQUEST_CODE:
			{
				// On return from the settings screen the permission is checked afresh; before
				// Android 6.0 storage counts as available.
				_isAvailable = true;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					int checkSelfPermission = ContextCompat.checkSelfPermission(_context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
					if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
						_isAvailable = false;
					}
				}

				_permanentStorageInterface.runGLThreadFromPermanentStorage(new Runnable() {
					@Override
					public void run() {
						onSettingCallback(_isAvailable);
					}
				});
				break;
			}
		}
	}

	//データ保存
	public static void staticSetStringForKey(String v, String key) {
    	if(_instance!=null)
    		_instance.setStringForKey(v,key);
    }

    public static void staticRemove(String key) 
    { 
    	if(_instance!=null)
    		_instance.remove( key );
    }

    public static void staticRemoveBinaryForKey( String key ) 
    { 
    	if(_instance!=null)
    		_instance.removeBinaryForKey( key );
    }

    //データ取得
    public static String staticGetStringForKey(String key) {
    	// A missing instance and a missing key both yield an empty string, so callers cannot tell
    	// them apart.
    	if(_instance!=null)
    		return _instance.getStringForKey(key);
	    else
	    	return "";
    }
    public static void staticSetBinaryStringForKey(String v, String key) {
		Log.d("PermanentStorage", " setBAINARY!!!!!!");
    	if(_instance!=null)
    		_instance.setBinaryStringForKey(v,key);
    }

    public static String staticGetBinaryStringForKey(String key) {
    	if(_instance!=null)
    		return _instance.getBinaryStringForKey(key);
	    else
	    	return "";
    }

    public static boolean staticIsAvailable() {
		if(_instance != null)
			return _isAvailable;
		else
			return false;
    }

    public static boolean staticIsNeverAsk() {
		if(_instance != null)
			return _isNeverAsk;
		else
			return false;
    }

    public static void staticRequestAvailable() {
		if(_instance != null)
			_instance.requestPermission();
    }

	public static void staticOpenSetting()
	{
		// Uses the static _context, so it works after release as long as a constructor ran; the
		// context must be an Activity, and the result returns to onActivityResult.
		Uri uri = Uri.fromParts("package", _context.getPackageName(), null);
		Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		settingIntent.setData(uri);
		((Activity)_context).startActivityForResult(settingIntent, PERMISSION_REQUEST_CODE);
	}

	//データ保存
	public void setStringForKey(String v, String key) {

		//error処理
		if( key.length() == 0 )
		{
			// An empty key or value is refused with only a log line, and the file stays unchanged,
			// so this store cannot hold an empty string.
			Log.d(PERMANENT_STORAGE_TAG, " error: key.length is 0 !");
			return;
		}
		//error処理
		if( v.length() == 0 )
		{
			Log.d(PERMANENT_STORAGE_TAG, " error: key.length is 0 !");
			return;
		}

		//保存の文字列
		String targetStr = RECORD_START + key + RECORD_SEPARATOR + v + RECORD_END;

		//保存を開始 ##############################################################

		//読み込みデータの取得
		String fileData = _instance.getAllString();
		// Searching for the key together with its separator keeps a key from matching a longer key
		// that starts with it.
		String startSearch = RECORD_START + key + RECORD_SEPARATOR;
		//データの存在を確認
		int index = fileData.indexOf(startSearch);

		String newStr = "";
		//既存のデータに追加
		if( -1 !=index )
		{

			//スタート位置から終了と求める 
			int end = fileData.indexOf(RECORD_END,index);
			//先頭の文字列
			String str1 = fileData.substring(0,index);
			//置き換え文字列
			String str2 = fileData.substring(index,end);
			//末尾の文字列
			String str3 = fileData.substring(end);

			//既存の値
			String v2 = str2.substring(str2.indexOf(RECORD_SEPARATOR)+1,str2.length());
			//文字列の置き換え
			String str = str2.substring(0, str2.length() - v2.length()) + v;
			// Only the value after the separator is replaced, literally. For file "(|k1:1|)(|b:2|)"
			// and k1=5: str1 is "", str2 is "(|k1:1", str3 is "|)(|b:2|)", giving "(|k1:5|)(|b:2|)".
			newStr = str1 + str + str3;
		}
		//新しくデータを追加
		else
		{
			//追加の先頭に付加
			newStr = targetStr + fileData;
		}

		// A new record goes in front of the existing text, and the whole merged content replaces
		// the file.
		String sdCardPath = Environment.getExternalStorageDirectory() + FILE_NAME;

		// utf-8で書き込む
		File file = new File( sdCardPath );
		 // mkdir creates only the strikers directory itself, whose parent is the external storage
		 // root.
		 file.getParentFile().mkdir();

		FileOutputStream fos;
		try
		{
			// Opening the stream truncates the file; a failure here or during the write is only
			// logged, and the log below still prints the new text.
			fos = new FileOutputStream( file );
			OutputStreamWriter writer = new OutputStreamWriter( fos, "UTF-8" );
			BufferedWriter bw = new BufferedWriter(writer);

			bw.write(newStr);
			bw.flush();
			bw.close();
		}
		catch( Exception e )
		{
			Log.d(PERMANENT_STORAGE_TAG,"error");
		}


		Log.d(PERMANENT_STORAGE_TAG,"WRITE " + newStr);
    }

    //データ取得
    public String getStringForKey(String key) {
		// Stays empty for a missing file, a missing key or a read error.
		String retString = "";
		String path = Environment.getExternalStorageDirectory().getPath();

		String filePath = path + FILE_NAME;

		//開きたいファイル名を指定
		FileInputStream fis = null;

		//保存する
		File saveFile = new File(filePath);



		try 
		{
			fis = new FileInputStream(saveFile);
			InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
			BufferedReader br = new BufferedReader(isr);

			String str;
			// Scans line by line and stops at the first line holding the key; writers add no line
			// breaks, so the file is normally a single line.
			while ( null != (str = br.readLine()) )
			{
				//保存用の文字列の確認
				String startSearch = RECORD_START + key + RECORD_SEPARATOR;
				int index1 = str.indexOf(startSearch);


				if( -1 != index1 )
				{
					//保存されているデータの取得
					int start = key.length() + RECORD_START.length() +RECORD_SEPARATOR.length() + index1;
					int end = str.indexOf(RECORD_END,start);
					retString = str.substring(start,end);
					break;
				}
			}
			br.close();
			isr.close();
			fis.close();
		} 
		catch (FileNotFoundException e) 
		{

			e.printStackTrace();
		} 
		catch (UnsupportedEncodingException e1) 
		{

			e1.printStackTrace();
		} 
		catch (IOException e)
		{

			e.printStackTrace();
		}


		Log.d(PERMANENT_STORAGE_TAG,"GET_DATA " + retString);
	    return retString;
    }

	public void remove(String key)
	{
		String str1;

		//すべてのファイル内容を取得
		String fileData = _instance.getAllString();

		//検索する文字列
		String strLook = RECORD_START + key + RECORD_SEPARATOR;
		//フラグの位置を取得
		int index = fileData.indexOf(strLook);
		
		// Nothing is written when the key is absent.
		if( -1 !=index )
		{
			//デバック	ログ保存1
			Log.d(PERMANENT_STORAGE_TAG,"index" + index);
			
			//フラグの終了位置を検索
			int end = fileData.indexOf(RECORD_END,index);
			//デバック	ログ保存1
			Log.d(PERMANENT_STORAGE_TAG,"end " + end);

			//文字の先頭から値までを取得
			str1 = fileData.substring(index,end + RECORD_END.length());
			//デバック	ログ保存1
			Log.d(PERMANENT_STORAGE_TAG,"str1 " + str1);

			//filedataから消す以外のデータを取得
			String str = fileData.replace(str1,"");


			// The removed text spans the record through its END marker, and replace deletes every
			// occurrence of that exact text, so (|a:1|)(|b:2|) without a becomes (|b:2|).
			File file = new File(Environment.getExternalStorageDirectory() + FILE_NAME);

			//データの保存開始
			FileOutputStream fos;
			OutputStreamWriter writer;
			BufferedWriter bw;
			try 
			{
				// The file is rewritten whole, and write errors are only logged.
				fos = new FileOutputStream(file);
				writer = new OutputStreamWriter(fos,"UTF-8");
				bw = new BufferedWriter(writer);

				//書き込み
				bw.write(str);
				bw.flush();
				bw.close();
			} 
			catch (Exception e)
			{
				Log.d(PERMANENT_STORAGE_TAG,"write error");
			}
			//デバック
			Log.d(PERMANENT_STORAGE_TAG,"remove " + str);
		}
		else
		{
			//デバック
			Log.d(PERMANENT_STORAGE_TAG,"remove no string");
		}
	}

	public void removeBinaryForKey( String key )
	{
		// Null means there is no binary file or its content could not be decoded; in that case
		// nothing is written.
		JSONObject json = getAllBinary();
		if ( json == null) {
			Log.d(PERMANENT_STORAGE_TAG,"remove error");
			return;
		}
		json.remove(key);
		try
		{

			File file = openFile();

			// The whole object is re-encoded and the file rewritten, even when the key was not
			// present.
			FileOutputStream fos = new FileOutputStream(file);
			// getBytes uses the platform charset, which on Android is UTF-8, matching the UTF-8
			// decode in getAllBinary.
			byte[] base64Encode = Base64.encode(json.toString().getBytes(), Base64.DEFAULT);
			fos.write(base64Encode);
			fos.close();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d(PERMANENT_STORAGE_TAG, "remove key : " +  key + "; after : " + json.toString());
	}


	//すべてのデータを１つの文字列にして取得
	public String getAllString()
	{
		// Joins all lines without separators, and stays empty when the file is missing or
		// unreadable.
		String retString = "";
		String path = Environment.getExternalStorageDirectory().getPath();
		String filePath = path + FILE_NAME;

		//開きたいファイル名を指定
		FileInputStream fis = null;

		File saveFile = new File(filePath);

		try {
			fis = new FileInputStream(saveFile);
			InputStreamReader isr = new InputStreamReader(fis,"UTF-8");
			BufferedReader br = new BufferedReader(isr);
			String str;
			while((str= br.readLine()) != null)
			{
				retString+=str;
			}
			br.close();
			isr.close();
			fis.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (UnsupportedEncodingException e1)
		{
			e1.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

	    return retString;
	}

	//バイナリ保存
    public void  setBinaryStringForKey(String v, String key) 
    {
		Log.d(PERMANENT_STORAGE_TAG, " setBinaryStringForKey!!!!!!");
    	try 
		{
    		// A fresh object is used when the file is missing or unreadable, so an undecodable
    		// file is replaced by one holding only this key.
    		JSONObject json = getAllBinary();
	    	if ( json == null) 
	    	{
	    		json = new JSONObject();
				Log.d(PERMANENT_STORAGE_TAG, " setBinaryStringForKey-NEWJSON!!!!!!!");
	    	}


			File file = openFile();


	    	// Opening the stream truncates the file before the new content is written.
	    	FileOutputStream fos = new FileOutputStream(file);
	    	// put replaces any earlier value stored under the same key.
	    	json.put(key, v);
			Log.d(PERMANENT_STORAGE_TAG, v);
			Log.d(PERMANENT_STORAGE_TAG, json.toString());
	        byte[] base64Encode = Base64.encode(json.toString().getBytes(), Base64.DEFAULT);
	        fos.write(base64Encode);
	        fos.close();
	        
	    } catch (IOException e) 
		{
	        e.printStackTrace();
	    } catch (JSONException e) 
	    {
	        e.printStackTrace();
	    }
    }

	//バイナリ値取得
    public String getBinaryStringForKey(String key) 
    {
    	// Returned unchanged when the file is missing or unreadable or lacks the key, since
    	// getString throws JSONException for an absent key.
    	String result = "";
	    try 
	    {
	    	JSONObject json = getAllBinary();
			if ( json != null) 
			{
				result = json.getString(key);
			}
			
		} catch (JSONException e) 
	    {
	    	e.printStackTrace();
	    }

	    return result;
    }
    
    private JSONObject getAllBinary() 
    {
    	try 
    	{
	    	File file = openFile();
	
	    	if (!file.exists()) 
	    	{
				Log.d(PERMANENT_STORAGE_TAG, "getAllBinary NOFILE!!!");
	    		return null;
	    	}
	
	    	//読み込み
	        FileInputStream fis = new FileInputStream(file);
	        // Reads as many bytes as available() reports in a single read call, then
	        // Base64-decodes them and parses them as UTF-8 JSON.
	        byte[] b = new byte[fis.available()];
	        fis.read(b);
	        fis.close();
	        String base64decode = new String(Base64.decode(b,Base64.DEFAULT), "UTF-8");
	
	        JSONObject json = new JSONObject(base64decode);
			Log.d(PERMANENT_STORAGE_TAG,base64decode);
	        return json;
	    } catch (IOException e) 
	    {
	        e.printStackTrace();
	    } catch (JSONException e) 
	    {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
    	// Any failure, including content that is not valid Base64 or JSON, yields null just like a
    	// missing file.
    	return null;
    }

	private String getFileName() {
		String packageName = _context.getPackageName();
		Log.d(PERMANENT_STORAGE_TAG, "pakagename : " + packageName);
		// Package a.b.c becomes <external root>/strikers/a/b/c/, so each package gets its own
		// binary file.
		String packageLayer = packageName.replace(".", "/");
		Log.d(PERMANENT_STORAGE_TAG, "getFileName" + Environment.getExternalStorageDirectory().getPath() + "/strikers/"+packageLayer+"/");
		return Environment.getExternalStorageDirectory().getPath() + "/strikers/"+packageLayer+"/";
	}

	private File openFile(){

		String sdCardPath = getFileName();

		//ディレクトリ作成
		File dir = new File(sdCardPath);
		// mkdirs creates every missing directory on the path; the file itself is created only when
		// a stream writes it.
		dir.mkdirs();
		//作成
		return new File(dir, "tmp.bin");
	}

	/**
	 * Implemented in native code; each receives the availability after a permission request or
	 * after a return from settings.
	 */
	public static native void onRequestAvailableCallback( final boolean isAvailable );
	public static native void onSettingCallback( final boolean isAvailable );
}
