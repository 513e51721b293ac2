/*
 * Shows the approval screen for an incoming document and submits the approval. onCreateView builds
 * a tabbed pager of recipient trees, with tabs chosen by user.DUYET_XLC, fills the main-handler
 * spinner and wires the accept button. On click the button collects recipient, outside-unit and
 * linked-unit IDs from the child tree fragments and fills the Constant.VB_DEN_DUYET_PROCESS
 * template. The URL then goes either to VBDenHaGiangFragment or to ChuyenAsyncTask, and a
 * push-notification GET follows. The child fragments, spinner and spinner list are static so the
 * static sendData can refresh the spinner, which needs onCreateView to have run first.
 */
package vn.veldetra.vanban;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.veldetra.bean.Person;
import vn.veldetra.bean.User;
import vn.veldetra.common.Common;
import vn.veldetra.firebase.FirebaseModel_data;
import vn.veldetra.pager.FragmentViewPager;
import vn.veldetra.pager.PagerSlidingTabStrip;
import vn.veldetra.pager.TabPagerAdapter;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Util;

public class VBDenDuyetFragment extends BaseFragment {
    /**
     * Static so that sendData, which runs without an instance, can reach the main tree. Each
     * onCreateView replaces it, so the most recently created view is the one used.
     */
    private static TreeDuyetFragment treeDuyetFragment;
    private static TreeDuyetFragmentPH treeDuyetFragmentPH;

    private static TreeDuyetFragmentXDB treeDuyetFragmentXDB;
    private static TreeDuyetLuongFragment treeDuyetLuongFragment;

    /**
     * Spinner for choosing the main handler; only shown when DUYET_XLC is 1, but its selection is
     * also passed to the trees in mode 2.
     */
    private static Spinner spnXLC;
    private static LinearLayout layoutXLC;
    private static ArrayAdapter adapterSpnListXLC;
    /**
     * Backing list of the spinner adapter. onCreateView swaps in a new list before building the
     * adapter, so later updates must change that list in place, as sendData does, for the spinner
     * to see them.
     */
    private static List<Person> spnListXLC = new ArrayList<Person>();

    final String TAG = getClass().getSimpleName();
    private DatabaseReference dbFirebase;
    private EditText timeEdit;
    private EditText yKienEdit;
    private PagerSlidingTabStrip tabs;

    private Button btAccept;

    /**
     * Semicolon-joined IDs read from the trees on each click; strGui fills ID_GUI outside mode 2,
     * and strDonViNgoai fills ID_CHUYEN in every mode.
     */
    private String strGui;
    private String strDonViNgoai;

    private String strDonViNgoaiPH;
    private String strDonViNgoaiXDB;
    /**
     * Recipients of the push notification in mode 2, taken only from the main tree's getStrIDGui,
     * so coordination and for-information picks are not part of it.
     */
    private String strGuiFCM;
    private String strGuiPH;
    private String strGuiXDB;
    private String strGuiXLC;

    /**
     * Reloads the spinner from the main tree's getDsGui list; flag is only logged. It throws if
     * onCreateView has not yet set treeDuyetFragment and adapterSpnListXLC.
     */
    public static void sendData(Integer flag){
        Log.d("flag",flag+"");
        List<Person> listPerson = treeDuyetFragment.getDsGui();
        Log.d("listPerson",listPerson.toString());

        // Clearing and then adding to the same list keeps the instance the adapter holds; the loop
        // in between only writes each ID and its index to the log.
        spnListXLC.clear();
        int index;
        for (Person item: listPerson){
            index=spnListXLC.indexOf(item);
            Log.d("item",item.ID);
            Log.d("index",index+"");
        }
        spnListXLC.addAll(listPerson);

        // Without this notify the spinner keeps drawing the old rows.
        adapterSpnListXLC.notifyDataSetChanged();
    }

    /**
     * Linked-unit IDs, taken from index 1 of each tree's getStrIDGuiNgoaiLienThong array; only
     * strDonViLienThong goes into the request URL.
     */
    private String strDonViLienThong;
    private String strDonViLienThongPH;
    private String strDonViLienThongXDB;
    private String url;
    private String maCV;
    /**
     * Selected flow from the flow tab, or empty when none is chosen; it fills ID_LUONG.
     */
    private String strLuong = "";
    User user = User.getInstance();
    /**
     * Inflates the screen, builds the tabs, reads maCV from the arguments and sets up the spinner
     * and the accept button. getArguments must hold a Bundle, or reading maCV throws.
     */
    @Override
    public  View onCreateView(LayoutInflater inflater,
                              @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_duyet_van_ban_den, container, false);
        TextView tvTitle = (TextView) layout.findViewById(R.id.VBTitle);
        tvTitle.setText("Duyệt văn bản");
        tabs = (PagerSlidingTabStrip) layout.findViewById(R.id.tabs);
        timeEdit = (EditText) layout.findViewById(R.id.time_xl_index);
        FragmentViewPager pager = (FragmentViewPager) layout.findViewById(R.id.pager);

        List<String> titles = new ArrayList<>();
        // Titles and fragments must match by index for TabPagerAdapter. Mode 2 shows main
        // handling, coordination and for-information trees; every other mode shows the staff tree
        // and the flow tree.
        if (user.DUYET_XLC == 2){
            titles.add("Xử lý chính");
            titles.add("Phối hợp");
            titles.add("Xem để biết");
        }else{
             titles.add("Danh sách cán bộ");
            titles.add("Danh sách luồng");
        }

        // All four trees are created in every mode, so the click handler can always call the flow
        // tree even when its tab is not shown.
        treeDuyetFragment = new TreeDuyetFragment();
        treeDuyetFragmentPH= new TreeDuyetFragmentPH();
        treeDuyetFragmentXDB= new TreeDuyetFragmentXDB();
        treeDuyetLuongFragment = new TreeDuyetLuongFragment();

        List<Fragment> fragments = new ArrayList<>();
        if (user.DUYET_XLC==2) {
            fragments.add(treeDuyetFragment);
            fragments.add(treeDuyetFragmentPH);
            fragments.add(treeDuyetFragmentXDB);
        }else{
            fragments.add(treeDuyetFragment);
            fragments.add(treeDuyetLuongFragment);
        }

        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), titles, fragments);

        // Converts 5 dp to whole pixels for the page gap, e.g. 10 px on a display with density
        // 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setShouldExpand(false);
        pager.setAdapter(pagerAdapter);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));


        //noinspection ConstantConditions
        maCV = getArguments().getString("maCV");


        yKienEdit = (EditText) layout.findViewById(R.id.ykien_id);
        layoutXLC = (LinearLayout) layout.findViewById(R.id.layoutXLC);
        spnXLC = (Spinner) layout.findViewById(R.id.spnXLC);
        // A fresh list per view, so a recreated screen does not show the previous view's entries.
        spnListXLC = new ArrayList<Person>();
        adapterSpnListXLC = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, spnListXLC);
        adapterSpnListXLC.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnXLC.setAdapter(adapterSpnListXLC);
        spnXLC.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Person item = spnListXLC.get(position);
                Log.d("selected",item.name);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The main-handler picker only appears in mode 1; other modes leave it as the layout
        // defines it.
        if (User.getInstance().DUYET_XLC==1){
            layoutXLC.setVisibility(View.VISIBLE);
        }
        btAccept = (Button) layout.findViewById(R.id.bt_duyet_id_vbden);
        // In this mode the button only leads to a selection screen, see the isHaGiang branches
        // below, so its label changes.
        if (user.isHaGiang){
            btAccept.setText(getString(R.string.select));
        }
        btAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picks how recipient IDs are read: mode 1 asks the main tree relative to the
                // chosen main handler, mode 2 does the same for all three trees, and any other
                // mode takes the plain selection.
                if(User.getInstance().DUYET_XLC==1) {
                    Person personXLC = (Person) spnXLC.getSelectedItem();
                    strGui = treeDuyetFragment.getStrIDGuiXLC(personXLC);
                    strDonViNgoai = treeDuyetFragment.getStrIDGuiNgoaiXLC(personXLC);
                }else
                if (User.getInstance().DUYET_XLC==2) {
                    Person personXLC = (Person) spnXLC.getSelectedItem();
                    // Each tab is read in its own try so one failing tree gives an empty string
                    // for that tab only. If this line throws, strGuiFCM keeps whatever it held
                    // before.
                    try{
                        strGui = treeDuyetFragment.getStrIDGuiXLC(personXLC);
                        strGuiFCM = treeDuyetFragment.getStrIDGui();
                    }catch (Exception e){
                        strGui="";
                    }

                    try{
                        strGuiPH = treeDuyetFragmentPH.getStrIDGuiXLC(personXLC);
                        }catch (Exception e){
                        strGuiPH="";
                    }
                    try{

                        strGuiXDB = treeDuyetFragmentXDB.getStrIDGuiXLC(personXLC);
                        }catch (Exception e){
                        strGuiXDB="";
                    }
                    // Outside-unit IDs are read here but replaced below from the linked-unit
                    // arrays in mode 2.
                    strDonViNgoai = treeDuyetFragment.getStrIDGuiNgoaiXLC(personXLC);
                    strDonViNgoaiPH = treeDuyetFragmentPH.getStrIDGuiNgoaiXLC(personXLC);
                    strDonViNgoaiXDB = treeDuyetFragmentXDB.getStrIDGuiNgoaiXLC(personXLC);
                    Log.i("strGuiPH",strGuiPH);
                    Log.i("strGuiXDB",strGuiXDB);
                    Log.i("strDonViNgoai",strDonViNgoai);
                    Log.i("strDonViNgoaiPH",strDonViNgoaiPH);
                    Log.i("strDonViNgoaiXDB",strDonViNgoaiXDB);
                }
                else {
                    strGui = treeDuyetFragment.getStrIDGui();
                    strDonViNgoai = treeDuyetFragment.getStrIDGuiNgoai();
                }

                Log.i("strGui",strGui);
                // The array holds outside-unit IDs at index 0 and linked-unit IDs at index 1.
                String[] DVLT = treeDuyetFragment.getStrIDGuiNgoaiLienThong();

                strDonViLienThong = DVLT[1];

                if (user.DUYET_XLC==2) {
                    Log.i("strGuiFCM",strGuiFCM);
                    String[] DVLTPH = treeDuyetFragmentPH.getStrIDGuiNgoaiLienThong();

                    String[] DVLTXDB = treeDuyetFragmentXDB.getStrIDGuiNgoaiLienThong();

                    strDonViLienThongPH = DVLTPH[1];
                    strDonViLienThongXDB = DVLTXDB[1];

                    // In mode 2 the outside units come from the linked-unit arrays rather than
                    // from getStrIDGuiNgoaiXLC.
                    strDonViNgoai=DVLT[0];

                    strDonViNgoaiPH=DVLTPH[0];
                    strDonViNgoaiXDB=DVLTXDB[0];
                }


                // Merged, de-duplicated recipient list for mode 2; the empty string means nothing
                // usable was picked.
                String chuoi="";
                if (user.DUYET_XLC==2) {
                    // Joins the three tabs and trims one separator from each end, e.g. "", "7" and
                    // "" give ";7;", then "7;", then "7".
                    try {strGuiXLC=strGui+";"+strGuiPH+";"+strGuiXDB;


                        Log.d("strGuiXLC.substring0",strGuiXLC.substring(0,1).toString());
                        Log.d("strGuiXLC.substring1",strGuiXLC.substring(strGuiXLC.length()-1).toString());

                        if (strGuiXLC.substring(0,1).equals(";")){
                            strGuiXLC=strGuiXLC.substring(1,strGuiXLC.length());
                        }
                        if (strGuiXLC.substring(strGuiXLC.length()-1).equals(";")){
                            strGuiXLC=strGuiXLC.substring(0,strGuiXLC.length()-1);
                        }else if ((strGuiXLC.substring(strGuiXLC.length()-1).equals(";")&&(strGuiXLC.substring(strGuiXLC.length()-2).equals(";")))){
                            strGuiXLC=strGuiXLC.substring(0,strGuiXLC.length()-2);
                        }
                        else
                            strGuiXLC=strGuiXLC.toString();
                        // Empty slots left by empty tabs become empty strings here, e.g. "5;;7"
                        // splits into "5", "" and "7".
                        String strArr[] = strGuiXLC.split(";");

                        // Empty slots are skipped. An ID is added only if chuoi does not already
                        // hold it as a whole entry, so the first occurrence is kept, e.g. "5;;7;5"
                        // gives "5;7".
                        for(String s:strArr){

                            if(!s.isEmpty() && !(";"+chuoi).contains(";"+s+";")){
                                chuoi += s + ";";
                            }

                        }

                        // Drops the separator left after the last ID. When every tab is empty,
                        // chuoi stays empty, this substring throws, and the catch shows send_error
                        // before the check below also shows errorcb.
                        chuoi=chuoi.substring(0,chuoi.length()-1);
                        Log.i("chuoi",chuoi);
                        Log.i("strGuiXLC",strGuiXLC);
                    }catch(Exception e){
                        chuoi="";
                        Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.send_error), Toast.LENGTH_SHORT).show();
                    }
                    if (chuoi.equals("")){
                        Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.errorcb), Toast.LENGTH_SHORT).show();
                    }else {
                        String ND_YC = yKienEdit.getText().toString().trim();
                        String HAN = timeEdit.getText().toString();
                        // The button is disabled while the request is built and sent; finally
                        // enables it again once the background task has been started, before the
                        // server answers.
                        btAccept.setEnabled(false);
                        try {
                            // Comment text and deadline are URL-encoded before they go into the
                            // query string; an empty comment stays empty.
                            ND_YC = URLEncoder.encode(ND_YC, "UTF-8");
                            HAN = URLEncoder.encode(HAN, "UTF-8");
                            Log.d("hanXuLy",HAN);

                            // getLuong may return null or an empty value; both give an empty
                            // ID_LUONG.
                            if (treeDuyetLuongFragment.getLuong() != null && !treeDuyetLuongFragment.getLuong().equals("")) {
                                strLuong = treeDuyetLuongFragment.getLuong().toString();
                                Log.i("strLuong1", strLuong);
                            } else {
                                strLuong = "";
                            }
                            Log.i("strLuong", strLuong);

                            // Each placeholder is replaced as a literal string; mode 2 sends the
                            // merged list chuoi as ID_GUI, while the other branch sends strGui.
                            url = Constant.VB_DEN_DUYET_PROCESS.replace("{UID}", user.ID)
                                    .replace("{MA_VB}", maCV)
                                    .replace("{ND_YC}", ND_YC)
                                    .replace("{HAN}", HAN)
                                    .replace("{ID_GUI}", chuoi)
                                    .replace("{ID_LUONG}", strLuong)
                                    .replace("{ID_CHUYEN}", strDonViNgoai)
                                    .replace("{ID_LT}", strDonViLienThong)
                                    .replace("{MA_DINH_DANH}", user.domain);

                            Log.i(TAG, url);

                            Log.i("link api duyetden", url);
                            Log.i(TAG, "time=" + timeEdit.getText() + "y kien=" + yKienEdit.getText() + "id=" + user.ID + "macv=" + maCV + "strGui =" + strGui + "luong=" + strLuong + "dvngoai=" + strDonViNgoai + "lienThong=" + strDonViLienThong);


                            // With isHaGiang the request is not sent here: the staff and flow
                            // selections plus the built URL go to VBDenHaGiangFragment, which gets
                            // the URL to send later.
                            if (user.isHaGiang) {
                                List<Person> list = treeDuyetFragment.getSelected();
                                list.addAll(treeDuyetLuongFragment.getSelected());
                                MainActivity.addFragment(VBDenHaGiangFragment.newInstance(list, url));
                            } else {
                                new ChuyenAsyncTask().execute(url);
                            }
                            // Notification text falls back to a fixed encoded message when the
                            // comment is empty; a non-empty comment is already encoded.
                            String ndxl = ND_YC;
                            if (ND_YC.equals("")){
                                try{
                                    ndxl = URLEncoder.encode("Văn bản đến chờ duyệt", "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Builds a GET to the notification server with recipients, domain, a
                            // fixed title key and the text; if getBytes throws the URL becomes
                            // empty.
                            String url_send_FCM ="";
                            try {
                                //  coding noi dung ghi chu
                                Base64.encodeToString(ndxl.getBytes("UTF-8"), Base64.DEFAULT);
                                url_send_FCM =Common.NOTIFY_SERVER + "PushMessage.ashx?macanbo=";

                                //	add ma can bo
                                url_send_FCM+=strGuiFCM;

                                //	them domain
                                url_send_FCM += "&service="+user.domain;

                                //	them id tieu de
                                url_send_FCM += "&idtieude=vanbanden";


                                // them noi dung
                                url_send_FCM += "&noidung="+ndxl;
                            } catch (UnsupportedEncodingException e) {
                                url_send_FCM="";

                            }
                            Log.d("url FCM0", url_send_FCM);
                            // Runs separately from the approval request, so a failed push does not
                            // affect the approval result.
                            new ChuyenAsyncTask_FCMVBDEN().execute(url_send_FCM);


                            String strMaCV [] = strGuiFCM.split(";");

                            String domain = Common.SERVER_DOMAIN;
                            domain = domain.substring(0, domain.length()-5);

                            FirebaseModel_data fm = new FirebaseModel_data("Văn bản đến",  yKienEdit.getText().toString().trim(), "vanbanden", user.domain);

                            dbFirebase = FirebaseDatabase.getInstance().getReference();
                            for (String strMaCVPush:strMaCV) {
                                Log.d("vao ham push ","DuyetVBDen");

                                Log.d("da vao ham push 1","DuyetVBDen");

                            }
                        } catch (Exception e) {

                            Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.send_error), Toast.LENGTH_SHORT).show();
                        } finally {
                            // Runs on success and on failure, so the button is never left
                            // disabled.
                            btAccept.setEnabled(true);
                        }
                    }
                }else {
                    // Modes other than 2 send strGui unchanged, without the joining and
                    // de-duplication used above.
                    String ND_YC = yKienEdit.getText().toString().trim();
                    String HAN = timeEdit.getText().toString();
                    try {
                        btAccept.setEnabled(false);
                        ND_YC = URLEncoder.encode(ND_YC, "UTF-8");
                        HAN = URLEncoder.encode(HAN, "UTF-8");
                        Log.d("hanXuLy",HAN);

                        if (treeDuyetLuongFragment.getLuong() != null && !treeDuyetLuongFragment.getLuong().equals("")) {
                            strLuong = treeDuyetLuongFragment.getLuong().toString();
                            Log.i("strLuong1", strLuong);
                        } else {
                            strLuong = "";
                        }
                        Log.i("strLuong", strLuong);

                        url = Constant.VB_DEN_DUYET_PROCESS.replace("{UID}", user.ID)
                                .replace("{MA_VB}", maCV)
                                .replace("{ND_YC}", ND_YC)
                                .replace("{HAN}", HAN)
                                .replace("{ID_GUI}", strGui)
                                .replace("{ID_LUONG}", strLuong)
                                .replace("{ID_CHUYEN}", strDonViNgoai)
                                .replace("{ID_LT}", strDonViLienThong)
                                .replace("{MA_DINH_DANH}", user.domain);


                        Log.i(TAG, url);

                        Log.i("link api duyetden", url);
                        Log.i(TAG, "time=" + timeEdit.getText() + "y kien=" + yKienEdit.getText() + "id=" + user.ID + "macv=" + maCV + "strGui =" + strGui + "luong=" + strLuong + "dvngoai=" + strDonViNgoai + "lienThong=" + strDonViLienThong);
                        if (user.isHaGiang) {
                            List<Person> list = treeDuyetFragment.getSelected();
                            list.addAll(treeDuyetLuongFragment.getSelected());
                            MainActivity.addFragment(VBDenHaGiangFragment.newInstance(list, url));
                        } else {
                            new ChuyenAsyncTask().execute(url);
                        }
                        String ndxl = ND_YC;
                        if (ND_YC.equals("")){
                            try{
                                ndxl = URLEncoder.encode("Văn bản đến chờ duyệt", "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        String url_send_FCM ="";
                        try {
                            //  coding noi dung ghi chu
                            Base64.encodeToString(ndxl.getBytes("UTF-8"), Base64.DEFAULT);
                            url_send_FCM =Common.NOTIFY_SERVER + "PushMessage.ashx?macanbo=";

                            //	add ma can bo
                            url_send_FCM+=treeDuyetFragment.getStrIDGui();

                            //	them domain
                            url_send_FCM += "&service="+user.domain;

                            //	them id tieu de
                            url_send_FCM += "&idtieude=vanbanden";


                            // them noi dung
                            url_send_FCM += "&noidung="+ndxl;
                        } catch (UnsupportedEncodingException e) {
                            url_send_FCM="";

                        }
                        Log.d("url FCM0", url_send_FCM);
                        new ChuyenAsyncTask_FCMVBDEN().execute(url_send_FCM);


                        String strMaCV [] = strGui.split(";");
                        String domain = Common.SERVER_DOMAIN;
                        domain = domain.substring(0, domain.length()-5);

                        FirebaseModel_data fm = new FirebaseModel_data("Văn bản đến",  yKienEdit.getText().toString().trim(), "vanbanden", user.domain);
                        dbFirebase = FirebaseDatabase.getInstance().getReference();
                        for (String strMaCVPush:strMaCV) {
                            Log.d("vao ham push ","DuyetVBDen");
                            Log.d("da vao ham push 1","DuyetVBDen");

                        }
                    } catch (Exception e) {
                        Log.d("ERROR",e.getMessage());
                        // Any failure while building or starting the requests shows send_error;
                        // the button is still enabled again by finally.
                        Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.send_error), Toast.LENGTH_SHORT).show();
                    } finally {
                        btAccept.setEnabled(true);
                    }
                }
            }

        });


        return layout;
    }
    //	convert json to param
    public String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {
            String key = itr.next();
            Object value = params.get(key);
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Posts the user ID, domain, title key and comment as a form body to the given URL and returns
     * the first response line or a sentinel string.
     */
    class DuyetFCMDenTask extends AsyncTask<String, Void, String> {

        //	tiến hành tạo json post va gọi URL
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        protected String doInBackground(String... param) {
            try {

                //  param[0] url

                URL url = new URL(param[0]);
                Log.d("url firebase ", param[0]);

                JSONObject postDataParams = new JSONObject();

                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                //get current date time with Date()
                Date date = new Date();
                System.out.println(dateFormat.format(date));
                Calendar cal = Calendar.getInstance();

                cal.setTime(date);

                Log.d("week:",cal.get(Calendar.WEEK_OF_YEAR)+"");

                int year = Calendar.getInstance().get(Calendar.YEAR);



                // The body names the current user as macanbo, and the comment is read from
                // yKienEdit at the time the task runs.
                postDataParams.put("macanbo", user.ID);
                postDataParams.put("service", user.domain);
                postDataParams.put("idtieude ", "vanbanden");
                postDataParams.put("noidung ", yKienEdit.getText().toString().trim());

                Log.e("params firebase",postDataParams.toString());

                // setDoOutput makes the connection send a body, which getPostDataString fills.
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                // Only the first line of a 200 response is kept; any other status returns
                // errorNotOK1, and an exception returns errorNotOK2.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in=new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line = in.readLine();

                    if (line != null) {

                        sb.append(line);
                    }

                    in.close();
                    return sb.toString();

                }
                else {
                    return new String("errorNotOK1");
                }
            }
            catch(Exception e){
                Log.d("ERROR:",e.getMessage().toString());
                return new String("errorNotOK2");
            }
        }

        @Override
        protected void onPostExecute(String result) {

            Log.d("resultPost firebase",result);

            // The two sentinels are only logged; any other result is parsed as JSON, and a parse
            // failure only prints its stack trace.
            if(result.equalsIgnoreCase("errorNotOK1") || (result.equalsIgnoreCase("errorNotOK2"))) {

                if (result.equalsIgnoreCase("errorNotOK1"))
                    Log.d("error","Không thể lấy dữ liệu errorNotOK1");
                if(result.equalsIgnoreCase("errorNotOK2"))
                    Log.d("error","Không thể lấy dữ liệu errorNotOK2");

            }
            else {
                JSONObject jsonResult = null;

                try {
                    jsonResult = new JSONObject(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    //ham gọi api
    private class ChuyenAsyncTask_FCMVBDEN extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String s = Util.httpGet(params[0]);
            Log.i(TAG, "FCMVBDEN:" + s);
            return s;
        }

        //hàm goi ketqua tra ve
        @Override
        protected void onPostExecute(String s) {
            // A response that is not JSON or lacks messageReturn only produces a log entry; the
            // user sees nothing.
            try {
                JSONObject obj = new JSONObject(s);
                String sSections = obj.getString("messageReturn");
                Log.i(TAG, "FCMVBDEN Sections:" + sSections);

            } catch(Exception e){
                Log.e(TAG, e.toString());
            }
        }
    }
    //hàm gọi api
    private class ChuyenAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String s = Util.httpGet(params[0]);
            Log.i(TAG, s);
            return s;
        }
        //hàm ket qua tra ve
        @Override
        protected void onPostExecute(String s) {
            try {
                JSONObject obj = new JSONObject(s);
                String sSections = obj.getString("Sections");
                // Sections equal to OK, ignoring case, counts as success; any other value shows
                // send_error and keeps the screen open.
                if (sSections.equalsIgnoreCase("OK")){
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.send_success), Toast.LENGTH_SHORT).show();
                    // On success the back stack returns to VBDenFragment, closing this approval
                    // screen.
                    MainActivity.popToFragment(VBDenFragment.class);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.send_error), Toast.LENGTH_SHORT).show();
                 }
            }
            catch(Exception e){
                // Unparsable responses, a missing Sections field, or a fragment no longer attached
                // to its activity end here with only a log entry and no toast.
                Log.e(TAG, e.toString());
            }
        }
    }
}
