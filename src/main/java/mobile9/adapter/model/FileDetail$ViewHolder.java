/*
 * Collects the views of the action row once per holder: the share and download buttons, the
 * download progress with its label and cancel button, a tooltip, and the container around the
 * download controls.
 */
package mobile9.adapter.model;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile9.zeus.R;

/**
 * Any view is null when the inflated layout lacks its id.
 */
public class FileDetail$ViewHolder {
    public View shareBtn;
    public View tooltip;
    public ImageButton cancelBtn;
    public Button downloadBtn;
    public ProgressBar downloadProgressBar;
    public TextView downloadLabel;
    public View downloadView;

    public FileDetail$ViewHolder(View view) {
        shareBtn = view.findViewById(R.id.share);
        tooltip = view.findViewById(R.id.tooltip);
        // cancelBtn and downloadBtn are cast to their widget types, so the layout must use
        // ImageButton and Button for those ids.
        cancelBtn = (ImageButton) view.findViewById(R.id.cancel);
        downloadBtn = (Button) view.findViewById(R.id.download);
        downloadProgressBar = (ProgressBar) view.findViewById(R.id.download_progress);
        downloadLabel = (TextView) view.findViewById(R.id.download_label);
        downloadView = view.findViewById(R.id.download_container);
    }
}
