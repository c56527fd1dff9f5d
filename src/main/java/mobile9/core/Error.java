/*
 * Failure kinds for a Result, each holding the string resource id of its message.
 */
package mobile9.core;

import com.mobile9.zeus.R;

/**
 * Why a task failed. A null error means success (see Result#isSuccess()). Each error names the
 * string resource that Result.getErrorMessage shows for it.
 */
public enum Error {
    /** The server could not be reached while the device has a network connection. */
    NETWORK(R.string.error_network),
    /** The device has no network connection. */
    OFFLINE(R.string.no_internet_connection),
    /** The server answered with an HTTP error status. */
    SERVER(R.string.error_server),
    /** A reply that can't be read or is not "ok", or no link to ask. */
    DATA(R.string.error_data),
    /** A failure with its own message in Result.text, when there is one. */
    CUSTOM(R.string.error_unknown);

    /**
     * Package-private, so only code in mobile9.core reads the id.
     */
    final int messageId;

    Error(int messageId) {
        this.messageId = messageId;
    }
}
