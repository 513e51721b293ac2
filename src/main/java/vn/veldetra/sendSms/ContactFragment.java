/*
 * Lets the user pick message recipients from two lists, the STR_DIPART list and the STR_GROUP
 * list, and sends a message whose title and content come from the fragment arguments. onCreateView
 * builds both lists and one shared ContactsAdapter, wires the views in initView, then starts two
 * JSON requests whose callbacks fill the lists. The tab listener swaps which list the adapter
 * shows. Per-row taps in the adapter and the select-all icon here both flip the `select` state on
 * the same ContactSendSms objects. sendSms reads that state from both lists, joins the chosen
 * codes and names, and runs SendSmsTask, which opens ManagerSmsSentFragment when the reply says
 * "OK".
 */
package vn.veldetra.sendSms;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.bean.ContactSendSms;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Progress;
import vn.veldetra.util.Util;

public class ContactFragment extends BaseFragment implements View.OnClickListener, ListenerSelectContact {

    /**
     * Tags stored in currentTypeChooseContact and always compared with equals, so only these two
     * values select a branch.
     */
    final String STR_DIPART = "STR_DIPART";
    final String STR_GROUP = "STR_GROUP";
    final String TAG = getClass().getSimpleName();
    public int type;
    User user = User.getInstance();
    private ListView lvContact;
    private TextView tvChooseDipart, tvChooseGroup, tvSelectAll, btnContactHuy, btnContactSend;
    private String titleMessage = "", contentMessage = "";
    private String stringNhomID = "", stringTenNhom = "";
    private String stringPhongBanID = "", stringTenPhongBan = "";
    private ContactsAdapter contactAdapter;
    private ArrayList<ContactSendSms> contactSendListDipart;
    private ArrayList<ContactSendSms> contactSendListGroup;
    /**
     * Decides which list the adapter shows and which list and flag the select-all icon and Select
     * act on. It starts on STR_DIPART to match the styling that initView applies.
     */
    private String currentTypeChooseContact = STR_DIPART;
    /**
     * One flag per tab, tracking the select-all icon rather than being worked out from the items.
     * Select(false) clears it when a row is deselected, but selecting every row by hand never sets
     * it.
     */
    private boolean selectAllDipart = false, selectAllGroup = false;
    private ImageView imgSelectAll;

    /**
     * Switching tabs changes only styling, the shown list, the label and the icon. Item selections
     * stay on the shared objects, so choices made on one tab survive a switch and are all sent.
     */
    private View.OnClickListener chooseSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvChooseDipart:
                    currentTypeChooseContact = STR_DIPART;
                    tvChooseDipart.setBackground(getResources().getDrawable(R.drawable.bg_solid_left));
                    tvChooseGroup.setBackground(getResources().getDrawable(R.drawable.bg_solid_right_unfor));
                    tvChooseDipart.setTextColor(getResources().getColor(R.color.chooseselect));
                    tvChooseGroup.setTextColor(getResources().getColor(R.color.chooseunselect));

                    // setList copies the element references into the adapter's own list. A later
                    // clear() or refill of the fragment's list therefore reaches the screen only
                    // when setList is called again.
                    contactAdapter.setList(contactSendListDipart);
                    contactAdapter.notifyDataSetChanged();

                    tvSelectAll.setText(getResources().getString(R.string.lable_select_all_dipart));

                    if (selectAllDipart)
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_select));
                    else
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
                    break;
                case R.id.tvChooseGroup:
                    currentTypeChooseContact = STR_GROUP;
                    tvChooseDipart.setBackground(getResources().getDrawable(R.drawable.bg_solid_left_unfor));
                    tvChooseGroup.setBackground(getResources().getDrawable(R.drawable.bg_solid_right));
                    tvChooseGroup.setTextColor(getResources().getColor(R.color.chooseselect));
                    tvChooseDipart.setTextColor(getResources().getColor(R.color.chooseunselect));

                    contactAdapter.setList(contactSendListGroup);
                    contactAdapter.notifyDataSetChanged();

                    tvSelectAll.setText(getResources().getString(R.string.lable_select_all_group));
                    if (selectAllGroup)
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_select));
                    else
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A missing key yields null here. sendSms then fails inside URLEncoder.encode, where the
        // exception is caught and printed, and nothing is sent.
        contentMessage = getArguments().getString("message");
        titleMessage = getArguments().getString("title");

        View view = inflater.inflate(R.layout.fragment_contact_sms, container, false);
        // The lists and the adapter must exist before initView, which binds the adapter and passes
        // contactSendListDipart to setList.
        contactSendListDipart = new ArrayList<>();
        contactSendListGroup = new ArrayList<>();
        contactAdapter = new ContactsAdapter(getActivity(), this);
        initView(view);

        // Both requests run independently and may complete in either order. Each callback pushes
        // its list to the adapter only if its own tab is current. Placeholders are filled with
        // user fields that are not URL-encoded.
        new LoadJsonTask(getActivity(), loadListPhong)
                .execute(Constant.LIST_PHONG_TO.replace("{MA_DV}", user.maDonVi).replace("{MA_LOAI_DV}", user.maLoaiDonVi).replace("{MA_DINH_DANH}", user.domain));
        new LoadJsonTask(getActivity(), loadListNhom)
                .execute(Constant.DANH_SACH_NHOM_NHAN_TIN.replace("{MA_DINH_DANH}", user.domain));
        return view;
    }

    LoadCallBack loadListPhong = new LoadCallBack() {
        @Override
        public void success(JSONObject mJsonObject) {
            try {
                // "Table" may be an array or a single object, so a single object is wrapped in a
                // one-element array and one loop handles both. Any other type leaves the array
                // empty and the list ends up cleared. A missing "DM_PHONG" throws before clear(),
                // so the old entries are kept.
                Object object = mJsonObject.getJSONObject("DM_PHONG").get("Table");
                JSONArray mJsonArray = new JSONArray();
                if (object instanceof JSONArray) {
                    mJsonArray = (JSONArray) object;
                } else if (object instanceof JSONObject) {
                    mJsonArray.put(object);
                }
                // Clearing first makes a repeated response replace the entries rather than add to
                // them.
                contactSendListDipart.clear();
                int lengthArr = mJsonArray.length();
                for (int i = 0; i < lengthArr; i++) {
                    JSONObject mObject = mJsonArray.getJSONObject(i);
                    ContactSendSms contact = new ContactSendSms();
                    // optString gives an empty string for missing keys, so a row is still added.
                    // code is what sendSms sends as the ID, and name goes into the joined names.
                    contact.name = mObject.optString("TEN_TO");
                    contact.ma = mObject.optString("MA_DON_VI");
                    contact.code = mObject.optString("MA_TO");
                    contact.tenKhongDau = mObject.optString("TEN_TO_NOSIGN");
                    contactSendListDipart.add(contact);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // Runs even after a parse failure, so the adapter shows whatever the department list
            // holds at that point, while the department tab is the one shown.
            if (currentTypeChooseContact.equals(STR_DIPART))
                contactAdapter.setList(contactSendListDipart);
        }
    };

    LoadCallBack loadListNhom = new LoadCallBack() {
        @Override
        public void success(JSONObject mJsonObject) {
            try {
                // Same single-object or array handling as the STR_DIPART callback, applied to the
                // "SELECT_NHOM_TIN_NHAN" payload.
                Object object = mJsonObject.getJSONObject("SELECT_NHOM_TIN_NHAN").get("Table");
                JSONArray mJsonArray = new JSONArray();
                if (object instanceof JSONArray) {
                    mJsonArray = (JSONArray) object;
                } else if (object instanceof JSONObject) {
                    mJsonArray.put(object);
                }
                contactSendListGroup.clear();
                int lengthArr = mJsonArray.length();
                for (int i = 0; i < lengthArr; i++) {
                    JSONObject mObject = mJsonArray.getJSONObject(i);
                    ContactSendSms contact = new ContactSendSms();
                    contact.name = mObject.optString("TEN_NHOM_TN");
                    // ma and code both come from the same key, so either one identifies the entry.
                    contact.ma = mObject.optString("MA_NHOM_TN");
                    contact.code = mObject.optString("MA_NHOM_TN");
                    contactSendListGroup.add(contact);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            // The group list reaches the adapter here if the group tab is shown, else when it is
            // chosen.
            if (currentTypeChooseContact.equals(STR_GROUP))
                contactAdapter.setList(contactSendListGroup);
        }
    };

    /**
     * Khong khoi tao cac gia tri o day
     */
    private void initView(View view) {
        // contactAdapter must already be built, because it is bound to the ListView and given a
        // list below.
        tvSelectAll = (TextView) view.findViewById(R.id.tvSelectAll);
        imgSelectAll = (ImageView) view.findViewById(R.id.imgSelectAll);
        imgSelectAll.setOnClickListener(this);

        lvContact = (ListView) view.findViewById(R.id.lvContact);
        lvContact.setAdapter(contactAdapter);

        btnContactHuy = (TextView) view.findViewById(R.id.btnContactHuy);
        btnContactSend = (TextView) view.findViewById(R.id.btnContactSend);
        btnContactSend.setOnClickListener(this);
        btnContactHuy.setOnClickListener(this);

        tvChooseDipart = (TextView) view.findViewById(R.id.tvChooseDipart);
        tvChooseGroup = (TextView) view.findViewById(R.id.tvChooseGroup);

        tvChooseDipart.setOnClickListener(chooseSendClick);
        tvChooseGroup.setOnClickListener(chooseSendClick);

        tvChooseDipart.setBackground(getResources().getDrawable(R.drawable.bg_solid_left));
        tvChooseGroup.setBackground(getResources().getDrawable(R.drawable.bg_solid_right_unfor));
        tvChooseDipart.setTextColor(getResources().getColor(R.color.chooseselect));
        tvChooseGroup.setTextColor(getResources().getColor(R.color.chooseunselect));

        // Shows the STR_DIPART list, which stays empty until loadListPhong fills it and calls
        // setList again.
        contactAdapter.setList(contactSendListDipart);
        contactAdapter.notifyDataSetChanged();

        if (selectAllDipart)
            imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_select));
        else
            imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContactHuy:
                // Cancel goes back through the static MainActivity reference instead of this
                // fragment's own activity.
                MainActivity.mMainActivity.onBackPressed();
                break;
            case R.id.btnContactSend:
                sendSms();
                break;
            case R.id.imgSelectAll:
                // Select-all toggles only the current tab's flag and items. The adapter holds the
                // same objects, so notifyDataSetChanged is enough to redraw every row's icon.
                if (currentTypeChooseContact.equals(STR_DIPART)) {
                    if (selectAllDipart) {
                        selectAllDipart = false;
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
                        for (int i = 0; i < contactSendListDipart.size(); i++)
                            contactSendListDipart.get(i).setSelect(false);
                        contactAdapter.notifyDataSetChanged();
                    } else {
                        selectAllDipart = true;
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_select));
                        for (int i = 0; i < contactSendListDipart.size(); i++)
                            contactSendListDipart.get(i).setSelect(true);
                        contactAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (selectAllGroup) {
                        selectAllGroup = false;
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
                        for (int i = 0; i < contactSendListGroup.size(); i++)
                            contactSendListGroup.get(i).setSelect(false);
                        contactAdapter.notifyDataSetChanged();
                    } else {
                        selectAllGroup = true;
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_select));
                        for (int i = 0; i < contactSendListGroup.size(); i++)
                            contactSendListGroup.get(i).setSelect(true);
                        contactAdapter.notifyDataSetChanged();
                    }

                }
                break;
        }
    }

    /**
     * Gathers the selected rows from both lists whatever tab is shown. Each hit is appended with a
     * leading comma, so selected codes "5" and "9" build ",5,9", and the substring steps below cut
     * it to "5,9".
     */
    private void sendSms() {
        stringNhomID = "";
        stringTenNhom = "";
        for (int i = 0; i < contactSendListGroup.size(); i++) {
            if (contactSendListGroup.get(i).isSelect()) {
                stringNhomID += "," + contactSendListGroup.get(i).code;
                stringTenNhom += "," + contactSendListGroup.get(i).name;
            }
        }
        stringPhongBanID = "";
        stringTenPhongBan = "";
        for (int i = 0; i < contactSendListDipart.size(); i++) {
            if (contactSendListDipart.get(i).isSelect()) {
                stringPhongBanID += "," + contactSendListDipart.get(i).code;
                stringTenPhongBan += "," + contactSendListDipart.get(i).name;
            }
        }
        // A non-empty string here always starts with the comma added by the loops, so dropping the
        // first character removes exactly that comma.
        if (stringNhomID.length() > 0 && stringNhomID.contains(","))
            stringNhomID = stringNhomID.substring(1);
        if (stringPhongBanID.length() > 0 && stringPhongBanID.contains(","))
            stringPhongBanID = stringPhongBanID.substring(1);
        if (stringTenNhom.length() > 0 && stringTenNhom.contains(","))
            stringTenNhom = stringTenNhom.substring(1);
        if (stringTenPhongBan.length() > 0 && stringTenPhongBan.contains(","))
            stringTenPhongBan = stringTenPhongBan.substring(1);
        // Only the ID strings are checked. If no row in either list is selected, a toast is shown
        // and no request is made.
        if (stringNhomID.length() == 0 && stringPhongBanID.length() == 0) {
            Toast.makeText(getActivity(), R.string.mess_empty_receive , Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Title, content and both name strings are URL-encoded, while the ID strings go in
            // raw, so their commas stay literal in the URL. A null title or content throws here
            // and lands in the catch.
            new SendSmsTask(getActivity()).execute(Constant.GUI_TIN_NHAN_SMS
                    .replace("{MA_DINH_DANH}", user.domain)
                    .replace("{TIEU_DE}", URLEncoder.encode(titleMessage, "UTF-8"))
                    .replace("{NOI_DUNG}", URLEncoder.encode(contentMessage, "UTF-8"))
                    .replace("{NHOM_ID}", stringNhomID)
                    .replace("{PHONG_BAN_ID}", stringPhongBanID)
                    .replace("{TEN_NHOM}", URLEncoder.encode(stringTenNhom, "UTF-8"))
                    .replace("{TEN_PHONG_BAN}", URLEncoder.encode(stringTenPhongBan, "UTF-8"))
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter calls this after every row tap with the row's new state. Only a deselection does
     * anything: it clears the current tab's select-all flag and icon.
     */
    @Override
    public void Select(boolean value) {
        if (!value) {
            if (currentTypeChooseContact.equals(STR_DIPART)) {
                if (selectAllDipart) {
                    selectAllDipart = false;
                    imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
                }
            } else {
                if (selectAllGroup) {
                    selectAllGroup = false;
                    imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
                }
            }
        }
    }

    /**
     * Shows a progress dialog before the request, performs the GET on a background thread, then
     * parses the reply and closes the dialog on the UI thread.
     */
    public class SendSmsTask extends AsyncTask<String, Void, String> {
        String TAG = "SendSmsTask";
        Context context;
        Progress progress;

        public SendSmsTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress = Progress.show(context);
        }

        @Override
        protected String doInBackground(String... params) {
            // From here on, the error log in onPostExecute uses the request URL as its tag.
            TAG = params[0];
            Log.i("SendSmsTask", TAG);
            return Util.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                Log.i("SendSmsTask", "result->" + result);
                // A null or non-JSON result, or a missing "Sections" key, throws and falls into
                // the catch, which shows the same error toast as a reply other than "OK".
                JSONObject object = new JSONObject(result.trim());
                if (object.getString("Sections").equals("OK")) {
                    MainActivity.mMainActivity.currentFragment = new ManagerSmsSentFragment ();
                    MainActivity.replaceFragment(new ManagerSmsSentFragment ());
                } else {
                    Toast.makeText(getActivity(), R.string.mess_sendsms_error, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                Toast.makeText(getActivity(), R.string.mess_sendsms_error, Toast.LENGTH_SHORT).show();
            }
            // Reached after either branch and after the catch, so the dialog is closed whatever
            // the reply was.
            progress.dismiss();
        }
    }

}
