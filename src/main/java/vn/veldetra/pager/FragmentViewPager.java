/*
 * ViewPager with the two standard view constructors, so layouts can declare it by this class name.
 * It adds no behaviour of its own.
 */
package vn.veldetra.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class FragmentViewPager extends ViewPager {
    public FragmentViewPager(Context context) {
        super(context);
    }

    public FragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
