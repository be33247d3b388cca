// Stands in for the AMap location SDK's LocationManagerProxy (the device's location service).
// This host has no location device: requests are accepted, but no fix is ever reported.
package com.amap.api.location;

import android.content.Context;

public class LocationManagerProxy {

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    AMapLocationListener listener) {
    }

    public void removeUpdates(AMapLocationListener listener) {
    }

    public void destroy() {
    }
}
