/*
 * Checks what the main map screen shows and does: markers, avatars and zone circles for the
 * selected group, the writes each location update makes, the drawer rows and sign-out. Other
 * users' data is seeded straight into the database, and markers and circles are read from the
 * GoogleMap the map fragment hands out. The static helpers titles, positions, row, press and text
 * are shared with GroupTest. row drains pending started intents first, so nextStarted afterwards
 * returns only what that click started.
 */
package com.hf.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapTest extends AppTestCase {

    @Test
    public void mapShowsTheSelectedGroupsMembersAvatarsAndZones() {
        MainActivity main = signUp("Alice");
        String uid = uid(), owner = unique("owner");
        Spinner spinner = main.findViewById(R.id.spinner);
        // whole numbers come back from the database as Long
        db(uid + "/info").updateChildren(Map.of("latitude", 1, "longitude", 2, "timestamp", "t0"));
        // The Home zone belongs to group "Alice", so it is the single circle drawn while the own
        // group is selected.
        db(uid + "/ZoneArea/Home").setValue(Map.of("groupName", "Alice", "notification", false, "radius", 50.5,
                "center", Map.of("latitude", 1.5, "longitude", 2.5), "colorcode", 0x33ff0000, "strokeColor", 0xffff0000));
        db(owner + "/info").setValue(Map.of("UserName", "Olga", "latitude", 3, "longitude", 4, "timestamp", "t2"));
        // Olga owns Family and Bob is a member of it; markers are titled name, comma, timestamp,
        // as "Bob,t1".
        db(owner + "/Members/" + unique("m")).setValue(Map.of("UserName", "Bob", "groupName", "Family",
                "ProfileImage", "2", "Admin", false, "latitude", 16, "longitude", 49, "timestamp", "t1"));
        db(owner + "/ZoneArea/Park").setValue(Map.of("groupName", "Family", "notification", false, "radius", 150,
                "center", Map.of("latitude", 10, "longitude", 20), "colorcode", 0x3300ff00, "strokeColor", 0xff00ff00));
        db(uid + "/Groups/join/" + owner).setValue("Family");
        // The adapter is null until the groups load; two entries are the own group and Family.
        waitFor("Family listed", () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 2);
        GoogleMap map = map(main, R.id.map);
        LinearLayout avatars = main.findViewById(R.id.linear);

        spinner.setSelection(1);
        // titles() sorts, so the order in which markers are added does not matter.
        waitFor("Bob on the map", () -> titles(map).equals(List.of("Bob,t1", "Olga,t2")));
        assertTrue(positions(map).contains(new LatLng(16, 49)));
        // The avatar strip holds one view, for Bob, the only entry under Family's Members.
        assertEquals(1, avatars.getChildCount());
        assertEquals(1, map.getCircles().size());
        Circle zone = map.getCircles().get(0);
        assertEquals(new LatLng(10, 20), zone.getCenter());
        // A delta of 0 requires the radius back as exactly 150.
        assertEquals(150, zone.getRadius(), 0);
        assertEquals(0x3300ff00, zone.getFillColor());

        spinner.setSelection(0);
        // Switching back replaces Family's markers and circle with Alice's own.
        waitFor("only Alice", () -> titles(map).equals(List.of("Alice,t0")) && map.getCircles().size() == 1);
        assertEquals(0, avatars.getChildCount());
        // a change in the group shown before leaves the selected group's map as it is
        db(owner + "/ZoneArea/Park/radius").setValue(160);
        db(owner + "/info/timestamp").setValue("t3");
        waitForValue(owner + "/info/timestamp", "t3");
        // Waiting for t3 confirms the writes reached the database; the idle then gives any redraw
        // for Family time to happen, which the asserts below must not see.
        idleFor(500);
        assertEquals(List.of("Alice,t0"), titles(map));
        assertEquals(0x33ff0000, map.getCircles().get(0).getFillColor());

        // Each click toggles between satellite and normal map types.
        click(main, R.id.viewmode);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        click(main, R.id.viewmode);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void eachLocationIsStoredWrittenToJoinedGroupsAndMovesTheOwnMarker() {
        MainActivity main = signUp("Alice");
        String uid = uid(), owner = unique("owner");
        // The join is seeded before the service starts, so the first fix is copied into that
        // owner's Members node.
        db(uid + "/Groups/join/" + owner).setValue("Fam");
        startLocationService();
        GoogleMap map = map(main, R.id.map);

        locate(12.25, 45.5);
        waitForValue(owner + "/Members/" + uid + "/latitude", 12.25);
        assertEquals(45.5, read(owner + "/Members/" + uid + "/longitude"));
        // With no picture chosen, the member entry gets "default".
        assertEquals("default", read(owner + "/Members/" + uid + "/ProfileImage"));
        assertEquals(12.25, read(uid + "/info/latitude"));
        assertEquals(45.5, read(uid + "/info/longitude"));
        assertNotNull(read(uid + "/info/timestamp"));
        SharedPreferences pref = context.getSharedPreferences(Config.PREF_NAME, 0);
        // Coordinates are kept in preferences as the raw long bits of the double, since
        // SharedPreferences stores no double; 12.25 is read back as
        // Double.doubleToRawLongBits(12.25).
        assertEquals(Double.doubleToRawLongBits(12.25), pref.getLong("latitude", 0));
        assertEquals(Double.doubleToRawLongBits(45.5), pref.getLong("longitude", 0));
        assertTrue(positions(map).contains(new LatLng(12.25, 45.5)));

        locate(13.5, 46.5);
        // Equality with a one-element list shows the own marker moved instead of a second one
        // being added.
        waitFor("the marker moved", () -> positions(map).equals(List.of(new LatLng(13.5, 46.5))));
        waitForValue(owner + "/Members/" + uid + "/longitude", 46.5);
        // a group joined now gets only the latest position, from the latest update alone
        List<Object> written = new ArrayList<>();
        String pals = unique("pals");
        // Records each non-null latitude written into the new group's member entry, so more than
        // one write would show up.
        db(pals + "/Members/" + uid + "/latitude").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.getValue() != null) written.add(snapshot.getValue());
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        db(uid + "/Groups/join/" + pals).setValue("Pals");
        waitFor("the position in the new group", () -> written.contains(13.5));
        idleFor(300);
        // After the idle the list must be exactly [13.5]; an earlier fix such as 12.25 would mean
        // old updates were replayed.
        assertEquals(List.of(13.5), written);
        // each new position draws the own marker at once, before the database answers
        main.saveUserInformation(14.5, 47.5, "now", null, true);
        // No idling before the check, so the marker must be drawn synchronously.
        assertTrue(positions(map).contains(new LatLng(14.5, 47.5)));

        // the receiver restarts tracking when both providers are on, else asks for GPS
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) ;
        // With both providers on, the receiver starts the location service again.
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // With only GPS left on, the receiver shows a toast and starts no service.
        shadowOf(context.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        context.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please enable Gps to get location updates", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void drawerRowsOpenTheirScreensAndHelpShowsOnceOnFirstStart() {
        signUp("Alice");
        // The first sign-up starts HelpActivity with installed set to true; the relaunch below
        // must start nothing more.
        Intent help = nextStarted();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getBooleanExtra("installed", false));
        MainActivity main = launch(MainActivity.class);
        idleFor(500);
        assertNull(nextStarted());

        Spinner spinner = main.findViewById(R.id.spinner);
        waitFor("own group", () -> "Alice".equals(spinner.getSelectedItem()));
        // Indexed by drawer row; null rows open dialogs or links and are skipped here, and row 0
        // is the header.
        Class<?>[] screens = {null, EditGroupActivity.class, AddGroupActivity.class, null, null,
                EditZoneActivity.class, EditAccountActivity.class, HelpActivity.class};
        Intent started = null;
        for (int i = 1; i < screens.length; i++) {
            if (screens[i] == null) continue;
            row(main, i);
            started = nextStarted();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Rows 1 and 5 pass the selected group and the user's uid to their screens.
            if (i == 1 || i == 5) {
                assertEquals("Alice", started.getStringExtra("groupName"));
                assertEquals(uid(), started.getStringExtra("regId"));
            }
        }
        // Help opened from the drawer carries no installed extra, unlike the one started on first
        // start.
        assertFalse(started.hasExtra("installed"));
        HelpActivity shown = start(HelpActivity.class, started);
        click(shown, R.id.back);
        assertTrue(shown.isFinishing());

        row(main, 3);
        assertEquals("Join Group", text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
        row(main, 4);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.leave));
        row(main, 8);
        assertEquals("Sign Out", text(ShadowDialog.getLatestDialog(), R.id.dialog_title));
        row(main, 9);
        // Row 9 opens the policy page with a VIEW intent.
        Intent policy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals(Uri.parse("http://www.app-policy.example/index.html"), policy.getData());
    }

    @Test
    public void signOutAsksFirstThenEndsTheSessionAndTracking() {
        MainActivity main = signUp("Alice");
        row(main, 8);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and keeps the user signed in.
        press(dialog, R.id.cancel);
        assertFalse(dialog.isShowing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        row(main, 8);
        // add is the confirm button of the Sign Out dialog.
        press(ShadowDialog.getLatestDialog(), R.id.add);
        assertTrue(main.isFinishing());
        // A new SessionManager reads the stored login state, so this checks what sign-out saved.
        assertFalse(new SessionManager(context).isLoggedIn());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // Sign-out must stop the location service.
        assertEquals(LocationService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        next(SignupActivity.class);
    }

    static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) titles.add(marker.getTitle());
        // A null comparator sorts the titles in natural string order.
        titles.sort(null);
        return titles;
    }

    static List<LatLng> positions(GoogleMap map) {
        List<LatLng> positions = new ArrayList<>();
        for (Marker marker : map.getMarkers()) positions.add(marker.getPosition());
        // Positions stay in marker order, unsorted.
        return positions;
    }

    /** Clicks a row of the drawer menu (row 0 is its header). */
    static void row(MainActivity main, int position) {
        while (nextStarted() != null) ;
        ((ListView) main.findViewById(R.id.list_view)).performItemClick(null, position, position);
        // Idling runs the work the click posted before the caller checks for dialogs or started
        // screens.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Idling lets the click's effects, such as database writes or toasts, be posted before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
