/*
 * Callbacks through which the file detail screen hands user choices to the attached context: a
 * send request carrying path, type, thumbnail and ids, or a chosen video, preview page, manga
 * chapter or related file.
 */
package mobile9.fragment;

import mobile9.backend.model.File;
import mobile9.backend.model.GalleryFile;
import mobile9.backend.model.MangaChapter;

public interface FileFragment$Listener {
    void onSendRequested(String path, int type, String thumb, String fileId, String familyId);

    void onVideoSelected(GalleryFile galleryFile);

    void onPreviewSelected(GalleryFile galleryFile, int position);

    void onChapterSelected(GalleryFile galleryFile, MangaChapter mangaChapter);

    void onAppziloSelected(File file);

    void onIconPackSelected(File file);

    void onStickerPackSelected(File file);

    void onAudiobookSelected(File file);
}
