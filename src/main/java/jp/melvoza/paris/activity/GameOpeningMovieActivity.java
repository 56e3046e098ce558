/*
 * Builds a VideoView as the whole content view, wires both its completion and its error callback
 * to finish the activity, and then starts playing the URI string passed in the MOVIE extra, so the
 * activity ends however playback stops.
 */
package jp.melvoza.paris.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Opening movie: plays the URI in the MOVIE extra full screen and finishes when it ends or fails.
 */
public class GameOpeningMovieActivity extends Activity {
    /**
     * Callers must supply this extra; its value goes to Uri.parse, which needs a non-null string.
     */
    static final String MOVIE = "jp.melvoza.game.android.ahg.activity.OpeningMovieActivity.MOVIE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                finish();
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener and finish is reached only once.
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(MOVIE)));
        videoView.start();
    }
}
