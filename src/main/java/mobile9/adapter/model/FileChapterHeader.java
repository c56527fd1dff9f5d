/*
 * Carries no data; an instance only marks where the heading row goes.
 */
package mobile9.adapter.model;

/**
 * Static heading row above a manga file's volumes.
 */
public class FileChapterHeader {

    public FileChapterHeader() {
    }
}
