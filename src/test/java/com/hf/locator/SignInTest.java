/*
 * Drives the email sign-in and sign-up screens through Robolectric and checks what each input
 * leads to: which toast appears, which activity starts next, and what lands in Firebase Auth, the
 * realtime database and the shared preferences. Each test starts from the launched SignupActivity
 * or from an account already made by signUp, and uses the AppTestCase helpers to type, click, idle
 * the looper and read back the started intents. Forms are filled so that each case breaks exactly
 * one rule, and a rejected form must leave no signed-in user and start no activity.
 */
package com.hf.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTestCase {

    @Test
    public void launchGoesFromSplashToOneSignInScreenOrToTheMap() {
        // With nobody signed in, the launched screen must show only the sign-in panel and, even
        // after a second of idling, start nothing.
        SignupActivity signup = launch(SignupActivity.class);
        assertEquals(View.VISIBLE, signup.findViewById(R.id.signin).getVisibility());
        assertEquals(View.GONE, signup.findViewById(R.id.signup).getVisibility());
        idleFor(1000);
        assertNull(nextStarted());

        signUp("Alice");
        // Once an account exists, MainActivity must stay open; the only activity it may start is
        // HelpActivity.
        MainActivity main = launch(MainActivity.class);
        idleFor(1000);
        assertFalse(main.isFinishing());
        Intent help = nextStarted();
        assertTrue(help == null || help.getComponent().getClassName().equals(HelpActivity.class.getName()));
    }

    @Test
    public void signUpStoresTheNameAndReachesTheMap() {
        signUp("Alice");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        waitForValue(uid + "/info/UserName", "Alice");
        // A new account gets the literal "default" as its profile image until a photo is supplied.
        waitForValue(uid + "/info/ProfileImage", "default");
        assertTrue(new SessionManager(context).isLoggedIn());
        // Only the login state may be kept in the preferences, never the password.
        assertFalse(context.getSharedPreferences(Config.PREF_NAME, 0).contains("password"));
    }

    @Test
    public void signUpRefusesEachIncompleteForm() {
        SignupActivity signup = launch(SignupActivity.class);
        // sign_up_button switches to the sign-up form; login_button then submits whichever form is
        // showing.
        click(signup, R.id.sign_up_button);
        // Rows are ordered so that every field before the broken one is valid. "short" has 5
        // characters, one below the minimum of 6.
        String[][] cases = {{"", "a@example.com", "secret1", "secret1", "Enter User Name!"},
                {"Al", "", "secret1", "secret1", "Enter email address!"},
                {"Al", "a@example.com", "", "", "Enter password!"},
                {"Al", "a@example.com", "short", "short", "Password too short, enter minimum 6 characters!"},
                {"Al", "a@example.com", "secret1", "secret2", "Confirm Pssword donot match"}};
        for (String[] c : cases) {
            type(signup, R.id.name, c[0]);
            type(signup, R.id.email, c[1]);
            type(signup, R.id.password, c[2]);
            type(signup, R.id.cnfrmPass, c[3]);
            click(signup, R.id.login_button);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        idleFor(300);
        assertNull(nextStarted());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void emailSignInRefusesBadDetailsThenReachesTheMap() {
        // A fresh address each run, so signUp creates a new account rather than meeting an old
        // one.
        String email = unique("bob") + "@example.com";
        signUp("Bob", email, "secret1");
        FirebaseAuth.getInstance().signOut();
        idleFor(200);
        SignupActivity signup = launch(SignupActivity.class);
        String[][] cases = {{"", "secret1", "Enter sign in email address!"},
                {email, "", "Enter password!"},
                {"nobody@example.com", "secret1", "Authenticaton fail: "},
                {email, "secret2", "Authenticaton fail: "},
                {email, "short", null}};
        for (String[] c : cases) {
            // Clearing the toasts lets the null expectation of the last row actually fail if a
            // stale toast remains.
            ShadowToast.reset();
            type(signup, R.id.email_signin, c[0]);
            type(signup, R.id.password_signin, c[1]);
            click(signup, R.id.login_button);
            idleFor(100);
            String toast = ShadowToast.getTextOfLatestToast();
            assertTrue(c[2] == null ? toast == null : toast != null && toast.startsWith(c[2]));
        }
        // The error on the password field is what blocked the short password before any Firebase
        // call.
        assertEquals("Password too short", ((TextView) signup.findViewById(R.id.password_signin)).getError().toString());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        type(signup, R.id.password_signin, "secret1");
        click(signup, R.id.login_button);
        next(MainActivity.class);
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // A successful sign-in finishes the sign-in screen, so Back does not return to it.
        assertTrue(signup.isFinishing());
        assertFalse(context.getSharedPreferences(Config.PREF_NAME, 0).contains("password"));
    }

    @Test
    public void withTheNetworkGoneAfterACheckPassedSignInAndSignUpStop() {
        SignupActivity signup = launch(SignupActivity.class);
        // The network drops after the screen is up, so both submissions must fail on the later
        // connectivity check, each with its own toast.
        network(NetworkInfo.State.DISCONNECTED);
        type(signup, R.id.email_signin, "a@example.com");
        type(signup, R.id.password_signin, "secret1");
        click(signup, R.id.login_button);
        assertEquals("No Intrnet Connection", ShadowToast.getTextOfLatestToast());
        submitSignUp(signup, "Al", unique("al") + "@example.com", "secret1");
        assertEquals("Please check your network", ShadowToast.getTextOfLatestToast());
        idleFor(300);
        assertNull(nextStarted());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
