/*
 * Carries a background task's outcome back to the code that ran it. A null error means success, so
 * isSuccess and getMessage both depend on the error field alone. Messages come from string
 * resources through the error's messageId, except for a CUSTOM error whose text is set.
 */
package mobile9.core;

import android.os.Bundle;

import mobile9.util.ResourcesUtil;

/**
 * The outcome of a task: its payload, the params it ran with, and the error when it failed.
 */
public class Result<T> {

    /**
     * Null means success; any other value names the failure, whose message is looked up from
     * error.messageId.
     */
    public Error error;
    public T data;
    public Bundle extras;
    /**
     * A message of its own for a CUSTOM error, such as one the server sent.
     */
    public String text;

    public Result(Error error) {
        this(error, null, null);
    }

    public Result(Error error, T data) {
        this(error, data, null);
    }

    public Result(Error error, T data, Bundle extras) {
        this.error = error;
        this.data = data;
        this.extras = extras;
    }

    public boolean isSuccess() {
        return error == null;
    }

    /**
     * The text of a CUSTOM error when it has one, otherwise the error's own message.
     */
    public String getMessage() {
        // An empty text counts as none, so a CUSTOM error with text "" falls back to its resource
        // message.
        if (error == Error.CUSTOM && text != null && !text.isEmpty()) {
            return text;
        }
        return getErrorMessage(error);
    }

    /**
     * The message shown for an error; "" for none.
     */
    public static String getErrorMessage(Error error) {
        return error == null ? "" : ResourcesUtil.getString(error.messageId);
    }
}
