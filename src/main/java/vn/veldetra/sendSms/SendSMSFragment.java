/*
 * Builds the SMS menu from two parallel string-array resources, then opens either the editor or
 * the sent-message manager depending on the tapped row.
 */
package vn.veldetra.sendSms;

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

public class SendSMSFragment extends BaseFragment {
    /**
     * Appended to in onCreateView and read by position in the click handler, so the adapter's rows
     * and this list stay in the same order.
     */
    private List menuItems = new ArrayList<MenuItem>();

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_menu_sms, container, false);
        // titles and titles_descript are indexed together, so the description array must be at
        // least as long as the title array or the loop throws.
        String[] titles = getResources().getStringArray(
                R.array.sendsms_menu_tilte);
        String[] titles_descript = getResources().getStringArray(
                R.array.sendsms_menu_tilte_descript);
        for (int i = 0; i < titles.length; i++) {
            MenuItem menuItem = new MenuItem();
            // Every entry shares the same icon; only the title and description differ.
            menuItem.icon = R.drawable.menu2;
            menuItem.title = titles[i];
            menuItem.descript = titles_descript[i];
            menuItems.add(menuItem);
        }
        ListView listView = (ListView) view
                .findViewById(R.id.listview_menu_sms);
        MenuAdapter menuadapter = new MenuAdapter(getActivity(), menuItems);
        listView.setAdapter(menuadapter);
        listView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent,
                                            View itemView, int position, long id) {
                        MenuItem menuItem = (MenuItem) menuItems.get(position);
                        Bundle bundle = new Bundle();
                        BaseFragment fragment = null;
                        // Routing is by position only: row 0 opens EditorSMSFragment, row 1 opens
                        // ManagerSmsSentFragment, and any further row leaves fragment null, so
                        // nothing happens.
                        if (position == 0) {
                            fragment = new EditorSMSFragment();

                        } else if (position == 1) {
                            fragment = new ManagerSmsSentFragment();
                        }

                        if (fragment != null) {
                            MainActivity.addFragment(fragment);

                        }
                    }
                });
        return view;
    }
}
