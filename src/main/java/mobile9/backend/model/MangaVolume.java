/*
 * Gson holder for a volume's name and its chapters in order.
 */
package mobile9.backend.model;

public class MangaVolume {

    public String name;
    public MangaChapter[] chapters;
}
