/*
 * Gson holder for a file's addresses; any field the reply leaves out stays null, as queue checks
 * for download.
 */
package mobile9.backend.model;

/**
 * file: the file's page; market: its store page; media: its playable or viewable media;
 * share: the link to share; download: the download address.
 */
public class FileLinks {

    public String file;
    public String market;
    public String media;
    public String share;
    public String download;
}
