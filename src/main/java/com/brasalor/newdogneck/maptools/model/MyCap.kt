/*
 * Wraps a Google Maps Cap so that addPolyline can take a start cap.
 */
package com.brasalor.newdogneck.maptools.model

import com.google.android.gms.maps.model.Cap

class MyCap(var gCap: Cap)
