/* Stand-in for the SIP SDK's access-server answer (not served): a status code and its message. */
package com.sipphone.sdk.access;

public class WebReponse {
    private final int statusCode;
    private final String message;

    WebReponse(int statusCode, String message) {
        this.statusCode = statusCode;
        this.message = message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return statusCode + " " + message;
    }
}
