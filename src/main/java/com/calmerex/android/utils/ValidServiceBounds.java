/*
 * Looks up the township for a coordinate through the AMap reverse geocoder and checks township
 * names against a fixed list of served towns. checkServiceAvailable runs asynchronously and hands
 * the township and formatted address to the listener, and the caller can then pass that township
 * to isServiceAvailable.
 */
package com.calmerex.android.utils;

import android.app.Activity;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

public class ValidServiceBounds {
    private static final String[] serviceTowns = {"惠南镇"};

    public static void checkServiceAvailable(double lat, double lng, final Activity activity, final OnServiceAvailableListener l) {
        // Reverse-geocodes the point with a search radius of 10, giving the coordinates as AMap
        // coordinates.
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(lat, lng), 10f, "autonavi");
        GeocodeSearch search = new GeocodeSearch(activity);
        search.getFromLocationAsyn(query);
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Results that arrive once the activity is finishing are dropped, and so are
                // nonzero result codes and calls with a null listener; in each of these cases the
                // listener is never called.
                if (!activity.isFinishing()) {
                    if (rCode == 0 && l != null) {
                        String township;
                        String address;
                        // A missing address becomes two empty strings, which isServiceAvailable
                        // then rejects because no listed town is empty.
                        if (result.getRegeocodeAddress() == null) {
                            township = "";
                            address = "";
                        } else {
                            township = result.getRegeocodeAddress().getTownship();
                            address = result.getRegeocodeAddress().getFormatAddress();
                        }
                        l.onServiceAvailable(township, address);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult result, int rCode) {
            }
        });
    }

    public static boolean isServiceAvailable(String township) {
        // Needs an exact, case-sensitive match; a null township returns false because equals on
        // null is false.
        for (String town : serviceTowns) {
            if (town.equals(township)) {
                return true;
            }
        }
        return false;
    }

    public interface OnServiceAvailableListener {
        public void onServiceAvailable(String township, String address);
    }
}
