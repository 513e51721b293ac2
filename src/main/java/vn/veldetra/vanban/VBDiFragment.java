/*
 * Builds a tabbed pager of VBPagerFragment pages, with a search button that pushes a
 * SearchFragment. The shared User decides the tab set: five tabs when isLanhDao or isVanThu is
 * set, four otherwise, each title paired by index with a page type constant. The page list is a
 * field, so it outlives the view, and tabIndex picks the page shown once the view is built. Both
 * onVisible methods forward visibility to a page from that list, so they need onCreateView to have
 * run.
 */
package vn.veldetra.vanban;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.veldetra.bean.User;
import vn.veldetra.pager.FragmentViewPager;
import vn.veldetra.pager.PagerSlidingTabStrip;
import vn.veldetra.pager.TabPagerAdapter;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;

public class VBDiFragment extends BaseFragment {

    private TabPagerAdapter adapter;
    User user = User.getInstance();
    /**
     * Pages in tab order; their indexes match the titles built in onCreateView and the positions
     * used by both onVisible methods.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Page selected once the view is built; set it before onCreateView to open on another tab.
     */
    public int tabIndex = 0;
    final String TAG = getClass().getSimpleName();
    private ImageButton btSearch;
    FragmentViewPager pager;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vbdi, container, false);
        TextView textTitle = (TextView) view.findViewById(R.id.VBDiTitle);

        btSearch = (ImageButton) view.findViewById(R.id.bt_search_vbdi);
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchFragment frag = new SearchFragment();
                // The search screen gets type 1 before it is pushed through
                // MainActivity.addFragment.
                frag.type = 1;
                MainActivity.addFragment(frag);
            }
        });

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (FragmentViewPager) view.findViewById(R.id.pager);
        List<String> titles = new ArrayList<String>();
        // The same flag test runs again below for the page types, so titles and pages have the
        // same count: five here, four in the else branch.
        if (user.isLanhDao || user.isVanThu) {
            textTitle.setText("Duyệt văn bản đi");
            titles.add(getString(R.string.vb_cho_duyet));
            titles.add(getString(R.string.vb_cho_cv_xuly));
            titles.add(getString(R.string.vb_cho_ld_duyet));
            titles.add(getString(R.string.vb_cho_vt_phathanh));
            titles.add(getString(R.string.vb_da_phathanh));
        } else {
            textTitle.setText("Xử lý văn bản đi");
            titles.add(getString(R.string.vb_cho_xuly));
            titles.add(getString(R.string.vb_da_xuly));
            titles.add(getString(R.string.vb_cho_vt_phathanh));
            titles.add(getString(R.string.vb_da_phathanh));
        }

        // A view built again gets the pages of the first build back from the child fragment
        // manager, so the list keeps those and is filled only once.
        if (fragments.isEmpty()) {
            if (user.isLanhDao || user.isVanThu) {
                // t[i] is the page type for title i; the loop bound is the title count, which
                // equals t.length in both branches.
                int t[] = new int[]{VBPagerFragment.VB_DI_CHO_DUYET, VBPagerFragment.VB_DI_CHO_CV_XL,
                        VBPagerFragment.VB_DI_CHO_LD_DUYET, VBPagerFragment.VB_DI_LD_CHO_PHAT_HANH,
                        VBPagerFragment.VB_DI_LD_DA_PHAT_HANH};
                for (int i = 0; i < titles.size(); i++) {
                    VBPagerFragment fragment = VBPagerFragment.newInstance(t[i]);
                    fragments.add(fragment);
                }
            } else {
                int t[] = new int[]{VBPagerFragment.VB_DI_CHO_XL, VBPagerFragment.VB_DI_DA_XL,
                        VBPagerFragment.VB_DI_CHO_PHAT_HANH, VBPagerFragment.VB_DI_DA_PHAT_HANH};
                for (int i = 0; i < titles.size(); i++) {
                    VBPagerFragment fragment = VBPagerFragment.newInstance(t[i]);
                    fragments.add(fragment);
                }
            }
        }
        adapter = new TabPagerAdapter(getChildFragmentManager(), titles, fragments);
        pager.setAdapter(adapter);
        // Four density-independent pixels become device pixels, e.g. 8 on a display with density
        // 2.0 once the float 8.0 is cast.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));

        // Posted to the view's queue, so it runs after onCreateView returns with the adapter and
        // tab strip attached; tabIndex is read at that later moment.
        view.post(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(tabIndex);
                Log.i(TAG, "tab index-->" + tabIndex);
            }
        });

        return view;
    }

    @Override
    public void onVisible(Object t) {
        Log.i(TAG, "resume:" + t);
        int index = (Integer) t;
        Log.i("tabIndex", ":" + index);
        Log.i("fragments size", ":" + fragments.size());
        if (index >= fragments.size()) {
            return;
        }
        pager.setCurrentItem(index);
        VBPagerFragment f = (VBPagerFragment) fragments.get(index);
        f.onVisible();
    }

    @Override
    public void onVisible() {
        int position = pager.getCurrentItem();
        VBPagerFragment f = (VBPagerFragment) fragments.get(position);
        f.onVisible();
    }
}
