/*
 * Changes the signed-in user's email password. The change button refreshes connectivity, checks
 * the three fields in a fixed order, reauthenticates with the current password and only then asks
 * the auth service to set the new one. The two auth calls are chained through completion
 * listeners, so the update runs only after reauthentication succeeds. Once the progress bar is
 * shown, every later exit path hides it again. Connection state comes from a static flag on
 * MainActivity that checkConnection updates.
 */
package com.hf.locator;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

public class ChangePasswordActivity extends AppCompatActivity {
    EditText inputCurrent, inputNew, inputConfirm;
    String newPassword, current,confirm;
    Button change;
    ImageView backbtn;
    FirebaseUser firebaseUser;
    private FirebaseAuth auth;

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String password;

    ProgressBar progressbar;
    /**
     * 0 is the value of Context.MODE_PRIVATE, so the preferences file is private to this app.
     */
    int PRIVATE_MODE = 0;
    private static final String PREF_NAME = "AndroidHivePref";

    Boolean isConnected;
    String tag = "ChangePasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        auth = FirebaseAuth.getInstance();
        // The user is captured once here and dereferenced later in the click handler, so a
        // signed-in user is assumed.
        firebaseUser = auth.getCurrentUser();
        pref = getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();

        // The click handler refreshes this copy on each click.
        isConnected = MainActivity.isConnected;
        password = pref.getString("password", null);
        // Only whether a password is stored is logged, never its value.
        Log.d(tag, "password stored " + (password != null));


        backbtn = (ImageView) findViewById(R.id.back);
        change = (Button) findViewById(R.id.change);
        inputCurrent = (EditText) findViewById(R.id.current);
        inputNew = (EditText) findViewById(R.id.newpassword);
        inputConfirm = (EditText) findViewById(R.id.confirm);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });


        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkConnection is called for its effect on MainActivity.isConnected, which is
                // copied on the next line; when offline the click does nothing and shows no
                // message.
                MainActivity.checkConnection(ChangePasswordActivity.this);
                isConnected = MainActivity.isConnected;
                Log.d(tag, "isConnected " + isConnected);
                if(isConnected) {
                    // All three inputs are trimmed, so "  abc123  " is checked and later set as
                    // "abc123".
                    current = inputCurrent.getText().toString().trim();
                    newPassword = inputNew.getText().toString().trim();
                    confirm= inputConfirm.getText().toString().trim();

                    if (TextUtils.isEmpty(current)) {
                        Toast.makeText(getApplicationContext(), "Enter Current Password!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(newPassword)) {
                        Toast.makeText(getApplicationContext(), "Enter New Password!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Length is checked after trimming: "abc12 " becomes 5 characters and is
                    // rejected.
                    if (newPassword.length() < 6) {
                        Toast.makeText(getApplicationContext(), "Password too short, enter minimum 6 characters!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(confirm)) {
                        Toast.makeText(getApplicationContext(), "Enter Confirm Password!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The confirmation is compared only after the new password has passed its own
                    // checks, so the user sees one message at a time in field order.
                    if (!confirm.equals(newPassword)) {
                        Toast.makeText(getApplicationContext(), "Confirm Pssword donot match", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Log.d(tag, "changedPassword");


                    progressbar.setVisibility(View.VISIBLE);

                    String email = firebaseUser.getEmail();
                    // Without an email no email credential can be built, so the flow stops here
                    // with the same message as a wrong password and hides the progress bar first.
                    if (email == null) {
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), "Current Password is incorrect!", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    AuthCredential credential = EmailAuthProvider.getCredential(email, current);
                    // Reauthenticating first matters because the auth service can refuse a
                    // password update for a session without a recent sign-in; a wrong current
                    // password stops the flow in this listener.
                    firebaseUser.reauthenticate(credential)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> reauthTask) {
                                    if (!reauthTask.isSuccessful()) {
                                        progressbar.setVisibility(View.GONE);
                                        Toast.makeText(getApplicationContext(), "Current Password is incorrect!", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    //update password
                                    firebaseUser.updatePassword(newPassword)
                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task) {

                                                    // The progress bar is hidden before branching so
                                                    // both a success and a failure clear it.
                                                    progressbar.setVisibility(View.GONE);
                                                    if (task.isSuccessful()) {

                                                        Toast.makeText(ChangePasswordActivity.this, "Password is updated!", Toast.LENGTH_SHORT).show();

                                                    } else {
                                                        // The exception's text is appended to the toast, so
                                                        // the user sees the service's reason for the
                                                        // failure.
                                                        Toast.makeText(ChangePasswordActivity.this, "Failed to update password! " + task.getException(), Toast.LENGTH_SHORT).show();
                                                    }

                                                }
                                            });
                                }
                            });
                }

                // The local copy is reset after each click, whether or not a change was attempted;
                // the next click reads a fresh value.
                isConnected = false;
            }
        });

    }

}// end of class
