/*
 * Drives the account screens end to end: settings edits of name and email, password change checks,
 * refusal of password changes for social sign-ins, and account deletion. Each test signs up a
 * fresh user with a unique address and reaches EditAccountActivity through the main screen's
 * drawer. It then types into fields, clicks buttons and checks toasts, Firebase auth state and
 * database values.
 */
package com.hf.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

public class AccountTest extends AppTestCase {

    @Test
    public void settingsChangeNameAndEmailAndRefuseEmptyOrTakenOnes() {
        // This address belongs to a second account, so moving Ann's email onto it must fail.
        String taken = unique("taken") + "@example.com";
        signUp("Other", taken, "secret1");
        signOut();
        String email = unique("ann") + "@example.com";
        EditAccountActivity account = settings(signUp("Ann", email, "secret1"));
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("Ann", text(account, R.id.edit_name));
        assertEquals(email, text(account, R.id.edit_email));
        // A name of a single space counts as missing, so the name check trims the input.
        save(account, " ", email, "Enter User Name!");
        save(account, "Anna", "", "Enter email address!");
        // A null toast skips the exact check. The failure toast carries a reason after its fixed
        // prefix, so only the prefix is checked next.
        save(account, "Anna", taken, null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to update email!"));
        // After the refused change, the signed-in user keeps the old address.
        assertEquals(email, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        String changed = unique("anna") + "@example.com";
        save(account, "Anna", changed, "Email address is updated.");
        assertEquals(changed, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The new name is written under the user's info node and arrives asynchronously, so the
        // test waits for it.
        waitForValue(uid + "/info/UserName", "Anna");
        click(account, R.id.user_image);
        assertEquals(ChangeUserImage.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void changePasswordValidatesReauthenticatesAndUpdates() {
        String email = unique("pat") + "@example.com";
        EditAccountActivity account = settings(signUp("Pat", email, "secret1"));
        click(account, R.id.change_password);
        ChangePasswordActivity change = next(ChangePasswordActivity.class);
        // The rows follow the screen's check order. Each one fills just enough fields to pass the
        // earlier checks and fail the next one.
        change(change, "", "", "", "Enter Current Password!");
        change(change, "secret1", "", "", "Enter New Password!");
        change(change, "secret1", "short", "", "Password too short, enter minimum 6 characters!");
        change(change, "secret1", "secret2", "", "Enter Confirm Password!");
        change(change, "secret1", "secret2", "secret3", "Confirm Pssword donot match");
        // A wrong current password fails reauthentication before any update is tried.
        change(change, "wrong1", "secret2", "secret2", "Current Password is incorrect!");
        change(change, "secret1", "secret2", "secret2", "Password is updated!");
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // After the change only the new password signs in.
        assertFalse(auth.signInWithEmailAndPassword(email, "secret1").isSuccessful());
        assertTrue(auth.signInWithEmailAndPassword(email, "secret2").isSuccessful());
    }

    @Test
    public void passwordChangeIsRefusedForGoogleAndFacebookAccounts() {
        // Signing out between the two cases makes the Facebook sign-in start from the sign-in
        // screen again.
        refused("Sign in with Google", GoogleSignInApi.EXTRA_ID, GoogleSignInApi.EXTRA_PHOTO_URL, "Google");
        signOut();
        refused("Facebook", CallbackManager.EXTRA_ID, CallbackManager.EXTRA_PHOTO_URL, "Facebook");
    }

    @Test
    public void deleteAccountAsksForConfirmation() {
        String email = unique("dan") + "@example.com";
        MainActivity main = signUp("Dan", email, "secret1");
        // The uid is taken while the user still exists, because the current user is null after
        // deletion.
        String uid = uid();
        EditAccountActivity account = settings(main);
        tap(account, "More");
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete_account, 0);
        // Cancel must leave the user signed in and the screen open; the 300 ms idle gives any
        // deletion time to show.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        idleFor(300);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(account.isFinishing());
        tap(account, "More");
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.delete_account, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Delete must remove the auth user, refuse the old password and clear the session flag.
        confirm.findViewById(R.id.delete).performClick();
        waitFor("the screen to close", account::isFinishing);
        assertEquals("Your profile is deleted:( Create a account now!", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret1").isSuccessful());
        assertFalse(new SessionManager(context).isLoggedIn());
        // the map left behind still opens its zone screen, for the id it hands on
        main.listView.performItemClick(null, 5, 5);
        // Drawer position 5 opens EditZoneActivity, which still receives the deleted user's uid.
        assertEquals(uid, next(EditZoneActivity.class).regId);
    }

    /** Signs in with Google or Facebook through the sign-in screen and asks to change the password. */
    private void refused(String button, String idExtra, String photoExtra, String provider) {
        SignupActivity signup = launch(SignupActivity.class);
        tap(signup, button);
        ShadowActivity.IntentForResult login = shadowOf(signup).getNextStartedActivityForResult();
        // The sign-in result is fed back as RESULT_OK with an id and a photo URL that cannot be
        // loaded, so the profile picture load ends with null.
        shadowOf(signup).receiveResult(login.intent, Activity.RESULT_OK, new Intent()
                .putExtra(idExtra, unique("id")).putExtra(photoExtra, "file:/nonexistent.png"));
        EditAccountActivity account = settings(next(MainActivity.class));
        click(account, R.id.change_password);
        assertEquals("Password cannot be changed for " + provider + " sign In", ShadowToast.getTextOfLatestToast());
        // The refused change starts no screen.
        assertNull(nextStarted());
    }

    private static void signOut() {
        FirebaseAuth.getInstance().signOut();
        // The 500 ms idle lets the sign-out listeners run before the next sign-in.
        idleFor(500);
    }

    /** Opens the drawer's "Settings" row. */
    private static EditAccountActivity settings(MainActivity main) {
        idleFor(500);
        // Drawer position 6 is the Settings row.
        main.listView.performItemClick(null, 6, 6);
        EditAccountActivity account = next(EditAccountActivity.class);
        idleFor(500);
        while (nextStarted() != null) ;
        return account;
    }

    private static void save(Activity account, String name, String email, String toast) {
        type(account, R.id.edit_name, name);
        type(account, R.id.edit_email, email);
        click(account, R.id.savedetails);
        idleFor(200);
        if (toast != null) assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void change(Activity change, String current, String password, String confirm, String toast) {
        type(change, R.id.current, current);
        type(change, R.id.newpassword, password);
        type(change, R.id.confirm, confirm);
        click(change, R.id.change);
        idleFor(200);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view showing this text or content description. */
    private static void tap(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text,
                View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // The first view matching the text is clicked. If none matches, get(0) throws
        // IndexOutOfBoundsException.
        views.get(0).performClick();
        idleFor(100);
    }
}
