/*
 * Builds the home screen's menu from the logged-in user's permission fields and opens the chosen
 * section. onCreateView reads titles and descriptions from string-array resources, adds a MenuItem
 * for each section the user may see, and binds the list to a MenuAdapter. Each item carries a
 * nameItem key. The click listener matches that key to pick which fragment
 * MainActivity.addFragment shows, so a key set while building must equal the key tested on click.
 */
package vn.veldetra.qlvbdh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.veldetra.adapter.MenuAdapter;
import vn.veldetra.bean.MenuItem;
import vn.veldetra.bean.User;
import vn.veldetra.cddh.CDDHFragment;
import vn.veldetra.lichct.LichCTFragment;
import vn.veldetra.meeting.MeetingSheduleListFragment;
import vn.veldetra.news.NewsFragment;
import vn.veldetra.pager.FragmentViewPager;
import vn.veldetra.sendSms.SendSMSFragment;
import vn.veldetra.ttdh.TTDHFragment;
import vn.veldetra.vanban.VBFragment;
import vn.veldetra.work.WorkListFragment;

/**
 * Giao dien menu trang chu
 */
public class HomeFragment extends BaseFragment {
    /**
     * Filled by onCreateView in display order; the adapter is built on this same list, so a list
     * position is also an adapter position.
     */
    private List menuItems = new ArrayList();
    public static FragmentViewPager pager;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }
    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Both arrays are indexed by section: 0 MENU_VANBAN, 1 the item after it, 2 MENU_CONGVIEC,
        // 3 MENU_LICHCONGTAC, 4 MENU_QUANLYHOP, 5 MENU_NEW and 6 MENU_CD_DIEU_HANH. Each array
        // must therefore hold at least seven entries, or the lookups throw.
        String[] ltitle = getResources().getStringArray(R.array.menu_titles);
        String[] ldescript = getResources().getStringArray(R.array.menu_descriptions);
        User user = User.getInstance();
        // Added before everything else, so when CHI_DAO is 1 this item tops the list; any other
        // value leaves it out.
        if (User.getInstance().CHI_DAO == 1) {
            MenuItem item7 = new MenuItem();
            item7.icon = R.drawable.menu1;
            item7.nameItem = "MENU_CD_DIEU_HANH";
            item7.title = ltitle[6];
            item7.descript = ldescript[6];
            menuItems.add(item7);
        }
        // The documents item and the one after it are added for every user.
        MenuItem item0 = new MenuItem();
        item0.icon = R.drawable.menu1;
        item0.nameItem = "MENU_VANBAN";
        item0.title = ltitle[0];
        item0.descript = ldescript[0];
        menuItems.add(item0);

        MenuItem item = new MenuItem();
        item.icon = R.drawable.menu2;
        // The key holds escaped non-ASCII characters, and the click branch tests the same escaped
        // literal, so the two must be edited together.
        item.nameItem = "MENU_TT_\u0110I\u00caU_H\u00c0NH";
        item.title = ltitle[1];
        item.descript = ldescript[1];
        menuItems.add(item);


        // A DUYET_XLC of 2 hides both the work item and the meeting item; any other value,
        // including the default 0 set at login, shows them.
        if (user.DUYET_XLC != 2) {
            MenuItem item2 = new MenuItem();
            item2.icon = R.drawable.menu3;
            item2.nameItem = "MENU_CONGVIEC";
            item2.title = ltitle[2];
            item2.descript = ldescript[2];
            menuItems.add(item2);
            MenuItem item5 = new MenuItem();
            item5.icon = R.drawable.menu1;
            item5.nameItem = "MENU_QUANLYHOP";
            item5.title = ltitle[4];
            item5.descript = ldescript[4];
            menuItems.add(item5);
        }

        // Shown to every user, placed after the optional work and meeting items.
        MenuItem item1 = new MenuItem();
        item1.icon = R.drawable.menu4;
        item1.nameItem = "MENU_LICHCONGTAC";
        item1.title = ltitle[3];
        item1.descript = ldescript[3];
        menuItems.add(item1);
        // Its title and description come from separate string resources rather than from the two
        // arrays.
        if (user.isNhantin) {
            MenuItem item9 = new MenuItem();
            item9.icon = R.drawable.menu2;
            item9.nameItem = "MENU_NHANTIN";
            item9.title = getResources().getString(R.string.lable_menu_nhantin);
            item9.descript = getResources().getString(R.string.discription_menu_nhantin);
            menuItems.add(item9);
        }
        // Any one of the three news roles is enough to show the news item.
        if(user.isBienTap || user.isDangTin || user.isGuiTin){
            MenuItem item6 = new MenuItem();
            item6.icon = R.drawable.menu2;
            item6.nameItem = "MENU_NEW";
            item6.title = ltitle[5];
            item6.descript = ldescript[5];
            menuItems.add(item6);
        }

        ListView listview = (ListView) view.findViewById(R.id.listview);
        // Declared final so the anonymous click listener can read it.
        final MenuAdapter menuAdapter = new MenuAdapter(this.getActivity(), menuItems);
        listview.setAdapter(menuAdapter);
        listview.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps back to whichever item was added at that place for this user.
                // For example, with CHI_DAO 1, position 0 is the direction item rather than
                // documents.
                MenuItem menuItem = (MenuItem) menuAdapter.getItem(position);
                // A key that matches none of the branches is ignored, and no fragment is added.
                if (menuItem.nameItem.equals("MENU_VANBAN")) {
                    MainActivity.addFragment(new VBFragment());
                }
                else if (menuItem.nameItem.equals("MENU_TT_\u0110I\u00caU_H\u00c0NH")) {
                    MainActivity.addFragment(new TTDHFragment());
                } else if (menuItem.nameItem.equals("MENU_CONGVIEC")) {
                    MainActivity.addFragment(new WorkListFragment());
                } else if (menuItem.nameItem.equals("MENU_LICHCONGTAC")) {

                    MainActivity.addFragment(new LichCTFragment());
                } else if (menuItem.nameItem.equals("MENU_QUANLYHOP")) {

                    MainActivity.addFragment(new MeetingSheduleListFragment());
                } else if (menuItem.nameItem.equals("MENU_NEW")) {
                    MainActivity.addFragment(new NewsFragment());
                } else if (menuItem.nameItem.equals("MENU_NHANTIN")) {
                    MainActivity.addFragment(new SendSMSFragment());
                } else if (menuItem.nameItem.equals("MENU_CD_DIEU_HANH")) {
                    MainActivity.addFragment(new CDDHFragment());
                    Log.d("CDDH", "clicked");
                }
            }
        });
        return view;
    }


}
