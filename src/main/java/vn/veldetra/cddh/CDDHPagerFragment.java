/*
 * Shows one list of documents (VanBan) for a category chosen by an int type, loaded as JSON from a
 * server URL built from the current user's fields. onCreateView reads the type, builds the list
 * and its click handling, then picks the URL template, the JSON key and the VanBan data type for
 * that category and wires pull-to-refresh. Both refresh and onVisible run LoadJsonTask with
 * loadListData, which replaces the shared data list and notifies the adapter. link, jsonTag and
 * dataType are only assigned in onCreateView, so a load started before the view exists runs with
 * null values. Tapping a row opens a detail fragment chosen by the same type.
 */
package vn.veldetra.cddh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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
import vn.veldetra.vanban.VBDenDetailFragment;
import vn.veldetra.vanban.VBDiDetailFragment;
import vn.veldetra.vanban.VBNBDetailFragment;
import vn.veldetra.vanban.VanBan;

/**
 * Each instance serves one category; the same type value drives the URL switch in onCreateView and
 * the detail-screen switch in the click listener.
 */
public class CDDHPagerFragment extends BaseFragment {
    final String TAG =getClass().getSimpleName();

    /**
     * Category codes accepted by newInstance; each value below selects one case in both switches
     * of onCreateView.
     */
    public static final int VB_NB_GUI =0;
    public static final int VB_NB_NHAN =1;

    /**
     * These reuse 0 to 2, so if passed here they are handled exactly as VB_NB_GUI, VB_NB_NHAN and
     * VB_DI_CHO_XL.
     */
    public static final int VBCD_DI_CXL=0;
    public static final int VBCD_DI_DXL=1;
    public static final int VBCD_DI_DHT=2;

    public static final int VB_DI_CHO_XL =2;
    public static final int VB_DI_DA_XL =3;
    public static final int VB_DI_CHO_PHAT_HANH =4;
    public static final int VB_DI_DA_PHAT_HANH =5;
    public static final int VB_DI_CHO_DUYET =6;
    public static final int VB_DI_CHO_CV_XL =7;
    public static final int VB_DI_CHO_LD_DUYET =8;
    public static final int VB_DI_LD_CHO_PHAT_HANH =9;
    public static final int VB_DI_LD_DA_PHAT_HANH =10;

    public static final int VB_DEN_CHO_DUYET =11;
    public static final int VB_DEN_CHUA_XL =12;
    public static final int VB_DEN_DANG_XL =13;
    public static final int VB_DEN_DA_XL =14;
    public static final int VB_CDDH_DI = 15;


    /**
     * Set by newInstance and read back from the arguments in onCreateView, so it survives the
     * fragment being recreated.
     */
    private int type;
    VanBanAdapter adapter ;
    String link;
    /**
     * Only assigned for VB_DEN_CHUA_XL, where it holds the same URL as link for logging.
     */
    String test;
    String jsonTag;
    int dataType;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The same list object is handed to the adapter, so clearing and refilling it in loadListData
     * is what the ListView shows after notifyDataSetChanged.
     */
    List data = new ArrayList();
    /**
     * Read once per view creation; domain, ID and maDinhDanhCanBo go into the URL, so later
     * changes to the user only take effect when the view is rebuilt.
     */
    User user = User.getInstance();

    public CDDHPagerFragment() {
    }

    /**
     * The type is also kept in the arguments, so a fragment rebuilt through the no-arg constructor
     * (recreation) reads it back in onCreateView.
     */
    public static CDDHPagerFragment newInstance(int type) {
        CDDHPagerFragment fragment = new CDDHPagerFragment();
        fragment.type = type;
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The current field value is the default, so a type set directly on the field is kept when
        // the arguments lack the key.
        if (getArguments() != null) type = getArguments().getInt("type", type);

        // These must be non-null for the categories that use them, since String.replace throws
        // NullPointerException on a null replacement.
        String maDinhDanh = user.domain;
        String uid = user.ID;
        String uidcb = user.maDinhDanhCanBo;

        View view = inflater.inflate(R.layout.fragment_pager_listview, container, false);
        ListView lv = (ListView) view.findViewById(R.id.listview);
        adapter = new VanBanAdapter(getActivity(), R.layout.item_van_ban, data);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes data directly, which matches the rows because the adapter was
                // built on this same list.
                VanBan vanban = (VanBan) data.get(position);
                Bundle bundle = new Bundle();
                Fragment fragment = null;
                // Outgoing and internal documents pass their code in the bundle under a
                // family-specific key; the incoming cases send an empty bundle. The detail
                // fragment's type field is set after newInstance: 2 for processed outgoing, 1 for
                // release and leader lists, 0 for incoming being handled.
                switch (type) {
                    // Has no body of its own, so it falls through and is handled like VB_NB_NHAN.
                    case VB_NB_GUI:

                    case VB_NB_NHAN:
                        bundle.putString("ma_cong_van_nb", vanban.maVanBan);
                        fragment = VBNBDetailFragment.newInstance(vanban);
                        break;
                    case VB_DI_CHO_XL:
                        bundle.putString("ma_cong_van_di", vanban.maVanBan);
                        fragment = VBDiDetailFragment.newInstance(vanban);
                        break;
                    case VB_DI_DA_XL:
                        bundle.putString("ma_cong_van_di", vanban.maVanBan);
                        fragment = VBDiDetailFragment.newInstance(vanban);
                        ((VBDiDetailFragment)fragment).type = 2;
                        break;
                    case VB_DI_CHO_PHAT_HANH:

                    case VB_DI_DA_PHAT_HANH:
                        bundle.putString("ma_cong_van_di", vanban.maVanBan);
                        fragment = VBDiDetailFragment.newInstance(vanban);
                        ((VBDiDetailFragment)fragment).type = 1;
                        break;
                    case VB_DI_CHO_DUYET:
                        bundle.putString("ma_cong_van_di", vanban.maVanBan);
                        fragment = VBDiDetailFragment.newInstance(vanban);
                        break;
                    case VB_DI_CHO_CV_XL:

                    case VB_DI_CHO_LD_DUYET:

                    case VB_DI_LD_CHO_PHAT_HANH:

                    case VB_DI_LD_DA_PHAT_HANH:
                        bundle.putString("ma_cong_van_di", vanban.maVanBan);
                        fragment = VBDiDetailFragment.newInstance(vanban);
                        ((VBDiDetailFragment)fragment).type = 1;
                        break;
                    case VB_DEN_CHO_DUYET:
                        fragment = VBDenDetailFragment.newInstance(vanban);
                        ((VBDenDetailFragment)fragment).type = 1;
                        break;
                    case VB_DEN_CHUA_XL:

                    case VB_DEN_DANG_XL:

                    case VB_DEN_DA_XL:
                        fragment = VBDenDetailFragment.newInstance(vanban);
                        ((VBDenDetailFragment)fragment).type = 0;
                        break;
                    case VB_CDDH_DI:
                        fragment = VBDenDetailFragment.newInstance(vanban);
                        ((VBDenDetailFragment)fragment).type = 1;
                        break;
                }
                // The bundle becomes the detail fragment's arguments before
                // MainActivity.addFragment displays it.
                fragment.setArguments(bundle);
                MainActivity.addFragment(fragment);
            }
        });

        // Picks the server endpoint, the key the list sits under in the reply and how rows are
        // parsed. Example: VB_DI_DA_XL fills VB_DI_XULY_LIST with STATUS 1 and reads the reply's
        // LIST_XLY_DI object as TYPE_VB_DI items.
        switch (type) {
            case VB_NB_GUI:
                // Both internal lists substitute only UID and MA_DINH_DANH; the sent list is
                // parsed as TYPE_VB_DI, the received one as TYPE_VB_NOIBO.
                link = Constant.LIST_VBNB_GUI.replace("{UID}", uid).replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "VBNB_LIST_GUI";
                break;
            case VB_NB_NHAN:
                link = Constant.LIST_VBNB_NHAN.replace("{UID}", uid).replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_NOIBO;
                jsonTag = "VBNB_LIST_NHAN";
                break;
            case VB_DI_CHO_XL:
                Log.d("CheckQuanTrong", "DevUser");
                // The four processing lists share VB_DI_XULY_LIST and differ only by STATUS: 0, 1,
                // 2 and 3 in case order.
                link = Constant.VB_DI_XULY_LIST.replace("{UID}", uid).replace("{UIDCB}", uidcb).replace("{STATUS}", "0").replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_XLY_DI";
                break;
            case VB_DI_DA_XL:
                Log.d("CheckQuanTrong1", "DevUser");
                link = Constant.VB_DI_XULY_LIST.replace("{UID}", uid).replace("{UIDCB}", uidcb).replace("{STATUS}", "1").replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_XLY_DI";
                break;
            case VB_DI_CHO_PHAT_HANH:
                Log.d("CheckQuanTrong2", "DevUser");
                link = Constant.VB_DI_XULY_LIST.replace("{UID}", uid).replace("{UIDCB}", uidcb).replace("{STATUS}", "2").replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_XLY_DI";
                break;
            case VB_DI_DA_PHAT_HANH:
                Log.d("CheckQuanTrong3", "DevUser");
                link = Constant.VB_DI_XULY_LIST.replace("{UID}", uid).replace("{UIDCB}", uidcb).replace("{STATUS}", "3").replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_XLY_DI";
                break;
            case VB_DI_CHO_DUYET:
                Log.d("CheckQuanTrong4", "DevUser");
                // The five approval lists share VB_DI_DUYET_LIST and LIST_DUYET_DI; STATUS runs 0,
                // 1, 4, 2, 3 in case order, so case order and status value differ.
                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", uid).replace("{UIDCB}", uidcb).replace("{STATUS}", "0").replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_DUYET_DI";
                break;
            case VB_DI_CHO_CV_XL:
                Log.d("CheckQuanTrong5", "DevUser");
                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", uid).replace("{UIDCB}", uidcb).replace("{STATUS}", "1").replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_DUYET_DI";
                break;
            case VB_DI_CHO_LD_DUYET:
                Log.d("CheckQuanTrong6", "DevUser");
                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", uid).replace("{UIDCB}", uidcb).replace("{STATUS}", "4").replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_DUYET_DI";
                break;
            case VB_DI_LD_CHO_PHAT_HANH:
                Log.d("CheckQuanTrong7", "DevUser");
                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", uid).replace("{UIDCB}", uidcb).replace("{STATUS}", "2").replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_DUYET_DI";
                break;
            case VB_DI_LD_DA_PHAT_HANH:
                jsonTag = "DevUserhehe";
                link = Constant.VB_DI_DUYET_LIST.replace("{UID}", uid).replace("{UIDCB}", uidcb).replace("{STATUS}", "3").replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DI;
                jsonTag = "LIST_DUYET_DI";
                break;
            case VB_DEN_CHO_DUYET:
                // Incoming approval substitutes only UID and MA_DINH_DANH.
                link = Constant.VB_DEN_DUYET_LIST.replace("{UID}", uid).replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DEN;
                jsonTag = "LIST_DUYET_DEN";
                break;
            case VB_DEN_CHUA_XL :
                // VB_DEN uses an {ID} placeholder instead of {UID}, plus MA_XU_LY and ORDER: 0/3,
                // 1/3 and 2/2 for the three incoming lists.
                link = Constant.VB_DEN.replace("{ID}", uid).replace("{MA_XU_LY}", "0").replace("{ORDER}", "3").replace("{MA_DINH_DANH}", maDinhDanh);
                test = Constant.VB_DEN.replace("{ID}", uid).replace("{MA_XU_LY}", "0").replace("{ORDER}", "3").replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DEN;
                jsonTag = "LIST_XEM_DEN";
                Log.i("link VB_DEN_CHUA_XL", test);
                break;
            case VB_DEN_DANG_XL :
                link = Constant.VB_DEN.replace("{ID}", uid).replace("{MA_XU_LY}", "1").replace("{ORDER}", "3").replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DEN;
                jsonTag = "LIST_XEM_DEN";
                break;
            case VB_DEN_DA_XL :
                link = Constant.VB_DEN.replace("{ID}", uid).replace("{MA_XU_LY}", "2").replace("{ORDER}", "2").replace("{MA_DINH_DANH}", maDinhDanh);
                dataType = VanBan.TYPE_VB_DEN;
                jsonTag = "LIST_XEM_DEN";
                break;
            case VB_CDDH_DI:
                // The template is used as it stands, with no user fields substituted, and its rows
                // are parsed as incoming documents.
                link = Constant.VB_CDDH_DI;
                dataType = VanBan.TYPE_VB_DEN;
                jsonTag = "LIST_XEM_VB_CDDH_DEN";
                Log.i("link LIST_XEM_DEN link", link);
                break;
        }
        swipeRefreshLayout= (SwipeRefreshLayout)view.findViewById(R.id.swipe_refresh_layout) ;
        // A pull reloads the same link; the spinner started by the gesture is stopped in
        // loadListData.success.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadJsonTask(getActivity(), loadListData).execute(link);
            }
        });
        return view;
    }

    /**
     * Expects a reply shaped like {jsonTag: {"Table": ...}}. Clearing first makes each load
     * replace rather than append; if the key is missing or parsing fails, the error is logged and
     * the list is shown empty, but the adapter is still notified and the spinner still stopped.
     */
    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject jsonObject) {
            data.clear();
            Log.d("test ", jsonObject.toString());
            Log.d("CheckQuanTrong12", "DevUser");
            try {
                JSONObject table = jsonObject.getJSONObject(jsonTag);
                data.addAll(VanBan.getList(table.get("Table"), dataType));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            adapter.notifyDataSetChanged();

            swipeRefreshLayout.setRefreshing(false);
        }
    };

    @Override
    public void onVisible() {
        Log.i(TAG, "visible reload data");
        // Every call fetches the whole list again, replacing what was shown.
        new LoadJsonTask(getActivity(), loadListData).execute(link);
    }
}
