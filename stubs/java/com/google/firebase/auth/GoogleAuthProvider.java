// Stand-in for Firebase Authentication's GoogleAuthProvider: turns a Google id token into a credential.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    /** The access token is not used. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return AuthCredential.fromToken(PROVIDER_ID, idToken);
    }
}
