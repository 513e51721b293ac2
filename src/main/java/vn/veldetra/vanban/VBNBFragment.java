/*
 * Shows internal documents in two tabs, received and sent, in a view pager under a sliding tab
 * strip, with a search button that pushes a search screen. Each tab is a VBPagerFragment made with
 * its type constant, and the titles and fragments go to a TabPagerAdapter on the child fragment
 * manager. onVisible passes the visibility call on to the page the pager currently shows.
 */
package vn.veldetra.vanban;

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
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;

public class VBNBFragment extends BaseFragment {
    private PagerSlidingTabStrip tabs;
    FragmentViewPager pager;
    /**
     * Outlives view rebuilds; onVisible indexes it by the pager position, so its order must match
     * the titles.
     */
    List<Fragment> fragments = new ArrayList<>();
    private TabPagerAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vbdi,container,false);

        ((TextView)view.findViewById(R.id.VBDiTitle)).setText("Văn bản nội bộ");

        ((ImageButton)view.findViewById(R.id.bt_search_vbdi)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search screen is pushed over this one with type set to 0 before it is added.
                SearchFragment fragment = new SearchFragment();
                fragment.type = 0;
                MainActivity.addFragment(fragment);
            }
        });
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setShouldExpand(false);
        pager = (FragmentViewPager) view.findViewById(R.id.pager);

        List<String> titles = new ArrayList<>();
        titles.add(getString(R.string.vb_nb_nhan));
        titles.add(getString(R.string.vb_nb_gui));

        // Titles and fragments are added in the same order, so index 0 is received and index 1
        // is sent.
        VBPagerFragment fragmentDen = VBPagerFragment.newInstance(VBPagerFragment.VB_NB_NHAN);
        VBPagerFragment fragmentDi = VBPagerFragment.newInstance(VBPagerFragment.VB_NB_GUI);

        // A view built again gets the pages of the first build back from the child fragment
        // manager, so the list keeps those two and is filled only once.
        if (fragments.isEmpty()) {
            fragments.add(fragmentDen);
            fragments.add(fragmentDi);
        }

        adapter = new TabPagerAdapter(getChildFragmentManager(), titles, fragments);

        pager.setAdapter(adapter);

        // Converts 4 dp to whole pixels: at density 2.0 that is 8 px, and at 1.33 the value 5.32
        // is truncated to 5 by the cast.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));

        return view;
    }

    @Override
    public void onVisible() {
        // The position is 0 or 1, matching fragments order, and the cast holds because both
        // entries are VBPagerFragment; pager exists only after onCreateView has run.
        int cur = pager.getCurrentItem();
        VBPagerFragment page = (VBPagerFragment) fragments.get(cur);
        page.onVisible();
    }
}
