/*
 * Lists the licence-plate region prefixes a car number can start with, ending with a catch-all
 * "其他" entry.
 */
package com.calmerex.android.data;

public class CarNoHead {
    public static final String[] CarNoHeads = new String[] {
            "沪","京","津","粤","渝","冀","豫","云","辽","黑",
            "湘","皖","鲁","新","苏","浙","赣","鄂","桂","甘",
            "晋","蒙","陕","吉","闽","贵","青","藏","川","宁",
            "琼","港","澳","台","其他"
    };
}
