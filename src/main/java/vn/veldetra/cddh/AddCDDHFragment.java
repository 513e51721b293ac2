/*
 * Screen with three tabs, each holding a CDDHPagerFragment built for one VBCD_DI code (0, 1, 2)
 * and titled from string resources. onCreateView inflates the layout and builds the page and title
 * lists in matching order. It then hands both lists to a TabPagerAdapter on the pager and finally
 * binds the tab strip to that pager.
 */
package vn.veldetra.cddh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.veldetra.pager.FragmentViewPager;
import vn.veldetra.pager.PagerSlidingTabStrip;
import vn.veldetra.pager.TabPagerAdapter;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;

public class AddCDDHFragment extends BaseFragment {

    FragmentViewPager pager;
    private PagerSlidingTabStrip tabs;

    private TabPagerAdapter adapter;
    /**
     * Pages are kept in the same order as listPagingTitles, so index i of each list describes the
     * same tab.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_them_cddh,
                container, false);

        TextView titleView = (TextView) view.findViewById(R.id.VBDiTitle);
        titleView.setText("Văn bản chỉ đạo");

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setShouldExpand(true);// Gian tu dong
        pager = (FragmentViewPager) view.findViewById(R.id.pager);

        List<String> listPagingTitles = new ArrayList<String>();
        listPagingTitles.add(getString(R.string.vb_cd_di_cxl));
        listPagingTitles.add(getString(R.string.vb_cd_di_dxl));
        listPagingTitles.add(getString(R.string.vb_cd_di_dht));

        // Each page receives a different tab code from CDDHDiFragment: 0, then 1, then 2.
        CDDHPagerFragment pager1 = CDDHPagerFragment
                .newInstance(CDDHDiFragment.VBCD_DI_CXL );
        CDDHPagerFragment pager2 = CDDHPagerFragment
                .newInstance(CDDHDiFragment.VBCD_DI_DXL);

        CDDHPagerFragment pager3 = CDDHPagerFragment
                .newInstance(CDDHDiFragment.VBCD_DI_DHT);

        // Add all fragments to the list, emptied first as the view may be created again
        fragments.clear();
        fragments.add(pager1);
        fragments.add(pager2);
        fragments.add(pager3);
        // getChildFragmentManager ties the pages to this fragment's lifecycle rather than to the
        // activity's.
        adapter = new TabPagerAdapter(getChildFragmentManager(),
                listPagingTitles, fragments);

        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for the screen density; for example, density 2.0 gives 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                        .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        // Binds the strip to the pager after the pager's adapter has been set, so the strip can
        // read the three pages and their titles.
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));

        return view;
    }

    @Override
    public void onVisible() {
        int currentItem = pager.getCurrentItem();

    }
}
