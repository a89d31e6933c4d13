/*
 * Stand-in for the Facebook SDK class com.facebook.login.LoginResult: the outcome of a successful
 * login (its access token).
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public String toString() {
        return "LoginResult{accessToken=" + accessToken + "}";
    }
}
