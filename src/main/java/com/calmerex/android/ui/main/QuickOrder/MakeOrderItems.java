/*
 * Row model for the quick-order form. Each row has a kind, an icon resource, a hint and a text,
 * and getMakeOrderItems builds the default six rows. Only the text can change after construction,
 * through setItemText.
 */
package com.calmerex.android.ui.main.QuickOrder;

import com.calmerex.android.ui.BaseFragment;
import com.xichexia.android.R;

import java.util.ArrayList;
import java.util.List;

public class MakeOrderItems {

    private MakeOrderItemsType type;
    private int itemDrawable; //用于调用图标
    private String itemHint; //用于提示文字
    private String itemText; //用于填写的信息

    public MakeOrderItems(MakeOrderItemsType type, int itemDrawable
            , String itemHint, String itemText) {
        this.type = type;
        this.itemDrawable = itemDrawable;
        this.itemHint = itemHint;
        this.itemText = itemText;
    }

    public MakeOrderItemsType getType() {
        return type;
    }

    public int getItemDrawable() {
        return itemDrawable;
    }

    public String getItemHint() {
        return itemHint;
    }

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String itemText){

        this.itemText = itemText;
    }

    /**
     * Rows always come out in the enum's order. The clean-choice row has Integer.MIN_VALUE in
     * place of a drawable, plus an empty hint and text. The phone, car, place, time and comment
     * rows follow with localized hints. Only the phone row is prefilled, and a null number becomes
     * an empty string.
     */
    public static List<MakeOrderItems> getMakeOrderItems(BaseFragment fragment,String phoneNumber){
        List<MakeOrderItems> items = new ArrayList<>();
        items.add(new MakeOrderItems(MakeOrderItemsType.CleanChoice, Integer.MIN_VALUE, "", ""));
        items.add(new MakeOrderItems(MakeOrderItemsType.AccountPhone, R.drawable.ic_smartphone_black, fragment.getString(R.string.moi_phone_num), phoneNumber == null ? "" : phoneNumber));
        items.add(new MakeOrderItems(MakeOrderItemsType.CarInfo, R.drawable.ic_directions_car_black, fragment.getString(R.string.moi_car_info), ""));
        items.add(new MakeOrderItems(MakeOrderItemsType.PlaceInfo, R.drawable.ic_place_black, fragment.getString(R.string.moi_car_place), ""));
        items.add(new MakeOrderItems(MakeOrderItemsType.TimeInfo, R.drawable.ic_timer_black, fragment.getString(R.string.moi_wash_time), ""));
        items.add(new MakeOrderItems(MakeOrderItemsType.CommentInfo, R.drawable.ic_comment_black, fragment.getString(R.string.moi_comment_info), ""));
        return items;
    }

    @Override
    public String toString() {

        return "{type: " + type.name() + ", "
                + "hint: " + itemHint + ", "
                + "text: " + itemText + "}";
    }

    /**
     * Declaration order matches the row order that getMakeOrderItems builds.
     */
    public enum MakeOrderItemsType {
        CleanChoice,
        AccountPhone,
        CarInfo,
        PlaceInfo,
        TimeInfo,
        CommentInfo;
    }
}
