/*
 * A cloud-stored car record built on AVObject, which keeps the owner's user name, plate number,
 * plate prefix, colour and brand under string keys through put and getString. The Parcel
 * constructor and CREATOR let an instance be written to a Parcel and rebuilt, so it can be passed
 * between Android components.
 */
package com.calmerex.android.data.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

/**
 * Maps this subclass to the stored class "CarInfo", so records of that class can come back typed
 * as CarInfo.
 */
@AVClassName("CarInfo")
public class CarInfo extends AVObject {

    public CarInfo() {
        super();
    }

    public CarInfo(Parcel in) {
        super(in);
    }

    /**
     * The user name is written under "userName" but has no getter in this class.
     */
    public void setUserName(String userName) {
        put("userName", userName);
    }

    /**
     * The plate is upper-cased before storing, so "ab123" is saved as "AB123"; a null argument
     * throws NullPointerException.
     */
    public void setCarNo(String carNumber) {
        put("carNo", carNumber.toUpperCase());
    }

    public String getCarNo() {
        return getString("carNo");
    }

    public void setCarColor(String carColor) {
        put("carColor", carColor);
    }

    public String getCarColor() {
        return getString("carColor");
    }

    public void setCarBrand(String carBrand) {
        put("carBrand", carBrand);
    }

    public String getCarBrand() {
        return getString("carBrand");
    }

    public void setCarNoHead(String head) {
        put("carNoHead", head);
    }

    public String getCarNoHead() {
        return getString("carNoHead");
    }

    /**
     * Used by Android to rebuild instances from a Parcel through the Parcel constructor above.
     */
    public static final Parcelable.Creator<CarInfo> CREATOR = new Parcelable.Creator<CarInfo>() {
        @Override
        public CarInfo createFromParcel(Parcel source) {
            return new CarInfo(source);
        }

        @Override
        public CarInfo[] newArray(int size) {
            return new CarInfo[size];
        }
    };
}
