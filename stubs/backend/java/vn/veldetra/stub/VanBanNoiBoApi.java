// Backend stand-in (for the app's unreachable servers), internal documents: the received and sent lists and their
// search, the detail (XML) with its processing history, the viewed mark, the forwarding trees, the forward and its
// push, from seed-vbnb.json. A send record (VBNB_GUI, code MA_VB_NB) joins a document (VBNB, MA_VB) to one receiver;
// lists, detail, history, viewed mark and forward all take the send record's code.
package vn.veldetra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

class VanBanNoiBoApi {
    /** The detail's date column, named as the API's XML writes it. */
    static final String NGAY_GUI_TAG = "TO_CHAR_x0028_VBNOIBO_GUI.NGAY_GUI_x002C__x0027_DD_x002F_MM_x002F_YYYY_x0027__x0029_";

    static void register(Backend b) {
        b.get("/listVBNBNhan.jsp", r -> list(b, r, "MA_NGUOI_NHAN", "VBNB_LIST_NHAN"));
        b.get("/searchVBNBNhan.jsp", r -> list(b, r, "MA_NGUOI_NHAN", "VBNB_LIST_NHAN"));
        b.get("/listVBNBGui.jsp", r -> list(b, r, "MA_NGUOI_GUI", "VBNB_LIST_GUI"));
        b.get("/searchVBNBGui.jsp", r -> list(b, r, "MA_NGUOI_GUI", "VBNB_LIST_GUI"));

        b.get("/vanBanNoiBoDetail.jsp", r -> {
            JSONObject gui = gui(b, r), row = new JSONObject();
            if (gui != null) {
                row = new JSONObject(doc(b, gui).toString());
                row.put("MA_VB_NB", gui.getString("MA_VB_NB")).put(NGAY_GUI_TAG, gui.getString("NGAY_GUI"));
            }
            return Reply.xml("VBNB_CHI_TIET", row);
        });

        // every send record of the document, oldest first
        b.get("/listVBNBXuLy.jsp", r -> {
            JSONObject gui = gui(b, r);
            List<JSONObject> rows = new ArrayList<>();
            if (gui != null)
                for (JSONObject g : Backend.where(b.seed("vbnb").getJSONArray("VBNB_GUI"), "MA_VB", gui.getString("MA_VB")))
                    rows.add(new JSONObject().put("MA_VB_NB", g.get("MA_VB_NB")).put("MA_NGUOI_GUI", g.get("MA_NGUOI_GUI"))
                            .put("NGAY_GUI", g.get("NGAY_GUI")).put("HO_TEN", b.staffName(null, g.getString("MA_NGUOI_GUI")))
                            .put("GHI_CHU", g.get("GHI_CHU")));
            return Reply.sections(Reply.table("VBNB_LIST_XU_LY", rows));
        });

        b.get("/VBNB_UpdateXem.jsp", r -> {
            JSONObject gui = gui(b, r);
            if (gui == null) return Reply.sections("ERR:1");
            gui.put("TRANG_THAI_XEM", 1);
            return Reply.sections("OK");
        });

        // LOP 1 the unit, 2 its teams, 3 their staff
        b.get("/treeVBNBChuyen.jsp", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject dv : Backend.where(b.seed().getJSONArray("DM_DON_VI"), "LINK_SERVICE", r.param("D"))) {
                String ma = dv.getString("MA_DON_VI");
                if (!ma.equals(r.param("ma_dv"))) continue;
                rows.add(node("1", ma, dv.getString("TEN_DON_VI"), "0", ma));
                for (JSONObject to : Backend.where(b.seed().getJSONArray("DM_TO"), "MA_DON_VI", ma))
                    rows.add(node("2", to.getString("MA_TO"), to.getString("TEN_TO"), ma, ma));
                for (JSONObject cb : Backend.where(b.seed().getJSONArray("CAN_BO"), "MA_DON_VI", ma))
                    rows.add(node("3", cb.getString("MA_CAN_BO"), cb.getString("HO_TEN"), cb.getString("MA_TO"), ma));
            }
            return Reply.sections(Reply.table("VBNB_TREE_CHUYEN", rows));
        });

        // the user's flows (PARENT_ID 0), each followed by its members
        b.get("/treeVBNBLuong.jsp", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject l : Backend.where(b.seed("vbnb").getJSONArray("LUONG"), "MA_CAN_BO", r.param("uid"))) {
                if (!l.getString("LINK_SERVICE").equals(r.param("D"))) continue;
                rows.add(new JSONObject().put("PARENT_ID", "0").put("MA_CAN_BO", l.get("MA_LUONG"))
                        .put("HO_TEN", l.get("TEN_LUONG")).put("MA_DON_VI", ""));
                JSONArray ids = l.getJSONArray("THANH_VIEN");
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject cb = Backend.where(b.seed().getJSONArray("CAN_BO"), "MA_CAN_BO", ids.getString(i)).get(0);
                    rows.add(new JSONObject().put("PARENT_ID", l.get("MA_LUONG")).put("MA_CAN_BO", cb.get("MA_CAN_BO"))
                            .put("HO_TEN", cb.get("HO_TEN")).put("MA_DON_VI", cb.get("MA_DON_VI")));
                }
            }
            return Reply.sections(Reply.table("VBNB_TREE_LUONG", rows));
        });

        // one new send record per receiver (comma-separated staff codes); ERR:1 no such document, ERR:3 no receiver
        b.get("/sendVBNB.jsp", r -> {
            JSONObject gui = gui(b, r);
            if (gui == null) return Reply.sections("ERR:1");
            List<String> to = new ArrayList<>();
            for (String id : r.param("receiver").split(","))
                if (!to.contains(id) && !Backend.where(b.seed().getJSONArray("CAN_BO"), "MA_CAN_BO", id).isEmpty()) to.add(id);
            if (to.isEmpty()) return Reply.sections("ERR:3");
            String today = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            for (String id : to)
                b.seed("vbnb").getJSONArray("VBNB_GUI").put(new JSONObject().put("MA_VB_NB", String.valueOf(b.nextId()))
                        .put("MA_VB", gui.get("MA_VB")).put("MA_NGUOI_GUI", r.param("uid")).put("MA_NGUOI_NHAN", id)
                        .put("NGAY_GUI", today).put("GHI_CHU", r.param("content")).put("TRANG_THAI_XEM", 0));
            return Reply.sections("OK");
        });

        // the forward's push gateway; the request log keeps what it was asked to send
        b.route("GET", "push.example", "/api/PushMessage.ashx", r ->
                Reply.json(new JSONObject().put("messageReturn", "Đã gửi tới " + r.param("macanbo"))));
    }

    /**
     * The send records of the unit D whose key (receiver or sender) is uid, newest first, each with its document;
     * the search's fields narrow them when given (code "0" or an empty field is any).
     */
    static Reply list(Backend b, Req r, String key, String tag) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject g : Backend.where(b.seed("vbnb").getJSONArray("VBNB_GUI"), key, r.param("uid"))) {
            JSONObject d = doc(b, g);
            if (!d.getString("LINK_SERVICE").equals(r.param("D")) || !code(r, "ma_lvuc", d, "MA_LINH_VUC")
                    || !code(r, "ma_loai", d, "MA_LOAI") || !code(r, "ma_cap_do", d, "MA_CAP_DO")
                    || !has(d.getString("SO_HIEU"), r.param("so_hieu")) || !has(d.getString("TRICH_YEU"), r.param("trich_yeu"))
                    || !r.param("tu_ngay").isEmpty() && Backend.sortableDay(g.getString("NGAY_GUI")).compareTo(Backend.sortableDay(r.param("tu_ngay"))) < 0
                    || !r.param("den_ngay").isEmpty() && Backend.sortableDay(g.getString("NGAY_GUI")).compareTo(Backend.sortableDay(r.param("den_ngay"))) > 0)
                continue;
            int xem = g.getInt("TRANG_THAI_XEM");
            rows.add(new JSONObject().put("MA_VB_NB", g.get("MA_VB_NB")).put("SO_HIEU", d.get("SO_HIEU"))
                    .put("TRICH_YEU", d.get("TRICH_YEU")).put("NGAY_GUI", g.get("NGAY_GUI"))
                    .put("MA_CAP_DO", d.get("MA_CAP_DO")).put("MA_LINH_VUC", d.get("MA_LINH_VUC"))
                    .put("TRANG_THAI_XEM", xem).put("TINH_TRANG", xem == 1 ? "Đã xem" : "Chưa xem")
                    .put("NGUOI_GUI", b.staffName(null, g.getString("MA_NGUOI_GUI"))).put("HO_TEN", b.staffName(null, g.getString("MA_NGUOI_NHAN"))));
        }
        rows.sort((x, y) -> (Backend.sortableDay(y.optString("NGAY_GUI")) + String.format("%08d", y.optInt("MA_VB_NB")))
                .compareTo(Backend.sortableDay(x.optString("NGAY_GUI")) + String.format("%08d", x.optInt("MA_VB_NB"))));
        return Reply.sections(Reply.table(tag, rows));
    }

    /** The send record ma_cv, if its document is in the unit D. */
    static JSONObject gui(Backend b, Req r) throws JSONException {
        for (JSONObject g : Backend.where(b.seed("vbnb").getJSONArray("VBNB_GUI"), "MA_VB_NB", r.param("ma_cv")))
            if (doc(b, g).getString("LINK_SERVICE").equals(r.param("D"))) return g;
        return null;
    }

    static JSONObject doc(Backend b, JSONObject gui) throws JSONException {
        return Backend.where(b.seed("vbnb").getJSONArray("VBNB"), "MA_VB", gui.getString("MA_VB")).get(0);
    }

    static JSONObject node(String lop, String id, String name, String parent, String maDonVi) throws JSONException {
        return new JSONObject().put("LOP", lop).put("ITEM_ID", id).put("ITEM_NAME", name).put("PARENT_ID", parent)
                .put("MA_DON_VI", maDonVi);
    }

    static boolean code(Req r, String param, JSONObject doc, String key) {
        String v = r.param(param);
        return v.isEmpty() || v.equals("0") || v.equals(doc.optString(key));
    }

    static boolean has(String text, String part) {
        return text.toLowerCase().contains(part.toLowerCase());
    }
}
