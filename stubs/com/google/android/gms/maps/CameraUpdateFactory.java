// Stand-in for Google Maps' CameraUpdateFactory: builds the camera changes the app asks for (a new
// position, a new target with or without zoom, a scroll by screen pixels on the Web Mercator plane).
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(c -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate(c -> new CameraPosition(target, c.zoom, c.tilt, c.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(c -> new CameraPosition(target, zoom, c.tilt, c.bearing));
    }

    /** Moves the view xPixel to the right and yPixel down, as seen on the (rotated) screen. */
    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(c -> {
            double world = 256 * Resources.getSystem().getDisplayMetrics().density * Math.pow(2, c.zoom);
            double b = Math.toRadians(c.bearing);
            double x = (c.target.longitude + 180) / 360 * world + xPixel * Math.cos(b) - yPixel * Math.sin(b);
            double sin = Math.sin(Math.toRadians(c.target.latitude));
            double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world + xPixel * Math.sin(b) + yPixel * Math.cos(b);
            double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
            return new CameraPosition(new LatLng(lat, x / world * 360 - 180), c.zoom, c.tilt, c.bearing);
        });
    }
}
