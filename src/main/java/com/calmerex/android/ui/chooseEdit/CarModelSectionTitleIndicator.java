package com.calmerex.android.ui.chooseEdit;

import android.content.Context;
import android.util.AttributeSet;

import xyz.danoz.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

/**
 * Shows the brand list's section letter (one of CarModelDataDialog's section labels) next to the
 * fast scroller's handle.
 */
public class CarModelSectionTitleIndicator extends SectionTitleIndicator<String> {

    public CarModelSectionTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSection(String section) {
        setTitleText(section);
    }
}
