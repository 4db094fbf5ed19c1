package com.hf.locator;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.firebase.client.Firebase;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes location updates from the GPS and network providers. Each new location is kept in the
 * preferences as raw long bits, written to the signed-in user's info node, and handed to the
 * running MainActivity, which moves the own marker and writes it into every joined group.
 */
public class LocationService extends Service {

    String tag = "LocationService";
    // the same figures as MainActivity's
    private static final int LOCATION_INTERVAL = 1000;
    private static final float LOCATION_DISTANCE = 0;

    LocationManager locationManager;
    Firebase myFirebaseRef;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            // The timestamp becomes the title of the user's marker.
            String timestamp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date());
            Log.d(tag, "location " + latitude + " " + longitude + " " + timestamp);

            // EditZoneActivity reads these back with Double.longBitsToDouble.
            editor.putLong("latitude", Double.doubleToRawLongBits(latitude));
            editor.putLong("longitude", Double.doubleToRawLongBits(longitude));
            editor.commit();

            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
            if (firebaseUser != null) {
                Firebase info = myFirebaseRef.child(firebaseUser.getUid()).child("info");
                info.child("latitude").setValue(latitude);
                info.child("longitude").setValue(longitude);
                info.child("timestamp").setValue(timestamp);
            }

            if (MainActivity.instance != null) {
                MainActivity.instance.saveUserInformation(latitude, longitude, timestamp, null, true);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Firebase.setAndroidContext(this);
        myFirebaseRef = new Firebase(getString(R.string.firebase_url));
        pref = getSharedPreferences(Config.PREF_NAME, Config.PRIVATE_MODE);
        editor = pref.edit();

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        requestUpdates(LocationManager.GPS_PROVIDER);
        requestUpdates(LocationManager.NETWORK_PROVIDER);
    }

    private void requestUpdates(String provider) {
        try {
            locationManager.requestLocationUpdates(provider, LOCATION_INTERVAL, LOCATION_DISTANCE,
                    locationListener);
        } catch (SecurityException e) {
            Log.d(tag, "no location permission: " + e);
        } catch (IllegalArgumentException e) {
            Log.d(tag, "no provider " + provider + ": " + e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Started again by MainActivity and GpsLocationReceiver; the updates were requested in
        // onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(locationListener);
        super.onDestroy();
    }
}
