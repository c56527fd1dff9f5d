/*
 * Plain Gson data holder for an author's id and name.
 */
package mobile9.backend.model;

public class Author {

    public String id;
    public String name;
}
