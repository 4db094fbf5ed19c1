package com.hf.locator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads the picture of a Google or Facebook profile off the main thread and encodes it as Base64
 * PNG text, the same way ChangeUserImage.storeImageToFirebase does. The text, or null when the
 * picture cannot be loaded, goes to the callback on the main thread.
 */
public class SocialProfileImage extends AsyncTask<Void, Void, String> {

    String tag = "SocialProfileImage";
    LoadProfileCallback callback;
    String url;

    public SocialProfileImage(LoadProfileCallback callback, String url) {
        this.callback = callback;
        this.url = url;
    }

    @Override
    protected String doInBackground(Void... params) {
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                Log.d(tag, "not an image: " + url);
                return null;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            bitmap.recycle();
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        } catch (IOException e) {
            Log.d(tag, "cannot load " + url + ": " + e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(String stringBitmap) {
        callback.onLoadImageComplete(stringBitmap);
    }
}
