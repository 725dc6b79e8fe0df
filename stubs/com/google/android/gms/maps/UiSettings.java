// Stand-in for Google Maps' UiSettings: keeps which of the map's own controls are switched on.
package com.google.android.gms.maps;

/**
 * Setters only store flags; real Google Maps also shows or hides controls.
 */
public final class UiSettings {
    private boolean myLocationButtonEnabled = true, compassEnabled = true, mapToolbarEnabled = true;

    UiSettings() {}

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
