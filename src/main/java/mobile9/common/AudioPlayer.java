/*
 * Plays one audio source at a time through a single static MediaPlayer and reports progress to the
 * current item supplied by a Listener. init must run before playback to store the context and
 * build the player. playUrl is a toggle driven by the state field: a fresh or released player is
 * given the source and prepared asynchronously, preparedListener starts it, and later calls pause,
 * resume or stop it. Each change reaches the item through updateState, which also starts or stops
 * a once-a-second progress loop. Errors show a centered toast and reset the player.
 */
package mobile9.common;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile9.zeus.R;

import java.io.IOException;

import mobile9.adapter.model.RingtonesItem;
import mobile9.backend.model.File;
import mobile9.util.ResourcesUtil;
import mobile9.util.Utils;

public class AudioPlayer {

    public static interface Listener {
        RingtonesItem getCurrentItem();
    }
    
    static AudioPlayer.Listener listener;

    private static Context context;

    private static MediaPlayer player;
    private static Handler handler;
    static String currentSource;

    /**
     * Values as the code sets them: 0 after creation or reset, 1 after setDataSource, 2 once
     * prepareAsync is requested, 4 after start, 5 after pause, 6 after stopPlayback, 9 after
     * release.
     */
    static int state = 0;

    public static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer player) {
            AudioPlayer.stop();
        }
    };

    public static MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer player, int what, int extra) {

            // A what of -1 gives the offline message, MEDIA_ERROR_UNKNOWN the parameter message,
            // and anything else the file message.
            int errorCode = (what == -1) ? 2 : (what == MediaPlayer.MEDIA_ERROR_UNKNOWN) ? 3 : 4;

            if (listener != null) {
                showError(errorCode);
            }

            stop();

            return false;
        }
    };

    public static MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer preparedPlayer) {
            preparedPlayer.start();
            state = 4;
            updateState(1);
        }
    };

    /**
     * Re-enters startProgressUpdates, which posts this runnable again, so ticks repeat every
     * second until removeCallbacks or a null handler or listener ends them.
     */
    private static Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            AudioPlayer.startProgressUpdates();
        }
    };

    public static void init(Context c) {

        context = c;

        createPlayer();
    }

    public static void createPlayer() {

        state = 0;

        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);

        // Bound to the main looper so progress callbacks reach item views on the UI thread,
        // whichever thread called createPlayer.
        handler = new Handler(Looper.getMainLooper());
    }

    public static void setListener(Listener l) {

        if (l == null) {
            // Stops and resets while the old listener is still set, so its current item is told it
            // stopped and is marked inactive before the reference is dropped.
            stopPlayback();
            stop();
            stopProgressUpdates();
            listener = null;
        } else {
            listener = l;
        }
    }
    
    public static boolean hasListener() {
        return listener != null;
    }

    public static void playFile(File file) {

        String fileUrl;

        if (file.links == null || file.links.media == null || file.links.media.isEmpty()) {

            if (listener != null) {
                showError(3);
            }

            stop();

            return;
        }

        fileUrl = file.links.media;

        // Prepare for offline play
        java.io.File localFile = FileManager.getLocalFile(file);

        // A saved copy from FileManager takes precedence, so the item plays without network.
        if (localFile.exists()) {
            fileUrl = localFile.getAbsolutePath();
        }

        playUrl(fileUrl);
    }

    public static void playUrl(String fileUrl) {
        
        // Any http or https source needs the network; local paths skip this check.
        if (fileUrl.startsWith("http") && !Utils.isNetworkAvailable()) {
            if (listener != null) {
                showError(2);
            }
            stop();
            return;
        }
        
        int itemState = 5;
        
        // Only a reset or released player takes the new URL; in any other state the call acts on
        // the current source. Example: the first call sets the source and prepares (item state 3),
        // the prepared callback starts it (1), the next call pauses (state 5, item 2), and the one
        // after resumes through the last branch (state 4, item 1).
        if (AudioPlayer.state == 0 || AudioPlayer.state == 9) {
            if (AudioPlayer.state == 9) {
                // A released player can't be reused, so state 9 builds a new one first.
                createPlayer();
            }

            try {
                currentSource = fileUrl;
                player.setDataSource(currentSource);
                AudioPlayer.state = 1;
            } catch (IOException e) {
                // A source that can't be opened is a file error, and nothing is left loading.
                if (listener != null) {
                    showError(4);
                }
                stop();
                return;
            }

            prepareIfNeeded();
            
            itemState = 3;
        } else if (AudioPlayer.state == 2) {
            // A call while still preparing cancels: stop resets to 0 and reports item state 4,
            // then the default item state 5 is reported below.
            stop();
        } else if (AudioPlayer.state == 6) {
            prepareIfNeeded();
            
            itemState = 3;
        } else if (AudioPlayer.state == 4) {
            if (player != null && player.isPlaying()) {
                player.pause();
                AudioPlayer.state = 5;
            }

            itemState = 2;
        } else {
            if (player != null) {
                player.start(); 
                AudioPlayer.state = 4;
            }
            itemState = 1;
        }

        updateState(itemState);
    }

    public static void stop() {
        if (player != null) {
            stopPlayback();
            // reset returns the player to idle so a new data source can be set; state 0 lets the
            // next playUrl do that.
            player.reset();
            state = 0;
            updateState(4);

            if (listener != null) {
                RingtonesItem item = listener.getCurrentItem();
                if (item != null) {
                    item.setActive(false);
                }
            }
        }
    }

    public static void release() {
        if (player != null) {

            stopPlayback();

            // Callbacks are detached before release so none fire on the freed player; with handler
            // cleared, a tick already queued does not repost.
            player.setOnPreparedListener(null);
            player.setOnCompletionListener(null);
            player.setOnErrorListener(null);
            player.release();
            player = null;
            handler = null;

            state = 9;
        }
    }

    public static void destroy() {

        release();

        // Without a context, showError builds no toast.
        context = null;
    }

    static void updateState(int newState) {

        if (listener != null) {
            RingtonesItem item = listener.getCurrentItem();

            if (item != null) {
                item.updateState(newState);
            }
        }

        // Item states 2, 4 and 5 end the progress loop, 1 starts it, and others such as 3 leave it
        // as it is.
        switch (newState) {
        case 2:
        case 4:
        case 5:
            stopProgressUpdates();
            break;
        case 1:
            startProgressUpdates();
            break;
        default:
            break;
        }
    }

    static void startProgressUpdates() {

        if (listener != null && handler != null) {

            int duration = (player != null) ? player.getDuration() : -1;
            int currentPosition = (player != null) ? player.getCurrentPosition() : -1;

            // Progress is sent only while both values are known and playback has not reached the
            // end.
            if (duration != -1 && currentPosition != -1 && currentPosition < duration) {
                RingtonesItem item = listener.getCurrentItem();
                if (item != null) {
                    item.updateProgress(currentPosition, duration);
                }
            }

            handler.postDelayed(progressRunnable, 1000);
        }
    }

    private static void stopProgressUpdates() {
        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
    }

    private static void stopPlayback() {
        if (player != null) {

            if (player.isPlaying()) {
                player.stop();
            }

            state = 6;
        }
    }

    private static void prepareIfNeeded() {
        if (player != null) {
            switch (state) {
            case 1:
            case 6:
                player.prepareAsync();
                state = 2;
                break;
            default:
                break;
            }
        }
    }

    static void showError(int errorCode) {

        String errorMsg;

        switch (errorCode) {
        case 1:
            errorMsg = ResourcesUtil.getString(R.string.audio_player_error_network);
            break;
        case 2:
            errorMsg = ResourcesUtil.getString(R.string.audio_player_error_offline);
            break;
        case 3:
            errorMsg = ResourcesUtil.getString(R.string.audio_player_error_parameter);
            break;
        case 4:
            errorMsg = ResourcesUtil.getString(R.string.audio_player_error_file);
            break;
        default:
            errorMsg = ResourcesUtil.getString(R.string.audio_player_error_unknown);
            break;
        }


        if (context != null) {
            Toast t = Toast.makeText(context, errorMsg, Toast.LENGTH_LONG);
            
            // getView can return null for text toasts on newer Android versions, and then
            // centering is skipped.
            TextView textView = t.getView() == null ? null : (TextView) t.getView().findViewById(android.R.id.message);
            if (textView != null) {
                textView.setGravity(Gravity.CENTER);
            }
            
            t.show();
        }
    }
}
