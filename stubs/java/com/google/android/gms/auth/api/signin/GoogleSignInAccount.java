// Stand-in for Google Play services' GoogleSignInAccount: the Google account picked for sign-in.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String photoUrl;

    GoogleSignInAccount(String id, String email, String displayName, String photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    /** "id|email|name|photoUrl" (an empty part for a missing one), read back by GoogleAuthProvider. */
    public String getIdToken() {
        return id + "|" + orEmpty(email) + "|" + orEmpty(displayName) + "|" + orEmpty(photoUrl);
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
