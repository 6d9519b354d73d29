package app.main;

import android.media.MediaPlayer;

/**
 * Releases the player of a sound that plays once, when it has played.
 */
public final class ReleasePlayerListener implements MediaPlayer.OnCompletionListener {
    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.release();
    }
}
