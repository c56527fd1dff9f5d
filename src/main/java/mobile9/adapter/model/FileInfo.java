/*
 * Model of a file's info block. Bind passes each of the file's text values through one helper,
 * which writes the text and sets the line's visibility.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.TextView;

import mobile9.backend.model.GalleryFile;

/**
 * The text of a file: name, author, size and, for status files, the status text itself. Lines
 * without a value are hidden.
 */
public class FileInfo {
    private GalleryFile mFile;

    public FileInfo(GalleryFile file) {
        mFile = file;
    }

    public void bindViewHolder(FileInfo$ViewHolder holder) {
        setText(holder.title, mFile.name);
        // A file with no author object gets a hidden author line rather than an error.
        setText(holder.author, mFile.author != null ? mFile.author.name : null);
        setText(holder.size, mFile.getSize());
        setText(holder.description, mFile.content);
    }

    private static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            // Visibility is set on every bind in both directions, so a line hidden for one file
            // reappears for the next file bound to the same recycled view.
            view.setVisibility(text != null && !text.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
