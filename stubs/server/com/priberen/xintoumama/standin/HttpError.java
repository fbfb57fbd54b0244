/*
 * Stands in for the app's backend (see BackendServer): an HTTP error reply. A handler throws it,
 * the server answers with the status and the message as a plain-text body.
 */
package com.priberen.xintoumama.standin;

public class HttpError extends RuntimeException {
    public final int status;

    public HttpError(int status, String message) {
        super(message);
        this.status = status;
    }
}
