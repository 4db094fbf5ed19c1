/*
 * Signs a user in with Google and then Firebase for SignupActivity, and then makes sure a profile
 * exists under that user's info node. signIn launches the Google account picker, and
 * handleSignInResult exchanges a successful result's ID token for a Firebase credential. After
 * Firebase sign-in a session is created and info is read once. An existing profile's name and
 * image are cached in preferences, and missing ones are filled with defaults before MainActivity
 * opens. For a new user the display name is cached and a SocialProfileImage task is started;
 * onTaskComplete writes name and image and opens MainActivity. The context is cast to
 * SignupActivity throughout, so it must be one.
 */
package com.hf.locator;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;

public class GoogleLogIn {

    //session
    private static final String PREF_NAME = "AndroidHivePref";
    String tag = "GoogleSignInActivity";
    /**
     * Request code under which the Google sign-in result comes back to the activity.
     */
    private static final int RC_SIGN_IN = 9001;
    private FirebaseAuth auth;
    /**
     * Same value as Context.MODE_PRIVATE, so the preferences file is private to the app.
     */
    int PRIVATE_MODE = 0;

    //variable
    String uid, user, email, photoUrl, profileImage;
    public GoogleApiClient mGoogleApiClient;
    ProgressBar progressbar;
    SessionManager session;
    Context context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;


    /**
     * Leaves every field null; the sign-in methods need the two-argument constructor.
     */
    public GoogleLogIn(Context context) {

    }

    public GoogleLogIn(Context context, ProgressBar progressbar) {

        //initialize
        this.context = context;
        this.progressbar = progressbar;
        session = new SessionManager(context);
        // Same preferences file that EditZoneActivity reads the cached user name from.
        pref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();

        //google signin API
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.default_web_client_id))
                .requestEmail().build();

        // enableAutoManage ties the client's connection to the activity's lifecycle and uses it as
        // the failure listener. Both casts throw ClassCastException if context is not a
        // SignupActivity.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage((SignupActivity) context, (SignupActivity) context)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        auth = FirebaseAuth.getInstance();
    }


    public void handleSignInResult(GoogleSignInResult result) {
        Log.d(tag, "handleSignInResult:" + result.isSuccess());
        // On a failed Google result nothing further happens and the progress bar is never shown.
        if (result.isSuccess()) {
            // Google Sign In was successful, authenticate with Firebase
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.d(tag, "google token received");
            firebaseAuthWithGoogle(acct);

        }
    }

    //firebase
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d(tag, "firebaseAuthWithGoogle:" + acct.getId());
        //create credential using google
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        // The progress bar stays visible until the completion listener hides it, on both success
        // and failure.
        progressbar.setVisibility(View.VISIBLE);

        //sign in to firebase with the google credential
        auth.signInWithCredential(credential)
                .addOnCompleteListener((SignupActivity) context, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(tag, "signInWithCredential:onComplete:" + task.isSuccessful());
                        progressbar.setVisibility(View.GONE);
                        if (!task.isSuccessful()) {
                            Log.w(tag, "signInWithCredential", task.getException());
                            Toast.makeText(context, "Authentication failed."
                                    + task.getException(), Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d(tag, "task successfull");
                            //get information of current user
                            email = auth.getCurrentUser().getEmail();
                            uid = auth.getCurrentUser().getUid();
                            Log.d(tag, "user detail: " + email + " " + uid);
                            //create login session
                            session.createLoginSession(uid, email);
                            MainActivity.myFirebaseRef.child(uid).child("info").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    Log.d(tag, "onDataChange google");

                                    //if signup user is already exist
                                    if (dataSnapshot.hasChildren()) {
                                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {

                                            Log.d(tag, "postSnapshot " + postSnapshot.getKey());

                                            // Keys are matched ignoring case, and each value found
                                            // is cached in preferences with a synchronous commit.
                                            if (postSnapshot.getKey().equalsIgnoreCase("UserName")) {
                                                user = postSnapshot.getValue().toString();
                                                Log.d(tag, "postSnapshot value " + user);
                                                editor.putString("user", user);
                                                editor.commit();
                                            }
                                            if (postSnapshot.getKey().equalsIgnoreCase("ProfileImage")) {
                                                profileImage = postSnapshot.getValue().toString();
                                                Log.d(tag, "postSnapshot value " + profileImage);
                                                editor.putString("pImage", profileImage);
                                                editor.commit();
                                            }
                                        }

                                            // Fields missing from an existing profile get resource
                                            // defaults, written to both Firebase and preferences.
                                            // For example, if info holds only UserName,
                                            // ProfileImage is set to the pdefault string.
                                            if (user == null) {
                                                user = context.getResources().getString(R.string.user);
                                                MainActivity.myFirebaseRef.child(uid).child("info").child("UserName").setValue(user);
                                                editor.putString("user", user);
                                                editor.commit();

                                            }
                                            if (profileImage == null) {
                                                profileImage = context.getResources().getString(R.string.pdefault);
                                                MainActivity.myFirebaseRef.child(uid).child("info").child("ProfileImage").setValue(profileImage);
                                                editor.putString("pImage", profileImage);
                                                editor.commit();
                                            }
                                            // MainActivity is started before SignupActivity
                                            // finishes, so back does not return to the sign-up
                                            // screen.
                                            Intent intent = new Intent(context, MainActivity.class);
                                            context.startActivity(intent);
                                            ((SignupActivity) context).finish();
                                    } else {
                                        // New user: the Google display name is used, falling back
                                        // to the user string resource. The photo URL may be null
                                        // and is passed on as it is.
                                        user = auth.getCurrentUser().getDisplayName();
                                        Uri photoUri = auth.getCurrentUser().getPhotoUrl();
                                        photoUrl = photoUri == null ? null : photoUri.toString();
                                        Log.d(tag, "DisplayName: " + user + " " + photoUri);
                                        if (user == null) {
                                            user = context.getResources().getString(R.string.user);
                                        }
                                        editor.putString("user", user);
                                        editor.commit();
                                        Log.d(tag, "photoUri: " + photoUri);
                                        try {
                                            // The task is built from SignupActivity's loadCallback
                                            // and the photo URL. If starting it throws, the error
                                            // is only printed and the user stays on the sign-up
                                            // screen.
                                            new SocialProfileImage(((SignupActivity) context).loadCallback, photoUrl).execute();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(FirebaseError firebaseError) {
                                    Toast.makeText(context, "Authentication failed."
                                            + firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    }
                });
    }


    /**
     * A null image becomes the literal default, then name and image are written under info and
     * MainActivity replaces SignupActivity. uid and user must already be set by the new-user
     * branch.
     */
    void onTaskComplete(String pImage) {
        Log.d(tag, "profileImage: " + pImage);
        Log.d(tag, "Google: " + uid + " " + user);

        if (pImage == null) {
            pImage = "default";
        }

        MainActivity.myFirebaseRef.child(uid).child("info").child("UserName").setValue(user);
        MainActivity.myFirebaseRef.child(uid).child("info").child("ProfileImage").setValue(pImage);
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        ((SignupActivity) context).finish();
    }

    //google signin method
    public void signIn() {
        Log.d(tag, "GoogleApiClient: " + mGoogleApiClient);
        // The intent opens the Google account picker configured by the options in the constructor.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        ((SignupActivity) context).startActivityForResult(signInIntent, RC_SIGN_IN);
    }
}
