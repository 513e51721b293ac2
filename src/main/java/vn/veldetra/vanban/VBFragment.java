/*
 * Builds a menu list from the vanban_titles and vanban_descriptions string arrays and opens a
 * screen for the tapped row. Every row gets the same menu1 icon. Rows 0, 1 and 2 push
 * VBDenFragment, VBDiFragment and VBNBFragment through MainActivity.addFragment; a tap on any
 * later row does nothing.
 */
package vn.veldetra.vanban;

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

public class VBFragment extends BaseFragment {


    /**
     * A raw List holding MenuItem objects and handed to MenuAdapter, so each read casts back to
     * MenuItem.
     */
    private List menuItems = new ArrayList<MenuItem>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_menu_list, container, false);
        TextView tvTitle=(TextView)view.findViewById(R.id.text_menu_title);
        tvTitle.setText(getResources().getString(R.string.qlvb));

        String navMenuTitles[]=getResources().getStringArray(R.array.vanban_titles);
        String navMenuDescription[]=getResources().getStringArray(R.array.vanban_descriptions);

        // Titles and descriptions are read in parallel by index. The description array needs at
        // least as many entries as the title array. The field outlives the view, so a view built
        // again refills it.
        menuItems.clear();
        for (int i = 0; i < navMenuTitles.length; i++)
        {
            MenuItem iteminfo = new MenuItem();
            iteminfo.icon = R.drawable.menu1;
            iteminfo.title = navMenuTitles[i];
            iteminfo.descript = navMenuDescription[i];
            menuItems.add(iteminfo);
        }

        ListView content=(ListView)view.findViewById(R.id.listview_menu);
        MenuAdapter adapter=new MenuAdapter(getActivity(),menuItems);
        content.setAdapter(adapter);

        // Listen to menu item click event
        content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into menuItems, the same list given to the
                // adapter.
                MenuItem menuItem = (MenuItem) menuItems.get(position);
                Bundle   args= new Bundle();
                args.putString("Title",menuItem.title);
                // Only the position picks the screen, not the title, so reordering the resource
                // arrays changes which row opens which screen.
                if (position == 0) {
                    VBDenFragment fragment = new VBDenFragment();
                    MainActivity.addFragment(fragment);

                } else {
                    if (position == 1) {
                        VBDiFragment fragment = new VBDiFragment();
                        MainActivity.addFragment(fragment);
                    } else {
                        if (position == 2) {
                            VBNBFragment fragment = new VBNBFragment();
                            MainActivity.addFragment(fragment);
                        }
                    }
                }

            }
        });

        return view;
    }

}
