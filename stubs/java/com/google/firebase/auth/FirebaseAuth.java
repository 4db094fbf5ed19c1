// Stand-in for Firebase Authentication: keeps the accounts of this process in memory, checks
// passwords, and tells its listeners on the main thread when someone signs in or out.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth firebaseAuth);
    }

    private static FirebaseAuth instance;

    private final List<FirebaseUser> accounts = new ArrayList<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Like the real one, a new listener first hears the current state. */
    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        setCurrentUser(null);
    }

    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (findByEmail(email) != null) {
            return failed("The email address is already in use by another account.");
        }
        if (password.length() < 6) {
            return failed("The password must be at least 6 characters long.");
        }
        FirebaseUser user = new FirebaseUser(this, newUid(), EmailAuthProvider.PROVIDER_ID, null,
                email, null, null);
        user.setPassword(password);
        accounts.add(user);
        return signIn(user);
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user = null;
        for (FirebaseUser account : accounts) {
            if (account.getProviderId().equals(EmailAuthProvider.PROVIDER_ID)
                    && email.equalsIgnoreCase(account.getEmail())) {
                user = account;
            }
        }
        if (user == null) {
            return failed("There is no account with this email address.");
        }
        if (!user.hasPassword(password)) {
            return failed("The password is wrong.");
        }
        return signIn(user);
    }

    /**
     * A Google or Facebook credential signs in the account it names, making it the first time,
     * with the name, email and photo URL the credential carries.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential.provider.equals(EmailAuthProvider.PROVIDER_ID)) {
            return signInWithEmailAndPassword(credential.email, credential.password);
        }
        if (credential.id == null) {
            return failed("The " + credential.provider + " credential names no account.");
        }
        for (FirebaseUser account : accounts) {
            if (account.getProviderId().equals(credential.provider)
                    && credential.id.equals(account.providerAccountId)) {
                return signIn(account);
            }
        }
        FirebaseUser user = new FirebaseUser(this, newUid(), credential.provider, credential.id,
                credential.email, credential.name, credential.photoUrl);
        accounts.add(user);
        return signIn(user);
    }

    /** Succeeds only for an email that has an account. No mail is sent. */
    public Task<Void> sendPasswordResetEmail(String email) {
        if (findByEmail(email) == null) {
            return failed("There is no account with this email address.");
        }
        return new Task<>(null, null);
    }

    FirebaseUser findByEmail(String email) {
        for (FirebaseUser account : accounts) {
            if (email.equalsIgnoreCase(account.getEmail())) {
                return account;
            }
        }
        return null;
    }

    void remove(FirebaseUser user) {
        accounts.remove(user);
        if (currentUser == user) {
            setCurrentUser(null);
        }
    }

    static <T> Task<T> failed(String message) {
        return new Task<>(null, new Exception(message));
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        setCurrentUser(user);
        return new Task<>(new AuthResult(user), null);
    }

    private void setCurrentUser(FirebaseUser user) {
        if (user == currentUser) {
            return;
        }
        currentUser = user;
        for (AuthStateListener listener : listeners) {
            tell(listener);
        }
    }

    private void tell(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A listener removed in the meantime is not told.
                if (listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }

    /** Letters and digits only, so the uid can be a database key. */
    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
