// Stand-in for Firebase Authentication's FacebookAuthProvider: turns a Facebook access token into a credential.
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    public static AuthCredential getCredential(String accessToken) {
        return AuthCredential.fromToken(PROVIDER_ID, accessToken);
    }
}
