/*
 * Gson holder; premium_pass stays false when the reply omits it.
 */
package mobile9.backend.model;

public class IncentivizedResponse extends Response {

    public boolean premium_pass;
}
