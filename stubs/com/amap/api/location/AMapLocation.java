// Stands in for the AMap location SDK's AMapLocation (a fix from the device's location service).
// The device is not here, so no fix is ever made; the class only has to exist as the type the app
// forwards to the map's location layer.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    public AMapLocation(String provider) {
        super(provider);
    }
}
