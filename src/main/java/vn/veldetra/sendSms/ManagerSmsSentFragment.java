/*
 * Lists sent messages filtered by keyword and date range, and opens a detail screen for a tapped
 * row. The filter state lives in strSearch, strChooseStart and strChooseEnd. setTextDate seeds the
 * range to the last seven days, picked dates pass through setDisplayDate, and each reload in
 * getListSms turns that state into a request URL. The loadGetListSms callback replaces the
 * contents of smsSentList and notifies smsSentAdapter, which reads that same list object, so the
 * list must be changed in place rather than reassigned.
 */
package vn.veldetra.sendSms;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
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
import vn.veldetra.util.DateAndTimeListenner;
import vn.veldetra.util.DateAndTimePicker;

public class ManagerSmsSentFragment extends BaseFragment implements
        View.OnClickListener, DateAndTimeListenner {
    final String TAG = getClass().getSimpleName();

    private TextView tvBeginTime, tvEndTime, tvShow, tvCancel;
    private LinearLayout layoutChooseBegin, layoutChooseEnd;
    private DateAndTimePicker dialogDateAndTime;
    private String strChooseDate,strChooseStart,strChooseEnd;
    private RelativeLayout layoutHeader;
    private ListView listview_sms_sender;
    SmsSentAdapter smsSentAdapter;
    /**
     * Shared with smsSentAdapter and read by the row click handler; positions in the ListView map
     * directly to indexes here.
     */
    private List smsSentList = new ArrayList<SmsSentItem>();

    private EditText edSearch;
    private ImageView imgDeleteKey;
    /**
     * Which end of the range the pending date pick is for: 0 for the start, 1 for the end.
     */
    private int typeTime=0;
    /**
     * Raw search text as typed; it is only encoded when the request URL is built.
     */
    private String strSearch="";
    private String PARTERN = "dd/MM/yyyy";
    /**
     * Used by setTextDate to produce the dd/MM/yyyy strings that are both displayed and sent as
     * TU_NGAY and DEN_NGAY.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat(PARTERN);
    private User user = User.getInstance();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_manager_sms_sender, container, false);
        initView(view);
        // initView must come first, because setTextDate inside it sets strChooseStart and
        // strChooseEnd, which the request URL needs.
        getListSms();
        return view;
    }

    private void initView(View view) {
        layoutHeader = (RelativeLayout) view.findViewById(R.id.layoutHeader);

        tvBeginTime = (TextView) view.findViewById(R.id.tvBeginTime);
        tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);

        layoutChooseEnd = (LinearLayout) view
                .findViewById(R.id.layoutChooseEnd);
        layoutChooseBegin = (LinearLayout) view
                .findViewById(R.id.layoutChooseBegin);
        tvShow = (TextView) view.findViewById(R.id.tvShow);
        tvShow.setOnClickListener(this);
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(this);
        layoutChooseEnd.setOnClickListener(this);
        layoutChooseBegin.setOnClickListener(this);
        setTextDate();

        listview_sms_sender = (ListView) view
                .findViewById(R.id.listview_sms_sender);
        smsSentAdapter = new SmsSentAdapter(getActivity(), smsSentList);
        listview_sms_sender.setAdapter(smsSentAdapter);
        listview_sms_sender
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The position is valid for smsSentList because the adapter is built on
                        // that same list.
                        SmsSentItem item = (SmsSentItem) smsSentList
                                .get(position);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("SmsSent", item);
                        DetailSMSFragment detailSMSFragment = new DetailSMSFragment();
                        detailSMSFragment.setArguments(bundle);
                        MainActivity.addFragment(detailSMSFragment);
                    }
                });

        imgDeleteKey = (ImageView) view.findViewById(R.id.imgDeleteKey);
        imgDeleteKey.setOnClickListener(this);

        edSearch = (EditText) view.findViewById(R.id.edSearch);

        // Typing only toggles the clear icon and records the text; no request is sent until an
        // editor action or another reload.
        edSearch.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.length() == 0) {
                    imgDeleteKey.setVisibility(View.INVISIBLE);
                } else {
                    imgDeleteKey.setVisibility(View.VISIBLE);

                }
                strSearch=s.toString();


            }
        });
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action reloads with the current strSearch; returning false leaves the
                // default action handling in place.
                getListSms();
                return false;
            }
        });
    }

    /**
     * Seeds the range: the end is today and the start is seven calendar days earlier, both
     * formatted with PARTERN. For example, opening the screen on the 10th of a month gives a start
     * on the 3rd.
     */
    private void setTextDate() {
        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        String strCurrentDate = sdf.format(currentDate);

        calendar.add(Calendar.DATE, -7);
        Date startDate = calendar.getTime();
        String strStartDate = sdf.format(startDate);

        tvBeginTime.setText(strStartDate);
        tvEndTime.setText(strCurrentDate);
        strChooseStart=strStartDate;
        strChooseEnd=strCurrentDate;
    }

    @Override
    public void onClick(View v) {
        // Both date rows share one lazily created picker; typeTime records which row was tapped so
        // that the next onSetDateListerner call knows which end to change.
        switch (v.getId()) {
            case R.id.layoutChooseBegin:
                if (dialogDateAndTime == null)
                    dialogDateAndTime = new DateAndTimePicker(getActivity(),
                            this);
                dialogDateAndTime.openDatePicker();
                typeTime=0;
                break;
            case R.id.layoutChooseEnd:
                if (dialogDateAndTime == null)
                    dialogDateAndTime = new DateAndTimePicker(getActivity(),
                            this);
                dialogDateAndTime.openDatePicker();
                typeTime=1;
                break;
            case R.id.tvCancel:
                MainActivity.mMainActivity.onBackPressed();
                break;
            case R.id.tvShow:
                getListSms();
                break;
            case R.id.imgDeleteKey:
                // Clearing the text fires the TextWatcher at once, which hides the icon and
                // empties strSearch before the reload runs.
                edSearch.setText("");
                getListSms();
                break;
        }

    }

    @Override
    public void onSetDateListerner(String date) {
        strChooseDate = date;
        setDisplayDate();
        getListSms();
    }

    @Override
    public void onSetTimeListerner(String time) {

    }

    /**
     * Accepts a picked date only if the range stays ordered: a start may equal but not follow the
     * end, and an end may equal but not precede the start. A rejected pick shows a dialog whose
     * button reopens the picker for the same end, since typeTime is left unchanged.
     */
    private void setDisplayDate() {
        if (typeTime == 0) {
            String endDate = tvEndTime.getText().toString().trim();
            String startDate = strChooseDate;

            Date date1 = convertStringToDate(endDate, PARTERN);
            Date date2 = convertStringToDate(startDate, PARTERN);

            // For example, with the end shown as the 10th and a start picked on the 12th, the end
            // falls before the start and the dialog appears. Picking the 10th itself is accepted
            // because before() is false for equal dates.
            if (date1.before(date2)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setCancelable(true);
                builder.setTitle("");
                builder.setMessage("Thời gian bắt đầu không được lớn hơn thời gian kết thúc. Vui lòng chọn lại.");
                builder.setPositiveButton("Đồng ý",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                dialogDateAndTime.openDatePicker();
                            }
                        });

                final AlertDialog dialog = builder.create();
                // The button is styled in onShow because getButton only returns the button once
                // the dialog has been shown.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setTextColor(
                                        getActivity().getResources().getColor(
                                                R.color.AliceBlue));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setTypeface(
                                        Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                });
                dialog.show();

            } else {
                // Only an accepted pick updates both the visible label and the value used in the
                // request URL.
                tvBeginTime.setText(strChooseDate);
                strChooseStart=strChooseDate;
            }
        } else {
            String endDate = strChooseDate;
            String startDate = tvBeginTime.getText().toString().trim();
            // Same check as the start branch, with the newly picked date now on the end side.
            Date date1 = convertStringToDate(endDate, PARTERN);
            Date date2 = convertStringToDate(startDate, PARTERN);
            if (date1.before(date2)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getActivity());
                builder.setCancelable(true);
                builder.setTitle("");
                builder.setMessage("Thời gian bắt đầu không được lớn hơn thời gian kết thúc. Vui lòng chọn lại.");
                builder.setPositiveButton("Đồng ý",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                dialogDateAndTime.openDatePicker();
                            }
                        });
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setTextColor(
                                        getActivity().getResources().getColor(
                                                R.color.AliceBlue));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                                .setTypeface(
                                        Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                });
                dialog.show();
            } else {
                tvEndTime.setText(strChooseDate);
                strChooseEnd=strChooseDate;
            }
        }
    }

    /**
     * Parses with a new SimpleDateFormat each time; a string that does not match patern makes
     * parse fail, the error is printed, and null is returned.
     */
    public Date convertStringToDate(String myDate, String patern) {
        SimpleDateFormat sdf = new SimpleDateFormat(patern);
        Date date = null;
        try {
            date = sdf.parse(myDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
    private void getListSms(){
        try {
            LoadJsonTask task = new LoadJsonTask(getActivity(), loadGetListSms);
            // Only the keyword is URL-encoded as UTF-8; the domain and the two dd/MM/yyyy dates
            // are inserted as they are. Any failure is just printed and the list keeps its current
            // rows.
            task.execute(Constant.GET_LIST_SMS
                    .replace("{MA_DINH_DANH}",user.domain)
                    .replace("{TU_KHOA}", URLEncoder.encode(strSearch, "UTF-8"))
                    .replace("{TU_NGAY}",strChooseStart)
                    .replace("{DEN_NGAY}",strChooseEnd));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    LoadCallBack loadGetListSms = new LoadCallBack() {

        @Override
        public void success(JSONObject result) {
            try {
                // Table can arrive either as an array of rows or as a single object. A single
                // object is wrapped into a one-element array so one loop handles both cases, and
                // any other type leaves the array empty.
                Object object = result.getJSONObject("SEARCH_TIN_NHAN").get("Table");
                JSONArray result_dataTable = new JSONArray();
                if (object instanceof JSONArray){
                    result_dataTable = (JSONArray)object;
                }else if (object instanceof JSONObject){
                    result_dataTable.put(object);
                }

                // Cleared only after the Table lookup succeeds, so a malformed response leaves the
                // previous rows on screen.
                smsSentList.clear();
                int lengthDataTable = result_dataTable.length();
                for(int i=0;i<lengthDataTable;i++){
                    JSONObject json = result_dataTable.getJSONObject(i);
                    SmsSentItem smsSentItem = new SmsSentItem();
                    // optString yields an empty string for a missing key, so incomplete rows are
                    // still listed rather than stopping the load.
                    smsSentItem.setMA_TIN_NHAN(json.optString("MA_TIN_NHAN"));
                    smsSentItem.setTRANG_THAI(json.optString("TRANG_THAI"));
                    smsSentItem.setTIEU_DE(json.optString("TIEU_DE"));
                    smsSentItem.setNOI_DUNG(json.optString("NOI_DUNG"));
                    smsSentItem.setNGAY_GUI(json.optString("NGAY_GUI"));
                    smsSentList.add(smsSentItem);
                }
                // Needed because the adapter wraps smsSentList directly and is not told about
                // changes made to it.
                smsSentAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }
    };

}
