/*
 * Holds one profile row, made of a type, icon resource, label and hint, and builds the fixed
 * four-row list the profile screen shows. Only the hint can be changed after construction, which
 * lets the screen update a row's shown value in place.
 */
package com.calmerex.android.ui.profile;

import android.content.Context;

import com.xichexia.android.R;

import java.util.ArrayList;
import java.util.List;

public class ProfileItems
{
    private int itemDrawable;
    private String itemText;
    private String itemHint;
    /**
     * The type is the key the profile screen switches on for taps and searches by when it updates
     * a hint.
     */
    private ProfileItemsType type;

    public ProfileItems(ProfileItemsType type, int itemDrawable, String itemText, String itemHint)
    {
        this.type = type;
        this.itemDrawable = itemDrawable;
        this.itemHint = itemHint;
        this.itemText = itemText;
    }

    public enum ProfileItemsType {
        NickName, PayMoney, MyAddress, MyCars
    }

    public ProfileItemsType getType() {
        return type;
    }

    public int getItemDrawable()
    {
        return itemDrawable;
    }

    public String getItemHint()
    {
        return itemHint;
    }

    public void setItemHint(String itemHint)
    {
        this.itemHint = itemHint;
    }

    public String getItemText()
    {
        return itemText;
    }

    /**
     * Rows come in the order nickname, money, cars, address. A null nickname becomes an empty
     * hint, the money is put into a string resource as its format argument, and the car and
     * address rows start with empty hints.
     */
    public static List<ProfileItems> getProfileItems(Context context, String nickName, String moneyString)
    {
        List<ProfileItems> items = new ArrayList<>();
        items.add(new ProfileItems(ProfileItemsType.NickName, R.drawable.ic_account_circle_black,
                context.getString(R.string.profile_edit_nickname), nickName == null ? "" : nickName));
        items.add(new ProfileItems(ProfileItemsType.PayMoney, R.drawable.ic_attach_money_black,
                context.getString(R.string.profile_pay_money), context.getString(R.string.user_account_money_simple, moneyString)));
        items.add(new ProfileItems(ProfileItemsType.MyCars, R.drawable.ic_directions_car_black,
                context.getString(R.string.profile_my_car), ""));
        items.add(new ProfileItems(ProfileItemsType.MyAddress, R.drawable.ic_place_black,
                context.getString(R.string.profile_my_address), ""));
        return items;
    }

    @Override
    public String toString()
    {
        // type.name() needs a non-null type, which every row built by getProfileItems has.
        return "{type: " + type.name() + ", hint: " + itemHint + ", text: " + itemText + "}";
    }
}
