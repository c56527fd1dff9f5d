/*
 * Holds one list row for the section screens and builds six sub-holders (button, header, error,
 * card, overflow scroll, overflow more) over the same item view. The caller binds whichever one
 * matches the row's item.
 */
package mobile9.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import mobile9.adapter.model.ButtonItem$ViewHolder;
import mobile9.adapter.model.ErrorItem$ViewHolder;
import mobile9.adapter.model.FileCardItem$ViewHolder;
import mobile9.adapter.model.HeaderItem$ViewHolder;
import mobile9.adapter.model.OverflowMoreCard$ViewHolder;
import mobile9.adapter.model.OverflowScrollItem$ViewHolder;

public class SectionViewHolder extends RecyclerView.ViewHolder {
    public ButtonItem$ViewHolder buttonHolder;
    public HeaderItem$ViewHolder headerHolder;
    public ErrorItem$ViewHolder errorHolder;
    public FileCardItem$ViewHolder cardItemHolder;
    public OverflowScrollItem$ViewHolder overflowScrollHolder;
    public OverflowMoreCard$ViewHolder overflowMoreHolder;

    /**
     * Every sub-holder is built eagerly from the same itemView. ErrorItem$ViewHolder, for example,
     * keeps null fields when its ids are absent from the inflated layout.
     */
    public SectionViewHolder(View itemView) {
        super(itemView);

        buttonHolder = new ButtonItem$ViewHolder(itemView);
        headerHolder = new HeaderItem$ViewHolder(itemView);
        errorHolder = new ErrorItem$ViewHolder(itemView);
        cardItemHolder = new FileCardItem$ViewHolder(itemView);
        overflowScrollHolder = new OverflowScrollItem$ViewHolder(itemView);
        overflowMoreHolder = new OverflowMoreCard$ViewHolder(itemView);
    }

}
