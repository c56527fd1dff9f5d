/*
 * Gson holder pairing the file screen's file with its appzilo offer and ads.
 */
package mobile9.backend.model;

/**
 * The file screen's reply: the file, and the appzilo offer and ads that go with it (either may
 * be absent).
 */
public class GalleryFileResponse extends Response {

    public GalleryFile file;
    public File appzilo;
    public File[] appzilo_ads;
}
