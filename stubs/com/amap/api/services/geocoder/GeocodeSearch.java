// Stands in for the AMap search SDK's GeocodeSearch (reverse geocoding on the AMap server, which
// can't be reached here). It answers from the stand-in's table of places (PlaceTable): the nearest
// place's township and address, and the places near the point, nearest first. A point far from
// every place gets an empty township and address. The answer comes later on the main looper, to the
// listener set by then, with code 0.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceTable;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult result = new RegeocodeResult(reverse(query.getPoint()));
                if (listener != null) {
                    listener.onRegeocodeSearched(result, 0);
                }
            }
        });
    }

    private static RegeocodeAddress reverse(LatLonPoint point) {
        List<PlaceTable.Place> known = PlaceTable.near(point.getLatitude(), point.getLongitude(),
                PlaceTable.KNOWN_AREA_METERS);
        if (known.isEmpty()) {
            return new RegeocodeAddress("", "", new ArrayList<PoiItem>());
        }
        List<PoiItem> pois = new ArrayList<>();
        for (PlaceTable.Place place : PlaceTable.near(point.getLatitude(), point.getLongitude(),
                PlaceTable.NEARBY_METERS)) {
            pois.add(place.toPoiItem());
        }
        PlaceTable.Place nearest = known.get(0);
        return new RegeocodeAddress(nearest.township, nearest.address, pois);
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
