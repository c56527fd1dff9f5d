package mobile9.fragment;

import mobile9.backend.model.File;
import mobile9.backend.model.GalleryFile;
import mobile9.backend.model.MangaChapter;

/**
 * Implemented by the host. onAttach keeps it only when the context implements it; otherwise
 * callbacks are skipped.
 */
public interface FileFragment$Listener {
    void onRequestDownload(String title, int fileId, String type, String familyId, String icon);

    void onFileOpen(GalleryFile galleryFile);

    void onFileProgress(GalleryFile galleryFile, int position);

    void onChapterSelected(GalleryFile galleryFile, MangaChapter mangaChapter);

    void onAppziloSelected(File file);

    void onFileSelected(File file);

    void onFileRemoved(File file);

    void onFileAction(File file);
}
