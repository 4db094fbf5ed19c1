/*
 * Reacts to location-provider change broadcasts. It starts LocationService only when both GPS and
 * network location are on, and otherwise shows a toast asking the user to enable GPS.
 */
package com.hf.locator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.util.Log;
import android.widget.Toast;

public class GpsLocationReceiver extends BroadcastReceiver {

    LocationManager locationManager;
    boolean gps_enabled;
    boolean network_enabled;

    //check gps enable or disable
    @Override
    public void onReceive(Context context, Intent intent) {
        // matches treats the action as a regular expression, and the exact provider-change action
        // satisfies it.
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            Log.d("GpsLocationReceiver", "GPS: " + intent.getAction());
            onGPSEnable(context);
        }
    }

    public void onGPSEnable(Context context) {

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        gps_enabled = false;
        network_enabled = false;

        // A provider check that throws is printed and its flag stays false, so it counts as
        // disabled.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Both providers must be on; with either one off only the toast appears.
        if (gps_enabled && network_enabled) {

            Intent pushIntent = new Intent(context, LocationService.class);
            context.startService(pushIntent);

        } else {
            Toast.makeText(context, "Please enable Gps to get location updates", Toast.LENGTH_LONG).show();

        }
    }
}
