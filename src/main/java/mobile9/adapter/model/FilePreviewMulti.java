/*
 * Binds a multi-page file to a horizontal RecyclerView by giving it a HorizontalPreviewAdapter
 * over the file's previews array. The context is kept only to build the layout manager on the
 * first bind, and the listener passes straight through to the adapter.
 */
package mobile9.adapter.model;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

import mobile9.adapter.HorizontalPreviewAdapter;
import mobile9.adapter.HorizontalPreviewAdapter$Listener;
import mobile9.backend.model.GalleryFile;

/**
 * The preview of a file with several pages, shown as a sideways strip.
 */
public class FilePreviewMulti {
    private Context mContext;
    private GalleryFile mFile;

    public FilePreviewMulti(Context context, GalleryFile file) {
        mContext = context;
        mFile = file;
    }

    /**
     * A tap on a page reports its position to listener.
     */
    public void bindViewHolder(FilePreviewMulti$ViewHolder holder, HorizontalPreviewAdapter$Listener listener) {
        if (holder.list == null) {
            return;
        }
        // A recycled holder keeps its layout manager, so only the first bind of a view creates one
        // and later binds reuse it.
        if (holder.list.getLayoutManager() == null) {
            holder.list.setLayoutManager(new LinearLayoutManager(mContext,
                    LinearLayoutManager.HORIZONTAL, false));
        }
        // A new adapter on every bind points the strip at this file's previews, replacing whatever
        // file the recycled view showed before.
        holder.list.setAdapter(new HorizontalPreviewAdapter(mFile.previews, listener));
    }
}
