/*
 * Validates the entered email and asks FirebaseAuth to send a reset message to it. A progress bar
 * covers the request, and a toast reports the outcome once the task completes.
 */
package com.hf.locator;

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
import com.google.firebase.auth.FirebaseAuth;

/**
 * Sends a password reset email to the address the user enters. Opened by SignupActivity.forget.
 */
public class ResetPasswordActivity extends AppCompatActivity {
    EditText inputEmail;
    Button reset;
    ImageView backbtn;
    ProgressBar progressbar;
    private FirebaseAuth auth;

    String tag = "ResetPasswordActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // The shared FirebaseAuth instance is fetched before the click handlers that use it are
        // set.
        auth = FirebaseAuth.getInstance();

        backbtn = (ImageView) findViewById(R.id.back);
        inputEmail = (EditText) findViewById(R.id.email);
        reset = (Button) findViewById(R.id.reset);
        progressbar = (ProgressBar) findViewById(R.id.progressbar);

        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address is trimmed, so an input of only spaces becomes empty and is refused
                // below.
                String email = inputEmail.getText().toString().trim();

                // An empty address returns before any request is made, and the progress bar stays
                // hidden.
                if (TextUtils.isEmpty(email)) {
                    Toast.makeText(getApplicationContext(), "Enter your registered email id", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.d(tag, "reset password");

                // The bar stays visible until onComplete hides it, on success and on failure
                // alike.
                progressbar.setVisibility(View.VISIBLE);
                // Passing the activity to addOnCompleteListener scopes the listener to it, so the
                // listener is removed when the activity stops and cannot touch a closed screen.
                auth.sendPasswordResetEmail(email)
                        .addOnCompleteListener(ResetPasswordActivity.this, new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                progressbar.setVisibility(View.GONE);
                                if (task.isSuccessful()) {
                                    Toast.makeText(ResetPasswordActivity.this, "We have sent you instructions to reset your password!", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Every failure shares this one message, whether the address
                                    // is unknown or the request failed to reach the server.
                                    Toast.makeText(ResetPasswordActivity.this, "Failed to send reset email!", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }
}
