/*
 * Gson holder for a home section's title, link and family ids.
 */
package mobile9.backend.model;

/**
 * One home section: its title, page address and the families it shows.
 */
public class SectionLinks {

    public String name;
    public String link;
    public String[] families;
}
