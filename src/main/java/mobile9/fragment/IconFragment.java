/*
 * Shows the images of a downloaded file, such as an icon pack, in a four-column grid and titles
 * the toolbar with the file's name. The static helpers are package-visible. createImageGrid lists
 * the file's contents through getContentFiles, keeps those whose extension isImage accepts, and
 * binds them to ImageAdapter, which loads each one with Picasso.
 */
package mobile9.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile9.zeus.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobile9.activity.MainActivity;
import mobile9.backend.model.File;
import mobile9.common.FileManager;
import mobile9.core.App;

/**
 * The icons of a downloaded icon pack ("file_info"), in a grid.
 */
public class IconFragment extends Fragment {

    public static IconFragment newInstance(Bundle args) {
        IconFragment fragment = new IconFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Parsed from file_info in onCreate and used for both the grid and the title.
     */
    File file;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        file = App.getGson().fromJson(getArguments().getString("file_info"), File.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No listener is passed, so cells here take no taps.
        return createImageGrid(inflater, container, file, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        showTitle(this, file);
    }

    /**
     * A grid of the file's images; a tap on one goes to listener with the image's position as
     * the view's tag.
     */
    static View createImageGrid(LayoutInflater inflater, ViewGroup container, File file,
                                View.OnClickListener listener) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);
        List<java.io.File> images = new ArrayList<java.io.File>();
        // Non-image contents are dropped here; the grid keeps the order getContentFiles gives.
        for (java.io.File content : getContentFiles(file)) {
            if (isImage(content)) {
                images.add(content);
            }
        }
        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new GridLayoutManager(inflater.getContext(), 4));
        list.setAdapter(new ImageAdapter(images, listener));
        // An empty grid shows the content_empty text in place of cells.
        if (images.isEmpty()) {
            TextView emptyView = (TextView) view.findViewById(R.id.empty);
            emptyView.setText(R.string.content_empty);
            emptyView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    static void showTitle(Fragment fragment, File file) {
        // Needs a MainActivity host; the tabs are hidden because this screen has none.
        MainActivity activity = (MainActivity) fragment.getActivity();
        activity.toolbar.setVisibility(View.VISIBLE);
        activity.toolbar.setTitle(file.name != null ? file.name : "");
        activity.tabLayout.setVisibility(View.GONE);
        activity.appBarLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The downloaded file itself, or once it was an archive, the files it unpacked to, by name.
     */
    static List<java.io.File> getContentFiles(File file) {
        List<java.io.File> files = new ArrayList<java.io.File>();
        java.io.File localFile = FileManager.getLocalFile(file);
        // A regular file at the local path is the whole content; anything else sends the walk to
        // the parent directory.
        if (localFile.isFile()) {
            files.add(localFile);
        } else {
            addFiles(localFile.getParentFile(), files);
        }
        return files;
    }

    private static void addFiles(java.io.File dir, List<java.io.File> files) {
        // listFiles returns null for an unreadable or non-directory path, which adds nothing.
        java.io.File[] children = dir.listFiles();
        if (children != null) {
            // Sorting by path makes the order stable between calls; subdirectories are walked
            // depth-first in that same order.
            Arrays.sort(children);
            for (java.io.File child : children) {
                if (child.isDirectory()) {
                    addFiles(child, files);
                } else if (!child.getName().startsWith(".")) {
                    files.add(child);
                }
            }
        }
    }

    static String getExtension(java.io.File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Returns the text after the last dot, lowercased: "Icon.PNG" gives "png", "a.tar.gz"
        // gives "gz", "README" gives "" and ".nomedia" gives "nomedia".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    private static boolean isImage(java.io.File file) {
        // The match is by extension only and ignores case, since getExtension lowercases.
        return Arrays.asList("png", "jpg", "jpeg", "gif", "webp", "bmp").contains(getExtension(file));
    }

    static class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<java.io.File> files;
        private final View.OnClickListener listener;

        ImageAdapter(List<java.io.File> files, View.OnClickListener listener) {
            this.files = files;
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_image, parent, false);
            // A null listener leaves the cells unclickable.
            if (listener != null) {
                view.setOnClickListener(listener);
            }
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView.findViewById(R.id.image);
            // Set on every bind because holders are recycled and the position changes.
            image.setTag(position);
            // Picasso reads the image straight from the local file.
            App.getPicasso().load(files.get(position)).into(image);
        }

        @Override
        public int getItemCount() {
            return files.size();
        }
    }
}
