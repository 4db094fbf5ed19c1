// Stand-in for Google Play services' LocationRequest: the app only creates one; nothing reads it.
package com.google.android.gms.location;

public class LocationRequest {
}
