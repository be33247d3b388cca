/*
 * A fixed palette of named car colours, each pairing a display name with a "#RRGGBB" hex string.
 * The constructor is private, so the entries of the public static array are the only instances,
 * and callers read them through the two getters.
 */
package com.calmerex.android.data;

/**
 * Each instance is one palette entry, made only inside this class.
 */
public class CarColors {
    private String colorName;
    /**
     * Holds a "#RRGGBB" string such as "#808080".
     */
    private String colorString;

    /**
     * Private so that no code outside this class can add colours; the palette below is the only
     * source.
     */
    private CarColors(String colorName, String colorString) {
        this.colorName = colorName;
        this.colorString = colorString;
    }

    public String getColorName() {
        return colorName;
    }

    public String getColorString() {
        return colorString;
    }

    /**
     * The field has the same name as the class, so callers reach it as CarColors.CarColors. It
     * holds 24 entries in the order listed, and each colour string uses the same "#RRGGBB" form,
     * such as "#FFFFFF" for the first entry.
     */
    public static final CarColors[] CarColors = new CarColors[] {
            new CarColors("纯白", "#FFFFFF"),
            new CarColors("灰色", "#808080"),
            new CarColors("纯黑", "#000000"),
            new CarColors("粉红", "#FFC0CB"),
            new CarColors("深红", "#DC143C"),
            new CarColors("洋红", "#FF00FF"),
            new CarColors("紫色", "#800080"),
            new CarColors("靛青", "#4B0082"),
            new CarColors("纯蓝", "#0000FF"),
            new CarColors("宝蓝", "#4169E1"),
            new CarColors("天蓝", "#00BFFF"),
            new CarColors("青色", "#00FFFF"),
            new CarColors("暗青", "#008B8B"),
            new CarColors("纯绿", "#008000"),
            new CarColors("暗绿", "#556B2F"),
            new CarColors("黄绿", "#9ACD32"),
            new CarColors("纯黄", "#FFFF00"),
            new CarColors("橄榄", "#808000"),
            new CarColors("金色", "#FFD700"),
            new CarColors("橙色", "#FFA500"),
            new CarColors("重褐", "#8B4513"),
            new CarColors("橙红", "#FF4500"),
            new CarColors("纯红", "#FF0000"),
            new CarColors("棕色", "#A52A2A")
    };
}
