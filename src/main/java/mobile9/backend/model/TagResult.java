/*
 * Search result of type "tag", with its tag and topic link.
 */
package mobile9.backend.model;

/**
 * A topic found by search: its tag and the topic link.
 */
public class TagResult extends Result {

    public String tag;
    public String link;
}
