/*
 * Gson holder wrapping the member the server returns.
 */
package mobile9.backend.model;

/**
 * The member the login page and the member status address return.
 */
public class MemberUploadsResponse extends Response {

    public Member member;
}
