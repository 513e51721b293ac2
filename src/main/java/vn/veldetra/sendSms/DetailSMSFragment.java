/*
 * Shows one sent message: onCreateView fills the title and content from the SmsSentItem in its
 * arguments, then getListUserReceive requests the full detail. When loadGetDetailSms gets the
 * response, it overwrites the title and content with the server's values and fills the recipient
 * view, which stays blank until then.
 */
package vn.veldetra.sendSms;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.veldetra.bean.ContactSendSms;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;

public class DetailSMSFragment  extends BaseFragment {
    final String TAG = getClass().getSimpleName();
    private TextView tvReceive,tvTitleMessage,tvContentMessage,tvCancel;
    private SmsSentItem smsSentItem;
    private ArrayList<ContactSendSms> contactReceive = new ArrayList<ContactSendSms>();
    User user = User.getInstance();
    public int type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_detail_sms, container, false);
        Bundle bundle = getArguments();
        // Requires arguments holding an SmsSentItem under the key SmsSent, which
        // ManagerSmsSentFragment supplies when a row is tapped.
        smsSentItem = (SmsSentItem) bundle.getSerializable("SmsSent");
        tvCancel = (TextView)view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mMainActivity.onBackPressed();
            }
        });
        tvReceive = (TextView)view.findViewById(R.id.tvReceive);
        tvTitleMessage = (TextView)view.findViewById(R.id.tvTitleMessage);
        tvContentMessage = (TextView)view.findViewById(R.id.tvContentMessage);
        // Shown at once so the screen is not empty while the detail request is in flight.
        tvTitleMessage.setText(smsSentItem.getTIEU_DE());
        tvContentMessage.setText(smsSentItem.getNOI_DUNG());
        getListUserReceive();
        return view;
    }

    private void getListUserReceive(){
        try {
            LoadJsonTask task = new LoadJsonTask(getActivity(), loadGetDetailSms);
            // Both placeholders are substituted as plain text with no URL encoding, and any
            // failure while starting the task is only printed.
            task.execute(Constant.GET_DETAIL_SMS.replace("{MA_DINH_DANH}",user.domain)
                                               .replace("{MA_TIN_NHAN}",smsSentItem.getMA_TIN_NHAN()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    LoadCallBack loadGetDetailSms = new LoadCallBack() {

        @Override
        public void success(JSONObject result) {
            try {
                // Expects Table to be a single object; an array or a missing key makes
                // getJSONObject throw, and then no view is updated.
                JSONObject json = result.getJSONObject("SELECT_CHI_TIET_TN").getJSONObject("Table");
                String noiNhan = json.getString("NOI_NHAN");
                String strTieuDe = json.getString("TIEU_DE");
                String strNoiDung = json.getString("NOI_DUNG");
                // getString throws when NGAY_GUI is absent, so such a response also leaves all
                // three views unchanged.
                json.getString("NGAY_GUI");
                tvTitleMessage.setText(strTieuDe);
                tvContentMessage.setText(strNoiDung);
                tvReceive.setText(noiNhan);

            } catch (Exception e) {
                // On any failure the views keep the values set in onCreateView.
                Log.e(TAG, e.toString());
            }

        }
    };
}
