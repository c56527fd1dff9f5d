/*
 * Gson holder for one page of a section's mixed items.
 */
package mobile9.backend.model;

/**
 * One page of a section: folders, collections and folder groups.
 */
public class SectionResponse extends Response {

    public Item[] items;
}
