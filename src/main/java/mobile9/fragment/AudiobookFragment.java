/*
 * Lists the audio chapters of an audiobook. onCreate parses the file_info argument, and
 * onCreateView keeps only the files from IconFragment.getContentFiles that have an audio
 * extension, showing an empty message when none match. A row's media button drives AudioPlayer
 * through onClick. The fragment answers AudioPlayer's getCurrentItem with a RingtonesItem built
 * around that row's views. The player listener is set in onResume and cleared in onPause, which
 * also drops the active chapter.
 */
package mobile9.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile9.zeus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobile9.adapter.model.RingtonesItem;
import mobile9.backend.model.File;
import mobile9.common.AudioPlayer;
import mobile9.core.App;

/**
 * The chapters of a downloaded audiobook ("file_info"): its audio files by name, each played and
 * paused from its row through AudioPlayer; starting one stops another.
 */
public class AudiobookFragment extends Fragment implements AudioPlayer.Listener, View.OnClickListener {

    public static AudiobookFragment newInstance(Bundle args) {
        AudiobookFragment fragment = new AudiobookFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private File file;
    /**
     * Rebuilt in each onCreateView in the order getContentFiles returns; adapter positions index
     * straight into it.
     */
    private final List<java.io.File> chapters = new ArrayList<java.io.File>();
    /**
     * The row last started, with its position; null before the first tap and again after onPause.
     */
    private RingtonesItem activeChapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        file = App.getGson().fromJson(getArguments().getString("file_info"), File.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        // Cleared because onCreateView runs again when the view is recreated, which would
        // otherwise add every chapter twice.
        chapters.clear();
        for (java.io.File content : IconFragment.getContentFiles(file)) {
            // The extension must equal one of these lowercase strings exactly: a file whose
            // extension is mp3 or m4b is kept, one with jpg is skipped.
            if (Arrays.asList("mp3", "m4a", "m4b", "aac", "ogg", "wav", "amr", "flac")
                    .contains(IconFragment.getExtension(content))) {
                chapters.add(content);
            }
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(new ChapterAdapter());
        // The empty view is only shown here, never hidden, because chapters stay fixed for the
        // life of this view.
        if (chapters.isEmpty()) {
            TextView emptyView = (TextView) view.findViewById(R.id.empty);
            emptyView.setText(R.string.content_empty);
            emptyView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IconFragment.showTitle(this, file);
        AudioPlayer.setListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // stops what plays
        AudioPlayer.setListener(null);
        // Dropping it makes the next tap after resume build a fresh item, instead of pointing at
        // views from before the pause.
        activeChapter = null;
    }

    @Override
    public RingtonesItem getCurrentItem() {
        return activeChapter;
    }

    /**
     * A chapter's play button: plays, pauses or resumes it.
     */
    @Override
    public void onClick(View view) {
        ChapterHolder holder = (ChapterHolder) view.getTag();
        // A negative position means the holder is being removed or is not laid out yet, so the tap
        // is ignored.
        int position = holder.getAdapterPosition();
        if (position < 0) {
            return;
        }
        // A tap on another row stops the one playing first. A tap on the same row skips the stop
        // and calls playUrl again for it.
        if (activeChapter != null && activeChapter.isActive() && activeChapter.getPosition() != position) {
            AudioPlayer.stop();
        }
        // A new RingtonesItem is made only for a different position. Tapping row 2 twice keeps one
        // item; tapping row 3 afterwards replaces it.
        if (activeChapter == null || activeChapter.getPosition() != position) {
            activeChapter = new RingtonesItem(holder.media, holder.progress, holder.duration, null, position);
        }
        activeChapter.setActive(true);
        AudioPlayer.playUrl(chapters.get(position).getAbsolutePath());
    }

    static class ChapterHolder extends RecyclerView.ViewHolder {
        final ImageView media;
        final TextView title;
        final ProgressBar progress;
        final TextView duration;

        ChapterHolder(View view) {
            super(view);
            media = (ImageView) view.findViewById(R.id.media);
            title = (TextView) view.findViewById(R.id.title);
            progress = (ProgressBar) view.findViewById(R.id.progress);
            duration = (TextView) view.findViewById(R.id.duration);
        }
    }

    class ChapterAdapter extends RecyclerView.Adapter<ChapterHolder> {

        @Override
        public ChapterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_audio_track, parent, false);
            ChapterHolder holder = new ChapterHolder(view);
            // The holder is stored on the button so onClick can get back its views and adapter
            // position.
            holder.media.setTag(holder);
            holder.media.setOnClickListener(AudiobookFragment.this);
            return holder;
        }

        @Override
        public void onBindViewHolder(ChapterHolder holder, int position) {
            String name = chapters.get(position).getName();
            int dot = name.lastIndexOf('.');
            // Shows the name without its extension: "01 Intro.mp3" becomes "01 Intro". ".mp3"
            // stays whole, since its dot is at index 0.
            holder.title.setText(dot > 0 ? name.substring(0, dot) : name);
            // Reset because recycled holders may still show another chapter's progress and
            // duration.
            holder.progress.setProgress(0);
            holder.duration.setText("");
        }

        @Override
        public int getItemCount() {
            return chapters.size();
        }
    }
}
