/*
 * Keeps one gallery file and, on bind, passes it with the holder's preview view to
 * FilePreview.loadPreview, which does the loading.
 */
package mobile9.adapter.model;

import mobile9.backend.model.GalleryFile;

/**
 * The preview of a font file: an image of its sample text.
 */
public class FilePreviewFonts {
    private GalleryFile mFile;

    public FilePreviewFonts(GalleryFile file) {
        mFile = file;
    }

    public void bindViewHolder(FilePreviewFonts$ViewHolder holder) {
        FilePreview.loadPreview(mFile, holder.preview);
    }
}
