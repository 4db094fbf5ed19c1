// Stand-in for the Facebook SDK's AccessToken: the token of the Facebook login, and the one now
// signed in.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;

    /** The stand-in token is "id|email|name|photoUrl", read back by FacebookAuthProvider. */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
