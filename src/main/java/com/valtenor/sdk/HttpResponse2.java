/*
 * Holds a status code and a message. isSuccessful accepts 200 through 299 inclusive, so 204 passes
 * and 304 fails.
 */
package com.valtenor.sdk;

final class HttpResponse2 {

    int statusCode;
    String message;


    public HttpResponse2(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public final boolean isSuccessful() {
        return statusCode >= 200 && statusCode <= 299;
    }
}
