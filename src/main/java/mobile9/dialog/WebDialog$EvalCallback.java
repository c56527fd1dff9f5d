/*
 * Receives the plain text that evalScript decoded from a script's value.
 */
package mobile9.dialog;

interface WebDialog$EvalCallback {
    void onEvalResult(String value);
}
