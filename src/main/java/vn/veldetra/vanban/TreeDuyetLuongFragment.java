/*
 * Lets the user pick approvers from two flow trees, one for inside the unit and one for outside
 * it, and reports the ticked approvers to the caller. onCreateView builds a spinner of flows and a
 * checkbox list for each tree, then starts one JSON load per tree that is still empty. Each load
 * callback turns the response rows into Luong objects holding their Person approvers and refreshes
 * that tree's spinner. Choosing a flow copies its approvers into the shown list. getLuong,
 * getDsLuong and getSelected later read the isChecked state of those shared Person objects.
 */
package vn.veldetra.vanban;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.adapter.CheckBoxAdapter;
import vn.veldetra.bean.Luong;
import vn.veldetra.bean.Person;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;

public class TreeDuyetLuongFragment extends BaseFragment {

    final String TAG = getClass().getSimpleName();

    /**
     * strID and strDomain are copied from the User singleton in onCreateView and fill the {UID}
     * and {MA_DINH_DANH} placeholders of both load URLs.
     */
    String madv, maldv,strID;
    String strDomain;
    String id;

    CheckBoxAdapter adapterPersonTrongDV;
    ArrayAdapter adapterLuongTrongDV;

    CheckBoxAdapter adapterPersonNgoaiDV;
    ArrayAdapter adapterLuongNgoaiDV;

    /**
     * Flows of each tree, in response order. Each ArrayAdapter below wraps one of these lists
     * directly, so spinner positions index them, and changes show only after notifyDataSetChanged.
     */
    List<Luong> listLuongTrongDV = new ArrayList<>();
    List<Luong> listLuongNgoaiDV = new ArrayList<>();

    /**
     * Approvers of the flow now chosen in each spinner. These lists hold the same Person objects
     * as that flow's listPerson, because addAll adds references, so a tick recorded on one is seen
     * through the other.
     */
    List listPersonTrongDV = new ArrayList();
    List listPersonNgoaiDV = new ArrayList();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tree_vbden_luong, container, false);
        // The User singleton is read again on each view creation, so the load URLs use the current
        // user's ID and domain.
        madv = User.getInstance().maDonVi;
        maldv = User.getInstance().maLoaiDonVi;
        strID = User.getInstance().ID;
        strDomain = User.getInstance().domain;

        ListView lstPersonTrongDV = (ListView) view.findViewById(R.id.listAssign);
        ListView lstPersonNgoaiDV = (ListView) view.findViewById(R.id.listAssignNgoai);

        //hiển thị danh sách luồng và người duyệt trong đơn vị
        adapterPersonTrongDV = new CheckBoxAdapter(getActivity(), listPersonTrongDV);
        lstPersonTrongDV.setAdapter(adapterPersonTrongDV);

        //Spinner lấy danh sách luồng trong đơn vị
        adapterLuongTrongDV = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listLuongTrongDV);
        // The spinner text of each item comes from the toString of its Luong, since ArrayAdapter
        // renders non-text items that way.
        adapterLuongTrongDV.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinnerTrongDV = (Spinner) view.findViewById(R.id.ddProvince);
        spinnerTrongDV.setAdapter(adapterLuongTrongDV);
        //đổi luồng theo spinner trong đơn vị hiển thị người duyệt tương ứng với luồng
        spinnerTrongDV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       android.view.View v, int position, long id) {
                {
                    // position can index listLuongTrongDV because the spinner adapter is backed by
                    // that list. The shown list is cleared and refilled rather than replaced,
                    // because adapterPersonTrongDV keeps a reference to listPersonTrongDV.
                    Luong luong = listLuongTrongDV.get(position);
                    listPersonTrongDV.clear();
                    listPersonTrongDV.addAll(luong.listPerson);
                    adapterPersonTrongDV.notifyDataSetChanged();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        //hiển thị danh sách luồng và người duyệt ngoài đơn vị
        adapterPersonNgoaiDV = new CheckBoxAdapter(getActivity(), listPersonNgoaiDV);
        lstPersonNgoaiDV.setAdapter(adapterPersonNgoaiDV);

        //Spinner lấy danh sách luồng ngoài đơn vị
        adapterLuongNgoaiDV = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, listLuongNgoaiDV);
        adapterLuongNgoaiDV.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinnerNgoaiDV = (Spinner) view.findViewById(R.id.ddProvince01);
        spinnerNgoaiDV.setAdapter(adapterLuongNgoaiDV);
        //đổi luồng theo spinner ngoài đơn vị hiển thị người duyệt tương ứng với luồng
        spinnerNgoaiDV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       android.view.View v, int position, long id) {
                {
                    // Same as the inside spinner: position indexes listLuongNgoaiDV, and
                    // listPersonNgoaiDV is refilled in place because adapterPersonNgoaiDV holds
                    // it.
                    Luong luong = listLuongNgoaiDV.get(position);
                    listPersonNgoaiDV.clear();
                    listPersonNgoaiDV.addAll(luong.listPerson);
                    adapterPersonNgoaiDV.notifyDataSetChanged();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

        // The flow lists outlive the view, so a view built again (a pager page brought back)
        // keeps the loaded flows and their ticks instead of loading them a second time.
        //Load cây luồng trong đơn vị
        if (listLuongTrongDV.isEmpty()) new LoadJsonTask(getActivity(), loadTreeTrongDV)
                .execute(Constant.VB_DEN_DUYET_CHUYEN_LUONG
                        .replace("{UID}", strID)
                        .replace("{TYPE}", "0")
                        .replace("{MA_DINH_DANH}", strDomain));

        //Load cây luồng ngoài đơn vị
        if (listLuongNgoaiDV.isEmpty()) new LoadJsonTask(getActivity(), loadTreeNgoaiDV)
                .execute(Constant.VB_DEN_DUYET_CHUYEN_LUONG
                        .replace("{UID}", strID)
                        .replace("{TYPE}", "1")
                        .replace("{MA_DINH_DANH}", strDomain));

        return view;
    }

    /**
     * Lấy giá trị luồng trong và ngoài đơn vị (các mã người duyệt được chọn, ngăn cách bởi ";")
     */
    public String getLuong() {
        // Walks every flow of both trees, not only the shown ones, so ticks made under a flow no
        // longer selected still count. check stays true until the first ticked person, so the
        // separator goes only between IDs. For example, ticked IDs 12 inside and 30, 31 outside
        // give "12;30;31", and no tick gives an empty string.
        String luongId = "";
        boolean check = true;

        //Lấy danh sách mã chuyên viên trong đơn vị
        for (Luong itemLuong : listLuongTrongDV) {
            for (Person person : itemLuong.listPerson) {
                if (person.isChecked()) {
                    luongId += check ? person.ID : ";" + person.ID;
                    check = false;
                }
            }
        }


        //Lấy danh sách ngoài đơn vị
        for (Luong itemLuong : listLuongNgoaiDV) {
            for (Person person : itemLuong.listPerson) {
                if (person.isChecked()) {
                    luongId += check ? person.ID : ";" + person.ID;
                    check = false;
                }
            }
        }

        Log.i("luongid", luongId);
        return luongId;
    }

    /**
     * Lấy danh sách người được duyệt theo luồng trong và ngoài đơn vị
     */
    public List<Person> getDsLuong() {
        // Uses the same walk and order as getLuong (inside tree first, then outside) but returns
        // the Person objects instead of their IDs, so the two results line up one to one.
        List<Person> list = new ArrayList<>();

        //Lấy danh sách mã chuyên viên trong đơn vị
        for (Luong itemLuong : listLuongTrongDV) {
            for (Person person : itemLuong.listPerson) {
                if (person.isChecked()) {
                    list.add(person);
                }
            }
        }

        //Lấy danh sách ngoài đơn vị
        for (Luong itemLuong : listLuongNgoaiDV) {
            for (Person person : itemLuong.listPerson) {
                if (person.isChecked()) {
                    list.add(person);
                }
            }
        }

        return list;
    }


    public List getSelected() {
        // Unlike getLuong and getDsLuong, this reads only the lists shown now, so only ticks under
        // the flow currently chosen in each spinner are returned. Elements are cast to Person
        // because the lists are raw.
        List list = new ArrayList();
        for (int i = 0; i < listPersonTrongDV.size(); i++) {
            Person p = (Person) listPersonTrongDV.get(i);
            if (p.isChecked()) {
                list.add(p);
            }
        }

        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person p = (Person) listPersonNgoaiDV.get(i);
            if (p.isChecked()) {
                list.add(p);
            }
        }
        return list;
    }


    /**
     * Parses the inside-unit response into listLuongTrongDV and refreshes its spinner. Rows are
     * appended, so the onCreateView guard that loads only into an empty list keeps flows from
     * being added twice.
     */
    LoadCallBack loadTreeTrongDV = new LoadCallBack() {
        @Override
        public void success(JSONObject object) {
            try {
                JSONArray jsonArray = new JSONArray();
                // Table may arrive as an array or, for a single row, as a lone object. The object
                // is wrapped into a one-element array so both cases take the same path; any other
                // value leaves the array empty.
                Object o = object.getJSONObject("TREE_DUYET_DEN_LUONG").get("Table");
                if (o instanceof JSONArray) {
                    jsonArray = (JSONArray) o;
                } else if (o instanceof JSONObject) {
                    jsonArray.put(o);
                }

                //Lấy ra các nút luồng
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Rows with PARENT_ID "0" are flows. getString throws when a row has no
                    // PARENT_ID, which ends the whole parse in the catch below.
                    if ("0".equals(jsonObject.getString("PARENT_ID"))) {
                        Luong luong = new Luong();
                        luong.ID = jsonObject.optString("ITEM_ID");
                        luong.name = jsonObject.optString("ITEM_NAME");
                        luong.listPerson.clear();
                        listLuongTrongDV.add(luong);
                    }
                }

                //Lấy ra danh sách người duyệt của từng luồng
                for (Luong itemLuong : listLuongTrongDV) {
                    // This second pass runs over all rows once per flow. A row whose PARENT_ID
                    // equals a flow's ITEM_ID becomes an approver of that flow. For example, rows
                    // (ITEM_ID 5, PARENT_ID 0) and (ITEM_ID 77, PARENT_ID 5) give flow 5 with
                    // approver 77. Rows whose parent is neither "0" nor a flow ID are dropped.
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (itemLuong.ID.equals(jsonObject.optString("PARENT_ID"))) {
                            Person person = new Person();
                            person.ID = jsonObject.optString("ITEM_ID");
                            person.name = jsonObject.optString("ITEM_NAME");
                            person.maDonVi = jsonObject.optString("MA_DON_VI");
                            itemLuong.listPerson.add(person);
                        }
                    }
                }


                // An empty list here means the response had no top-level rows, which includes the
                // case where Table was neither an array nor an object.
                if (listLuongTrongDV.isEmpty()) {
                    Toast.makeText(getActivity().getBaseContext(), "Không có luồng được tạo", Toast.LENGTH_SHORT).show();
                }
                // Only the spinner is refreshed here; the approver list fills when the spinner
                // reports a selected flow.
                adapterLuongTrongDV.notifyDataSetChanged();

            } catch (Exception e) {
                // A parse failure is only logged. Flows added before the failure stay in the list,
                // but the spinner is not refreshed.
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * Same parse as loadTreeTrongDV, but it fills listLuongNgoaiDV and its spinner from the
     * outside-unit response, loaded with TYPE 1.
     */
    LoadCallBack loadTreeNgoaiDV = new LoadCallBack() {
        @Override
        public void success(JSONObject object) {
            try {
                JSONArray jsonArray = new JSONArray();
                Object o = object.getJSONObject("TREE_DUYET_DEN_LUONG").get("Table");
                if (o instanceof JSONArray) {
                    jsonArray = (JSONArray) o;
                } else if (o instanceof JSONObject) {
                    jsonArray.put(o);
                }

                //Lấy ra các nút luồng
                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Rows with PARENT_ID "0" are flows. A row without PARENT_ID throws here and
                    // stops the parse.
                    if ("0".equals(jsonObject.getString("PARENT_ID"))) {
                        Luong luong = new Luong();
                        luong.ID = jsonObject.optString("ITEM_ID");
                        luong.name = jsonObject.optString("ITEM_NAME");
                        luong.listPerson.clear();
                        listLuongNgoaiDV.add(luong);
                    }
                }

                //Lấy ra danh sách người duyệt của từng luồng
                for (Luong itemLuong : listLuongNgoaiDV) {
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (itemLuong.ID.equals(jsonObject.optString("PARENT_ID"))) {
                            Person person = new Person();
                            person.ID = jsonObject.optString("ITEM_ID");
                            person.name = jsonObject.optString("ITEM_NAME");
                            person.maDonVi = jsonObject.optString("MA_DON_VI");
                            itemLuong.listPerson.add(person);
                        }
                    }
                }


                // The toast shows when no top-level rows were found in the outside-unit response.
                if (listLuongNgoaiDV.isEmpty()) {
                    Toast.makeText(getActivity().getBaseContext(), "Không có luồng được tạo", Toast.LENGTH_SHORT).show();
                }
                adapterLuongNgoaiDV.notifyDataSetChanged();

            } catch (Exception e) {
                // As with the inside tree, flows added before a failure remain, but without a
                // spinner refresh.
                Log.e(TAG, e.toString());
            }
        }
    };
}
