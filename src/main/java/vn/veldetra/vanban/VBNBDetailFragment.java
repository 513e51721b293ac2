/*
 * Shows one internal document's details and its handling history. When the view is built, it reads
 * the document code from the arguments and the user's ID and domain from User, then starts two
 * downloads that finish in either order. LoadDetail fetches the detail text, has vanBan parse it
 * and fills nine text views; LoadJsonTask hands the history JSON to loadProcessList, which refills
 * the list behind the adapter. The view button opens the file dialog and sends a viewed-status
 * update through updateStatusVB, and the forward button pushes a forward screen for the same code,
 * while the tasks share the inherited progress field.
 */
package vn.veldetra.vanban;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.Text2Adapter;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Progress;
import vn.veldetra.util.Util;

public class VBNBDetailFragment extends BaseFragment {
    /**
     * Filled in place by parseVBNBXml in LoadDetail; the view button reads its link and name at
     * click time.
     */
    VanBan vanBan;
    final String TAG = getClass().getSimpleName();
    TextView txt1;
    TextView txt2;
    TextView txt3;
    TextView txt4;
    TextView txt5;
    TextView txt6;
    TextView txt7;
    TextView txt8;
    TextView txt9;
    TextView txt10;
    private Button btXemNB;
    private Button btChuyenNB;

    private String maVb;
    private String maCB;
    private String strDomain;

    /**
     * The adapter keeps this same list object, so rows are changed in place with clear and add
     * rather than by assigning a new list, or the list view would keep showing the old one.
     */
    List listProcess = new ArrayList<ProcessItem>();
    Text2Adapter adapter;

    /**
     * vanBan is set only here, not through arguments. The click handlers and LoadDetail read it;
     * a fragment the system recreates starts from an empty one, which LoadDetail fills from the
     * document code kept in the arguments.
     */
    public static VBNBDetailFragment newInstance(VanBan vb){
        VBNBDetailFragment fragment = new VBNBDetailFragment();
        fragment.vanBan = vb;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vbnb_detail,container,false);

        Bundle args = getArguments();
        // The caller must set arguments holding key ma_cong_van_nb; newInstance sets none, so they
        // are added before the fragment is shown.
        maVb = args.getString("ma_cong_van_nb");
        if (vanBan == null) vanBan = new VanBan();
        maCB = User.getInstance().ID;
        strDomain = User.getInstance().domain;

        txt1 = (TextView) view.findViewById(R.id.trich_yeu_vbnb_index);
        txt2 = (TextView) view.findViewById(R.id.so_hieu_vbnb_index);
        txt3 = (TextView) view.findViewById(R.id.cqbh_vbnb_index);
        txt4 = (TextView) view.findViewById(R.id.noi_nhan_vbnb_index);
        txt5 = (TextView) view.findViewById(R.id.linh_vuc_vbnb_index);
        txt6 = (TextView) view.findViewById(R.id.loai_vbnb_index);
        txt7 = (TextView) view.findViewById(R.id.ngay_den_vbnb_index);
        txt8 = (TextView) view.findViewById(R.id.cap_do_vbnb_index);
        txt9 = (TextView) view.findViewById(R.id.ten_cv_vbnb_index);
        txt10 = (TextView) view.findViewById(R.id.quatrinhID);
        // The history header is fixed text rather than a string resource.
        txt10.setText("Danh sách xử lý");
        btXemNB = (Button) view.findViewById(R.id.bt_xem_vbnb);
        btChuyenNB = (Button) view.findViewById(R.id.bt_chuyen_vbnb);
        ListView listProcessView = (ListView) view.findViewById(R.id.list_process_vbnb);
        adapter = new Text2Adapter(getActivity(),listProcess);
        listProcessView.setAdapter(adapter);

        // String.replace swaps every occurrence of each placeholder, so with maVb "123" each
        // {MA_CV} in the template becomes "123", and {MA_DINH_DANH} becomes the user's domain.
        new LoadDetail().execute(Constant.VBNB_CHI_TIET.replace("{MA_CV}",maVb).replace("{MA_DINH_DANH}",strDomain));
        // Same placeholder filling plus {UID} from the user ID; the JSON reply goes to
        // loadProcessList.success.
        new LoadJsonTask(getActivity(),loadProcessList).execute(Constant.LIST_XU_LY_VBNB.replace("{UID}",maCB).replace("{MA_CV}",maVb).replace("{MA_DINH_DANH}",strDomain));
        btXemNB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // alert xem online file
                Util.downloadDialogNew(getActivity(),vanBan.linkCongVan,vanBan.tenCongVan);

                // goi update trang thai xem
                try {
                    // Any exception from the status update is swallowed, so the file dialog opened
                    // above is unaffected.
                    updateStatusVB(vanBan.tenCongVan,maVb,vanBan.maVanBan);
                }catch (Exception ex){
                }
            }
        });


        btChuyenNB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle args = new Bundle();
                // The forward screen gets the document code under the key maCV, which differs from
                // the key this fragment reads.
                args.putString("maCV",maVb);

                VBNBChuyenFragment fragment = new VBNBChuyenFragment();
                fragment.setArguments(args);

                MainActivity.addFragment(fragment);
            }
        });

        return view;
    }

    /**
     * listProcess is refilled with the rows of each response delivered, so a view built again
     * shows them once.
     */
    LoadCallBack loadProcessList = new LoadCallBack() {
        @Override
        public void success(JSONObject jsonObject) {
            try {
                Object objects = null;
                // A reply without VBNB_LIST_XU_LY or Table throws here; the catch logs it and the
                // list keeps its old rows with no redraw.
                objects = jsonObject.getJSONObject("VBNB_LIST_XU_LY").get("Table");
                // "Table" is either a single row object or an array of rows
                JSONArray arrays = new JSONArray();
                // A "Table" of any other type leaves the array empty, so the list ends up empty.
                if (objects instanceof JSONArray)
                    arrays = (JSONArray) objects;
                else if (objects instanceof JSONObject)
                    arrays.put(objects);
                int count = arrays.length();
                listProcess.clear();
                for (int i = 0; i < count; i++) {
                    JSONObject object = arrays.getJSONObject(i);
                    ProcessItem item = new ProcessItem();
                    // optString yields an empty string for a missing key, so a row with absent
                    // fields still becomes an item.
                    item.maVanBan = object.optString("MA_VB_NB");
                    item.maNguoiGui = object.optString("MA_NGUOI_GUI");
                    item.ngay = object.optString("NGAY_GUI");
                    item.nguoiGui = object.optString("HO_TEN");
                    item.ghiChu = object.optString("GHI_CHU");
                    listProcess.add(item);
                }
                // Redraws the list view from the refilled list; an empty Table leaves it showing
                // no rows.
                adapter.notifyDataSetChanged();
            }catch (Exception ex){
                Log.e(TAG, ex.toString());
            }
        }
    };

    /**
     * GETs the detail URL in the background, then parses and fills the views in onPostExecute.
     */
    class LoadDetail extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("url vbnb detail", params[0]);
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                Log.d("vbnb detail result", s);
                // If parsing throws, the catch logs it and every text view keeps its earlier text.
                vanBan.parseVBNBXml(s);
                // An empty field shows this placeholder instead: soHieu "" shows the empty string
                // resource, while "12/CV" is shown as is.
                String empty = getString(R.string.empty);
                // The summary and the name go through replateToHtml and then Html.fromHtml so
                // their markup renders; the other fields are set as plain text.
                txt1.setText(vanBan.trichYeu.length()==0?empty:Html.fromHtml(Util.replateToHtml(vanBan.trichYeu)));

                txt2.setText(vanBan.soHieu.length()==0?empty:vanBan.soHieu);
                txt3.setText(vanBan.xuatXu.length()==0?empty:vanBan.xuatXu);
                txt4.setText(vanBan.noiNhan.length()==0?empty:vanBan.noiNhan);
                txt5.setText(vanBan.tenLinhVuc.length()==0?empty:vanBan.tenLinhVuc);
                txt6.setText(vanBan.loaiVanBan.length()==0?empty:vanBan.loaiVanBan);
                txt7.setText(vanBan.ngayNhan.length()==0?empty:vanBan.ngayNhan);
                txt8.setText(vanBan.tenCapDo.length()==0?empty:vanBan.tenCapDo);
                txt9.setText(vanBan.tenCongVan.length()==0?empty:Html.fromHtml(Util.replateToHtml(vanBan.tenCongVan)));
            }catch (Exception ex){
                Log.e(TAG,ex.toString());
            }
            // Outside the try, so the progress dialog closes even when the reply cannot be parsed.
            progress.dismiss();
        }
    }

    /**
     * Sends the viewed-status GET; a reply is JSON whose Sections value reports the outcome, and
     * only an OK result is logged.
     */
    class UpdateStatusAsyncTask extends AsyncTask<String,Void,String>{
        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());

        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("url updateStatusVB", params[0]);

            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                Log.d("updateStatusVB result", s);
                JSONObject object = new JSONObject(s);
                // get throws when Sections is absent; the value is turned to text and compared
                // ignoring case, so "ok" also counts as success.
                String result = object.get("Sections").toString();

                if (result.equalsIgnoreCase("OK")) {
                    Log.d("result", "Cập nhật trạng thái xem thành công");
                }
            }catch (Exception ex){
                Log.e(TAG, ex.toString());
            }

            // Runs after the catch, so the dialog opened in onPreExecute is dismissed on both
            // success and failure.
            progress.dismiss();
        }
    }

    /**
     * GETs the given URL and only logs the reply body, with no progress dialog and no change to
     * the screen.
     */
    class LoginAsyncTask extends AsyncTask<String, Void, String>{
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            Log.d("login url", params[0]);

            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            try {
                Log.d("login result", s);
            }catch (Exception ex){
                Log.e(TAG, ex.toString());
            }
        }

    }

    /**
     * Only CongVanID and the user's domain go into the URL; mavb and the user ID are written to
     * the log, and the reply is handled by UpdateStatusAsyncTask.
     */
    public void updateStatusVB(String TenCongVan,String CongVanID, String mavb)
    {
        Log.d("maCongVan",CongVanID);
        Log.d("maVanBan",mavb);
        Log.d("maCanBo", User.getInstance().ID);

        String updateQuery = Constant.SERVER_DOMAIN + "VBNB_UpdateXem.jsp?D={domain}&ma_cv={maCV}";

        UpdateStatusAsyncTask updateTask = new UpdateStatusAsyncTask();

        Log.d("url",updateQuery.replace("{domain}", User.getInstance().domain).replace("{maCV}",CongVanID));
        updateTask.execute(updateQuery.replace("{domain}", User.getInstance().domain).replace("{maCV}",CongVanID));
    }
}
