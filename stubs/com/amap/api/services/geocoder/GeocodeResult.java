// Stands in for the AMap search SDK's GeocodeResult (the answer to a forward geocoding request).
// The app asks for none; the type is only named by the listener it implements.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
