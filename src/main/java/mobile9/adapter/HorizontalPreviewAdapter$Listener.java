/*
 * Reports a tap on a horizontal preview strip with the zero-based page position.
 */
package mobile9.adapter;

/**
 * Told which page of a horizontal preview strip was tapped.
 */
public interface HorizontalPreviewAdapter$Listener {
    void onPreviewItemClick(int position);
}
