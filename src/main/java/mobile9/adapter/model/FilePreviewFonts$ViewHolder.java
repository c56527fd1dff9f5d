/*
 * Holder for the fonts preview layout, which binds only one image view, found once and kept for
 * every bind.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.ImageView;

import com.mobile9.zeus.R;

/**
 * The preview is null when the inflated layout lacks its id.
 */
public class FilePreviewFonts$ViewHolder {
    public ImageView preview;

    public FilePreviewFonts$ViewHolder(View view) {
        preview = (ImageView) view.findViewById(R.id.preview);
    }
}
