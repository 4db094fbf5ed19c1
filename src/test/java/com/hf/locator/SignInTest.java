package com.hf.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;

public class SignInTest extends AppTestCase {

    @Test
    public void launchGoesFromSplashToOneSignInScreenOrToTheMap() {
        SignupActivity signup = launch(SignupActivity.class);
        assertEquals(View.VISIBLE, signup.findViewById(R.id.signin).getVisibility());
        assertEquals(View.GONE, signup.findViewById(R.id.signup).getVisibility());
        idleFor(1000);
        assertNull(nextStarted());

        signUp("Alice");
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
        waitForValue(uid + "/info/ProfileImage", "default");
        assertTrue(new SessionManager(context).isLoggedIn());
    }
}
