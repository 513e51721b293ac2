/*
 * Menu screen for CDDH that builds one MenuItem per entry of the cddh_titles array, pairing each
 * with the description at the same index. Tapping a row opens a screen chosen by its position:
 * rows 0, 1 and 2 open CDDHDiFragment, SearchFragment_VB_CDDH and XuLyCDDenFragment. Any further
 * row does nothing.
 */
package vn.veldetra.cddh;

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

public class CDDHFragment extends BaseFragment {
    private List menuItems = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_menu_list,
                container, false);

        TextView titleView = (TextView) view.findViewById(R.id.text_menu_title);
        titleView.setText(getResources().getString(R.string.dsdhcd));

        // descriptions must have at least as many entries as titles; otherwise descriptions[i]
        // throws ArrayIndexOutOfBoundsException.
        String[] titles = getResources().getStringArray(R.array.cddh_titles);
        String[] descriptions = getResources().getStringArray(
                R.array.cddh_descriptions);
        MenuItem menuItem;
        for (int i = 0; i < titles.length; i++) {
            menuItem = new MenuItem();
            // Every row uses the same icon resource.
            menuItem.icon = R.drawable.menu1;
            menuItem.title = titles[i];
            menuItem.descript = descriptions[i];
            menuItems.add(menuItem);
        }

        ListView menuListView = (ListView) view.findViewById(R.id.listview_menu);
        menuListView.setAdapter(new MenuAdapter(getActivity(), menuItems));
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position maps straight into menuItems because the adapter was built on this list
                // in the same order.
                MenuItem item = (MenuItem) menuItems.get(position);
                Bundle bundle = new Bundle();
                bundle.putString("Title", item.title);
                if (position == 0) {
                    // Created with the plain constructor rather than newInstance, so its type
                    // stays 0, which equals VBCD_DI_CXL.
                    MainActivity.addFragment(new CDDHDiFragment());

                } else if (position == 1) {
                    MainActivity.addFragment(new SearchFragment_VB_CDDH());

                } else if (position == 2) {
                    MainActivity.addFragment(new XuLyCDDenFragment());

                }

            }

        });

        return view;
    }
}
