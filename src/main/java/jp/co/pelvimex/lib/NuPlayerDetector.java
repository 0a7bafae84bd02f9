package jp.co.pelvimex.lib;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Tells whether the media framework plays through NuPlayer rather than AwesomePlayer.
 */
public class NuPlayerDetector
{
	public static boolean isUsingNuPlayer()
	{
		// AwesomePlayer was removed in API 23.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return true;
		}
		// On API 21 and 22 NuPlayer is the default unless AwesomePlayer is forced.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return !getSystemBoolean("persist.sys.media.use-awesome");
		}
		return getSystemBoolean("media.stagefright.use-nuplayer");
	}

	// android.os.SystemProperties is hidden, so it is reached by reflection; any failure reads false.
	private static boolean getSystemBoolean(String key)
	{
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method getBoolean = systemProperties.getMethod("getBoolean", String.class, boolean.class);
			return (Boolean) getBoolean.invoke(null, key, false);
		} catch (Exception e) {
			return false;
		}
	}
}
