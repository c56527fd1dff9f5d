/*
 * Drives a RecyclerView of mixed rows. Each model object in items maps to a view-type number, that
 * number picks a layout, and a single SectionViewHolder type is bound by the matching model. The
 * adapter is its own click listener: tappable views carry their row position as a tag, which
 * onClick uses to find the model and pass its file or data to the listener. Card rows use
 * FileCardItem's type numbers 100 and 110, so the numbers here and in FileCardItem together decide
 * the layouts.
 */
package mobile9.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile9.zeus.R;

import java.util.ArrayList;
import java.util.List;

import mobile9.adapter.holder.SectionViewHolder;
import mobile9.adapter.model.ButtonItem;
import mobile9.adapter.model.ErrorItem;
import mobile9.adapter.model.FileCardItem;
import mobile9.adapter.model.HeaderItem;
import mobile9.adapter.model.OverflowMoreCard;
import mobile9.adapter.model.OverflowScrollItem;
import mobile9.adapter.model.Spacer;

/**
 * Adapter for section pages and gallery lists. Each row is a model object in items (HeaderItem,
 * FileCardItem, ButtonItem, OverflowScrollItem, OverflowMoreCard, ErrorItem or Spacer), and the
 * row's class decides its view type. Callers change items and then notify.
 */
public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener {
    /**
     * Read live by every bind, type lookup and click; the adapter keeps no copy of its own.
     */
    public List<Object> items = new ArrayList();
    /**
     * Also handed to each OverflowScrollItem on bind, so taps inside an overflow row reach the
     * same callbacks.
     */
    public GalleryAdapter$Listener listener;
    /**
     * Width in pixels given to every row, or 0 to let rows fill their grid span. Set for the
     * items of a horizontal overflow row.
     */
    public int itemWidth;

    public GalleryAdapter(GalleryAdapter$Listener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type numbers here must match getItemViewType.
        int layout;
        if (viewType == 1) {
            layout = ButtonItem.LAYOUT_ID;
        } else if (viewType == 2) {
            layout = HeaderItem.LAYOUT_ID;
        } else if (viewType == 3) {
            layout = ErrorItem.LAYOUT_ID;
        } else if (viewType == 4) {
            layout = OverflowScrollItem.LAYOUT_ID;
        } else if (viewType == 5) {
            layout = OverflowMoreCard.LAYOUT_ID;
        } else if (viewType == 11) {
            layout = R.layout.item_spacer;
        } else if (FileCardItem.isMatchingViewType(viewType)) {
            layout = FileCardItem.getLayout(viewType);
        } else {
            // Layout 0 is not a layout resource, so every type that getItemViewType can return
            // needs a branch above.
            layout = 0;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        // Applied after inflation, so a fixed width overrides the width the layout declares. For
        // example, every card of a horizontal overflow row gets the same width.
        if (itemWidth > 0) {
            view.getLayoutParams().width = itemWidth;
        }

        // Every sub-holder is built over every layout, so each view below is null unless this
        // layout has it.
        SectionViewHolder holder = new SectionViewHolder(view);
        // Click listeners are wired once per holder, not on every bind. The position each click
        // needs comes from the tag that each bind sets.
        if (holder.buttonHolder.button != null) {
            holder.buttonHolder.button.setOnClickListener(this);
        }
        if (holder.headerHolder.moreView != null) {
            holder.headerHolder.moreView.setOnClickListener(this);
        }
        if (holder.errorHolder.retryBtn != null) {
            holder.errorHolder.retryBtn.setOnClickListener(this);
        }
        if (holder.cardItemHolder.tapView != null) {
            holder.cardItemHolder.tapView.setOnClickListener(this);
        }
        if (holder.overflowMoreHolder.tapView != null) {
            holder.overflowMoreHolder.tapView.setOnClickListener(this);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        SectionViewHolder holder = (SectionViewHolder) baseHolder;
        Object obj = items.get(position);
        int type = getItemViewType(position);
        // Spacer rows (type 11) match no branch; their layout needs no binding.
        if (type == 1) {
            ((ButtonItem) obj).bindViewHolder(holder.buttonHolder, position);
        } else if (type == 2) {
            ((HeaderItem) obj).bindViewHolder(holder.headerHolder, position);
        } else if (type == 3) {
            ((ErrorItem) obj).bindViewHolder(holder.errorHolder);
        } else if (type == 4) {
            ((OverflowScrollItem) obj).bindViewHolder(holder.overflowScrollHolder, listener);
        } else if (type == 5) {
            ((OverflowMoreCard) obj).bindViewHolder(holder.overflowMoreHolder, position);
        } else if (FileCardItem.isMatchingViewType(type)) {
            ((FileCardItem) obj).bindViewHolder(holder.cardItemHolder, position, type);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Must stay in step with onCreateViewHolder. Cards take their number from
     * getSectionCardType.
     */
    @Override
    public int getItemViewType(int position) {
        Object obj = items.get(position);
        if (obj instanceof ButtonItem) {
            return 1;
        }
        if (obj instanceof HeaderItem) {
            return 2;
        }
        if (obj instanceof ErrorItem) {
            return 3;
        }
        if (obj instanceof OverflowScrollItem) {
            return 4;
        }
        if (obj instanceof OverflowMoreCard) {
            return 5;
        }
        if (obj instanceof FileCardItem) {
            return ((FileCardItem) obj).getSectionCardType();
        }
        if (obj instanceof Spacer) {
            return 11;
        }
        // Any other object gets RecyclerView's default type, for which onCreateViewHolder has no
        // layout.
        return super.getItemViewType(position);
    }

    @Override
    public void onClick(View view) {
        // Every action is dropped while listener is null.
        if (listener == null) {
            return;
        }

        // Retry is handled before the tag lookup, so the retry button never needs a position tag.
        if (view.getId() == R.id.retry) {
            listener.onRetryClick();
            return;
        }

        // The other tappable views carry their row position as an Integer tag.
        Object obj = items.get((Integer) view.getTag());
        // Each case forwards only when the row at the tagged position is of the expected model
        // class; otherwise the tap is dropped.
        switch (view.getId()) {
            case R.id.tap:
                if (obj instanceof FileCardItem) {
                    listener.onFileClick(((FileCardItem) obj).getFile());
                }
                return;

            case R.id.button:
                if (obj instanceof ButtonItem) {
                    listener.onItemClick(((ButtonItem) obj).getData());
                }
                return;

            // Header links, buttons and overflow cards all go to onItemClick, each with its own
            // data object.
            case R.id.more:
                if (obj instanceof HeaderItem) {
                    listener.onItemClick(((HeaderItem) obj).getData());
                }
                return;

            case R.id.overflow_more:
                if (obj instanceof OverflowMoreCard) {
                    listener.onItemClick(((OverflowMoreCard) obj).getData());
                }
                return;
        }
    }
}
