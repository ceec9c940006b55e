package com.dorlatia.insite.eprocom;

/**
 * Attribute arrays read by the app's custom views. Each array is sorted by attribute id, as
 * obtainStyledAttributes requires; the attributes are declared in this order in attrs.xml.
 */
public final class Styleables {

    /**
     * Indices: 0 min, 1 max, 2 progress, 3 color, 4 strokeWidth.
     */
    public static final int[] CircleProgressBar = {
            R.attr.min, R.attr.max, R.attr.progress, R.attr.color, R.attr.strokeWidth
    };
}
