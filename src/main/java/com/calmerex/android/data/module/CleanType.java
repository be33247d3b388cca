/*
 * Enumerates the wash services on offer, each carrying a display name, a price, a description and
 * a time value. Orders look a service up by its display name, and getData gives the subset shown
 * as a menu.
 */
package com.calmerex.android.data.module;

public enum CleanType {
    WashOut("外观清洁", 15.0, "整车外观清洗，龟牌专业洗车水蜡", 30),
    WashOutAndIn("外观+内饰清洗", 20.0, "整车外观清洗，门框+吸尘+中控台擦拭，龟牌专业洗车水蜡", 45),
    WashDeep("内外精洗套餐", 88.0, "内外清洁+轮毂清洁+皮革深度清洁+中控台上蜡（龟牌内饰清洁套装）", 60),
    WaxMark("洗车+龟牌划痕蜡套餐", 68.0, "去除细微划痕及漆面氧化层（赠送内外清洁）", 60),
    WaxExtreme("洗车+龟牌极限蜡套餐", 98.0, "适用于户外环境、抗紫外线、去污上光（赠送内外清洁）", 60),
    WaxIce("洗车+龟牌冰蜡套餐", 128.0, "镀膜效果，长久保护（赠送内外清洁）", 60),
    WaxJustJob("洗车+打蜡人工费", 50.0, "车主提供车蜡（赠送外观清洁）", 60);

    private String cleanName;
    private double price;
    private String comment;
    /**
     * Plain int with no unit given here; OrderInfo.setCleanType accepts a value of this kind.
     */
    private int timeVolume;

    private CleanType(String cleanName, double price, String comment, int timeVolume) {
        this.cleanName = cleanName;
        this.price = price;
        this.comment = comment;
        this.timeVolume = timeVolume;
    }

    public String getCleanName() {
        return cleanName;
    }

    public double getPrice() {
        return price;
    }

    public String getComment() {
        return comment;
    }

    public int getTimeVolume() {
        return timeVolume;
    }

    /**
     * Walks values() in declaration order and returns the first service whose display name equals
     * the argument. It returns null when nothing matches and throws NullPointerException when
     * cleanName is null, because equals is called on the argument.
     */
    public static CleanType getCleanTypeFromName(String cleanName) {
        CleanType cleanType = null;
        for (CleanType cleanTypes : CleanType.values()) {
            if (cleanName.equals(cleanTypes.getCleanName())) {
                cleanType = cleanTypes;
                break;
            }
        }
        return cleanType;
    }

    public static CleanType[] getData() {
        // Returns six of the seven services, leaving out WashOutAndIn, as a new array on each
        // call.
        return new CleanType[] {WashOut, WashDeep, WaxMark, WaxExtreme, WaxIce, WaxJustJob};
    }

}
