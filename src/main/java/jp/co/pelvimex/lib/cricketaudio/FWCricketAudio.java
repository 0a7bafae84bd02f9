package jp.co.pelvimex.lib.cricketaudio;

import android.content.Context;

import com.crickettechnology.audio.Ck;

/**
 * Starts the Cricket Audio engine, which the game's native code plays through.
 */
public class FWCricketAudio
{
	public static void init(Context context)
	{
		Ck.init(context);
	}
}
