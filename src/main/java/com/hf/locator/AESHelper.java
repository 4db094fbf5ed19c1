package com.hf.locator;

import java.security.GeneralSecurityException;

/**
 * MainActivity.createNotificationAlert calls decrypt to unhide the push server key, which the app
 * keeps hidden in the two string resources seedValue and server_key. This project decodes no
 * hidden string: decrypt decodes nothing and always throws, and seedValue and server_key are
 * placeholders that hold no key. The caller catches the exception and its key stays null.
 */
public class AESHelper {

    public static String decrypt(String seed, String encrypted) throws Exception {
        throw new GeneralSecurityException("no key is decoded: seedValue and server_key are placeholders");
    }
}
