/*
 * Plays one audio clip from a URI string a second after playAudio is called, using a single
 * MediaPlayer held in a field. The delayed task builds a player only when the field is null, so a
 * player still held from an earlier call is started again instead of replaced. On completion,
 * killMediaPlayer resets, releases and clears the field, so the next call builds a fresh player.
 */
package org.telegram.zapzap;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;

public class PlayAudioManager {
    MediaPlayer mediaPlayer;
    Context context;

    public PlayAudioManager(Context ctx) {
        this.context = ctx;
    }

    public void playAudio(final String url) throws Exception {

        // The Handler binds to the calling thread's Looper, so playAudio must be called on a
        // thread that has one; the player is then created and started on that thread.
        Handler handlerCC = new Handler();
        handlerCC.postDelayed(new Runnable() {
            public void run() {

                if (mediaPlayer == null) {
                    // MediaPlayer.create returns null when the source cannot be prepared, and
                    // playback is then skipped.
                    mediaPlayer = MediaPlayer.create(context, Uri.parse(url));
                }

                if (mediaPlayer == null) {
                    return;
                }

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        killMediaPlayer();
                    }
                });

                mediaPlayer.start();
            }
        }, 1000);
    }

    public void killMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
