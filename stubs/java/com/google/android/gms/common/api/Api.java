// Stand-in for Google Play services' Api: names an API added to a GoogleApiClient. The stand-in
// client needs nothing from it.
package com.google.android.gms.common.api;

public class Api {
}
