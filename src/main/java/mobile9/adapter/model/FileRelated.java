/*
 * Carries no data; only its type marks the related-files heading row.
 */
package mobile9.adapter.model;

/**
 * Static heading row above a file's related cards.
 */
public class FileRelated {

    public FileRelated() {
    }
}
