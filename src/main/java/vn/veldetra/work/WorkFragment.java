/*
 * Builds the work menu from two parallel string arrays, one MenuItem per title with its matching
 * description, and on a tap opens WorkListFragment for the first row or WorkCategoryFragment for
 * the second.
 */
package vn.veldetra.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.veldetra.adapter.MenuAdapter;
import vn.veldetra.bean.MenuItem;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;

public class WorkFragment extends BaseFragment {

	List menuWorkItems = new ArrayList();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_menu_list, container,
				false);
		TextView label = (TextView) view.findViewById(R.id.text_menu_title);
		label.setText(getString(R.string.w_work));
		String[] titles = getResources().getStringArray(R.array.work_menu_tilte);
		String[] descripts = getResources().getStringArray(
				R.array.work_menu_tilte_descript);
		// descripts is read at the titles' index, so the description array needs at least as many
		// entries as the title array.
		for (int i = 0; i < titles.length; i++) {
			MenuItem item = new MenuItem();
			item.icon = R.drawable.menu3;
			item.title = titles[i];
			item.descript = descripts[i];
			menuWorkItems.add(item);
		}

		ListView listMenu = (ListView) view.findViewById(R.id.listview_menu);
		listMenu.setAdapter(new MenuAdapter(getActivity(), menuWorkItems));
		listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {	
				MenuItem item = (MenuItem) menuWorkItems.get(position);
				// Only positions 0 and 1 navigate; a tap on any later row does nothing.
				if(position == 0){					
					MainActivity.addFragment(new WorkListFragment());
				}else if(position == 1){
					MainActivity.addFragment(new WorkCategoryFragment());
				}
			}
		});
		return view;
	}

}
