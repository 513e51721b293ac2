/*
 * Builds the screen for processing an incoming document. The user picks a status and, optionally,
 * a main handler, writes an opinion and content, and chooses recipients in two tabbed trees: staff
 * and flows. On accept, the screen fills a URL template with the encoded text and the IDs the tree
 * fragments return, sends it through LoadTask, and the `chuyen` callback reports the result and
 * returns to the document list. The same click also sends a push request to a notify server and
 * writes one Firebase record per recipient ID. sendData uses static fields that only onCreateView
 * sets, so it depends on a view having been built.
 */
package vn.veldetra.vanban;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.veldetra.bean.Person;
import vn.veldetra.bean.Status;
import vn.veldetra.bean.User;
import vn.veldetra.common.Common;
import vn.veldetra.common.LayoutCallBack;
import vn.veldetra.common.LoadTask;
import vn.veldetra.common.SuccessCallBack;
import vn.veldetra.firebase.FirebaseModel_data;
import vn.veldetra.pager.FragmentViewPager;
import vn.veldetra.pager.PagerSlidingTabStrip;
import vn.veldetra.pager.TabPagerAdapter;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Util;

public class VBDenProcessFragment extends BaseFragment {
    final String TAG = getClass().getSimpleName();

    /**
     * Status choices shown in stSpinner; each Status pairs a display label with the code sent as
     * {TRANG_THAI}.
     */
    ArrayList<Status> trangThai = new ArrayList<>();

    private Spinner stSpinner;
    private Spinner spnXLC;
    private EditText editText;
    private EditText editText2;

    private String urlXuLy;
    private String maStatus = "";
    private String id = "";
    private String maCV = "";
    private String strDomain;
    /**
     * Semicolon-separated recipient IDs from the last click, used for {ID_GUI}, the notify query's
     * macanbo and the Firebase child keys.
     */
    private String tree1;
    private String tree2;
    private String luong;

    private Button btAccept;

    private LinearLayout layoutXLC;

    private PagerSlidingTabStrip tabs;
    FragmentViewPager pager;

    /**
     * Static so the static sendData can reach it; onCreateView replaces it with a new list and
     * builds a new adapter around it.
     */
    private static List<Person> spnListXLC = new ArrayList<>();
    private static ArrayAdapter adapterSpnListXLC;

    private TabPagerAdapter adapter;

    /**
     * Static references to the tree pages created by the latest onCreateView; sendData reads the
     * send list from treeXuLyFragment.
     */
    private static TreeXuLyFragment treeXuLyFragment;
    private static TreeXuLyLuongFragment treeXuLyLuongFragment;

    User user = User.getInstance();

    private DatabaseReference dbFirebase;

    /**
     * Given to treeXuLyFragment so the tab pager is resized to the pixel height the staff tree
     * reports.
     */
    LayoutCallBack layoutCallBack = new LayoutCallBack() {
        @Override
        public void updateHeight(int h){
            ViewGroup.LayoutParams params = pager.getLayoutParams();
            params.height = h;
            Log.e("Update", "height" + h);
            pager.setLayoutParams(params);
            pager.requestLayout();
        }
    };

    /**
     * Expects a JSON reply with a "Sections" key, and "OK" in any letter case means success. A
     * reply that is not JSON or lacks the key falls into the catch and shows the generic error.
     */
    SuccessCallBack chuyen = new SuccessCallBack() {
        @Override
        public void success(String result) {
            try {
                JSONObject rs = new JSONObject(result);
                String status = rs.getString("Sections");
                if ("OK".equalsIgnoreCase(status)) {
                    Toast.makeText(getActivity(), R.string.send_success , Toast.LENGTH_LONG).show();
                    MainActivity.popToFragment(VBDenFragment.class);
                } else {
                    Util.showMessage(getActivity(), R.string.send_error);
                }
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
                Util.showMessage(getActivity(), R.string.error);
            }
        }
    };

    /**
     * Refills the handler spinner from the staff tree's current send list; the position argument
     * is only logged. Clearing first keeps repeated calls from piling up entries.
     */
    public static void sendData(Integer position) {
        Log.d("flag", "" + position);
        List<Person> listPerson = treeXuLyFragment.getDsGui();
        Log.d("listPerson", listPerson.toString());
        spnListXLC.clear();

        for (Person item : listPerson) {
            int index = spnListXLC.indexOf(item);
            Log.d("item", item.ID);
            Log.d("index", "" + index);
        }

        spnListXLC.addAll(listPerson);
        adapterSpnListXLC.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xu_ly_van_ban_den, container, false);

        // The user ID, the domain and the maCV argument later fill {UID}, {MA_DINH_DANH} and
        // {MA_CONG_VAN}.
        id = User.getInstance().ID;
        strDomain = User.getInstance().domain;
        maCV = getArguments().getString("maCV");
        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        pager = (FragmentViewPager) view.findViewById(R.id.pager);
        stSpinner = (Spinner) view.findViewById(R.id.status_index);

        editText = (EditText) view.findViewById(R.id.ykien_id);
        editText2 = (EditText) view.findViewById(R.id.nd_id);



        //Trạng thái (the field outlives the view, so a view built again refills it)
        trangThai.clear();
        // The list order sets the spinner order, so "2" is preselected because a spinner shows its
        // first entry by default.
        trangThai.add(new Status("Đã xử lý", "2"));
        trangThai.add(new Status("Đang xử lý", "1"));
        trangThai.add(new Status("Chưa xử lý", "0"));


        ArrayAdapter<Status> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, trangThai);
        stSpinner.setAdapter(adapter);

        layoutXLC = (LinearLayout) view.findViewById(R.id.layoutXLC);
        spnXLC = (Spinner) view.findViewById(R.id.spnXLC);

        //Đẩy XLC
        if(User.getInstance().DUYET_XLC.intValue() == 1) {
            layoutXLC.setVisibility(View.VISIBLE);
        }

        // A new list and adapter per view, so the static references always point at the spinner of
        // the current view.
        spnListXLC = new ArrayList<>();
        adapterSpnListXLC = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, spnListXLC);

        adapterSpnListXLC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spnXLC.setAdapter(adapterSpnListXLC);

        spnXLC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only logs the chosen name; the choice itself is read at click time through
                // getSelectedItem.
                Log.d("selected", spnListXLC.get(i).name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Tab titles, listed in the same order as the fragments added to listFragment below.
        final List<String> listStringTitle = new ArrayList();
        listStringTitle.add("Danh sách cán bộ");
        listStringTitle.add("Danh sách luồng");

        treeXuLyFragment = new TreeXuLyFragment();
        treeXuLyFragment.setLayoutCallBack(layoutCallBack);
        treeXuLyLuongFragment = new TreeXuLyLuongFragment();

        List<Fragment> listFragment = new ArrayList<>();
        listFragment.add(treeXuLyFragment);
        listFragment.add(treeXuLyLuongFragment);

        // The child fragment manager is used because the tree pages are nested inside this
        // fragment.
        this.adapter = new TabPagerAdapter(getChildFragmentManager(), listStringTitle, listFragment);

        // 4 dp converted to pixels for this screen; at a density of 2.0 this gives 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());

        tabs.setShouldExpand(false);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));

        pager.setPageMargin(pageMargin);

        pager.setAdapter(this.adapter);
        tabs.setViewPager(pager);

        btAccept = (Button) view.findViewById(R.id.bt_xuly);
        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The empty Status is replaced at once; only the selected item's code is used.
                Status handl = new Status("", "");
                handl = (Status) stSpinner.getSelectedItem();
                maStatus = handl.getMa();

                // With the flag at 1 and at least one handler listed, tree1 is built from the
                // chosen person. If the list is empty, the code falls back to the tree's plain
                // selection from getMM.
                if (User.getInstance().DUYET_XLC.intValue() == 1 && !spnListXLC.isEmpty()) {
                    Person item = (Person) spnXLC.getSelectedItem();
                    tree1 = treeXuLyFragment.getStrIDGuiXLC(item);
                } else {

                    tree1 = treeXuLyFragment.getMM();
                }
                Log.d("tree1", tree1.toString());
                // The other recipient tree and the flow tree fill {ID_CHUYEN} and {ID_LUONG}.
                tree2 = treeXuLyFragment.getMM2();
                luong = treeXuLyLuongFragment.getMM();

                // The opinion is trimmed but the content is not. Both are URL-encoded as UTF-8 so
                // that spaces and Vietnamese letters survive in the query; "Đã xem" becomes
                // "%C4%90%C3%A3+xem".
                String ykien = editText.getText().toString().trim();
                try {
                    ykien = URLEncoder.encode(ykien, "UTF-8");
                } catch (Exception e) {

                }
                String noiDung = editText2.getText().toString();
                try {
                    noiDung = URLEncoder.encode(noiDung, "UTF-8");
                } catch (Exception e) {

                }
                // Plain String.replace on each placeholder; the tree IDs and the domain go in
                // without further encoding.
                urlXuLy = Constant.VB_DEN_XU_LY_PROCESS.replace("{UID}", id)
                        .replace("{MA_CONG_VAN}", maCV)
                        .replace("{TRANG_THAI}", maStatus)
                        .replace("{Y_KIEN}", ykien)
                        .replace("{ID_GUI}",tree1)
                        .replace("{ID_CHUYEN}",tree2)
                        .replace("{ID_LUONG}",luong)
                        .replace("{CONTENT}",noiDung)
                        .replace("{MA_DINH_DANH}", strDomain);

                Log.i("@@", urlXuLy);
                // Runs asynchronously, so the notification steps below go ahead without waiting
                // for the processing result.
                new LoadTask(getActivity(), chuyen).execute(urlXuLy);

                // An empty opinion stays empty after encoding. The default text set here only
                // affects the push notification, because urlXuLy is already built.
                if (ykien.equals("")) {
                    try {
                        ykien = URLEncoder.encode("Văn bản đến chờ xử lý", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                String urlFcm = "";
                try {
                    Base64.encodeToString(ykien.getBytes("UTF-8"), Base64.DEFAULT);
                    // The notify query carries the recipient IDs, the user's domain and the
                    // encoded opinion or default text.
                    urlFcm = Common.NOTIFY_SERVER + "PushMessage.ashx?macanbo=" + tree1 + "&service=" + user.domain + "&idtieude=vanbanden&noidung=" + ykien;
                } catch (UnsupportedEncodingException e) {
                }
                Log.d("url FCM0",urlFcm);
                // The response is only logged.
                new ChuyenAsyncTask_FCMVBDEN().execute(urlFcm);

                //Add thong bao
                String[] strTmp = tree1.split(";");
                String strLinkDomain = Common.SERVER_DOMAIN.substring(0, Common.SERVER_DOMAIN.length() - 5);
                // The record holds the raw trimmed opinion, not the encoded or default text.
                FirebaseModel_data mFirebaseModel = new FirebaseModel_data("Văn bản đến", editText.getText().toString().trim(), "vanbanden", user.domain);
                dbFirebase = FirebaseDatabase.getInstance().getReference();
                for (String item : strTmp
                        ) {
                    Log.d("vao ham push ", "DuyetVBDen");
                    // push() adds a new unique child under each ID, so earlier records for that ID
                    // are kept.
                    dbFirebase.child(item.toString()).push().setValue(mFirebaseModel);
                    Log.d("da vao ham push 1", "DuyetVBDen");

                }
            }
        });
        return view;
    }

    //Lớp lấy data json
    private class ChuyenAsyncTask_FCMVBDEN extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String strJson = Util.httpGet(strings[0]);
            Log.i(TAG,"FCMVBDEN:" +  strJson);
            return strJson;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A null or non-JSON reply, or one without "messageReturn", is caught and only
                // logged.
                JSONObject rs = new JSONObject(result);
                String status = rs.getString("messageReturn");
                Log.i(TAG,"FCMVBDEN Sections:" +  status);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
    }
}
