/*
 * Host callbacks for a login dialog: one when the page's login has been read, and one with the
 * final result.
 */
package mobile9.dialog;

public interface LoginDialog$Listener {
    /**
     * Called when the dialog goes away; pending stays true unless the page returned a login.
     */
    void onLoginResult(boolean loggedIn, boolean pending);

    /**
     * Called from the worker thread once the page's login has been read, before the dialog closes.
     */
    void onLoginDismissed();
}
