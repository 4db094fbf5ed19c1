// Stand-in for Firebase Authentication's FirebaseUser: one account kept in memory by FirebaseAuth.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.List;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String providerId;
    /** The account's id at Google or Facebook; null for an email account. */
    final String providerAccountId;
    private final String displayName;
    private final String photoUrl;
    private String email;
    private String password;

    FirebaseUser(FirebaseAuth auth, String uid, String providerId, String providerAccountId,
                 String email, String displayName, String photoUrl) {
        this.auth = auth;
        this.uid = uid;
        this.providerId = providerId;
        this.providerAccountId = providerAccountId;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    /** One entry: the provider the account signs in with ("password", "google.com" or "facebook.com"). */
    public List<UserInfo> getProviderData() {
        return Collections.<UserInfo>singletonList(new UserInfo() {
            @Override
            public String getProviderId() {
                return providerId;
            }
        });
    }

    public Task<Void> updateEmail(String email) {
        FirebaseUser owner = auth.findByEmail(email);
        if (owner != null && owner != this) {
            return FirebaseAuth.failed("The email address is already in use by another account.");
        }
        this.email = email;
        return new Task<>(null, null);
    }

    public Task<Void> updatePassword(String password) {
        if (password.length() < 6) {
            return FirebaseAuth.failed("The password must be at least 6 characters long.");
        }
        this.password = password;
        return new Task<>(null, null);
    }

    /** Succeeds for an email credential with this account's email and password. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        if (!credential.provider.equals(EmailAuthProvider.PROVIDER_ID)
                || !credential.email.equalsIgnoreCase(email) || !hasPassword(credential.password)) {
            return FirebaseAuth.failed("The email or password is wrong.");
        }
        return new Task<>(null, null);
    }

    /** Removes the account; if it is signed in, this signs it out. */
    public Task<Void> delete() {
        auth.remove(this);
        return new Task<>(null, null);
    }

    String getProviderId() {
        return providerId;
    }

    void setPassword(String password) {
        this.password = password;
    }

    boolean hasPassword(String password) {
        return this.password != null && this.password.equals(password);
    }
}
