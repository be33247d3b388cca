// Stands in for the AMap search server's data: the small table of places that the stand-in
// reverse geocoding (GeocodeSearch) and keyword search (PoiSearch) answer from, and the distance
// measure they share. Not part of the AMap API.
package com.amap.api.services.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PlaceTable {

    /**
     * A point farther than this from every place in the table lies outside what the table knows:
     * it gets no township, address or nearby places.
     */
    public static final double KNOWN_AREA_METERS = 5000;
    /**
     * Places within this distance of a point count as near it.
     */
    public static final double NEARBY_METERS = 1500;

    public static class Place {
        public final String name;
        public final String address;
        public final String township;
        public final double latitude;
        public final double longitude;

        Place(String name, String address, String township, double latitude, double longitude) {
            this.name = name;
            this.address = address;
            this.township = township;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public PoiItem toPoiItem() {
            return new PoiItem("P" + PLACES.indexOf(this), new LatLonPoint(latitude, longitude),
                    name, address);
        }
    }

    public static final List<Place> PLACES = new ArrayList<>();

    static {
        PLACES.add(new Place("惠南镇人民政府", "上海市浦东新区惠南镇人民西路100号", "惠南镇", 31.044520, 121.764210));
        PLACES.add(new Place("惠南公园", "上海市浦东新区惠南镇城东路88号", "惠南镇", 31.042760, 121.767980));
        PLACES.add(new Place("东城花苑", "上海市浦东新区惠南镇东门大街168弄", "惠南镇", 31.046110, 121.771530));
        PLACES.add(new Place("惠南汽车站", "上海市浦东新区惠南镇南门大街35号", "惠南镇", 31.038950, 121.763640));
        PLACES.add(new Place("城南小区", "上海市浦东新区惠南镇城南路256弄", "惠南镇", 31.036720, 121.768890));
        PLACES.add(new Place("惠南体育中心", "上海市浦东新区惠南镇拱极路2000号", "惠南镇", 31.050230, 121.760470));
        PLACES.add(new Place("西门菜市场", "上海市浦东新区惠南镇西门路45号", "惠南镇", 31.043150, 121.757810));
        PLACES.add(new Place("大团镇文化中心", "上海市浦东新区大团镇永春中路66号", "大团镇", 30.988640, 121.748930));
        PLACES.add(new Place("新场古镇", "上海市浦东新区新场镇新场大街120号", "新场镇", 31.025840, 121.644210));
        PLACES.add(new Place("祝桥镇社区中心", "上海市浦东新区祝桥镇年家浜路50号", "祝桥镇", 31.106230, 121.751040));
        PLACES.add(new Place("周浦镇体育馆", "上海市浦东新区周浦镇沪南路3900号", "周浦镇", 31.117630, 121.573420));
    }

    /**
     * Great-circle distance in metres.
     */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * The places within maxMeters of the point, nearest first.
     */
    public static List<Place> near(final double latitude, final double longitude, double maxMeters) {
        List<Place> result = new ArrayList<>();
        for (Place place : PLACES) {
            if (distance(latitude, longitude, place.latitude, place.longitude) <= maxMeters) {
                result.add(place);
            }
        }
        Collections.sort(result, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(latitude, longitude, a.latitude, a.longitude),
                        distance(latitude, longitude, b.latitude, b.longitude));
            }
        });
        return result;
    }
}
