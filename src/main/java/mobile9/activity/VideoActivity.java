/*
 * Streams a file's media link, taken from the file JSON in the intent, in a VideoView with a
 * MediaController anchored to it. Playback starts by itself once the player is prepared. Any
 * player error shows a short message and closes the screen.
 */
package mobile9.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.mobile9.zeus.R;

import mobile9.backend.model.File;
import mobile9.core.App;

/**
 * Plays the media link of the file in "file_info" with playback controls.
 */
public class VideoActivity extends AppCompatActivity {

    /**
     * Kept as a field so the prepared listener can start it.
     */
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        File file = App.getGson().fromJson(getIntent().getStringExtra("file_info"), File.class);
        setTitle(file.name);

        videoView = (VideoView) findViewById(R.id.video);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(VideoActivity.this, R.string.video_error, Toast.LENGTH_SHORT).show();
                finish();
                // Returning true marks the error as handled, so VideoView neither shows its own
                // error dialog nor calls a completion listener.
                return true;
            }
        });
        // The URI is set last, so both listeners are in place before preparation begins.
        videoView.setVideoURI(Uri.parse(file.links.media));
    }
}
