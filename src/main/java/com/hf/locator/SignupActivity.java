/*
 * Shows a screen that flips between a sign-in form and a sign-up form, and signs the user in to
 * Firebase by email and password, by Facebook, or through a GoogleLogIn helper. The login button
 * has no mode field: it acts on its own label, and the toggle text view rewrites that label. A
 * successful login passes the uid and email to SessionManager, caches the name and image in
 * SharedPreferences and under the user's "info" node of MainActivity.myFirebaseRef, then starts
 * the next activity and finishes. Facebook and Google results arrive through onActivityResult, and
 * a loaded profile image comes back through onLoadImageComplete.
 */
package com.hf.locator;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserInfo;

/**
 * Serves as the click listener for the Google image button, as the connection-failure listener,
 * and as the LoadProfileCallback that SocialProfileImage reports to.
 */
public class SignupActivity extends AppCompatActivity implements
        GoogleApiClient.OnConnectionFailedListener, View.OnClickListener, LoadProfileCallback {
    private EditText  inputEmail, inputPassword,inputConfirmPassword,userName,inputSignInEmail,inputSignInPassword;
    String tag = "SignupActivity";
    private CallbackManager mCallbackManager;
    /**
     * Request code checked in onActivityResult; only results carrying it are parsed as a Google
     * sign-in.
     */
    private static final int RC_SIGN_IN = 9001;
    TextView title,descp;
    /**
     * Display name shared by the sign-up, Facebook and onTaskComplete paths; null there means no
     * name was found, and the R.string.user default is used instead.
     */
    String user;
    private TextView btnSignUp,forget;
    private Button btnLogIn;
    public ProgressBar progressbar;
    LinearLayout signin,signup;
    private FirebaseAuth auth;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Preferences file that holds the cached "user" name and "pImage" value written through
     * editor.
     */
    private static final String PREF_NAME = "AndroidHivePref";
    int PRIVATE_MODE = 0;
    String email,confirmPassword,password;
    /**
     * handleFacebookAccessToken fills uid, and onTaskComplete later uses it as the database key,
     * so that order must hold.
     */
    String uid,profileImage,photoUrl;
    SessionManager session;
    FirebaseUser firebaseUser;
    LoadProfileCallback loadCallback;
    GoogleLogIn googleLogIn;
    /**
     * Copy of the static MainActivity.isConnected, refreshed before each email request.
     */
    Boolean isConnected;
    LoginButton loginButton;
    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialise the Facebook SDK before the layout that contains the Facebook LoginButton is
        // inflated.
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_signup);


        session = new SessionManager(getApplicationContext());
        isConnected=MainActivity.isConnected;
        pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
        // Kept in a field so the anonymous Firebase listener can pass this activity to
        // SocialProfileImage as its callback.
        loadCallback=this;

        progressbar=(ProgressBar)findViewById(R.id.progressbar);
        title=(TextView)findViewById(R.id.title);
        descp=(TextView)findViewById(R.id.title_des);
        btnSignUp = (TextView) findViewById(R.id.sign_up_button);
        btnLogIn = (Button) findViewById(R.id.login_button);
        // The Google helper gets the shared progress bar, so the bar must be looked up before this
        // line.
        googleLogIn=new GoogleLogIn(SignupActivity.this,progressbar);

        signin=(LinearLayout)findViewById(R.id.signin);
        signup=(LinearLayout)findViewById(R.id.signup);
        forget=(TextView)findViewById(R.id.forget);

        userName=(EditText)findViewById(R.id.name);
        inputEmail = (EditText) findViewById(R.id.email);
        inputPassword = (EditText) findViewById(R.id.password);
        inputConfirmPassword = (EditText) findViewById(R.id.cnfrmPass);
        inputSignInEmail = (EditText) findViewById(R.id.email_signin);
        inputSignInPassword = (EditText) findViewById(R.id.password_signin);

        auth = FirebaseAuth.getInstance();


        ImageView signInButton = (ImageView) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(this);

        // Facebook results reach this manager only through onActivityResult, which forwards them
        // so that the callback registered below fires.
        mCallbackManager = CallbackManager.Factory.create();
         loginButton = (LoginButton) findViewById(R.id.button_facebook_login);
        // Asks for email and public profile, so the Firebase user built from the token can supply
        // the email passed to createLoginSession.
        loginButton.setReadPermissions("email", "public_profile");
        loginButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d(tag, "facebook:onSuccess:" + loginResult);
                // Exchange the token for a Firebase credential. Cancel and error are only logged
                // and leave the screen unchanged.
                handleFacebookAccessToken(loginResult.getAccessToken());
            }
            @Override
            public void onCancel() {
                Log.d(tag, "facebook:onCancel");
            }
            @Override
            public void onError(FacebookException error) {
                Log.d(tag, "facebook:onError", error);
            }
        });

        // The toggle's own text picks the direction: exactly "Sign Up" switches to the sign-up
        // form, and any other text switches back to sign-in. Each branch swaps the two labels, so
        // every click reverses the last one. It also sets the btnLogIn label, which later chooses
        // firebaseSignin or firebaseSignUp.
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag,"btnSignUp");
                if(btnSignUp.getText().equals("Sign Up")){
                    title.setText("Sign Up");
                    descp.setText("");
                    ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(SignupActivity.this,
                            R.animator.flipping);
                    anim.setTarget(signup);
                    anim.setDuration(1000);
                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            signin.setVisibility(View.GONE);
                            signup.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    // The forgot-password link is shown only in sign-in mode.
                    forget.setVisibility(View.GONE);
                    anim.start();
                    btnLogIn.setText("SIGN UP");
                    btnSignUp.setText("Sign In");
                }
                else{
                    title.setText("Sign In");
                    descp.setText(getString(R.string.title_des));
                    ObjectAnimator anim = (ObjectAnimator) AnimatorInflater.loadAnimator(SignupActivity.this,
                            R.animator.flippingout);
                    anim.setTarget(signin);
                    anim.setDuration(1000);
                    anim.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // Mirror of the sign-up branch: the sign-in form becomes visible as
                            // soon as the reverse flip starts.
                            signup.setVisibility(View.GONE);
                            signin.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    forget.setVisibility(View.VISIBLE);
                    anim.start();
                    btnLogIn.setText("SIGN IN");
                    btnSignUp.setText("Sign Up");
                }

            }
        });

        btnLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag,"btnLogIn "+btnLogIn.getText());
                // Compared exactly with the label the toggle writes; any label other than "SIGN
                // IN" runs sign-up.
                if(btnLogIn.getText().equals("SIGN IN")) {
                    firebaseSignin();
                }
                else{
                    firebaseSignUp();
                }
            }
        });



    }

    /**
     * Checks the trimmed fields in order and stops at the first failure with a toast: name, email
     * and password must be non-empty, the password must have at least 6 characters, and the
     * confirmation must match. For example, "abc12" fails the length check and never reaches
     * Firebase. After a connectivity check, the account is created. On success the name is cached,
     * the session is started, UserName is stored, and ChangeUserImage opens with the uid.
     */
    public void firebaseSignUp(){

        user = userName.getText().toString().trim();
        email = inputEmail.getText().toString().trim();
        password = inputPassword.getText().toString().trim();
        confirmPassword=inputConfirmPassword.getText().toString().trim();

        if (TextUtils.isEmpty(user)) {
            Toast.makeText(getApplicationContext(), "Enter User Name!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getApplicationContext(), "Enter email address!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), "Enter password!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (password.length() < 6) {
            Toast.makeText(getApplicationContext(), "Password too short, enter minimum 6 characters!", Toast.LENGTH_SHORT).show();
            return;
        }

        Log.d(tag,"cnfirm: "+confirmPassword.equals(password));
        if(confirmPassword.equals(password)){

        }
        else{
            Toast.makeText(getApplicationContext(), "Confirm Pssword donot match", Toast.LENGTH_SHORT).show();
            return;
        }

        // checkConnection updates the static flag, so it has to run before the value is copied on
        // the next line.
        MainActivity.checkConnection(SignupActivity.this);
        isConnected=MainActivity.isConnected;
        Log.d(tag,"isConnected: "+isConnected);
        if(!isConnected){
            Toast.makeText(SignupActivity.this, "Please check your network", Toast.LENGTH_SHORT).show();
            return;
        }

        progressbar.setVisibility(View.VISIBLE);
        //create user

                    auth.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(SignupActivity.this, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // The progress bar is hidden before branching, so it goes away whether
                            // the request succeeded or failed.
                            progressbar.setVisibility(View.GONE);

                            if (!task.isSuccessful()) {
                                Toast.makeText(SignupActivity.this, "Authentication failed." + task.getException(),
                                        Toast.LENGTH_LONG).show();
                            } else {

                                Log.d(tag,"task successfull");
                                // After createUserWithEmailAndPassword succeeds, the current
                                // Firebase user is the new account, so its uid is the new user's
                                // key.
                                final String uid=auth.getCurrentUser().getUid();
                                editor.putString("user", user);
                                // Any cached "password" entry is dropped; only the name stays in
                                // preferences.
                                editor.remove("password");
                                editor.commit();
                                session.createLoginSession(uid,email);
                                if(user==null)
                                    user=getResources().getString(R.string.user);
                                Log.d(tag,"firebase "+MainActivity.myFirebaseRef);
                                // Writes the name to <uid>/info/UserName, the same path the
                                // Facebook flow reads back.
                                MainActivity.myFirebaseRef.child(uid).child("info").child("UserName").setValue(user);
                                Intent intent = new Intent(SignupActivity.this,ChangeUserImage.class);
                                // The "regId" extra carries the uid into ChangeUserImage.
                                intent.putExtra("regId",uid);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });

    }
    /**
     * Signs in with the sign-in form's fields, which are not trimmed here. If the connectivity
     * check fails, it returns without a toast. On success it drops any cached password, starts the
     * session and opens MainActivity.
     */
    public void firebaseSignin() {
        //Get values from edit texts
        email = inputSignInEmail.getText().toString();
        password = inputSignInPassword.getText().toString();

        if (TextUtils.isEmpty(email)) {
            Toast.makeText(getApplicationContext(), "Enter sign in email address!", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(password)) {
            Toast.makeText(getApplicationContext(), "Enter password!", Toast.LENGTH_SHORT).show();
            return;
        }

        MainActivity.checkConnection(SignupActivity.this);
        isConnected=MainActivity.isConnected;
        if(!isConnected){
            return;
        }
        progressbar.setVisibility(View.VISIBLE);

        //authenticate user
        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(SignupActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(tag,"onComplete "+task.isSuccessful());
                        progressbar.setVisibility(View.GONE);
                        if (!task.isSuccessful()) {
                            Log.d(tag,"error");
                            // On failure, a password shorter than 6 characters is flagged on the
                            // field itself, and the Firebase exception is not shown.
                            if (password.length() < 6) {
                                inputSignInPassword.setError("Password too short");
                            } else {
                                Toast.makeText(SignupActivity.this, "Authenticaton fail: " + task.getException(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Log.d(tag,"task success");

                            String uid=auth.getCurrentUser().getUid();
                            Log.d(tag,"uid: "+uid);
                            editor.remove("password");
                            editor.commit();
                            session.createLoginSession(uid,email);
                            Intent intent = new Intent(SignupActivity.this, MainActivity.class);

                            startActivity(intent);
                            finish();
                        }
                    }
                });

    }


    /**
     * Only the Google image button registers this listener, so no other id has a case.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_in_button:
                Log.d(tag,"onClick google");
                googleLogIn.signIn();
                break;
        }
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(tag, "onConnectionFailed:" + connectionResult);
    }


    /**
     * Every result is first passed to the Facebook callback manager, so the LoginButton callback
     * can fire. Only results with RC_SIGN_IN are also parsed as a Google sign-in and given to the
     * helper.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(tag,"onActivityResult");
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Log.d(tag,"onActivityResult google");
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            googleLogIn.handleSignInResult(result);
        }
    }
    /**
     * Starts the Facebook flow by clicking the LoginButton from code, so another view can trigger
     * it.
     */
    public void fbLogin(View view){
        loginButton.performClick();
    }
    /**
     * Signs in to Firebase with the Facebook token, starts the session, then reads <uid>/info
     * once. If that node has children, the stored UserName and ProfileImage are cached, defaults
     * are written for missing ones, and MainActivity opens. If the node is empty, the name and
     * photo URL come from the Firebase user, and SocialProfileImage loads the photo, which
     * finishes through onLoadImageComplete.
     */
    private void handleFacebookAccessToken(AccessToken token) {
        Log.d(tag, "handleFacebookAccessToken:" + token);
        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());
        progressbar.setVisibility(View.VISIBLE);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(SignupActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(tag, "signInWithCredential:onComplete:" + task.isSuccessful());
                        progressbar.setVisibility(View.GONE);

                        if (!task.isSuccessful()) {
                            Log.w(tag, "signInWithCredential", task.getException());
                            Toast.makeText(SignupActivity.this, "Authentication failed." + task.getException(),
                                    Toast.LENGTH_LONG).show();

                        } else {
                            Log.d(tag,"task successfull");
                            email=auth.getCurrentUser().getEmail();
                            uid=auth.getCurrentUser().getUid();
                            Log.d(tag,"uder detail: "+email+" "+uid);
                            session.createLoginSession(uid,email);
                            //check user name
                            MainActivity.myFirebaseRef.child(uid).child("info").addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    Log.d(tag,"onDataChange facebook");
                                    if(dataSnapshot.hasChildren()) {
                                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                            Log.d(tag,"postSnapshot "+postSnapshot.getKey());
                                            // Keys are matched ignoring case, so "username" would
                                            // also be taken as the name.
                                            if(postSnapshot.getKey().equalsIgnoreCase("UserName")) {
                                                user = postSnapshot.getValue().toString();
                                                Log.d(tag,"postSnapshot value "+user);
                                                editor.putString("user", user);
                                                editor.commit();
                                            }
                                                if(postSnapshot.getKey().equalsIgnoreCase("ProfileImage")) {
                                                profileImage = postSnapshot.getValue().toString();
                                                Log.d(tag,"postSnapshot value "+profileImage);
                                                editor.putString("pImage", profileImage);
                                                    editor.commit();
                                            }
                                        }
                                            // A missing key is written back to the database as
                                            // well as cached, so the next read finds both UserName
                                            // and ProfileImage.
                                            if(user==null){
                                                user=getResources().getString(R.string.user);
                                                MainActivity.myFirebaseRef.child(uid).child("info").child("UserName").setValue(user);
                                                editor.putString("user", user);
                                                editor.commit();
                                            }

                                            if(profileImage==null){
                                                profileImage=getResources().getString(R.string.pdefault);
                                                MainActivity.myFirebaseRef.child(uid).child("info").child("ProfileImage").setValue(profileImage);
                                                editor.putString("pImage", profileImage);
                                                editor.commit();
                                            }
                                            startActivity(new Intent(SignupActivity.this, MainActivity.class));
                                            finish();
                                    }
                                    else{
                                         // No info node exists yet, so the name comes from the
                                         // Facebook-backed Firebase user. It may be null;
                                         // onTaskComplete later swaps a null for the default.
                                         user=auth.getCurrentUser().getDisplayName();
                                        Uri photoUri=auth.getCurrentUser().getPhotoUrl();
                                        // A null photo Uri becomes a null URL rather than the text
                                        // "null".
                                        photoUrl=photoUri==null?null:photoUri.toString();
                                        Log.d(tag,"DisplayName: "+user+" "+photoUri);
                                        editor.putString("user", user);
                                        editor.commit();
                                        /////////////load profile image
                                        try {
                                            // loadCallback, which is this activity, is passed so
                                            // that the loaded image is reported back through
                                            // onLoadImageComplete.
                                            new SocialProfileImage(loadCallback,photoUrl).execute();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }


                                @Override
                                public void onCancelled(FirebaseError firebaseError) {
                                    Toast.makeText(SignupActivity.this, "Authentication failed." + firebaseError.getMessage(),
                                            Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    }
                });
    }
    /**
     * Finishes a first Facebook login. A null image becomes R.string.pdefault and a null name
     * becomes R.string.user; both are written under <uid>/info, then MainActivity opens. It needs
     * uid already set by handleFacebookAccessToken.
     */
    void onTaskComplete(String profileImage) {
        Log.d(tag,"profileImage: "+profileImage);
        Log.d(tag,"Google: "+uid+" "+user);
        if(profileImage==null)
             profileImage=getResources().getString(R.string.pdefault);
        if(user==null)
            user=getResources().getString(R.string.user);

        MainActivity.myFirebaseRef.child(uid).child("info").child("UserName").setValue(user);
        MainActivity.myFirebaseRef.child(uid).child("info").child("ProfileImage").setValue(profileImage);
        startActivity(new Intent(SignupActivity.this, MainActivity.class));
        finish();
    }
    /**
     * Click handler that opens ResetPasswordActivity and does not finish this screen.
     */
    public void forget(View view){
        startActivity(new Intent(SignupActivity.this, ResetPasswordActivity.class));
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    /**
     * Loops over every provider linked to the current user and compares ids to "google.com" and
     * "facebook.com", ignoring case. If one account is linked to both, both handlers run with the
     * same image string. Other providers are only logged.
     */
    @Override
    public void onLoadImageComplete(String stringBitmap) {

        Log.d(tag,"user: "+auth.getCurrentUser());
        for (UserInfo profile : auth.getCurrentUser().getProviderData()) {
            // Id of the provider (ex: google.com)
            String providerId = profile.getProviderId();
            if(providerId.equalsIgnoreCase("google.com")){
                Log.d(tag,"provider: "+providerId);
                googleLogIn.onTaskComplete(stringBitmap);
            }
            else if(providerId.equalsIgnoreCase("facebook.com")){
                Log.d(tag,"provider: "+providerId);
                onTaskComplete(stringBitmap);
            }
            else{
                Log.d(tag,"no provider: "+providerId);
            }

        }
    }
}
