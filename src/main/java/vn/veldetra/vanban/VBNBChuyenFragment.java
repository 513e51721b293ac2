/*
 * Lets the user pick receivers from two tree tabs and send with a typed comment. The pager holds a
 * TreeXuLyFragment and a TreeXuLyLuongFragment; the send button reads both selections, joins them
 * into one receiver string, fills the Constant.SEND_VBNB template and runs it as an HTTP GET in
 * ChuyenAsyncTask. The same click sends a second GET to the push server through
 * ChuyenAsyncTaskFCM. Each task parses a JSON reply, shows a success or error toast from its
 * "Sections" value, and on OK pops back to VBNBFragment. The fragment needs a "maCV" argument.
 */
package vn.veldetra.vanban;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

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

public class VBNBChuyenFragment extends BaseFragment {

    final String TAG = getClass().getSimpleName();
    User user = User.getInstance();

    /**
     * Set in onCreateView: the user ID, the user's domain and the maCV argument, all used to fill
     * the URL template.
     */
    private String uID, url, maCV, strDomain;
    /**
     * Rebuilt on each send click; sum is the receiver list placed in both requests.
     */
    private String canBo, luong, sum;
    private EditText editText;
    private Button chuyenBt;
    private PagerSlidingTabStrip tabs;
    private TreeXuLyFragment treeCanBo;
    private TreeXuLyLuongFragment treeLuong;
    private DatabaseReference dbFirebase ;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_vbnb_chuyen, container, false);

        editText = (EditText) view.findViewById(R.id.y_kien_nb_id);
        chuyenBt = (Button) view.findViewById(R.id.bt_nb_chuyen);
        // getArguments() must hold a bundle; a missing "maCV" leaves maCV null, and String.replace
        // then throws when the button is pressed.
        maCV = getArguments().getString("maCV");

        uID = User.getInstance().ID;
        strDomain = User.getInstance().domain;

        tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);

        FragmentViewPager pager = (FragmentViewPager) view.findViewById(R.id.pager);
        List<String> titles = new ArrayList<String>();
        titles.add("Danh sách cán bộ");
        titles.add("Danh sách luồng");

        // Both trees use VB_NB_CHUYEN. Their selections are read only when the send button is pressed.
        treeCanBo = new TreeXuLyFragment();
        treeCanBo.type = TreeXuLyFragment.VB_NB_CHUYEN;
        treeLuong = new TreeXuLyLuongFragment();
        treeLuong.type = TreeXuLyLuongFragment.VB_NB_CHUYEN;

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(treeCanBo);
        fragments.add(treeLuong);

        pager.setAdapter(new TabPagerAdapter(getChildFragmentManager(), titles, fragments));
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setShouldExpand(false);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));

        chuyenBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                canBo = treeCanBo.getIds();
                Log.i("@@", "can_bo " + canBo);
                luong = treeLuong.getMM();
                Log.i("@@", "luong= " + luong);

                // Joins the two selections with a comma, e.g. canBo "12,15" and luong "7" give
                // "12,15,7"; when only one is non-empty it is used alone, and when both are empty
                // sum is the empty luong.
                if (canBo.length() > 0 && luong.length() > 0) {
                    sum = canBo + "," + luong;
                } else if (canBo.length() == 0) {
                    sum = luong;
                } else if (luong.length() == 0) {
                    sum = canBo;
                }

                // Fills each placeholder of the send template. The typed comment is URL-encoded.
                url = Constant.SEND_VBNB.replace("{UID}", uID).replace("{MA_CV}", maCV).replace("{RECEIVER}", sum).replace("{CONTENT}",
                        Uri.encode(editText.getText().toString())).replace("{MA_DINH_DANH}", strDomain);
                Log.i("@@", url);
                // The GET runs off the UI thread; its reply is handled in
                // ChuyenAsyncTask.onPostExecute after this click handler has finished.
                new ChuyenAsyncTask().execute(url);

                // push notification to the receivers
                String smsTitle = "";

                // With no comment, a fixed title becomes the notification text; otherwise the
                // comment does. URLEncoder turns spaces into '+' for the query string.
                if (editText.getText().toString().equals("")) {


                    try {
                        smsTitle = URLEncoder.encode("Văn bản đến chờ duyệt", "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        smsTitle = URLEncoder.encode(editText.getText().toString(), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                // Receivers, domain and the encoded text go into the push server query; sum is
                // added without encoding.
                final String url_fcm = Common.PUSH_SERVER + "PushMessage.ashx?macanbo="
                        + sum
                        + "&service="
                        + user.domain
                        + "&idtieude=vanbanden"
                        + "&noidung="
                        + smsTitle;
                Log.d("url FCM0", url_fcm);
                new ChuyenAsyncTaskFCM().execute(url_fcm);

                String[] splitString = sum.split(";");
                // SERVER_DOMAIN minus its last five characters; a value shorter than five
                // characters makes substring throw.
                String REF_DB = Common.SERVER_DOMAIN.substring(0, Common.SERVER_DOMAIN.length() - 5);
                FirebaseModel_data firebaseData = new FirebaseModel_data("Văn bản nội bộ",editText.getText().toString().trim(),"vanbannoibo",user.domain);
                dbFirebase = FirebaseDatabase.getInstance().getReference();
                for (int i = 0;i<splitString.length;i++){
                    Log.d("vao ham push ","DuyetVBDen");
                    Log.d("da vao ham push 1","DuyetVBDen");
                }
            }
        });
        return view;
    }

    private class ChuyenAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            // The reply text from Util.httpGet is passed to onPostExecute on the UI thread.
            return Util.httpGet(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Any exception, such as text that isn't JSON or a missing "Sections" key, is only
            // logged, so the user sees no toast.
            try {
                JSONObject objectReader = new JSONObject(result);
                String status = objectReader.getString("Sections");

                // The comparison ignores case, so "ok" also counts as success and returns to the
                // nearest VBNBFragment.
                if (status.equalsIgnoreCase("OK")) {
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.send_success),
                            Toast.LENGTH_SHORT).show();
                    MainActivity.popToFragment(VBNBFragment.class);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.send_error),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    private class ChuyenAsyncTaskFCM extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return Util.httpGet(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The push reply is handled the same way as the send reply: a toast for the
                // "Sections" value and, on OK, a pop back to VBNBFragment.
                JSONObject objectReader = new JSONObject(result);
                String status = objectReader.getString("Sections");
                if (status.equalsIgnoreCase("OK")) {
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.send_success),
                            Toast.LENGTH_SHORT).show();
                    MainActivity.popToFragment(VBNBFragment.class);
                } else {
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.send_error),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

}
