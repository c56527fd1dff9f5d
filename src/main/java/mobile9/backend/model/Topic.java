/*
 * Gson holder for a topic reply's content; every array may be null when the server omits it.
 */
package mobile9.backend.model;

/**
 * A topic with its files, and the folders and categories it spans; link is the topic's own
 * address, which asks for one folder's list with tp and cat=list.
 */
public class Topic {

    public String name;
    public String family;
    public String link;
    public File[] files;
    public Folder[] folders;
    public Category[] categories;
}
