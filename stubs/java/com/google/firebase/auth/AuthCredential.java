// Stand-in for Firebase Authentication's AuthCredential: an email and password, or the account a
// Google or Facebook token carries.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String id;
    final String email;
    final String password;
    final String name;
    final String photoUrl;

    AuthCredential(String provider, String id, String email, String password, String name,
                   String photoUrl) {
        this.provider = provider;
        this.id = id;
        this.email = email;
        this.password = password;
        this.name = name;
        this.photoUrl = photoUrl;
    }

    /**
     * The stand-in Google and Facebook tokens are "id|email|name|photoUrl", an empty part meaning
     * none. A null token names no account.
     */
    static AuthCredential fromToken(String provider, String token) {
        if (token == null) {
            return new AuthCredential(provider, null, null, null, null, null);
        }
        String[] parts = token.split("\\|", 4);
        return new AuthCredential(provider, part(parts, 0), part(parts, 1), null, part(parts, 2),
                part(parts, 3));
    }

    private static String part(String[] parts, int i) {
        return i < parts.length && !parts[i].isEmpty() ? parts[i] : null;
    }
}
