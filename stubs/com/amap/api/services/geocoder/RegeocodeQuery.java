// Stands in for the AMap search SDK's RegeocodeQuery (a reverse geocoding request for a point).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    private final LatLonPoint point;

    /**
     * The stand-in's table of places is sparse, so it lists the places near the point within its
     * own nearby distance whatever radius is asked; all coordinates are taken as given.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }

    LatLonPoint getPoint() {
        return point;
    }
}
