/*
 * Replacement of the app's backend: an error reply, sent as {"errors":[{"message":…}]} with its
 * non-2xx status, which the app's AbstractCallBack reads as the message it shows.
 */
package backend;

public final class Fail extends RuntimeException {

    final int status;

    public Fail(int status, String message) {
        super(message);
        this.status = status;
    }
}
