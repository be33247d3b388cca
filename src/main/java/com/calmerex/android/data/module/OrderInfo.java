/*
 * A cloud-stored wash order built on AVObject, whose setters and getters map each order property
 * to a string key. The order records the customer and the executor, the price and review, the
 * chosen service, the car, the place, the time slot, the payment method, before and after photos,
 * start and finish times, and a cancel reason. Some setters write more than one key at once, so
 * related values stay consistent. Services, cars and places are stored as copied text or as nested
 * objects, and CREATOR lets the order travel through a Parcel.
 */
package com.calmerex.android.data.module;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVObject;
import com.calmerex.android.utils.StringUtils;

import java.util.Date;

/**
 * Ties this subclass to the stored class "OrderInfo".
 */
@AVClassName("OrderInfo")
public class OrderInfo extends AVObject {

    public OrderInfo() {
        super();
    }

    public OrderInfo(Parcel in) {
        super(in);
    }

    /*
    * Setter and Getter of order status
    * */
    public void setOrderStatus(int orderStatus) {
        // The status is a bare int; the meaning of each value is not defined in this class.
        put("orderStatus", orderStatus);
    }

    public int getOrderStatus() {
        return getInt("orderStatus");
    }

    /*
    * Setter and getter of order user and executor
    */
    public void setOrderUserName(String userName, String userNickName) {
        put("orderUserName", userName);
        if (userNickName != null) {
            put("orderNickName", userNickName);
        }
    }

    public String getOrderUserName() {
        return getString("orderUserName");
    }

    public String getOrderUserNickName() {
        return getString("orderNickName");
    }

    public String getOrderExecutor() {
        return getString("orderExecutor");
    }

    public String getOrderExecutorNickName() {
        return getString("orderExecutorNickName");
    }

    /**
     * Builds "nick (user)" when a nickname is present, for example "Li (u1)". With a null or empty
     * nickname the result is " (u1)", and a missing executor shows as the text "null" because of
     * string concatenation.
     */
    public String getOrderExecutorForDisplay() {
        String display = "";
        if (getOrderExecutorNickName() != null && !getOrderExecutorNickName().isEmpty()) {
            display = getOrderExecutorNickName();
        }
        return display + " (" + getOrderExecutor() + ")";
    }

    /**
     * Unlike setOrderUserName, this writes the nickname even when it is null.
     */
    public void setOrderExecutor(String userName, String nickName) {
        put("orderExecutor", userName);
        put("orderExecutorNickName", nickName);
    }

    /*
    * Setter and Getter of order pay amount
    * */
    public void setOrderPayAmount(double payAmount) {
        // The amount is stored as a double and is set apart from the service, so it need not equal
        // a CleanType price.
        put("orderPayAmount", payAmount);
    }

    public double getOrderPayAmount() {
        return getDouble("orderPayAmount");
    }

    /*
    * Setter and Getter of user review
    * */
    public void setReview(double review) {
        // The review is a double under "orderReview", separate from the free-text order comment.
        put("orderReview", review);
    }

    public double getReview() {
        return getDouble("orderReview");
    }

    /*
     * Setter and getter of clean type
     */
    public void setCleanType(String cleanTypeName, String cleanTypeComment, int timeVolume) {
        put("cleanTypeName", cleanTypeName);
        put("cleanTypeComment", cleanTypeComment);
        put("timeVolume", timeVolume);
    }

    public String getCleanTypeName() {
        return getString("cleanTypeName");
    }

    public String getCleanTypeComment() {
        return getString("cleanTypeComment");
    }

    public int getTimeVolume() {
        return getInt("timeVolume");
    }

    /*
     * Setter and getter of order car information
     */
    public void setOrderCarInfo(CarInfo carInfo) {
        // Stored as a nested AVObject reference under "orderCarInfo".
        put("orderCarInfo", carInfo);
    }

    /**
     * The cast throws ClassCastException if the stored object is not a CarInfo instance.
     */
    public CarInfo getOrderCarInfo() {
        return (CarInfo)getAVObject("orderCarInfo");
    }

    /*
    * Setter and getter of order place information
    */
    public void setOrderPlaceInfo(PlaceInfo placeInfo) {
        // Also copies the place's township into its own key, so it can be read straight from the
        // order. placeInfo must be non-null, because its getter is called.
        put("orderPlaceInfo", placeInfo);
        put("orderTownShip", placeInfo.getPlaceTownInfo());
    }

    public PlaceInfo getOrderPlaceInfo() {
        return (PlaceInfo)getAVObject("orderPlaceInfo");
    }

    public String getOrderTownShip() {
        return getString("orderTownShip");
    }

    /*
    * Setter and getter of order date
    */
    public void setOrderTime(String dateString, int timeFrame) {
        // Writes three keys together: the date text, the slot number, and the slot description
        // from StringUtils.timeFrameDetailsForInteger, so the stored description always matches
        // the slot.
        put("orderDate", dateString);
        put("orderTimeFrame", timeFrame);
        put("orderTimeFrameDetails", StringUtils.timeFrameDetailsForInteger(timeFrame));
    }

    public String getOrderDate() {
        return getString("orderDate");
    }

    public int getOrderTimeFrame() {
        return getInt("orderTimeFrame");
    }

    public String getOrderTimeFrameDetails() {
        return getString("orderTimeFrameDetails");
    }

    /*
    * Setter and getter of paid method
    */
    public void setPaidMethod(int paidMethod) {
        // The code is an int; OrderPaidMethod.getPayMethodString turns 0 to 3 into labels and any
        // other value into an empty string.
        put("paidMethod", paidMethod);
    }

    public int getPaidMethod() {
        return getInt("paidMethod");
    }

    /*
    * Setter and getter of order comment
    */
    public void setOrderComment(String comment) {
        put("orderComment", comment);
    }

    public String getOrderComment() {
        return getString("orderComment");
    }

    /*
    * Setter and getter of pictures
    */

    // Before picture
    public void setOrderBeforePic(AVFile beforePic) {
        // Photos are stored as AVFile references, one before the wash and one after.
        put("orderBeforePic", beforePic);
    }

    public AVFile getOrderBeforePic() {
        return getAVFile("orderBeforePic");
    }

    // After picture
    public void setOrderAfterPic(AVFile afterPic) {
        put("orderAfterPic", afterPic);
    }

    public AVFile getOrderAfterPic() {
        return getAVFile("orderAfterPic");
    }

    /*
    * Setter and getter of start and done time
    */
    public void setOrderStartTime(Date date) {
        // Start and finish times are stored as Date values under separate keys.
        put("orderStartTime", date);
    }

    public void setOrderDoneTime(Date date) {
        put("orderDoneTime", date);
    }

    public Date getOrderDoneTime() {
        return getDate("orderDoneTime");
    }

    /*
    * Setter and getter of cancel reason
    */
    public void setCancelReason(String reason) {
        // The reason is free text, so values outside OrderCancelReason's list are accepted as
        // well.
        put("orderCancelReason", reason);
    }

    public String getCancelReason() {
        return getString("orderCancelReason");
    }

    /**
     * Rebuilds orders from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<OrderInfo> CREATOR = new Parcelable.Creator<OrderInfo>() {
        @Override
        public OrderInfo createFromParcel(Parcel source) {
            return new OrderInfo(source);
        }

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }
    };
}
