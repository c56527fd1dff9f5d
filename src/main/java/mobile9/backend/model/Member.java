/*
 * Gson holder for the member that MemberBackend stores as JSON.
 */
package mobile9.backend.model;

/**
 * A logged-in member; premium is the status the server last gave.
 */
public class Member {

    public String id;
    public String name;
    public boolean premium;
}
