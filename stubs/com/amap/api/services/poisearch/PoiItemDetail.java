// Stands in for the AMap search SDK's PoiItemDetail (details of one POI). The app asks for none;
// the type is only named by the listener it implements.
package com.amap.api.services.poisearch;

public class PoiItemDetail {
}
