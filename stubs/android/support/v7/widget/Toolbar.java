/*
 * Stand-in for the support library's Toolbar, inflated from the layouts. It is the framework's
 * android.widget.Toolbar, which does the work (setTitle, setNavigationIcon, navigation clicks).
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
