/*
 * Shows one list of documents (VanBan) chosen by an integer type, loads it as JSON from a URL
 * built for the signed-in user, and opens a detail screen when a row is tapped. newInstance stores
 * the type in the arguments. onCreateView reads it back, fills a URL template, picks the response
 * key jsonTag and the row kind dataType, and starts a LoadJsonTask whose result goes to
 * loadListData. For the three incoming types 12 to 14, when user.DUYET_XLC is 2, a role spinner is
 * shown, and each selection rebuilds the URL with that role and reloads. The fields link, jsonTag,
 * dataType and data are shared by the URL builder, the pull-to-refresh listener, onVisible and the
 * callback, so a URL has to be built before any load runs. openDetail maps the same type to a
 * detail fragment and its mode.
 */
package vn.veldetra.vanban;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.veldetra.adapter.VanBanAdapter;
import vn.veldetra.bean.User;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.common.LoadJsonTask;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.util.Constant;

/**
 * One instance per list type. The mutable fields below are rewritten whenever the URL is rebuilt
 * and are read later by the refresh and load callbacks, so they describe the most recently built
 * request rather than a fixed setup.
 */
public class VBPagerFragment extends BaseFragment {

    /**
     * List types passed to newInstance and openDetail, numbered 0 to 14. Going by the dataType
     * each one gets below, 0 and 1 are the internal lists, 2 to 10 are outgoing and 11 to 14 are
     * incoming. openDetail has a case for each of the fifteen values.
     */
    public static final int VB_NB_GUI = 0;
    public static final int VB_NB_NHAN = 1;
    /**
     * Types 2 to 5 use VB_DI_XULY_LIST with {STATUS} equal to the type minus 2. For example,
     * VB_DI_DA_PHAT_HANH (5) sends {STATUS}=3.
     */
    public static final int VB_DI_CHO_XL = 2;
    public static final int VB_DI_DA_XL = 3;
    public static final int VB_DI_CHO_PHAT_HANH = 4;
    public static final int VB_DI_DA_PHAT_HANH = 5;
    /**
     * Types 6 to 10 use VB_DI_DUYET_LIST, and their {STATUS} values do not follow constant order:
     * 6 sends 0, 7 sends 1, 8 sends 4, 9 sends 2 and 10 sends 3.
     */
    public static final int VB_DI_CHO_DUYET = 6;
    public static final int VB_DI_CHO_CV_XL = 7;
    public static final int VB_DI_CHO_LD_DUYET = 8;
    public static final int VB_DI_LD_CHO_PHAT_HANH = 9;
    public static final int VB_DI_LD_DA_PHAT_HANH = 10;
    /**
     * Type 11 uses VB_DEN_DUYET_LIST with only the user ID and domain, and it is never given the
     * role spinner.
     */
    public static final int VB_DEN_CHO_DUYET = 11;
    /**
     * Types 12, 13 and 14 send {MA_XU_LY} 0, 1 and 2 respectively. They are the only types that
     * can get the role spinner.
     */
    public static final int VB_DEN_CHUA_XL = 12;
    public static final int VB_DEN_DANG_XL = 13;
    public static final int VB_DEN_DA_XL = 14;


    /**
     * Role code written into {VAI_TRO}: 2, 1 or 0 for the first, second and third spinner entries.
     * It starts at 2, which matches the entry a spinner shows first, and it is read only when the
     * spinner branch builds a VB_DEN_LCI URL.
     */
    public int VB_DEN_XLC = 2;
    /**
     * Looked up inside whichever branch of onCreateView builds the URL. loadListData calls
     * setRefreshing(false) on it after every response, so it has to be assigned before the first
     * response arrives.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    final String TAG = this.getClass().getSimpleName();
    /**
     * Spinner labels. onItemSelected matches the selection by these exact strings, so a label
     * change must be repeated in its equals check.
     */
    private ArrayList<String> listSpnvaitro;
    private Spinner vaitro;
    /**
     * One of the list type constants. newInstance sets it, and onCreateView reads it again from
     * the arguments.
     */
    private int type;



    /**
     * Raw list of rows shared with the adapter. loadListData clears and refills it in place, and
     * the click listener indexes it by position, so it must stay the same object the adapter was
     * given.
     */
    List data = new ArrayList();
    VanBanAdapter adapter;
    /**
     * User singleton, read when the fragment is constructed. Its ID, domain, maDinhDanhCanBo and
     * DUYET_XLC decide the URL and whether the spinner appears.
     */
    User user = User.getInstance();
    /**
     * type is also put into the arguments Bundle, so an instance the system recreates reads it
     * back in onCreateView.
     */
    public static VBPagerFragment newInstance(int type) {
        VBPagerFragment fragment = new VBPagerFragment();
        // Set directly as well, although onCreateView overwrites it from the arguments.
        fragment.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Last URL built, or null until one is built. The refresh listeners and onVisible read this
     * field at the moment they run, so they load the most recent URL, including one rebuilt by a
     * later spinner selection.
     */
    String link;
    String test;
    /**
     * dataType is VanBan.TYPE_VB_DEN for incoming lists, TYPE_VB_DI for outgoing and sent internal
     * lists, and TYPE_VB_NOIBO for received internal lists. It is passed to VanBan.getList with
     * each response.
     */
    int dataType;
    /**
     * Key of the response object that holds the rows; loadListData reads its "Table" entry. It
     * changes together with link: for example, types 2 to 5 use "LIST_XLY_DI" and types 6 to 10
     * use "LIST_DUYET_DI".
     */
    String jsonTag;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Read from the arguments so that a fragment recreated by the system gets its type back.
        // getArguments() returns a bundle only if the fragment was created through newInstance or
        // otherwise given arguments.
        type = getArguments().getInt("type");
        // uID and maCB both hold user.ID: the outgoing templates take it as maCB and the rest as
        // uID. These locals are final and are captured now, so the listeners below keep these
        // values even if the user fields change later. All the user fields used must be non-null,
        // since String.replace throws NullPointerException on a null replacement.
        final String uID = user.ID;
        final String strDomain = user.domain;
        final String maCB = user.ID;
        final String maDDcanBo = user.maDinhDanhCanBo;
        final View rootView = inflater.inflate(R.layout.fragment_pager_listview, container, false);
        vaitro = (Spinner) rootView.findViewById(R.id.input_domain);
        final ListView listView = (ListView) rootView.findViewById(R.id.listview);
        // The adapter and the callback share data, so notifyDataSetChanged after a refill is
        // enough to redraw the list.
        adapter = new VanBanAdapter(getActivity(), R.layout.item_van_ban, data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes this fragment's list type so the detail screen matches the list the row
                // came from.
                VanBan vanBan = (VanBan) data.get(position);
                openDetail(type, vanBan);

            }

        });
        /**
         * Spinner Vai trò
         */
        if ((user.DUYET_XLC == 2) && ((type == VB_DEN_CHUA_XL) || (type == VB_DEN_DANG_XL) || (type == VB_DEN_DA_XL))) {
            vaitro.setVisibility(View.VISIBLE);
            // Label order maps to role codes 2, 1 and 0 in onItemSelected.
            listSpnvaitro = new ArrayList<String>();
            listSpnvaitro.add("Xử lý chính");
            listSpnvaitro.add("Phối hợp");
            listSpnvaitro.add("Xem để biết");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, listSpnvaitro);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
            vaitro.setAdapter(dataAdapter);
            // A Spinner normally reports its initial selection once it is laid out. So for these
            // lists the first load happens here, with the first entry and role 2, rather than at
            // the end of onCreateView.
            vaitro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    Log.d("vaitro getSelectedI", vaitro.getSelectedItem().toString());
                    // The three branches differ only in the role code they store and write into
                    // {VAI_TRO}; each one rebuilds link, jsonTag and dataType, rebinds refresh and
                    // starts a load.
                    if (vaitro.getSelectedItem().equals("Xử lý chính")) {
                        VB_DEN_XLC = 2;
                        Log.d("vaitro2 VB_DEN_XLC", VB_DEN_XLC + "");
                        switch (type) {
                            case VB_NB_GUI:
                                link = Constant.LIST_VBNB_GUI.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "VBNB_LIST_GUI";
                                break;
                            case VB_NB_NHAN:
                                link = Constant.LIST_VBNB_NHAN.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_NOIBO;
                                jsonTag = "VBNB_LIST_NHAN";
                                break;
                            case VB_DI_CHO_XL:
                                // {STATUS} selects which processing list the server returns; here,
                                // 0 to 3 follow the order of types 2 to 5.
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "0").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_DA_XL:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "1").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_CHO_PHAT_HANH:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "2").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_DA_PHAT_HANH:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "3").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_CHO_DUYET:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "0").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_CHO_CV_XL:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "1").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_CHO_LD_DUYET:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "4").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_LD_CHO_PHAT_HANH:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "2").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_LD_DA_PHAT_HANH:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "3").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DEN_CHO_DUYET:
                                link = Constant.VB_DEN_DUYET_LIST.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_DUYET_DEN";
                                Log.i("link VB_DEN_CHO_DUYET", link);
                                break;
                            case VB_DEN_CHUA_XL:
                                // Worked example: with role 2 and type VB_DEN_CHUA_XL, the
                                // template gets {ID}=user.ID, {MA_XU_LY}=0, {ORDER}=0,
                                // {MA_DINH_DANH}=user.domain and {VAI_TRO}=2. VB_DEN_LCI differs
                                // from the VB_DEN template in the else branch by its {VAI_TRO}
                                // slot and a fixed order of 0.
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}", "0").replace("{ORDER}", "0").replace("{MA_DINH_DANH}", strDomain).replace("{VAI_TRO}", String.valueOf(VB_DEN_XLC));
                                test = link;
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                Log.i("link VB_DEN_CHUA_XL", link);
                                break;
                            case VB_DEN_DANG_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}", "1").replace("{ORDER}", "0").replace("{MA_DINH_DANH}", strDomain).replace("{VAI_TRO}", String.valueOf(VB_DEN_XLC));
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                break;
                            case VB_DEN_DA_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}", "2").replace("{ORDER}", "0").replace("{MA_DINH_DANH}", strDomain).replace("{VAI_TRO}", String.valueOf(VB_DEN_XLC));
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                break;
                        }
                        // The refresh listener is replaced on each selection. Because onRefresh
                        // reads the link field when it runs, a pull reloads whatever URL the
                        // latest selection built.
                        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                new LoadJsonTask(getActivity(), loadListData).execute(link);
                            }
                        });
                        Log.i(TAG + "link vb den", link);
                        // Loads the list for the new role at once. data is cleared only when the
                        // response arrives, so the previous role's rows stay visible until then.
                        new LoadJsonTask(getActivity(), loadListData).execute(link);
                    } else if (vaitro.getSelectedItem().equals("Phối hợp")) {
                        // Second entry: role 1. The incoming cases below pass the literal 1, which
                        // equals VB_DEN_XLC here.
                        VB_DEN_XLC = 1;
                        Log.d("vaitro1 VB_DEN_XLC", VB_DEN_XLC + "");
                        switch (type) {
                            case VB_NB_GUI:
                                link = Constant.LIST_VBNB_GUI.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "VBNB_LIST_GUI";
                                break;
                            case VB_NB_NHAN:
                                link = Constant.LIST_VBNB_NHAN.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_NOIBO;
                                jsonTag = "VBNB_LIST_NHAN";
                                break;
                            case VB_DI_CHO_XL:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "0").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_DA_XL:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "1").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_CHO_PHAT_HANH:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "2").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_DA_PHAT_HANH:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "3").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_CHO_DUYET:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "0").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_CHO_CV_XL:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "1").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_CHO_LD_DUYET:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "4").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_LD_CHO_PHAT_HANH:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "2").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_LD_DA_PHAT_HANH:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "3").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DEN_CHO_DUYET:
                                link = Constant.VB_DEN_DUYET_LIST.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_DUYET_DEN";
                                Log.i("link VB_DEN_CHO_DUYET", link);
                                break;
                            case VB_DEN_CHUA_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}", "0").replace("{ORDER}", "0").replace("{MA_DINH_DANH}", strDomain).replace("{VAI_TRO}", String.valueOf(1));
                                test = link;
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                Log.i("link VB_DEN_CHUA_XL", link);
                                break;
                            case VB_DEN_DANG_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}", "1").replace("{ORDER}", "0").replace("{MA_DINH_DANH}", strDomain).replace("{VAI_TRO}", String.valueOf(1));
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                break;
                            case VB_DEN_DA_XL:
                                // For VB_DEN_DA_XL in this branch, the URL gets {MA_XU_LY}=2,
                                // {ORDER}=0 and {VAI_TRO}=1.
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}", "2").replace("{ORDER}", "0").replace("{MA_DINH_DANH}", strDomain).replace("{VAI_TRO}", String.valueOf(1));
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                break;
                        }
                        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                new LoadJsonTask(getActivity(), loadListData).execute(link);
                            }
                        });
                        Log.i(TAG + "link vb den", link);
                        new LoadJsonTask(getActivity(), loadListData).execute(link);
                    } else if (vaitro.getSelectedItem().equals("Xem để biết")) {
                        // Third entry: role 0. The incoming cases below write it through
                        // VB_DEN_XLC, as the first branch does.
                        VB_DEN_XLC = 0;
                        Log.d("vaitro0 VB_DEN_XLC", VB_DEN_XLC + "");
                        switch (type) {
                            case VB_NB_GUI:
                                link = Constant.LIST_VBNB_GUI.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "VBNB_LIST_GUI";
                                break;
                            case VB_NB_NHAN:
                                link = Constant.LIST_VBNB_NHAN.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_NOIBO;
                                jsonTag = "VBNB_LIST_NHAN";
                                break;
                            case VB_DI_CHO_XL:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "0").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_DA_XL:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "1").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_CHO_PHAT_HANH:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "2").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_DA_PHAT_HANH:
                                link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "3").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_XLY_DI";
                                break;
                            case VB_DI_CHO_DUYET:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "0").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_CHO_CV_XL:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "1").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_CHO_LD_DUYET:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "4").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_LD_CHO_PHAT_HANH:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "2").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DI_LD_DA_PHAT_HANH:
                                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "3").replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DI;
                                jsonTag = "LIST_DUYET_DI";
                                break;
                            case VB_DEN_CHO_DUYET:
                                link = Constant.VB_DEN_DUYET_LIST.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_DUYET_DEN";
                                Log.i("link VB_DEN_CHO_DUYET", link);
                                break;
                            case VB_DEN_CHUA_XL:
                                // For VB_DEN_CHUA_XL in this branch, the URL gets {MA_XU_LY}=0,
                                // {ORDER}=0 and {VAI_TRO}=0.
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}", "0").replace("{ORDER}", "0").replace("{MA_DINH_DANH}", strDomain).replace("{VAI_TRO}", String.valueOf(VB_DEN_XLC));
                                test = link;
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                Log.i("link VB_DEN_CHUA_XL", link);
                                break;
                            case VB_DEN_DANG_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}", "1").replace("{ORDER}", "0").replace("{MA_DINH_DANH}", strDomain).replace("{VAI_TRO}", String.valueOf(VB_DEN_XLC));
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                break;
                            case VB_DEN_DA_XL:
                                link = Constant.VB_DEN_LCI.replace("{ID}", uID).replace("{MA_XU_LY}", "2").replace("{ORDER}", "0").replace("{MA_DINH_DANH}", strDomain).replace("{VAI_TRO}", String.valueOf(VB_DEN_XLC));
                                dataType = VanBan.TYPE_VB_DEN;
                                jsonTag = "LIST_XEM_DEN";
                                break;
                        }
                        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
                        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                new LoadJsonTask(getActivity(), loadListData).execute(link);
                            }
                        });
                        Log.i(TAG + "link vb den", link);
                        new LoadJsonTask(getActivity(), loadListData).execute(link);
                    }
                }

                // With nothing selected, link and the shown rows stay as they were.
                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

        }
        /**
         * set url cho các list
         */
        else {
            // Builds the URL once for the life of this view. Afterwards only pull-to-refresh and
            // onVisible reload it, always with this same link.
            switch (type) {
                case VB_NB_GUI:
                    // Internal lists take only the user ID and domain. Sent rows are parsed as
                    // TYPE_VB_DI, while received rows use TYPE_VB_NOIBO, so the two internal lists
                    // are read differently.
                    link = Constant.LIST_VBNB_GUI.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "VBNB_LIST_GUI";
                    break;
                case VB_NB_NHAN:
                    link = Constant.LIST_VBNB_NHAN.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_NOIBO;
                    jsonTag = "VBNB_LIST_NHAN";
                    break;
                case VB_DI_CHO_XL:
                    // "{UID}" with its closing brace is not a substring of "{UIDCB}", so replacing
                    // it first leaves the {UIDCB} placeholder intact for the next call.
                    // VB_DI_CHO_XL sends {STATUS}=0 to VB_DI_XULY_LIST.
                    link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "0").replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_XLY_DI";
                    break;
                case VB_DI_DA_XL:
                    link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "1").replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_XLY_DI";
                    break;
                case VB_DI_CHO_PHAT_HANH:
                    link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "2").replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_XLY_DI";
                    break;
                case VB_DI_DA_PHAT_HANH:
                    link = Constant.VB_DI_XULY_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "3").replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_XLY_DI";
                    break;
                case VB_DI_CHO_DUYET:
                    // Approval lists share VB_DI_DUYET_LIST and the "LIST_DUYET_DI" key and differ
                    // only in {STATUS}; type 6 sends 0.
                    link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "0").replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_DUYET_DI";
                    break;
                case VB_DI_CHO_CV_XL:
                    link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "1").replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_DUYET_DI";
                    break;
                case VB_DI_CHO_LD_DUYET:
                    // Type 8 sends {STATUS}=4, not 2, even though it lies between types 7 and 9.
                    link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "4").replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_DUYET_DI";
                    break;
                case VB_DI_LD_CHO_PHAT_HANH:
                    link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "2").replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_DUYET_DI";
                    break;
                case VB_DI_LD_DA_PHAT_HANH:
                    link = Constant.VB_DI_DUYET_LIST.replace("{UID}", maCB).replace("{UIDCB}", maDDcanBo).replace("{STATUS}", "3").replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_DI;
                    jsonTag = "LIST_DUYET_DI";
                    break;
                case VB_DEN_CHO_DUYET:
                    // Type 11 needs only the user ID and domain, and its rows sit under
                    // "LIST_DUYET_DEN".
                    link = Constant.VB_DEN_DUYET_LIST.replace("{UID}", uID).replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_DEN;
                    jsonTag = "LIST_DUYET_DEN";
                    Log.i("link VB_DEN_CHO_DUYET", link);
                    break;
                case VB_DEN_CHUA_XL:
                    // Without the spinner, incoming lists use the VB_DEN template, which has no
                    // role slot. {ORDER} is 3 for types 12 and 13 and 2 for type 14.
                    link = Constant.VB_DEN.replace("{ID}", uID).replace("{MA_XU_LY}", "0").replace("{ORDER}", "3").replace("{MA_DINH_DANH}", strDomain);
                    test = link;
                    dataType = VanBan.TYPE_VB_DEN;
                    jsonTag = "LIST_XEM_DEN";
                    Log.i("link VB_DEN_CHUA_XL", link);
                    break;
                case VB_DEN_DANG_XL:
                    link = Constant.VB_DEN.replace("{ID}", uID).replace("{MA_XU_LY}", "1").replace("{ORDER}", "3").replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_DEN;
                    jsonTag = "LIST_XEM_DEN";
                    break;
                case VB_DEN_DA_XL:
                    link = Constant.VB_DEN.replace("{ID}", uID).replace("{MA_XU_LY}", "2").replace("{ORDER}", "2").replace("{MA_DINH_DANH}", strDomain);
                    dataType = VanBan.TYPE_VB_DEN;
                    jsonTag = "LIST_XEM_DEN";
                    break;
            }
            // Refresh reloads the link built just above; the else branch never changes it again.
            swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    new LoadJsonTask(getActivity(), loadListData).execute(link);
                }
            });
            Log.i(TAG + "link vb den", link);
            // Starts the first load as soon as the view is built; the response fills data through
            // loadListData.
            new LoadJsonTask(getActivity(), loadListData).execute(link);
        }
        return rootView;
    }

    /**
     * Reloads with whatever link was last built each time BaseFragment calls this. In the spinner
     * branch, link is set only once a selection has been handled.
     */
    @Override
    public void onVisible() {

        Log.i(TAG, "visible reload data");
        new LoadJsonTask(getActivity(), loadListData).execute(link);
    }

    /**
     * Every load this fragment starts uses this one callback, so each response replaces the whole
     * list. When loads overlap, whichever response arrives last is what the list shows.
     */
    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject jsonObject) {
            // Cleared before parsing, so a response without the jsonTag key or its "Table" entry
            // leaves the list empty rather than showing the previous rows.
            data.clear();
            Log.d("test ", jsonObject.toString());
            try {

                // Reads jsonTag and dataType at response time, which gives the values from the
                // most recent URL build. A late response to an older request is therefore parsed
                // with the newer tag.
                JSONObject json = jsonObject.getJSONObject(jsonTag);
                // VanBan.getList turns the "Table" value into rows of the kind given by dataType.
                // For example, a response shaped {"LIST_XEM_DEN": {"Table": ...}} is read with
                // TYPE_VB_DEN.
                data.addAll(VanBan.getList(json.get("Table"),dataType));
            } catch (Exception e) {
                // Any parse failure, including a missing key or a wrong value type, is only
                // logged, and the list then stays empty.
                Log.e(TAG, e.toString());
            }
            // Runs both after a successful parse and after a logged failure, so the view always
            // matches data and the refresh indicator is stopped either way.
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        }

    };

    /**
     * Opens the detail screen of a row of a list of that type (one of the constants above).
     */
    static void openDetail(int type, VanBan vanBan) {
        // Static, so it uses only its parameters and needs no reference to the list fragment.
        Fragment f = null;
        Bundle b = new Bundle();


        // Internal and outgoing cases store the row's maVanBan under a key per family. Incoming
        // cases leave the bundle empty and pass the row only through newInstance(vanBan).
        switch (type) {
            case VB_NB_GUI:
            case VB_NB_NHAN:
                b.putString("ma_cong_van_nb", vanBan.maVanBan);
                f = VBNBDetailFragment.newInstance(vanBan);
                break;
            case VB_DI_CHO_XL:
                b.putString("ma_cong_van_di", vanBan.maVanBan);
                f = VBDiDetailFragment.newInstance(vanBan);
                break;
            // VB_DI_DA_XL opens the outgoing detail in UPDATE mode. VB_DI_CHO_XL and
            // VB_DI_CHO_DUYET keep whatever type newInstance leaves.
            case VB_DI_DA_XL:
                b.putString("ma_cong_van_di", vanBan.maVanBan);
                f = VBDiDetailFragment.newInstance(vanBan);
                ((VBDiDetailFragment) f).type = VBDiDetailFragment.UPDATE;
                break;
            // Both publishing-state lists open the outgoing detail in VIEW mode.
            case VB_DI_CHO_PHAT_HANH:
            case VB_DI_DA_PHAT_HANH:
                b.putString("ma_cong_van_di", vanBan.maVanBan);
                f = VBDiDetailFragment.newInstance(vanBan);
                ((VBDiDetailFragment) f).type = VBDiDetailFragment.VIEW;
                break;
            case VB_DI_CHO_DUYET:
                b.putString("ma_cong_van_di", vanBan.maVanBan);
                f = VBDiDetailFragment.newInstance(vanBan);
                break;
            // These four approval lists also open in VIEW mode; only VB_DI_CHO_DUYET among the
            // approval types keeps the default.
            case VB_DI_CHO_CV_XL:
            case VB_DI_CHO_LD_DUYET:
            case VB_DI_LD_CHO_PHAT_HANH:
            case VB_DI_LD_DA_PHAT_HANH:
                b.putString("ma_cong_van_di", vanBan.maVanBan);

                f = VBDiDetailFragment.newInstance(vanBan);
                ((VBDiDetailFragment) f).type = VBDiDetailFragment.VIEW;
                break;
            // Incoming rows open VBDenDetailFragment: DUYET mode for type 11, and XULY mode for
            // types 12 to 14 whatever role the spinner shows.
            case VB_DEN_CHO_DUYET:
                f = VBDenDetailFragment.newInstance(vanBan);
                ((VBDenDetailFragment) f).type = VBDenDetailFragment.DUYET;
                break;
            case VB_DEN_CHUA_XL:
            case VB_DEN_DANG_XL:
            case VB_DEN_DA_XL:
                f = VBDenDetailFragment.newInstance(vanBan);
                ((VBDenDetailFragment) f).type = VBDenDetailFragment.XULY;
                break;
        }
        // setArguments replaces the fragment's arguments with b, so any bundle newInstance may
        // have stored is dropped. It runs before addFragment because fragment arguments are meant
        // to be set before the fragment is attached.
        f.setArguments(b);
        // MainActivity.addFragment is static, so the detail screen is shown without going through
        // this fragment's activity.
        MainActivity.addFragment(f);
    }
}
