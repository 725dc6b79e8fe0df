// Stand-in for Play services' LocationCallback: the app overrides onLocationResult to get fixes.
package com.google.android.gms.location;

public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
