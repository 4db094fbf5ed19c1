package com.hf.locator;

/**
 * Receives the profile picture loaded by SocialProfileImage as Base64 PNG text, or null when it
 * could not be loaded.
 */
public interface LoadProfileCallback {
    void onLoadImageComplete(String stringBitmap);
}
