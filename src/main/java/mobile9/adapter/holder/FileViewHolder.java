/*
 * Holds one list row for the file screens and builds every file sub-holder (preview,
 * multi-preview, fonts, ringtones, info, detail, volume, chapter, card, loading) over that same
 * item view. The adapter can then reach whichever set of views matches the row it binds, through
 * one holder type. No sub-holder is chosen here; the caller decides which field to use for a given
 * row.
 */
package mobile9.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import mobile9.adapter.model.FileCardItem$ViewHolder;
import mobile9.adapter.model.FileChapter$ViewHolder;
import mobile9.adapter.model.FileDetail$ViewHolder;
import mobile9.adapter.model.FileInfo$ViewHolder;
import mobile9.adapter.model.FileLoading$ViewHolder;
import mobile9.adapter.model.FilePreview$ViewHolder;
import mobile9.adapter.model.FilePreviewFonts$ViewHolder;
import mobile9.adapter.model.FilePreviewMulti$ViewHolder;
import mobile9.adapter.model.FileRingtones$ViewHolder;
import mobile9.adapter.model.FileVolume$ViewHolder;

public class FileViewHolder extends RecyclerView.ViewHolder {
    public FilePreview$ViewHolder previewHolder;
    public FilePreviewMulti$ViewHolder previewMultiHolder;
    public FilePreviewFonts$ViewHolder previewFontsHolder;
    public FileRingtones$ViewHolder ringtonesHolder;
    public FileInfo$ViewHolder infoHolder;
    public FileDetail$ViewHolder detailHolder;
    public FileVolume$ViewHolder volumeHolder;
    public FileChapter$ViewHolder chapterHolder;
    public FileCardItem$ViewHolder cardItemHolder;
    public FileLoading$ViewHolder loadingHolder;

    /**
     * All ten sub-holders are built on every construction, whatever layout itemView was inflated
     * from. A new row type therefore needs both a field and a construction line here.
     */
    public FileViewHolder(View itemView) {
        super(itemView);
        previewHolder = new FilePreview$ViewHolder(itemView);
        previewMultiHolder = new FilePreviewMulti$ViewHolder(itemView);
        previewFontsHolder = new FilePreviewFonts$ViewHolder(itemView);
        ringtonesHolder = new FileRingtones$ViewHolder(itemView);
        infoHolder = new FileInfo$ViewHolder(itemView);
        detailHolder = new FileDetail$ViewHolder(itemView);
        volumeHolder = new FileVolume$ViewHolder(itemView);
        chapterHolder = new FileChapter$ViewHolder(itemView);
        cardItemHolder = new FileCardItem$ViewHolder(itemView);
        loadingHolder = new FileLoading$ViewHolder(itemView);
    }
}
