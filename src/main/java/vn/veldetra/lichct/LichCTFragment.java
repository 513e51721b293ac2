/*
 * Shows a menu of schedule views from two string-array resources and opens the matching schedule
 * list when an entry is tapped. onCreateView fills the shared menuItems list and hands it to a
 * MenuAdapter on the list view. The click listener reads the tapped item back from that same list
 * by position.
 */
package vn.veldetra.lichct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.veldetra.adapter.MenuAdapter;
import vn.veldetra.bean.MenuItem;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;

public class LichCTFragment extends BaseFragment {
	List menuItems = new ArrayList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_lichct, container,false);

		String[] titles = getResources().getStringArray(R.array.lct_menu_tilte);
		String[] descripts = getResources().getStringArray(R.array.lct_menu_tilte_descript);
		// Titles and descriptions are paired by index, so the description array needs at least as
		// many entries as the title array, or the loop throws.
		for (int i = 0; i < titles.length; i++) {
			MenuItem item = new MenuItem();
			item.icon = R.drawable.menu4;
			item.title = titles[i];
			item.descript = descripts[i];
			menuItems.add(item);
		}

		ListView lv = (ListView) view.findViewById(R.id.listview);
		lv.setAdapter(new MenuAdapter(getActivity(), menuItems));

		// Khi click item listview
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				MenuItem item = (MenuItem) menuItems.get(position);

				Bundle bundle = new Bundle();
				bundle.putString("Title", item.title);

				// Positions 0, 1 and 2 open the list fragment with DON_VI, PHONG and CA_NHAN; any
				// later position does nothing.
				if (position == 0) {
					MainActivity.addFragment(LichCTListFragment.newInstance(LichCTListFragment.DON_VI));
				} else if (position == 1) {
					MainActivity.addFragment(LichCTListFragment.newInstance(LichCTListFragment.PHONG));

				} else if (position == 2) {
					MainActivity.addFragment(LichCTListFragment.newInstance(LichCTListFragment.CA_NHAN));

				}

			}
		});

		return view;
	}

}
