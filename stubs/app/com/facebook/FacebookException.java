/*
 * Stand-in for the Facebook SDK class com.facebook.FacebookException: the error type of the
 * login callback.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
