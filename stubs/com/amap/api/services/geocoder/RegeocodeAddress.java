// Stands in for the AMap search SDK's RegeocodeAddress (what reverse geocoding knows of a point).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class RegeocodeAddress {

    private final String township;
    private final String formatAddress;
    private final List<PoiItem> pois;

    RegeocodeAddress(String township, String formatAddress, List<PoiItem> pois) {
        this.township = township;
        this.formatAddress = formatAddress;
        this.pois = pois;
    }

    public String getTownship() {
        return township;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public List<PoiItem> getPois() {
        return pois;
    }
}
