// Stand-in for Google Play services' ApiException (play-services-base is not served here): an exception carrying its status code as message.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    /**
     * Takes a bare code, not a Status.
     */
    public ApiException(int statusCode) {
        super(String.valueOf(statusCode));
    }
}
