// Stand-in for Google Maps' Cap: the shape drawn at the end of a polyline.
package com.google.android.gms.maps.model;

public class Cap {
    protected Cap() {}
}
