package vn.veldetra.ttdh;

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

/**
 * Menu for messages. Each entry opens a TTDHListFragment.
 */
public class TTDHFragment extends BaseFragment{

	private List menuItems = new ArrayList();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_menu_list, container, false);

		String[] arrayMenu = getResources().getStringArray(
				R.array.ttdh_menu_tilte);
		String[] arrayMenuDescipt = getResources().getStringArray(
				R.array.ttdh_menu_tilte_descript);
		// Titles and descriptions are paired by index, so the description array must be at least
		// as long as the title array. The list is refilled, not added to, when the view is built
		// again.
		menuItems.clear();
		for (int i = 0; i < arrayMenu.length; i++) {
			MenuItem item = new MenuItem();
			item.icon = R.drawable.menu2;
			item.title = arrayMenu[i];
			item.descript = arrayMenuDescipt[i];
			menuItems.add(item);
		}
		ListView listview = (ListView) rootView.findViewById(R.id.listview_menu);
		listview.setAdapter(new MenuAdapter(getActivity(), menuItems));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MenuItem item = (MenuItem) menuItems.get(position);

				Bundle args = new Bundle();

				TTDHListFragment fragment = new TTDHListFragment();
				fragment.setArguments(args);
				// Position 0 opens the received list and 1 the sent list. Other positions keep the
				// default type 0. type must be set before the fragment's view is created, because
				// onCreateView reads it; the arguments keep it for a fragment the system recreates.
				if (position == 0) {
					fragment.type = TTDHListFragment.RECEIVE;
				} else if (position == 1) {
					fragment.type = TTDHListFragment.SEND;
				}
				args.putInt("type", fragment.type);
				MainActivity.addFragment(fragment);
			}
		});
		return rootView;
	}
	

}
