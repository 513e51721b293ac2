/*
 * A Fragment page for choosing who receives a document. It downloads two lists in the background
 * and shows them for ticking: a province → org → person tree and a flat list of outside units. The
 * tree is viewed through two cascading spinners and a checkbox list; the outside units appear in a
 * second checkbox list. The callbacks fill the lists, the spinners' listeners swap which org and
 * which people are shown, and the getter methods walk the ticked entries to build id strings or
 * lists for sending. The lists are fields, so ticks and loaded data survive while the fragment
 * object lives.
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

import vn.veldetra.adapter.CheckBoxAdapterPH;
import vn.veldetra.bean.DonVi;
import vn.veldetra.bean.Person;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;

public class TreeDuyetFragmentPH extends BaseFragment {
    /**
     * Only writes a fixed debug log line; it reads and changes no fragment state.
     */
    public static void sendData() {
        Log.d("data", "hihi");
    }

    /**
     * Log tag taken from the runtime class's simple name.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * Tree roots filled by loadTree; each province owns its orgs in listOrg, and each org owns its
     * people in listPerson.
     */
    List<DonVi> listProvince = new ArrayList<DonVi>();
    /**
     * Backs the org spinner, holding the orgs of the chosen province. loadTree also uses it as a
     * scratch buffer while parsing and empties it afterwards.
     */
    List<DonVi> listOrg = new ArrayList<DonVi>();
    /**
     * Backs the assign checkbox list with the people of the chosen org, and serves as a parse
     * buffer in loadTree like listOrg.
     */
    List<Person> listPerson = new ArrayList<Person>();
    /**
     * Outside units loaded by loadNgoaiDV; each Person here stands for a unit, and its lienThong
     * and maDinhDanh decide which output string it goes to.
     */
    List<Person> listPersonNgoaiDV = new ArrayList<Person>();
    CheckBoxAdapterPH adapterPerson;
    CheckBoxAdapterPH adapterPersonNgoaiDV;
    ArrayAdapter adapterProvince;
    ArrayAdapter adapterOrg;
    String madv;
    String maldv;
    String strDomain;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(R.layout.fragment_tree_canbo, container, false);
        // Reread from the User singleton on each view creation and used only to fill the request
        // URLs below.
        madv = User.getInstance().maDonVi;
        maldv = User.getInstance().maLoaiDonVi;
        strDomain = User.getInstance().domain;
        final ListView listAssign = (ListView) rootView.findViewById(R.id.listAssign);
        ListView listCBNgoai = (ListView) rootView.findViewById(R.id.listCBNgoai);

        final Spinner ddCosoKH = (Spinner) rootView.findViewById(R.id.ddProvince);
        adapterProvince = new ArrayAdapter<DonVi>(getActivity(), R.layout.spinner_item, listProvince);
        adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ddCosoKH.setAdapter(adapterProvince);
        // The listeners read adapterOrg and adapterPerson only when a selection is reported, so
        // they rely on those being assigned later in this method.
        ddCosoKH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // listOrg.addAll copies references, so the spinner shows the same DonVi
                    // objects that stay in the province tree.
                    DonVi donVi = listProvince.get(position);
                    // The org spinner is refilled from the chosen province. The first org's people
                    // are loaded here too, and the org spinner is moved to that org, because it may
                    // keep its position and then does not fire onItemSelected again.
                    listOrg.clear();
                    listOrg.addAll(donVi.listOrg);
                    adapterOrg.notifyDataSetChanged();

                    if (!listOrg.isEmpty()) {
                        ((Spinner) rootView.findViewById(R.id.ddProvinceLever1)).setSelection(0);
                        DonVi donVi2 = listOrg.get(0);
                        listPerson.clear();
                        // The shown people are the same objects held in the org's own list, so
                        // whatever isChecked reports for a shown person is also seen when the
                        // getters walk the tree.
                        listPerson.addAll(donVi2.listPerson);
                        adapterPerson.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    // Any failure, such as a position past the end of the list, only shows the
                    // loaddata message and leaves the lists as they were.
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.loaddata), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final Spinner ddSubDV = (Spinner) rootView.findViewById(R.id.ddProvinceLever1);
        adapterOrg = new ArrayAdapter<DonVi>(getActivity(), R.layout.spinner_item, listOrg);
        adapterOrg.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ddSubDV.setAdapter(adapterOrg);
        ddSubDV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Refills the checkbox list with the picked org's people; ticks made under
                    // another org stay on those Person objects and still count in the getters.
                    DonVi donVi = listOrg.get(position);
                    listPerson.clear();
                    listPerson.addAll(donVi.listPerson);
                    adapterPerson.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(getActivity().getBaseContext(), getActivity().getApplicationContext().getResources().getString(R.string.loaddata), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        adapterPerson = new CheckBoxAdapterPH(getActivity(), listPerson, 1);
        listAssign.setAdapter(adapterPerson);

        adapterPersonNgoaiDV = new CheckBoxAdapterPH(getActivity(), listPersonNgoaiDV, 1);
        listCBNgoai.setAdapter(adapterPersonNgoaiDV);

        // madv, maldv and strDomain must be non-null, since String.replace throws
        // NullPointerException when the replacement is null.
        String url = Constant.VB_DEN_DUYET_CHUYEN_TREE.replace("{MA_DON_VI}", madv).replace("{MA_LOAI_DON_VI}", maldv).replace("{MA_DINH_DANH}", strDomain);
        // The two requests run independently and can finish in either order. The lists outlive
        // the view, so a view built again (a pager page brought back) keeps them and their ticks
        // instead of loading them a second time.
        if (listProvince.isEmpty()) new LoadJsonTask(getActivity(), loadTree).execute(url);

        String url1 = Constant.VB_DEN_DUYET_DON_VI.replace("{MA_DON_VI}", madv).replace("{MA_DINH_DANH}", strDomain);
        if (listPersonNgoaiDV.isEmpty()) new LoadJsonTask(getActivity(), loadNgoaiDV).execute(url1);

        return rootView;
    }

    LoadCallBack loadTree = new LoadCallBack() {
        @Override
        public void success(JSONObject results) {
            try {
                // The Table value may be a JSONArray or a single JSONObject, presumably one row.
                // The single object is wrapped in a new array, and any other type leaves the array
                // empty, so nothing is added.
                Object jData = results.getJSONObject("TREE_DUYET_DEN").get("Table");;

                JSONArray jsonArray = new JSONArray();
                if (jData instanceof JSONArray) {
                    jsonArray= (JSONArray) jData;
                }
                else if (jData instanceof JSONObject) {
                    JSONObject jsonObject= (JSONObject) jData;
                    jsonArray.put(jsonObject);
                }

                int len = jsonArray.length();
                // Rows are sorted by two keys. PARENT_ID "0" makes a province; otherwise MA_DON_VI
                // "0" makes an org; everything else is a person. getString throws on a missing
                // key, which stops the whole parse and only logs the error.
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // lay danh sach TPP tinh
                    if ("0".equals(jsonObject.getString("PARENT_ID"))) {
                        DonVi donVi = new DonVi();
                        donVi.code = jsonObject.optString("ITEM_ID");
                        donVi.name = jsonObject.optString("ITEM_NAME");
                        // Each province starts with an empty org list, filled by the linking pass
                        // below.
                        donVi.listOrg = new ArrayList<DonVi>();

                        listProvince.add(donVi);
                    }
                    // lay danh sach phong ban TPP
                    else if ("0".equals(jsonObject.getString("MA_DON_VI"))) {
                        DonVi org = new DonVi();
                        org.code = jsonObject.optString("ITEM_ID");
                        org.name = jsonObject.optString("ITEM_NAME");
                        org.parentId = jsonObject.optString("PARENT_ID");
                        org.listPerson = new ArrayList<Person>();
                        // Orgs are gathered in listOrg first, because a row can only be attached
                        // once all possible parents have been read.
                        listOrg.add(org);
                    }
                    // lay danh sach nhan vien phong
                    else {
                        Person person = new Person();
                        person.ID = jsonObject.optString("ITEM_ID");
                        person.name = jsonObject.optString("ITEM_NAME");
                        person.maDonVi = jsonObject.optString("MA_DON_VI");
                        person.parentId = jsonObject.optString("PARENT_ID");
                        // People are gathered in listPerson for the same reason as orgs.
                        listPerson.add(person);
                    }
                }

                //clone danh sach TPP
                for (DonVi donVi : listOrg) {
                    for (Person person : listPerson) {
                        if (person.parentId.equals(donVi.code)) {
                            donVi.listPerson.add(person);
                        }
                    }
                }
                //clone danh sach phong ban tinh
                for (DonVi donVi : listProvince) {
                    for (DonVi donViTmp : listOrg) {
                        if (donViTmp.parentId.equals(donVi.code)) {
                            donVi.listOrg.add(donViTmp);
                        }
                    }
                }
                // The buffers are emptied so the org spinner and people list start blank; the
                // objects live on inside the tree. Notifying the province adapter lets the
                // province spinner report a selection, which fills listOrg and listPerson from
                // that province.
                listOrg.clear();
                listPerson.clear();
                adapterProvince.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    // danh sach don vi ngoai
    LoadCallBack loadNgoaiDV = new LoadCallBack() {
        @Override
        public void success(JSONObject results) {
            try {
                // Same array-or-single-object handling as loadTree, applied to the DV_TRUC_THUOC
                // table.
                Object jData = results.getJSONObject("DV_TRUC_THUOC").get("Table");

                JSONArray jsonArray = new JSONArray();
                if (jData instanceof JSONArray) {
                    jsonArray= (JSONArray) jData;
                }
                else if (jData instanceof JSONObject) {
                    JSONObject jsonObject= (JSONObject) jData;
                    jsonArray.put(jsonObject);
                }

                int len = jsonArray.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Person person = new Person();
                    // ID comes from MA_CAN_BO while the shown name is the unit name TEN_DON_VI.
                    // lienThong and maDinhDanh are kept for the split done by the
                    // getStrIDGuiNgoaiLienThong methods.
                    person.ID = jsonObject.optString("MA_CAN_BO");
                    person.maDonVi = jsonObject.optString("MA_DON_VI");
                    person.name = jsonObject.optString("TEN_DON_VI");
                    person.lienThong = jsonObject.optString("LIEN_THONG");
                    person.maDinhDanh = jsonObject.optString("MA_DINH_DANH");
                    listPersonNgoaiDV.add(person);
                }
                adapterPersonNgoaiDV.notifyDataSetChanged();
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    };

    /**
     * Collects every ticked tree person, in province, org, then person order, followed by every
     * ticked outside unit whatever its lienThong. An untouched or unloaded page gives an empty
     * list.
     */
    public List getSelected() {
        List list = new ArrayList();

        for (DonVi province : listProvince) {
            for (DonVi donVi : province.listOrg) {
                for (Person person : donVi.listPerson) {
                    if (person.isChecked()) {
                        list.add(person);
                    }
                }
            }
        }

        for (Person person : listPersonNgoaiDV) {
            if (person.isChecked()) {
                list.add(person);
            }
        }

        return list;
    }

    /**
     * Joins the IDs of ticked tree people only, each with suffix ",0", separated by ";". Example:
     * ticked a and b give "a,0;b,0"; none gives "". The flag keeps a ";" out of the front.
     */
    public String getStrIDGui() {
        String strData = "";
        boolean flag = true;

        for (DonVi province : listProvince) {
            for (DonVi donVi : province.listOrg) {
                for (Person person : donVi.listPerson) {
                    if (person.isChecked()) {
                        strData += (flag ? person.ID+",0" : ";" + person.ID+",0");
                        flag = false;
                    }
                }
            }
        }
        return strData;
    }

    /**
     * Covers ticked tree people only. Each is written as ID followed by ",1" on both branches, so
     * pXLC does not change the output; ticked a and b give "a,1;b,1".
     */
    public String getStrIDGuiXLC(Person pXLC) {
        String strData = "";
        boolean flag = true;

        for (DonVi province : listProvince) {
            for (DonVi donVi : province.listOrg) {
                for (Person person : donVi.listPerson) {
                    if (person.isChecked()) {
                        if (person.equals(pXLC)){
                            strData += (flag ? person.ID+",1" : ";" + person.ID+",1");
                            flag = false;
                        } else {
                            strData += (flag ? person.ID+",1" : ";" + person.ID+",1");
                            flag = false;
                        }

                    }
                }
            }
        }
        return strData;
    }

    /**
     * Returns ticked tree people plus ticked outside units whose lienThong is exactly "0"; outside
     * units with any other lienThong, including empty, are left out.
     */
    public List<Person> getDsGui() {
        String strData = "";
        boolean flag = true;
        List<Person> listGui = new ArrayList<Person>();

        for (DonVi province : listProvince) {
            for (DonVi donVi : province.listOrg) {
                for (Person person : donVi.listPerson) {
                    if (person.isChecked()) {
                        strData += (flag ? person.ID : ";" + person.ID);
                        flag = false;
                        listGui.add(person);
                    }
                }
            }
        }



        // Uses the same "0" test as getStrIDGuiNgoai, so the returned list and that string cover
        // the same outside units.
        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person person = listPersonNgoaiDV.get(i);
            if (person.isChecked() ) {
                if("0".equals(person.lienThong))
                    listGui.add(person);
            }
        }

        return listGui;
    }

    /**
     * Joins, with ";", the IDs of ticked outside units whose lienThong is exactly "0". Example:
     * ticked 7 ("0") and 9 ("1") give "7".
     */
    public String getStrIDGuiNgoai() {
        String strData = "";
        boolean flag = true;


        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person person = listPersonNgoaiDV.get(i);
            if (person.isChecked()) {
                if("0".equals(person.lienThong)) {
                    strData += (flag ? person.ID  : ";" + person.ID);
                    flag = false;
                }
            }
        }

        return strData;
    }

    /**
     * Like getStrIDGuiNgoai, but the unit equal to pXLC by Person.equals gets ",1" and the others
     * get ",0". Example: ticked 7 and 8 with pXLC equal to 8 give "7,0;8,1". If no ticked unit
     * equals pXLC, every entry ends in ",0".
     */
    public String getStrIDGuiNgoaiXLC(Person pXLC) {
        String strData = "";
        boolean flag = true;


        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person person = listPersonNgoaiDV.get(i);
            if (person.isChecked()) {
                if("0".equals(person.lienThong)) {
                    if (person.equals(pXLC)){
                        strData += (flag ? person.ID+",1" : ";" + person.ID+",1");
                        flag = false;
                    } else {
                        strData += (flag ? person.ID+",0" : ";" + person.ID+",0");
                        flag = false;
                    }

                }
            }
        }

        return strData;
    }

    /**
     * Splits the ticked outside units into two strings. Element 0 joins IDs of units whose
     * lienThong is not "1"; element 1 joins maDinhDanh of units whose lienThong is "1". Example:
     * ticked A (ID 7, "0"), B ("1", maDinhDanh X) and C (ID 9, "") give {"7;9", "X"}.
     */
    public String[] getStrIDGuiNgoaiLienThong() {
        String strDataLT = "";
        String strDataKLT = "";
        boolean flagLT = true;
        boolean flagKLT = true;


        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person person = listPersonNgoaiDV.get(i);
            if (person.isChecked()) {
                // The test is "not 1", so empty or unexpected lienThong values go into element 0;
                // this is wider than the exact "0" test in getStrIDGuiNgoai.
                if(!"1".equals(person.lienThong)) {
                    strDataKLT += (flagKLT ? person.ID  : ";" + person.ID);
                    flagKLT = false;
                }
            }
        }
        // A second pass with its own flag keeps each string in list order and free of a leading
        // ";".
        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person person = listPersonNgoaiDV.get(i);
            if (person.isChecked()) {
                if("1".equals(person.lienThong)) {
                    strDataLT += (flagLT ? person.maDinhDanh: ";" + person.maDinhDanh);
                    flagLT = false;
                }
            }
        }

        String[] vbData = new String[2];
        vbData[0] = strDataKLT;
        vbData[1] = strDataLT;

        return vbData;
    }

    /**
     * Builds the same two-element result as getStrIDGuiNgoaiLienThong: IDs of ticked units whose
     * lienThong is not "1", then maDinhDanh of ticked units whose lienThong is "1".
     */
    public String[] getStrIDGuiNgoaiLienThongPH() {
        String strDataLT = "";
        String strDataKLT = "";
        boolean flagLT = true;
        boolean flagKLT = true;


        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person person = listPersonNgoaiDV.get(i);
            if (person.isChecked()) {
                if(!"1".equals(person.lienThong)) {
                    strDataKLT += (flagKLT ? person.ID  : ";" + person.ID);
                    flagKLT = false;
                }
            }
        }
        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person person = listPersonNgoaiDV.get(i);
            if (person.isChecked()) {
                if("1".equals(person.lienThong)) {
                    strDataLT += (flagLT? person.maDinhDanh: ";" + person.maDinhDanh);
                    flagLT = false;
                }
            }
        }

        String[] vbData = new String[2];
        vbData[0] = strDataKLT;
        vbData[1] = strDataLT;

        return vbData;
    }

    /**
     * Builds the same two-element split once more: element 0 holds IDs of ticked units whose
     * lienThong is not "1", and element 1 holds maDinhDanh of those whose lienThong is "1". Both
     * strings are empty when nothing is ticked.
     */
    public String[] getStrIDGuiNgoaiLienThongXDB() {

        String strDataLT = "";
        String strDataKLT = "";
        boolean flagLT = true;
        boolean flagKLT = true;

        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person person = listPersonNgoaiDV.get(i);
            if (person.isChecked()) {
                if(!"1".equals(person.lienThong)) {
                    strDataKLT += (flagKLT ? person.ID : ";" + person.ID);
                    flagKLT = false;
                }
            }
        }
        for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
            Person person = listPersonNgoaiDV.get(i);
            if (person.isChecked()) {
                if("1".equals(person.lienThong)) {
                    strDataLT += (flagLT ? person.maDinhDanh : ";" + person.maDinhDanh);
                    flagLT = false;
                }
            }
        }

        String[] vbData = new String[2];
        vbData[0] = strDataKLT;
        vbData[1] = strDataLT;

        return vbData;
    }
}
