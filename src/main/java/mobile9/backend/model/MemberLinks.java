/*
 * Gson holder for the two member addresses: login and status.
 */
package mobile9.backend.model;

/**
 * login: the login page; status: the member's premium status.
 */
public class MemberLinks {

    public String login;
    public String status;
}
