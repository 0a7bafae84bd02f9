/*
 * Drives the movie overlay: it is shown, plays by raw resource name or by URI, and clamps its
 * volume to 1.0. Touch and finish reach native code as callbacks, and stop and hide leave it
 * stopped and gone. The playback position is kept across pause and resume, and a show message
 * still queued at destroy is dropped.
 */
package jp.co.pelvimex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import java.util.List;

import org.cocos2dx.javascript.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

public class FWMovieTest extends GameTestBase {
    @Test
    public void gamePlaysAMovieAtTheClampedVolumeAndHearsTouchAndFinish() throws Exception {
        launch();
        // 1.5 is out of range and should reach the player as 1.0.
        FWMovie.staticSetVolume(1.5f);
        FWMovie.staticShow();
        FWMovie.staticPlay("opening");
        idle();
        // _videoPlayer is a static field holding the VideoView, and the view's parent is the
        // FWMovie overlay.
        VideoView video = FWMovie._videoPlayer;
        FWMovie movie = (FWMovie) video.getParent();
        assertEquals(View.VISIBLE, movie.getVisibility());
        // A bare name resolves to a raw resource URI under the app's package.
        assertEquals("android.resource://jp.co.gartazo.strikers/raw/opening", shadowOf(video).getVideoURIString());

        // Robolectric's MediaPlayer needs media info registered for a data source before prepare.
        // Here that is a 10000 ms duration with no prepare delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("opening"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("opening");
        player.prepare();
        // Firing the prepared listener by hand applies the stored volume and starts playback.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertEquals(1.0f, shadowOf(player).getLeftVolume(), 0f);
        assertTrue(player.isPlaying());

        // A down event on the overlay sends onTouchCallback.
        movie.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        FWMovie.staticStop();
        FWMovie.staticHide();
        idle();
        assertEquals(List.of("onTouchCallback", "onFinishCallback"), calls);
        assertEquals(ShadowVideoView.STOP, shadowOf(video).getCurrentVideoState());
        assertFalse(FWMovie.staticIsPlay());
        assertEquals(View.GONE, movie.getVisibility());
    }

    @Test
    public void aUriPlaysAndItsPositionIsKeptAcrossPauseAndResume() {
        launch();
        FWMovie.staticPlayUri("https://example.com/movie.mp4");
        idle();
        VideoView video = FWMovie._videoPlayer;
        assertEquals("https://example.com/movie.mp4", shadowOf(video).getVideoURIString());
        // The position set before pause must come back after resume, even though it is reset to 0
        // in between.
        video.seekTo(4200);

        controller.pause();
        video.seekTo(0);
        controller.resume();

        assertEquals(4200, video.getCurrentPosition());
    }

    @Test
    public void aMessageStillQueuedWhenTheGameClosesIsDropped() {
        launch();
        controller.pause().stop();
        // The show is posted after stop, and destroy comes before idle() runs it. The test passes
        // when that queued message runs without throwing.
        FWMovie.staticShow();
        controller.destroy();

        idle();
    }
}
