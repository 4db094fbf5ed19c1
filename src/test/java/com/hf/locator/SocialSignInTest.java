package com.hf.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Runs the Google and Facebook sign-in paths on stub SDKs, feeding each the account extras that
 * its login result would carry.
 */
public class SocialSignInTest extends AppTestCase {

    @Test
    public void googleTakesNameAndPhotoThenKeepsTheStoredName() throws Exception {
        // The Google and Facebook variants run the same scenario; only the login button and the
        // extra names differ.
        newThenReturning(true);
    }

    @Test
    public void facebookTakesNameAndPhotoThenKeepsTheStoredName() throws Exception {
        newThenReturning(false);
    }

    /** First sign-in stores the account's name and photo; a returning one keeps the stored name. */
    private void newThenReturning(boolean google) throws Exception {
        // Writes an 8×8 solid green PNG to a temporary file, whose file URI serves as the
        // account's photo URL.
        File photo = File.createTempFile("photo", ".png");
        photo.deleteOnExit();
        Bitmap green = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String id = unique("acct");
        signIn(google, id, "Gina", photo.toURI().toString());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        waitForValue(uid + "/info/UserName", "Gina");
        // The photo is stored as Base64 PNG text. Decoding it and reading the centre pixel (4, 4)
        // proves that the image itself was copied, not just its URL.
        byte[] png = Base64.decode((String) read(uid + "/info/ProfileImage"), Base64.DEFAULT);
        assertEquals(Color.GREEN, BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(4, 4));

        // Renaming in the database and signing in again checks that a returning account keeps the
        // stored name over the provider's "Gina".
        db(uid + "/info/UserName").setValue("Gina Renamed");
        waitForValue(uid + "/info/UserName", "Gina Renamed");
        signIn(google, id, "Gina", photo.toURI().toString());
        idleFor(1500);
        // Drains every intent started after the second sign-in; none may be another MainActivity
        // beyond the one signIn already took.
        for (Intent i; (i = nextStarted()) != null; ) {
            assertNotEquals(new ComponentName(context, MainActivity.class), i.getComponent());
        }
        assertEquals("Gina Renamed", read(uid + "/info/UserName"));
        // The renamed value must also reach the "user" preference, so the app reads the name back
        // from the database.
        assertEquals("Gina Renamed", context.getSharedPreferences("AndroidHivePref", 0).getString("user", null));
    }

    @Test
    public void accountsWithoutAPhotoGetTheDefaultPicture() {
        for (boolean google : new boolean[]{true, false}) {
            // With a null photo URL the stub token gets an empty photo part, and the account must
            // still get "default".
            signIn(google, unique("acct"), "Nora", null);
            waitForValue(uid() + "/info/UserName", "Nora");
            waitForValue(uid() + "/info/ProfileImage", "default");
        }
    }

    @Test
    public void aFailedGoogleSignInHidesTheProgressBar() {
        SignupActivity signup = launch(SignupActivity.class);
        click(signup, R.id.sign_in_button);
        // An empty account id in a RESULT_OK reply must end in the "Authentication failed." toast,
        // with the progress bar hidden again.
        Intent noAccount = new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "");
        shadowOf(signup).receiveResult(shadowOf(signup).getNextStartedActivityForResult().intent, Activity.RESULT_OK, noAccount);
        idleFor(300);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Authentication failed."));
        assertEquals(View.GONE, signup.findViewById(R.id.progressbar).getVisibility());
    }

    /** Signs out, launches, and signs in with the Google or Facebook account: MainActivity starts. */
    private void signIn(boolean google, String id, String name, String photoUrl) {
        // Signing out first, then idling so the sign-out settles, lets every call sign in as a new
        // or returning account from scratch.
        FirebaseAuth.getInstance().signOut();
        idleFor(200);
        SignupActivity signup = launch(SignupActivity.class);
        if (google) {
            click(signup, R.id.sign_in_button);
        } else {
            // For Facebook the test clicks the view placed just before the Facebook LoginButton in
            // the same parent row.
            ViewGroup row = (ViewGroup) signup.findViewById(R.id.button_facebook_login).getParent();
            row.getChildAt(row.indexOfChild(signup.findViewById(R.id.button_facebook_login)) - 1).performClick();
        }
        // For Facebook, CallbackManager joins these extras into an "id|email|name|photoUrl" token,
        // writing an empty part for a null one.
        Intent account = google
                ? new Intent().putExtra(GoogleSignInApi.EXTRA_ID, id).putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, name)
                        .putExtra(GoogleSignInApi.EXTRA_EMAIL, id + "@example.com").putExtra(GoogleSignInApi.EXTRA_PHOTO_URL, photoUrl)
                : new Intent().putExtra(CallbackManager.EXTRA_ID, id).putExtra(CallbackManager.EXTRA_NAME, name)
                        .putExtra(CallbackManager.EXTRA_EMAIL, id + "@example.com").putExtra(CallbackManager.EXTRA_PHOTO_URL, photoUrl);
        // Answers the activity that the click started for a result with the account, as the SDK's
        // login screen would.
        shadowOf(signup).receiveResult(shadowOf(signup).getNextStartedActivityForResult().intent, Activity.RESULT_OK, account);
        next(MainActivity.class);
    }

    @Test
    public void resetPasswordRefusesEmptyAndUnknownEmails() {
        String email = unique("reset") + "@example.com";
        signUp("Rita", email, "secret1");
        FirebaseAuth.getInstance().signOut();
        idleFor(200);
        click(launch(SignupActivity.class), R.id.forget);
        ResetPasswordActivity reset = next(ResetPasswordActivity.class);
        // Empty input is refused locally, an unknown address fails at Firebase, and only the
        // registered address gets the success toast.
        String[][] cases = {{"", "Enter your registered email id"},
                {"nobody@example.com", "Failed to send reset email!"},
                {email, "We have sent you instructions to reset your password!"}};
        for (String[] c : cases) {
            type(reset, R.id.email, c[0]);
            click(reset, R.id.reset);
            idleFor(100);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
    }
}
