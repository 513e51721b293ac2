/*
 * Subclass of the com.astuetz tab strip with its view constructors, so layouts can reference it
 * from this package.
 */
package vn.veldetra.pager;

import android.content.Context;
import android.util.AttributeSet;

public class PagerSlidingTabStrip extends com.astuetz.PagerSlidingTabStrip {
    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
