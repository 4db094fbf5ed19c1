/*
 * Checks how a profile picture is chosen at sign-up and from the account screen, by gallery pick
 * and crop, camera or preset, and then saved and shown. The test stands in for the other apps by
 * answering the screen's result requests through its shadow. It then compares the bitmap the
 * account screen shows with the Base64 PNG stored in the database.
 */
package com.hf.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileImageTest extends AppTestCase {

    @Test
    public void pictureChosenAtSignUpIsCroppedSavedAndShownOnTheAccountScreen() {
        ChangeUserImage image = signUpForm("Pia", unique("pia") + "@example.com", "secret1");
        // During sign-up the back button is hidden.
        assertEquals(View.GONE, image.findViewById(R.id.back).getVisibility());
        click(image, R.id.save);
        assertEquals("No image selected. Click on a image to chhose icon", ShadowToast.getTextOfLatestToast());
        // Saving with nothing selected raises a toast and starts no screen.
        assertNull(nextStarted());

        // Gallery item 3 asks for a picture; the first answer returns a content Uri, and the
        // second request carries that Uri as its data before it is answered with a red bitmap.
        image.gallery.performItemClick(null, 3, 3);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        answer(image, new Intent().setData(picked));
        assertEquals(picked, answer(image, new Intent().putExtra("data", solid(Color.RED))).getData());
        click(image, R.id.save);
        // sameAs compares the shown bitmap with the decoded stored PNG pixel by pixel.
        assertTrue(shown(account(next(MainActivity.class))).sameAs(stored()));
    }

    @Test
    public void cameraAndPresetChoicesFromTheAccountScreenAreSavedAndShown() {
        MainActivity main = signUp("Cam");
        waitForValue(uid() + "/info/ProfileImage", "default");
        EditAccountActivity account = account(main);
        assertEquals(R.drawable.pdefault, shadowOf(image(account).getDrawable()).getCreatedFromResId());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Shoot";
        // Registering an activity for ACTION_IMAGE_CAPTURE makes the camera intent resolvable;
        // gallery item 2 then starts it.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(account, R.id.user_image);
        ChangeUserImage image = next(ChangeUserImage.class);
        image.gallery.performItemClick(null, 2, 2);
        answer(image, new Intent().putExtra("data", solid(Color.BLUE)));
        click(image, R.id.save);
        account = account(next(MainActivity.class));
        assertTrue(shown(account).sameAs(stored()));

        // the screen opens offline, the device comes back online, and a preset chosen after a
        // cancelled camera is saved as its index
        network(NetworkInfo.State.DISCONNECTED);
        MainActivity.checkConnection(account);
        click(account, R.id.user_image);
        image = next(ChangeUserImage.class);
        network(NetworkInfo.State.CONNECTED);
        image.gallery.performItemClick(null, 1, 1);
        image.gallery.performItemClick(null, 2, 2);
        // Preset 1 is chosen, then the camera is opened and cancelled, which must leave the preset
        // choice, so save stores "1".
        shadowOf(image).receiveResult(shadowOf(image).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        click(image, R.id.save);
        waitForValue(uid() + "/info/ProfileImage", "1");
        account = account(next(MainActivity.class));
        assertEquals(R.drawable.pimage_1, shadowOf(image(account).getDrawable()).getCreatedFromResId());
    }

    /** Answers the screen's last request for a result with OK and data; returns the request. */
    private static Intent answer(Activity activity, Intent data) {
        // getNextStartedActivityForResult pops the request, so each answer consumes one.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        return request;
    }

    private static EditAccountActivity account(MainActivity main) {
        // Drawer row 6 opens the account screen.
        main.listView.performItemClick(null, 6, 6);
        return next(EditAccountActivity.class);
    }

    /** The picture stored in the database, a Base64 PNG, once it is there. */
    private static Bitmap stored() {
        // The stored value starts as "default", seven characters; a longer string means the Base64
        // picture replaced it.
        waitFor("a stored picture", () -> String.valueOf(read(uid() + "/info/ProfileImage")).length() > 7);
        byte[] png = Base64.decode((String) read(uid() + "/info/ProfileImage"), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    private static ImageView image(EditAccountActivity account) {
        return account.findViewById(R.id.user_image);
    }

    /** The account screen's picture, drawn from a bitmap, not a resource. */
    private static Bitmap shown(EditAccountActivity account) {
        // -1 means the drawable was not created from a resource.
        assertEquals(-1, shadowOf(image(account).getDrawable()).getCreatedFromResId());
        return ((BitmapDrawable) image(account).getDrawable()).getBitmap();
    }

    private static Bitmap solid(int color) {
        // A 40 by 40 bitmap of one colour, so sameAs compares it after the round trip through PNG.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }
}
