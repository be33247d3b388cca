/*
 * Holds one car series name, readable only through its getter.
 */
package com.calmerex.android.data.module;

public class CarInfoData {
    private String serie;

    public String getSerie() {
        return serie;
    }
}
