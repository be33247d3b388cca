/*
 * Groups a brand name with its list of CarInfoData series. The list starts empty rather than null,
 * and toString prints the pair as "[brand, [...]]".
 */
package com.calmerex.android.data.module;

import java.util.ArrayList;
import java.util.List;

public class CarInfoModel {
    private String brand;
    private List<CarInfoData> data = new ArrayList<CarInfoData>();

    public String getBrand() {
        return brand;
    }

    public List<CarInfoData> getCarData() {
        return data;
    }

    @Override
    public String toString() {
        return "["+ brand + ", " + data.toString() + "]";
    }
}
