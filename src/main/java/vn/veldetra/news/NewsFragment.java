/*
 * Builds the news screen as a tabbed pager whose tab titles and pages depend on the role flags on
 * User. onCreateView fills the title list and the fragments list and hands both to a
 * TabPagerAdapter on the child fragment manager. It then moves the pager to tabIndex once the
 * view's message queue runs. Calls to onVisible pass the selected index down, store it in tabIndex
 * and forward visibility to the matching NewsPagerFragment.
 */
package vn.veldetra.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.veldetra.bean.User;
import vn.veldetra.pager.FragmentViewPager;
import vn.veldetra.pager.PagerSlidingTabStrip;
import vn.veldetra.pager.TabPagerAdapter;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;

public class NewsFragment extends BaseFragment {
    private static final String TAG = "NewsFragment";
    FragmentViewPager pager;
    /**
     * Page to show, set by onVisible(Object) and applied by the posted Runnable, so a value set
     * before the view exists is still used.
     */
    public int tabIndex;

    /**
     * Paired by index with the title list; onVisible casts entries to NewsPagerFragment, so each
     * page must be one.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pager, container, false);

        ((TextView) rootView.findViewById(R.id.text_title)).setText(getString(R.string.qltb_tieude));

        // Later checks win for titles: isBienTap overrides isThuKy, which overrides the dang tin
        // default, as for the pages below. There must be one title per page.
        String[] array = getResources().getStringArray(R.array.news_title_array_dang_tin);
        if (User.getInstance().isThuKy) {
            array = getResources().getStringArray(R.array.news_title_array_thu_ky);
        }
        if (User.getInstance().isBienTap) {
            array = getResources().getStringArray(R.array.news_title_array_bien_tap);
        }
        List<String> list = new ArrayList<String>();
        for (int i = 0, size = array.length; i < size; ++i) {
            list.add(array[i]);
        }

        // isBienTap is checked before isThuKy. Each title array's length must match its page
        // count, which is 5, 6 or 3.
        if (User.getInstance().isBienTap) {
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_SUA));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_DUYET));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_DANG));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_DA_DANG));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_DA_HUY));
        } else if (User.getInstance().isThuKy) {
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_CHUYEN_USER_THU_KY));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_KIEM_DUYET_USER_THU_KY));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_DUYET_USER_THU_KY));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_DANG_USER_THU_KY));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_DA_DANG_USER_THU_KY));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_DA_HUY_USER_THU_KY));
        } else {
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_DANG_USER_DANG_TIN));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_DA_DANG_USER_DANG_TIN));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_DA_HUY_USER_DANG_TIN));
        }

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        pager = (FragmentViewPager) rootView.findViewById(R.id.pager);

        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), list, fragments);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));

        // Posted so the switch runs after onCreateView returns; tabIndex is read when the Runnable
        // runs, not at this point.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(tabIndex);
                Log.i(TAG, "tab index-->" + tabIndex);
            }
        });
        return rootView;
    }

    @Override
    public void onVisible() {
        // Needs the view to exist, since pager is set only in onCreateView; it reports the page
        // that is already current.
        onVisible(pager.getCurrentItem());
    }

    @Override
    public void onVisible(Object object) {
        // object must be an Integer, since the cast unboxes it. The index is stored before the
        // range check, so with three pages an index of 3 or more returns here without switching or
        // forwarding.
        tabIndex = (int) object;
        if (tabIndex >= fragments.size())
            return;
        NewsPagerFragment fragment = (NewsPagerFragment) fragments.get(tabIndex);
        pager.setCurrentItem(tabIndex);
        fragment.onVisible();
    }
}
