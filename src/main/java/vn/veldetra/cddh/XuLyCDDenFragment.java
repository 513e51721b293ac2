/*
 * Hosts the three processing-state pages of incoming directives behind a tab strip. onCreateView
 * builds the titles and the three VBXuLyDenPagerFragment pages in the same order, so tab 0 is not
 * processed, tab 1 is in progress and tab 2 is processed. It then gives both lists to
 * TabPagerAdapter on the child fragment manager and binds the strip to the pager.
 */
package vn.veldetra.cddh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.veldetra.pager.FragmentViewPager;
import vn.veldetra.pager.PagerSlidingTabStrip;
import vn.veldetra.pager.TabPagerAdapter;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;

public class XuLyCDDenFragment extends BaseFragment {
    final String TAG = this.getClass().getSimpleName();

    private PagerSlidingTabStrip tabs;
    private ImageButton btSearch;
    FragmentViewPager pager;

    /**
     * Rebuilt on each onCreateView; the adapter reads the pages from it by position.
     */
    List<Fragment> fragments = new ArrayList<>();
    private TabPagerAdapter adapter;
    public int tabIndex = 0;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vbcd_xylyden, container, false);

        TextView title = (TextView) view.findViewById(R.id.VBDiTitle);
        title.setText(getResources().getString(R.string.vb_cd_den));

        btSearch = (ImageButton) view.findViewById(R.id.bt_search_vbdi);

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        pager = (FragmentViewPager) view.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.vbcd_chua_xuly));
        titles.add(getString(R.string.vbcd_dang_xuly));
        titles.add(getString(R.string.vbcd_da_xuly));

        VBXuLyDenPagerFragment containerFragment0 = VBXuLyDenPagerFragment.newInstance(VBXuLyDenPagerFragment.VB_DEN_CHUA_XL);
        VBXuLyDenPagerFragment containerFragment1 = VBXuLyDenPagerFragment.newInstance(VBXuLyDenPagerFragment.VB_DEN_DANG_XL);
        VBXuLyDenPagerFragment containerFragment2 = VBXuLyDenPagerFragment.newInstance(VBXuLyDenPagerFragment.VB_DEN_DA_XL);

        // emptied first, as the view may be created again
        fragments.clear();
        fragments.add(containerFragment0);
        fragments.add(containerFragment1);
        fragments.add(containerFragment2);
        // The child fragment manager keeps the pages nested under this fragment rather than the
        // activity.
        adapter = new TabPagerAdapter(getChildFragmentManager(), titles, fragments);
        pager.setAdapter(adapter);
        // 4 dp is converted to pixels for the screen density and then truncated by the cast. At
        // density 1.5 it is 6 px; at 2.625 it is 10.5 and becomes 10.
        final int pageMargin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // The strip is bound after the pager has its adapter, so it sees the three titled pages.
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));

        return view;
    }
}
