/*
 * Gson holder for a topic and the collections shown with it.
 */
package mobile9.backend.model;

public class TopicResponse extends Response {

    public Topic topic;
    public GalleryCollection[] collections;
}
