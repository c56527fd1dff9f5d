/*
 * Callbacks through which FileAdapter passes user actions to its host. They cover taps on preview,
 * download, cancel, share, retry, gif, media, chapter and file rows, and a signal once the
 * download controls exist.
 */
package mobile9.adapter;

import mobile9.backend.model.File;
import mobile9.backend.model.MangaChapter;

public abstract interface FileAdapter$Listener
{
  public abstract void onCancelClick();
  
  public abstract void onChapterClick(MangaChapter chapter);
  
  public abstract void onDownloadButtonsReady();
  
  public abstract void onDownloadClick();
  
  public abstract void onFileClick(File file);
  
  public abstract void onGifClick();
  
  public abstract void onMediaClick(File file);
  
  public abstract void onPreviewPageSelected(int position);
  
  public abstract void onRetryClick();
  
  public abstract void onShareClick();
  
  public abstract void onVideoMediaClick();
}
