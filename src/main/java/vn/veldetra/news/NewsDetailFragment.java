/*
 * Shows one news item's detail, its attachment and its processing log, and offers the actions
 * allowed for the tab it was opened from. onCreateView restores news and type if needed, sets up
 * the buttons by type, and starts two LoadJsonTask requests. Their callbacks fill the text views
 * from the detail and the ProcessNewsAdapter list from the log. Button clicks open a
 * ProcessNewsFragment to forward, check, approve or reject, or, for posting, ask for confirmation
 * and run DangTin, which returns to NewsFragment on success.
 */
package vn.veldetra.news;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Progress;
import vn.veldetra.util.Util;

public class NewsDetailFragment extends BaseFragment {
    /**
     * Fields are set directly here, and kept in the arguments for a fragment the system recreates,
     * so news must be non-null. Every request and button below reads it.
     */
    public static NewsDetailFragment newInstance(News news, int type) {
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.news = news;
        fragment.type = type;
        Bundle args = new Bundle();
        args.putSerializable("news", news);
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    final String TAG = getClass().getSimpleName();
    TextView text1, text2;
    TextView text3, text4;
    /**
     * Read by the listeners and callbacks; loadDetail overwrites several of its fields.
     */
    News news;
    /**
     * One of the NewsPagerFragment tab constants; it decides which buttons appear and what
     * buttonClick1 does.
     */
    int type;
    /**
     * Owned here and handed to adapterProcess, so loadProcessLog refills this same list and then
     * only notifies the adapter.
     */
    List<ProcessNews> listProcess = new ArrayList<ProcessNews>();
    ProcessNewsAdapter adapterProcess;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_news_detail, container, false);
        // news is null only when the system rebuilt the fragment without newInstance, so the
        // values are read back from the arguments.
        if (news == null) {
            news = (News) getArguments().getSerializable("news");
            type = getArguments().getInt("type");
        }


        text1 = (TextView) rootView.findViewById(R.id.text1);
        text2 = (TextView) rootView.findViewById(R.id.text2);
        text3 = (TextView) rootView.findViewById(R.id.text3);
        text4 = (TextView) rootView.findViewById(R.id.text4);

        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        adapterProcess = new ProcessNewsAdapter(getActivity(), listProcess);
        listView.setAdapter(adapterProcess);

        Button btnXem = (Button) rootView.findViewById(R.id.btn_xem);
        btnXem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the attachment fields stored by loadDetail, or the ones the News came with
                // if the detail has not arrived yet; linkFile fills the {TEN_FILE} slot and
                // tenFile names the download.
                String url = Constant.DOCUMENT_NEWS_DOWNLOAD
                        .replace("{TEN_FILE}", news.linkFile)
                        .replace("{DOMAIN}", User.getInstance().domain);

                Util.downLoad(getActivity(), url, news.tenFile);


            }
        });
        Button btn1, btn2;
        btn1 = (Button) rootView.findViewById(R.id.btn1);
        btn1.setOnClickListener(buttonClick1);
        btn2 = (Button) rootView.findViewById(R.id.btn2);
        btn2.setOnClickListener(buttonClick2);
        // Only these four types show buttons, and only TIN_CHO_DUYET shows btn2, where btn1 keeps
        // the text from the layout. Other types leave both buttons as the layout sets them.
        switch (type) {
            case NewsPagerFragment.TIN_CHO_CHUYEN_USER_THU_KY:
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(getString(R.string.send));

                break;
            case NewsPagerFragment.TIN_CHO_KIEM_DUYET_USER_THU_KY:
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(getString(R.string.send));

                break;
            case NewsPagerFragment.TIN_CHO_DANG_USER_DANG_TIN:
                btn1.setVisibility(View.VISIBLE);
                btn1.setText(getString(R.string.post));

                break;
            case NewsPagerFragment.TIN_CHO_DUYET:
                btn2.setVisibility(View.VISIBLE);
                btn1.setVisibility(View.VISIBLE);
                break;
        }

        // Both requests run each time the view is built; their callbacks use the text views and
        // adapterProcess set up above, so they must start after those lines.
        LoadJsonTask task = new LoadJsonTask(getActivity(), loadDetail);
        String url = Constant.CHI_TIET_TIN.replace("{DOMAIN}", User.getInstance().domain)
                .replace("{MA_TIN}", news.maTinBai);
        task.execute(url);

        LoadJsonTask taskLoadLog = new LoadJsonTask(getActivity(), loadProcessLog);
        String urlLog = Constant.LOG_XULY_TIN.replace("{DOMAIN}", User.getInstance().domain)
                .replace("{MA_TIN}", news.maTinBai);
        taskLoadLog.execute(urlLog);

        return rootView;
    }

    /**
     * Forward, check and approve open ProcessNewsFragment in the matching mode; posting first asks
     * for confirmation through dangTinConfirm.
     */
    View.OnClickListener buttonClick1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (type) {
                case NewsPagerFragment.TIN_CHO_CHUYEN_USER_THU_KY:
                    MainActivity.addFragment(ProcessNewsFragment.newInstance(news, ProcessNewsFragment.CHUYEN));
                    break;
                case NewsPagerFragment.TIN_CHO_KIEM_DUYET_USER_THU_KY:
                    MainActivity.addFragment(ProcessNewsFragment.newInstance(news, ProcessNewsFragment.KIEM_DUYET));
                    break;
                case NewsPagerFragment.TIN_CHO_DANG_USER_DANG_TIN:
                    Util.showConfirmMessage(getActivity(), getString(R.string.confirm_post), dangTinConfirm);
                    break;
                case NewsPagerFragment.TIN_CHO_DUYET:
                    MainActivity.addFragment(ProcessNewsFragment.newInstance(news, ProcessNewsFragment.DUYET));
                    break;
            }
        }
    };
    /**
     * Reject action, reachable only for TIN_CHO_DUYET, the one type that shows btn2.
     */
    View.OnClickListener buttonClick2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (type == NewsPagerFragment.TIN_CHO_DUYET) {
                MainActivity.addFragment(ProcessNewsFragment.newInstance(news, ProcessNewsFragment.KHONG_DUYET));
            }
        }
    };

    /**
     * Runs only after the user confirms; it builds the post URL from the domain and the news id
     * and sends it with DangTin.
     */
    DialogInterface.OnClickListener dangTinConfirm = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String url = Constant.DANG_TIN_BAI
                    .replace("{DOMAIN}", User.getInstance().domain)
                    .replace("{TIN_ID}", news.maTinBai);
            new DangTin().execute(url);
        }
    };
    LoadCallBack loadDetail = new LoadCallBack() {
        @Override
        public void success(JSONObject jsonObject) {
            try {
                // If CHI_TIET_TIN_BAI or its Table object is missing, the exception is logged and
                // neither news nor the views change. optString gives an empty string for absent
                // keys, so missing fields show as blank.
                JSONObject jsonDetail = jsonObject.getJSONObject("CHI_TIET_TIN_BAI").getJSONObject("Table");
                news.noiDung = jsonDetail.optString("NOI_DUNG");
                news.tenFile = jsonDetail.optString("FILE_DINH_KEM");
                news.linkFile = jsonDetail.optString("TEN_FILE_DINH_KEM");
                news.ngayTao = jsonDetail.optString("NGAY_TAO");
                news.nguoiTao = jsonDetail.optString("NGUOI_TAO");
                news.nguoiChuyen = jsonDetail.optString("THU_KY_CHUYEN");

                text1.setText(news.tieuDe);
                text2.setText(news.tenFile);
                text3.setText(news.ngayTao);
                text4.setText(news.noiDung);

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };
    LoadCallBack loadProcessLog = new LoadCallBack() {
        @Override
        public void success(JSONObject jsonObject) {
            try {
                // Table may be an array of rows or a single object; a lone object is wrapped into
                // a one-element array so the loop handles both. Any other value leaves the array
                // empty, which clears the list.
                Object objLog = jsonObject.getJSONObject("SELECT_CHI_TIET_LOG").get("Table");
                JSONArray arrayProcess = new JSONArray();
                if (objLog instanceof JSONArray) {
                    arrayProcess = (JSONArray) objLog;
                } else if (objLog instanceof JSONObject) {
                    arrayProcess.put(objLog);
                }

                // Refilled, not added to, when the view is built again.
                listProcess.clear();
                // If a row fails to parse, the rows added before it stay in the list.
                for (int i = 0, size = arrayProcess.length(); i < size; i++) {
                    JSONObject object = arrayProcess.getJSONObject(i);
                    ProcessNews processNews = new ProcessNews();
                    processNews.thoiGian = object.optString("THOI_GIAN");
                    processNews.thaoTac = object.optString("THAO_TAC");
                    processNews.nguoiThaoTac = object.optString("NGUOI_THAO_TAC");
                    processNews.nguoiNhan = object.optString("NGUOI_NHAN");
                    processNews.ghiChu = object.optString("GHI_CHU");

                    listProcess.add(processNews);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            // Outside the try, so the list view refreshes even when parsing failed.
            adapterProcess.notifyDataSetChanged();
        }
    };

    /**
     * Sends the post URL through Util.httpGet off the main thread and reports the result back on
     * the main thread.
     */
    class DangTin extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... params) {
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            // Dismissed before parsing, so the dialog closes whatever the reply is.
            progress.dismiss();
            try {
                // A reply that does not parse as a JSON object is only logged, and the user sees
                // no message.
                JSONObject object = new JSONObject(s);

                // Success means a Sections value equal to ok in any letter case, such as "OK"; a
                // missing value becomes an empty string and shows post_error.
                if ("ok".equals(object.optString("Sections").toLowerCase())){
                    Toast.makeText(getActivity(), R.string.post_success, Toast.LENGTH_LONG).show();
                    MainActivity.popToFragment(NewsFragment.class,1);
                }else{
                    Util.showMessage(getActivity(), R.string.post_error);
                }

            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }
    }
}
