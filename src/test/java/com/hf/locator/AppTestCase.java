package com.hf.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Runs the app under Robolectric against the local database server, as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Context context;

    @Before
    public void signedOutWithLocation() {
        context = RuntimeEnvironment.getApplication();
        FirebaseAuth.getInstance().signOut();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Firebase.setAndroidContext(context);
    }

    /** Idles the main looper until the condition holds (database answers arrive on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the app run for a while: timers, database answers and posted work. */
    protected static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor("time to pass", () -> System.currentTimeMillis() > end);
    }

    /** The next screen the app started, or null. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next screen the app starts, checks its class and starts it as Android does. */
    protected static <T extends Activity> T next(Class<T> type) {
        AtomicReference<Intent> started = new AtomicReference<>();
        waitFor("a started " + type.getSimpleName(), () -> {
            Intent intent = nextStarted();
            while (intent != null && intent.getComponent() == null) intent = nextStarted();
            started.set(intent);
            return intent != null;
        });
        assertEquals(type.getName(), started.get().getComponent().getClassName());
        return start(type, started.get());
    }

    /** Creates a screen as Android does: only one that is not finishing is started, resumed and shown. */
    static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
        if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
        return controller.get();
    }

    /** Launches the app from the manifest's launcher and returns the screen it settles on. */
    protected static <T extends Activity> T launch(Class<T> expected) {
        while (nextStarted() != null) ;
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        start(SplashScreen.class, intent);
        MainActivity main = next(MainActivity.class);
        if (expected == MainActivity.class) return expected.cast(main);
        return next(expected);
    }

    /** Signs up a new user through the sign-up form: ends on the picture choice. */
    protected static ChangeUserImage signUpForm(String name, String email, String password) {
        submitSignUp(launch(SignupActivity.class), name, email, password);
        return next(ChangeUserImage.class);
    }

    /** Opens the sign-up form, fills it in and presses Sign Up. */
    protected static void submitSignUp(SignupActivity signup, String name, String email, String password) {
        click(signup, R.id.sign_up_button);
        type(signup, R.id.name, name);
        type(signup, R.id.email, email);
        type(signup, R.id.password, password);
        type(signup, R.id.cnfrmPass, password);
        click(signup, R.id.login_button);
    }

    /** Signs up a new user and skips the picture: ends on the map. */
    protected MainActivity signUp(String name, String email, String password) {
        click(signUpForm(name, email, password), R.id.skip);
        return next(MainActivity.class);
    }

    protected MainActivity signUp(String name) {
        return signUp(name, unique("user") + "@example.com", "secret1");
    }

    protected static String unique(String prefix) {
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static Firebase db(String path) {
        return new Firebase(RuntimeEnvironment.getApplication().getString(R.string.firebase_url)).child(path);
    }

    /** Reads a value from the database once. */
    protected static Object read(String path) {
        AtomicReference<DataSnapshot> value = new AtomicReference<>();
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value.set(dataSnapshot);
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
        waitFor("database value at " + path, () -> value.get() != null);
        return value.get().getValue();
    }

    /** Waits until the database holds the expected value at path. */
    protected static void waitForValue(String path, Object expected) {
        waitFor(path + " = " + expected, () -> expected.equals(read(path)));
    }

    /** Sets every network's state, as when the device goes offline or back online. */
    protected void network(NetworkInfo.State state) {
        for (NetworkInfo info : context.getSystemService(ConnectivityManager.class).getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(state);
        }
    }

    protected static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Starts the LocationService the app asked for, as Android does. */
    protected static void startLocationService() {
        Intent intent;
        do intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!intent.getComponent().getClassName().equals(LocationService.class.getName()));
        Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1);
    }

    /** The GPS reports a new location (LocationService asks for one a second at most). */
    protected static void locate(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location);
        idleFor(1100);
    }

    /** The map that a screen's MapFragment hands out. */
    protected static GoogleMap map(Activity activity, int fragment) {
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((MapFragment) activity.getFragmentManager().findFragmentById(fragment)).getMapAsync(map::set);
        waitFor("the map", () -> map.get() != null);
        return map.get();
    }
}
