/*
 * Shows a file's preview image URLs in a sideways RecyclerView, one cell per URL, each loaded with
 * Picasso. The adapter listens for taps on every cell itself. It passes the tapped view's tag to
 * the listener as the position.
 */
package mobile9.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mobile9.zeus.R;

import mobile9.core.App;

/**
 * A sideways strip of a file's preview pages; a tap reports the page's position.
 */
public class HorizontalPreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    /**
     * May be null, in which case getItemCount reports no cells.
     */
    private String[] previews;
    private HorizontalPreviewAdapter$Listener listener;

    public HorizontalPreviewAdapter(String[] previews, HorizontalPreviewAdapter$Listener listener) {
        this.previews = previews;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_preview_page, parent, false);
        // Registered once per created cell, not on every bind; this adapter handles every cell's
        // tap.
        view.setOnClickListener(this);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is used. The page
        // view is looked up again on every bind instead of being cached.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    /**
     * The page view carries its position.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView page = (ImageView) holder.itemView.findViewById(R.id.page);
        page.setTag(position);
        String url = previews[position];
        if (url != null && !url.isEmpty()) {
            App.getPicasso()
                    .load(url)
                    .into(page);
        }
    }

    @Override
    public int getItemCount() {
        return previews == null ? 0 : previews.length;
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored while no listener is set.
        if (listener != null) {
            listener.onPreviewItemClick((Integer) view.getTag());
        }
    }
}
