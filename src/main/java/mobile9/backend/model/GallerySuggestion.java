/*
 * A Gallery item whose gallery field names what it opens.
 */
package mobile9.backend.model;

/**
 * A gallery suggested in a list; gallery says what it opens: "folder", "category" or "family".
 */
public class GallerySuggestion extends Gallery {

    public String gallery;
}
