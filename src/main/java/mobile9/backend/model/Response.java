/*
 * Base of every Gson reply; status and messages are null when absent.
 */
package mobile9.backend.model;

/**
 * Every server reply carries status ("ok" on success) and may carry messages for the user.
 */
public class Response {

    public String status;
    public String[] messages;
}
