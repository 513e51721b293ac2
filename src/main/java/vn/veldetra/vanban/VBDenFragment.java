/*
 * Builds the incoming-documents screen from four VBPagerFragment pages, each made with a different
 * list type. The pages are shown in a FragmentViewPager through TabPagerAdapter, with a
 * PagerSlidingTabStrip as the tab row. tabIndex is the page to reopen: onVisible stores the
 * pager's current page in it and forwards onVisible to that page, and onCreateView selects it
 * again after layout. onVisible(Object) jumps to a given page instead. Both onVisible methods need
 * the view built first, since they read pager.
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

import vn.veldetra.pager.FragmentViewPager;
import vn.veldetra.pager.PagerSlidingTabStrip;
import vn.veldetra.pager.TabPagerAdapter;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;

public class VBDenFragment extends BaseFragment
{
	final String TAG = getClass().getSimpleName();
	FragmentViewPager pager;
	private PagerSlidingTabStrip tabs;
	private TabPagerAdapter adapter;
	List<Fragment> fragments = new ArrayList<Fragment>();
    private ImageButton btSearch;
	public int tabIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		
		View view = inflater.inflate(R.layout.fragment_vbdi, container, false);
		
		// khởi tạo tiêu đề fragment
		TextView title = (TextView) view.findViewById(R.id.VBDiTitle);
		title.setText(getResources().getString(R.string.vb_den));

        btSearch = (ImageButton)view.findViewById(R.id.bt_search_vbdi);
        // Opens a SearchFragment on top of this screen, with its type field set before it is
        // added.
        btSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SearchFragment  f = new SearchFragment();
                f.type = 2;
                MainActivity.addFragment(f);

            }
        });

		tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabs.setShouldExpand(false);

		pager = (FragmentViewPager) view.findViewById(R.id.pager);

		final List<String> tabNames = new ArrayList<String>();
		tabNames.add(getString(R.string.vb_cho_duyet));
		tabNames.add(getString(R.string.vb_chua_xuly));
		tabNames.add(getString(R.string.vb_dang_xuly));
		tabNames.add(getString(R.string.vb_da_xuly));

        VBPagerFragment vbPagerFragment1 = VBPagerFragment.newInstance(VBPagerFragment.VB_DEN_CHO_DUYET);
		VBPagerFragment vbPagerFragment2 = VBPagerFragment.newInstance(VBPagerFragment.VB_DEN_CHUA_XL);
		VBPagerFragment vbPagerFragment3 = VBPagerFragment.newInstance(VBPagerFragment.VB_DEN_DANG_XL);
		VBPagerFragment vbPagerFragment4 = VBPagerFragment.newInstance(VBPagerFragment.VB_DEN_DA_XL);

		// A view built again gets the pages of the first build back from the child fragment
		// manager, so the list keeps those four and is filled only once.
		if (fragments.isEmpty()) {
			fragments.add(vbPagerFragment1);
			fragments.add(vbPagerFragment2);
			fragments.add(vbPagerFragment3);
			fragments.add(vbPagerFragment4);
		}

		adapter = new TabPagerAdapter(getChildFragmentManager(), tabNames, fragments);

		pager.setAdapter(adapter);

		// 4 dp converted to pixels and cut to an int: on a density of 1.5 this is 6 px, on 2.0 it
		// is 8 px.
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// Bind the tabs to the ViewPager
		tabs.setViewPager(pager);
		tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
		tabs.setTextColor(getResources().getColor(R.color.blue_light));

        // Posted so the page is chosen after the pager and tabs are set up and the view is laid
        // out. The first build opens tab 0; later builds open the tab last stored by onVisible.
        view.post(new Runnable()
        {
            @Override
            public void run()
            {
                pager.setCurrentItem(tabIndex);
                Log.i(TAG, "tab index-->" + tabIndex);
            }
        });

		return view;
	}

	@Override
	public void onVisible()
	{
		// fragments keeps the same order as tabNames, so the pager index picks the matching page.
		tabIndex = pager.getCurrentItem();
		VBPagerFragment f = (VBPagerFragment) fragments.get(tabIndex);
		f.onVisible();
	}

	@Override
	public void onVisible(Object data)
	{
		Log.i(TAG, "resume:" + data);
		// data must be an Integer, or this line throws. An index of 4 or more leaves the page
		// unchanged, and this path does not update tabIndex.
		int i = (Integer) data;
		if (i >= fragments.size())
			return;
		pager.setCurrentItem(i);
		VBPagerFragment f = (VBPagerFragment) fragments.get(i);
		f.onVisible();
	}


}
