/*
 * Shows the stickers of a pack passed as JSON in the arguments, and shares one when it is tapped.
 * onCreate parses the pack, and IconFragment builds the grid with this fragment as the click
 * listener. The grid's adapter is kept so that onClick can turn a tapped view's tag, which is its
 * position, into the sticker's local file. That file then goes out through a share chooser.
 */
package mobile9.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import com.mobile9.zeus.R;

import mobile9.backend.model.File;
import mobile9.core.App;

/**
 * The stickers of a downloaded sticker pack ("file_info"), in a grid; a tap sends that sticker
 * to another app.
 */
public class StickerFragment extends Fragment implements View.OnClickListener {

    public static StickerFragment newInstance(Bundle args) {
        StickerFragment fragment = new StickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private File file;
    private IconFragment.ImageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Parsed in onCreate, because onCreateView needs the pack to build the grid.
        file = App.getGson().fromJson(getArguments().getString("file_info"), File.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = IconFragment.createImageGrid(inflater, container, file, this);
        // The adapter is read back from the grid's list so that onClick can look stickers up by
        // position.
        adapter = (IconFragment.ImageAdapter) ((RecyclerView) view.findViewById(R.id.list)).getAdapter();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        IconFragment.showTitle(this, file);
    }

    @Override
    public void onClick(View view) {
        // The tag must be an Integer position into adapter.files.
        java.io.File sticker = adapter.files.get((Integer) view.getTag());
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(IconFragment.getExtension(sticker));
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType(type != null ? type : "image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sticker));
        startActivity(Intent.createChooser(intent, getString(R.string.share_via)));
    }
}
