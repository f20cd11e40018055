package com.valtenor.sdk;

import java.util.Map;

/**
 * An error handed to the callbacks' onDidFailWithError and to the operation listeners.
 * <p>
 * The status code is the HTTP status of the failed request, -1 when no response came back
 * (an exception, or a failed beacon command), or 0 when the request was never sent (the client
 * was not initialised or the input was bad).
 */
public class BCError {

    /**
     * All fields are final, so an error cannot change after it is built.
     */
    private final int statusCode;
    private final String message;
    /**
     * userInfo is null when the two-argument constructor is used. Neither it nor the message has a
     * getter.
     */
    private final Map<String, String> userInfo;

    public BCError(int statusCode, String message) {
        this(statusCode, message, null);
    }

    /**
     * @param userInfo further details, keyed by the part of the SDK that failed.
     */
    public BCError(int statusCode, String message, Map<String, String> userInfo) {
        this.statusCode = statusCode;
        this.message = message;
        this.userInfo = userInfo;
    }

    /**
     * @return the HTTP status code, -1 when no response came back, 0 when nothing was sent.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
