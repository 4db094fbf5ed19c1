/*
 * Drives the group features through the screens as a user would, then checks the database:
 * inviting from the map, joining by code, adding a group, managing members and leaving. Each test
 * signs up a fresh user through AppTestCase and seeds other users' records by writing straight
 * into the database with db(). Drawer rows are opened with MapTest.row and the dialog that appears
 * is worked with press and join. Results are read back with read and waitForValue, because
 * database answers arrive later on the main looper. Invite codes take the form owner uid,
 * underscore, group name, as the shared text shows.
 */
package com.hf.locator;

import static com.hf.locator.MapTest.press;
import static com.hf.locator.MapTest.row;
import static com.hf.locator.MapTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class GroupTest extends AppTestCase {

    @Test
    public void inviteCodeFromTheMapAfterALocationUpdateJoinsThatGroup() {
        MainActivity main = signUp("Alice");
        String owner = uid();
        // The service the app asked for is built here so that the simulated fix at 1.5, 2.5
        // reaches it; the wait on latitude confirms the fix was written to the user's info node.
        startLocationService();
        locate(1.5, 2.5);
        waitForValue(owner + "/info/latitude", 1.5);
        Spinner spinner = main.findViewById(R.id.spinner);
        // The spinner fills asynchronously, and the own group carries the user's name, so this
        // waits for "Alice" to be selected.
        waitFor("own group", () -> "Alice".equals(spinner.getSelectedItem()));

        click(main, R.id.invite);
        // The latest dialog is the invite dialog the click just opened; its text ends with the
        // group name on its own line.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog, R.id.invitetext).endsWith("\nAlice"));
        // Before the package is installed the press only shows a toast; once installPackage
        // registers it with the shadow package manager, the same press starts a chooser whose
        // inner intent names that package.
        press(dialog, R.id.whatsapp);
        assertEquals("Application not Installed", ShadowToast.getTextOfLatestToast());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(context.getPackageManager()).installPackage(whatsapp);
        press(dialog, R.id.whatsapp);
        assertEquals("com.whatsapp", shared().getPackage());
        // shared() pops the next started intent, so each press that shares must be followed by
        // exactly one shared() call, or a later call reads an older chooser.
        press(dialog, R.id.invite_button);
        String text = shared().getStringExtra(Intent.EXTRA_TEXT);
        // The code is the last space-separated word, for example "<owner uid>_Alice"; the join
        // below takes the substring after the last space to get it.
        assertTrue(text, text.endsWith(" " + owner + "_Alice"));

        FirebaseAuth.getInstance().signOut();
        // Idling runs the work posted by the sign-out before signUp relaunches the app from the
        // splash screen as Bob.
        idleFor(100);
        MainActivity joiner = signUp("Bob");
        String uid = uid();
        db(uid + "/info/ProfileImage").setValue("3");
        SharedPreferences pref = context.getSharedPreferences(Config.PREF_NAME, 0);
        // The picture is set directly in the database; the pImage preference turning "3" shows the
        // app copied it locally, and the member record written on join must carry it.
        waitFor("Bob's picture", () -> "3".equals(pref.getString("pImage", null)));
        // Drawer row 3 opens the Join Group dialog that join() fills in.
        row(joiner, 3);
        join(text.substring(text.lastIndexOf(' ') + 1));
        waitForValue(uid + "/Groups/join/" + owner, "Alice");
        waitForValue(owner + "/Members/" + uid + "/ProfileImage", "3");
        // The whole member node is compared, so any extra field written on join would fail this;
        // Admin is stored as the boolean false.
        assertEquals(Map.of("UserName", "Bob", "groupName", "Alice", "ProfileImage", "3", "Admin", false),
                read(owner + "/Members/" + uid));
    }

    @Test
    public void joinRefusesEmptyAndMalformedCodes() {
        MainActivity main = signUp("Bob");
        row(main, 3);
        // Each pair is a code and the toast it must raise: empty, no underscore, and a uid part
        // holding a dot, a character database keys may not hold.
        String[][] refused = {{"", "Enter invite code"}, {"nounderscore", "Invalid Invitation Code."},
                {"a.b_Fam", "Unable to join."}};
        for (String[] code : refused) {
            join(code[0]);
            assertEquals(code[1], ShadowToast.getTextOfLatestToast());
            // The dialog must stay open after each refusal, since the next join() types into the
            // latest dialog.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
        idleFor(500);
        // The idle gives any stray write time to land; a null Groups node means none of the three
        // codes joined anything.
        assertNull(read(uid() + "/Groups"));
    }

    @Test
    public void joinKeepsAGroupNameThatHoldsAnUnderscore() {
        MainActivity main = signUp("Bob");
        String uid = uid(), owner = unique("owner");
        row(main, 3);
        // The code is split at its first underscore only: "ownerXXXXXXXX_Road_Trip" gives owner
        // "ownerXXXXXXXX" and group "Road_Trip", as unique() adds no underscore.
        join(owner + "_Road_Trip");
        waitForValue(uid + "/Groups/join/" + owner, "Road_Trip");
        assertEquals("Road_Trip", read(owner + "/Members/" + uid + "/groupName"));
    }

    @Test
    public void addGroupRefusesAnEmptyNameThenOpensTheNewGroup() {
        MainActivity main = signUp("Alice");
        String uid = uid();
        // A member in the own group shows that the new group still starts empty.
        db(uid + "/Members/" + unique("bob")).setValue(Map.of("UserName", "Bob", "groupName", "Alice", "Admin", false));
        row(main, 2);
        AddGroupActivity add = next(AddGroupActivity.class);
        click(add, R.id.add);
        assertEquals("Enter a group name", ShadowToast.getTextOfLatestToast());
        // isFinishing tells whether the screen closed: false after the empty-name toast, true once
        // a name is given.
        assertFalse(add.isFinishing());
        type(add, R.id.groupname, "Family");
        click(add, R.id.add);
        assertTrue(add.isFinishing());
        // Added groups are kept under Groups/added with the creator's uid as their value.
        waitForValue(uid + "/Groups/added/Family", uid);

        EditGroupActivity group = next(EditGroupActivity.class);
        assertEquals("Family", ((TextView) group.findViewById(R.id.grouptitle)).getText().toString());
        waitFor("no members yet", () -> group.findViewById(R.id.noMember).getVisibility() == View.VISIBLE);
        Spinner spinner = main.findViewById(R.id.spinner);
        // The new group appears on the map's spinner as a second entry after the own group.
        waitFor("Family on the map", () -> spinner.getAdapter().getCount() == 2
                && "Family".equals(spinner.getAdapter().getItem(1)));
        click(group, R.id.invite_button);
        assertTrue(shared().getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + uid + "_Family"));
    }

    @Test
    public void groupScreenListsTheOwnerFirstAndManagesMembers() {
        MainActivity main = signUp("Alice");
        String uid = uid(), bob = unique("bob");
        // Carl's groupName is "Other", so only Bob belongs to group Alice; Bob's join link is
        // seeded because removing him must delete it too, and the wait confirms it is stored
        // before the screen loads.
        db(uid + "/Members/" + bob).setValue(Map.of("UserName", "Bob", "groupName", "Alice", "ProfileImage", "1", "Admin", false));
        db(uid + "/Members/" + unique("carl")).setValue(Map.of("UserName", "Carl", "groupName", "Other", "Admin", true));
        db(bob + "/Groups/join/" + uid).setValue("Alice");
        waitFor("Bob stored", () -> read(bob + "/Groups/join/" + uid) != null);
        Spinner spinner = main.findViewById(R.id.spinner);
        waitFor("own group", () -> "Alice".equals(spinner.getSelectedItem()));
        row(main, 1);
        EditGroupActivity group = next(EditGroupActivity.class);
        ListView list = group.findViewById(R.id.memberlist);
        // The owner comes first and Bob second; Carl is left out because his group name differs.
        waitFor("two members", () -> list.getChildCount() == 2);
        assertMember(list, 0, "Alice", true);
        assertMember(list, 1, "Bob", false);
        Dialog before = ShadowDialog.getLatestDialog();
        // Comparing the latest dialog before and after the click shows the owner's row opens none.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("the owner's row opens no dialog", before, ShadowDialog.getLatestDialog());

        // The admin option reads "Make Admin" or "Remove as Admin" according to Bob's Admin flag,
        // so each call also checks the flag's current state.
        member(list, 1, "Make Admin", R.id.makeAdmin);
        waitForValue(uid + "/Members/" + bob + "/Admin", true);
        // The row views are rebuilt when the list refreshes, so the child is looked up inside the
        // condition every time.
        waitFor("Bob shown as admin", () -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.admin).isShown());
        assertMember(list, 0, "Alice", true);
        member(list, 1, "Remove as Admin", R.id.makeAdmin);
        waitForValue(uid + "/Members/" + bob + "/Admin", false);
        waitFor("Bob no admin", () -> list.getChildCount() == 2 && !list.getChildAt(1).findViewById(R.id.admin).isShown());
        member(list, 1, "Make Admin", R.id.remove);
        // Removal must clear both sides: the owner's Members entry and Bob's join entry.
        waitFor("Bob removed", () -> read(uid + "/Members/" + bob) == null && read(bob + "/Groups/join/" + uid) == null);
        waitFor("owner left", () -> list.getChildCount() == 1);
        assertMember(list, 0, "Alice", true);
    }

    @Test
    public void leaveRefusesTheSelectedGroupAndLeavesOthersOnBothSides() {
        MainActivity main = signUp("Alice");
        String uid = uid(), owner = unique("owner");
        db(owner + "/Members/" + uid).setValue(Map.of("UserName", "Alice", "groupName", "Fam", "Admin", false));
        db(uid + "/Groups/join/" + owner).setValue("Fam");
        db(uid + "/Groups/added/Mine").setValue(uid);
        Spinner spinner = main.findViewById(R.id.spinner);
        // Three groups: the own group "Alice", one joined from another owner and one added by the
        // user.
        waitFor("three groups", () -> spinner.getAdapter().getCount() == 3 && "Alice".equals(spinner.getSelectedItem()));
        row(main, 4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_list);
        waitFor("the groups listed", () -> list.getChildCount() == 3);
        assertEquals("Fam", ((TextView) list.getChildAt(1)).getText().toString());
        press(dialog, R.id.leave);
        assertEquals("Select group to leave", ShadowToast.getTextOfLatestToast());
        // check() clicks a row and toggles its check; checking only "Alice", the selected group,
        // is refused and the dialog stays open.
        check(list, 0);
        press(dialog, R.id.leave);
        assertEquals("Alice is the currently selected group.Please select another before leaving.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Clicking row 0 again unchecks "Alice", then "Fam" and the added group are checked, so
        // the leave covers only groups that are not selected.
        check(list, 0);
        check(list, 1);
        check(list, 2);
        press(dialog, R.id.leave);
        assertFalse(dialog.isShowing());
        // Leaving clears the user's Groups node and the membership in the other owner's Members
        // node.
        waitFor("left", () -> read(uid + "/Groups") == null && read(owner + "/Members/" + uid) == null);
    }

    /** Types the code into the open join dialog and presses Join. */
    private static void join(String code) {
        // Uses whichever dialog opened last, so the caller must have opened the Join dialog; its
        // add button is Join.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.groupname)).setText(code);
        press(dialog, R.id.add);
    }

    /** What the last share chooser offers to send. */
    private static Intent shared() {
        // Pops the next started intent; a chooser carries the real send intent in EXTRA_INTENT.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void assertMember(ListView list, int position, String name, boolean admin) {
        View row = list.getChildAt(position);
        assertEquals(name, ((TextView) row.findViewById(R.id.memberName)).getText().toString());
        // isShown is true only when the badge and all its parents are visible, so this checks that
        // the badge is actually displayed.
        assertEquals(admin, row.findViewById(R.id.admin).isShown());
    }

    /** Clicks a member, checks the dialog's admin option and presses one of its options. */
    private static void member(ListView list, int position, String adminOption, int option) {
        // The position is passed as both position and id, as the dialog is chosen by row.
        list.performItemClick(list.getChildAt(position), position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(adminOption, text(dialog, R.id.makeAdmin));
        press(dialog, option);
    }

    private static void check(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }
}
