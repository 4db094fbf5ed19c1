package com.hf.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Covers the zone screens and the zone crossing logic in MainActivity. Zones are written straight
 * into the database at "<owner>/ZoneArea/<name>", centred on (1.5, 1.5), or created through
 * ZoneAlertActivity; the test then checks the list, edit and delete flows against what the
 * database holds. The crossing test joins a second user's group, feeds location fixes and watches
 * the member's Inside/Outside state and the alert text and token list that MainActivity builds.
 * zones() opens the list and empties the started-activity queue, and save() works the overflow
 * menu; both assume a signed-in MainActivity.
 */
public class ZoneTest extends AppTestCase {

    @Test
    public void zoneListShowsTheGroupsZonesAndDeletesOneAfterConfirmation() {
        MainActivity main = signUp("Zed");
        String uid = uid();
        // Only the zone whose group is "Zed", the group selected for this user, may be listed; the
        // "Work" zone must be filtered out.
        zone(uid, "Park", "Zed", 100.5, R.color.other_transparent, true);
        zone(uid, "Yard", "Work", 100.5, R.color.green_transparent, true);
        EditZoneActivity list = zones(main);
        waitFor("the zone list", () -> list.zoneList.getCount() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.zonetext).getVisibility());
        View row = list.zoneList.getAdapter().getView(0, null, list.zoneList);
        assertEquals("Park", ((TextView) row.findViewById(R.id.zoneTitle)).getText().toString());
        // The other_transparent colour code maps to the other2 icon in the row.
        assertEquals(R.drawable.other2, shadowOf(((ImageView) row.findViewById(R.id.zoneicon)).getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.deletezone).performClick();
        // Cancelling the confirmation must leave the zone stored; only "add" deletes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertNotNull(read(uid + "/ZoneArea/Park"));
        row.findViewById(R.id.deletezone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();
        waitFor("Park deleted", () -> read(uid + "/ZoneArea/Park") == null);
        assertEquals(0, list.zoneList.getCount());
        assertNotNull(read(uid + "/ZoneArea/Yard"));
    }

    @Test
    public void createZoneSetsCircleRadiusAndDetailsAndRefusesUnsetCircleOrName() {
        MainActivity main = signUp("Zed");
        EditZoneActivity list = zones(main);
        // Before the location service has a fix, creating a zone is refused with a toast.
        click(list, R.id.create);
        assertToast("Cannot get updated locations.");
        startLocationService();
        locate(0.25, 10.5);
        click(list, R.id.create);
        ZoneAlertActivity zone = next(ZoneAlertActivity.class);
        GoogleMap map = map(zone, R.id.zonemap);
        TextView radius = zone.findViewById(R.id.radiusValue);
        // The radius label follows the camera. Moving to latitude 60.001 changes it from 595 to
        // 297 meters, and the circle saved afterwards is about 297.5 m.
        assertEquals("Radius: 595 meters", radius.getText().toString());
        // Opening the circle editor and cancelling leaves no circle, so the first save is refused.
        click(zone, R.id.editCircle);
        click(zone, R.id.cancel);
        save(zone);
        assertToast("Set the Circle location before saving");
        click(zone, R.id.editCircle);
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(60.001, 10.5)));
        assertEquals("Radius: 297 meters", radius.getText().toString());
        // "done" fixes the circle at the camera centre, (60.001, 10.5).
        click(zone, R.id.done);
        Circle circle = map.getCircles().get(0);
        assertEquals(new LatLng(60.001, 10.5), circle.getCenter());
        click(zone, R.id.editDetails);
        save(zone);
        assertToast("Add the Zone Name in Details");
        type(zone, R.id.zonename, "Home");
        // "danger" selects red, which is saved as the red_transparent colour code.
        click(zone, R.id.danger);
        click(zone, R.id.shownotification);
        save(zone);
        assertEquals("Zed", next(MainActivity.class).getIntent().getStringExtra("groupname"));
        Map<?, ?> saved = (Map<?, ?>) read(uid() + "/ZoneArea/Home");
        assertEquals("Zed", saved.get("groupName"));
        assertEquals(true, saved.get("notification"));
        // Firebase returns whole numbers as Long, so the colour int is widened before comparing.
        assertEquals((long) color(R.color.red_transparent), saved.get("colorcode"));
        assertEquals(circle.getRadius(), (Double) saved.get("radius"), 1e-9);
        assertEquals(297.5, circle.getRadius(), 0.1);
        assertEquals(60.001, ((Map<?, ?>) saved.get("center")).get("latitude"));
    }

    @Test
    public void editingAZoneAsksForConfirmationAndSavesTheNewValues() {
        MainActivity main = signUp("Zed");
        String uid = uid();
        zone(uid, "Park", "Zed", 100, R.color.red_transparent, true);
        EditZoneActivity list = zones(main);
        waitFor("the zone list", () -> list.zoneList.getCount() == 1);
        // Clicking a row opens ZoneAlertActivity in edit mode with the stored name, the
        // notification switch and the circle.
        list.zoneList.performItemClick(null, 0, 0);
        ZoneAlertActivity zone = next(ZoneAlertActivity.class);
        assertEquals("Edit Zone", ((TextView) zone.findViewById(R.id.createZone)).getText().toString());
        assertEquals("Park", ((TextView) zone.findViewById(R.id.zonename)).getText().toString());
        assertTrue(((Checkable) zone.findViewById(R.id.shownotification)).isChecked());
        Circle circle = map(zone, R.id.zonemap).getCircles().get(0);
        assertEquals(color(R.color.red_transparent), circle.getFillColor());
        assertEquals(100, circle.getRadius(), 0);
        // "done" without moving the camera keeps the centre at (1.5, 1.5), as checked below.
        click(zone, R.id.editCircle);
        click(zone, R.id.done);
        click(zone, R.id.other);
        click(zone, R.id.shownotification);
        save(zone);
        // Cancelling the confirmation must leave the stored notification flag true.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        idleFor(300);
        assertEquals(true, read(uid + "/ZoneArea/Park/notification"));
        type(zone, R.id.zonename, "Work");
        save(zone);
        // Saving under a new name writes "Work" and removes "Park", so a rename moves the zone
        // instead of copying it.
        ShadowDialog.getLatestDialog().findViewById(R.id.add).performClick();
        waitForValue(uid + "/ZoneArea/Work/notification", false);
        waitFor("Park renamed", () -> read(uid + "/ZoneArea/Park") == null);
        Map<?, ?> saved = (Map<?, ?>) read(uid + "/ZoneArea/Work");
        assertEquals((long) color(R.color.other_transparent), saved.get("colorcode"));
        assertEquals(100, ((Number) saved.get("radius")).doubleValue(), 0);
        assertEquals(1.5, ((Map<?, ?>) saved.get("center")).get("latitude"));
        assertEquals("Zed", saved.get("groupName"));
    }

    @Test
    public void memberCrossingAZoneIsDetectedAndTheAlertComposedForTheAdmins() {
        // The admin's id starts with "-". The admin has a token but no position, so it can only be
        // reached through the Members entry.
        String owner = unique("owner"), admin = "-" + unique("admin");
        zone(owner, "Gate", "Team", 500, R.color.red_transparent, true);
        // A zone with notification off must get no Inside/Outside state for the member.
        zone(owner, "Quiet", "Team", 500.5, R.color.red_transparent, false);
        db(owner + "/info/token").setValue("ownerToken");
        // an admin who joined by code and has no position yet
        db(owner + "/Members/" + admin + "/groupName").setValue("Team");
        db(owner + "/Members/" + admin + "/Admin").setValue(true);
        db(admin + "/info/token").setValue("adminToken");
        MainActivity main = signUp("Bob");
        // Drawer row 3 opens the join dialog. The code typed is the owner's id and the group name
        // joined by "_".
        main.listView.performItemClick(null, 3, 3);
        Dialog join = ShadowDialog.getLatestDialog();
        ((TextView) join.findViewById(R.id.groupname)).setText(owner + "_Team");
        join.findViewById(R.id.add).performClick();
        startLocationService();
        String member = owner + "/Members/" + uid() + "/Zones/";
        // (2, 2) is about 78 km from the centre at (1.5, 1.5), well outside 500 m. This first fix
        // records "Outside" but composes no alert.
        locate(2, 2);
        waitForValue(member + "Gate", "Outside");
        assertNull(main.msg);
        // (1.5001, 1.5001) is about 16 m from the centre, inside the 500 m Gate zone.
        locate(1.5001, 1.5001);
        waitForValue(member + "Gate", "Inside");
        assertEquals("Bob enter Gate zoneArea", main.msg);
        locate(2, 2);
        waitForValue(member + "Gate", "Outside");
        assertEquals("Bob exit Gate zoneArea", main.msg);
        assertNull(read(member + "Quiet"));
        // The alert goes to the owner's and the admin's tokens, each listed once, and never to
        // this device's own token.
        assertTrue(main.tokensendList.containsAll(List.of("ownerToken", "adminToken")));
        assertEquals(new HashSet<>(main.tokensendList).size(), main.tokensendList.size());
        assertFalse(main.tokensendList.contains(FirebaseInstanceId.getInstance().getToken()));
        assertNull(main.key);
    }

    private int color(int id) {
        return context.getColor(id);
    }

    /** Stores a zone centred on (1.5, 1.5) as ZoneAlertActivity.saveZoneArea does. */
    private void zone(String owner, String name, String group, double radius, int color, boolean notification) {
        db(owner + "/ZoneArea/" + name).setValue(new ZoneValues(color(color), group,
                new LatLng(1.5, 1.5), radius, color(color), notification));
    }

    /** Opens the drawer's "Zone Alert" row and waits for the zone list of the selected group. */
    private static EditZoneActivity zones(MainActivity main) {
        // Drawer row 5 is "Zone Alert".
        main.listView.performItemClick(null, 5, 5);
        EditZoneActivity list = next(EditZoneActivity.class);
        waitFor("the selected group", () -> list.selectedGroup != null);
        // After loading, every activity started so far is drained, so the caller's next() sees
        // only what its own clicks start.
        idleFor(500);
        while (nextStarted() != null) ;
        return list;
    }

    /** Taps the overflow icon and its "Save zone" item. */
    private static void save(Activity activity) {
        ArrayList<View> views = new ArrayList<>();
        // The overflow icon is found by its "Save zone" content description; views.get(0) throws
        // if no view has it.
        activity.getWindow().getDecorView().findViewsWithText(views, "Save zone", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        views.get(0).performClick();
        // The popup's savezone item is fired directly instead of being clicked, then the looper
        // idles so the save runs.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.savezone, 0);
        idleFor(200);
    }

    private static void assertToast(String text) {
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }
}
