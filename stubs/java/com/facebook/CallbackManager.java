// Stand-in for the Facebook SDK's CallbackManager: turns the result of the login started by
// LoginButton (request code LOGIN_REQUEST_CODE) into a call on the registered FacebookCallback.
// Whatever answers the login puts the account in the EXTRA_* extras.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    public static final int LOGIN_REQUEST_CODE = 7001;
    public static final String EXTRA_ID = "com.facebook.extra.ID";
    public static final String EXTRA_EMAIL = "com.facebook.extra.EMAIL";
    public static final String EXTRA_NAME = "com.facebook.extra.NAME";
    public static final String EXTRA_PHOTO_URL = "com.facebook.extra.PHOTO_URL";

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> loginCallback;

    public void setLoginCallback(FacebookCallback<LoginResult> callback) {
        loginCallback = callback;
    }

    /** Returns false for a result that is not the login's. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null
                || data.getStringExtra(EXTRA_ID) == null) {
            loginCallback.onError(new FacebookException("The login gave back no account."));
        } else {
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_ID)
                    + "|" + orEmpty(data.getStringExtra(EXTRA_EMAIL))
                    + "|" + orEmpty(data.getStringExtra(EXTRA_NAME))
                    + "|" + orEmpty(data.getStringExtra(EXTRA_PHOTO_URL)));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        }
        return true;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
