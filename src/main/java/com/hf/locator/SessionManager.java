package com.hf.locator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Keeps the signed-in state in the "AndroidHivePref" preferences. MainActivity.signOut and
 * EditAccountActivity.deleteUser set the same "IsLoggedIn" key back to false.
 */
public class SessionManager {
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context context;

    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_UID = "uid";
    public static final String KEY_EMAIL = "email";

    public SessionManager(Context context) {
        this.context = context;
        pref = context.getSharedPreferences(Config.PREF_NAME, Config.PRIVATE_MODE);
        editor = pref.edit();
    }

    public void createLoginSession(String uid, String email) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_UID, uid);
        editor.putString(KEY_EMAIL, email);
        editor.commit();
    }

    public boolean isLoggedIn() {
        return pref.getBoolean(IS_LOGIN, false);
    }

    /**
     * A signed-out user is sent to the sign-in screen and the calling activity is closed.
     */
    public void checkLogin(Activity activity) {
        if (!isLoggedIn()) {
            Intent i = new Intent(activity, SignupActivity.class);
            activity.startActivity(i);
            activity.finish();
        }
    }
}
