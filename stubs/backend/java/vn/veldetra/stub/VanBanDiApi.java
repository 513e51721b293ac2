// Backend stand-in (for the app's unreachable servers), outgoing documents: the lists by role and status and their
// search, the detail (XML) and its history, the recipient lists, the sends and updates, and the Ha Giang approve and
// return, from seed-vbdi.json (documents and history) and seed.json (staff and teams).
package vn.veldetra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

class VanBanDiApi {

    static void register(Backend b) {
        b.get("/listXLVBDi.jsp", r -> list(b, r, "LIST_XLY_DI", false));
        b.get("/searchVBXlyDi.jsp", r -> list(b, r, "LIST_XLY_DI", false));
        b.get("/listVBDuyetDi.jsp", r -> list(b, r, "LIST_DUYET_DI", true));
        b.get("/searchVBDuyetDi.jsp", r -> list(b, r, "LIST_DUYET_DI", true));
        b.get("/vbanDiDetail.jsp", r -> {
            JSONObject d = doc(b, r, "ma_cv");
            return d == null ? Reply.status(404, "no document") : Reply.xml("NewDataSet", d);
        });
        b.get("/vanBanDiProcess.jsp", r -> Reply.sections(Reply.table("QTXL_DI",
                doc(b, r, "ma_cv") == null ? new ArrayList<JSONObject>() : history(b, r.param("ma_cv")))));

        // recipients: the unit's teams, a team's staff but the sender, the unit's leaders, its clerks
        b.get("/vanbanGetTo.jsp", r -> Reply.sections(Reply.table("DM_PHONG",
                Backend.where(b.seed().getJSONArray("DM_TO"), "MA_DON_VI", r.param("ma_dv")))));
        b.get("/listChuyenVien.jsp", r -> staffList(b, r, "LIST_CHUYEN_VIEN", "MA_TO", r.param("ma_to")));
        b.get("/listLanhDao.jsp", r -> staffList(b, r, "LIST_LANH_DAO", "LANH_DAO", "1"));
        b.get("/listVanThu.jsp", r -> staffList(b, r, "LIST_VAN_THU", "VAN_THU", "1"));

        b.get("/saveVanBanDiChuyenChuyenVien.jsp", r -> send(b, r, "CV", r.param("noi_dung")));
        b.get("/saveVBDiChuyenLD.jsp", r -> send(b, r, "LD", r.param("noi_dung")));
        // the clerk send carries the opinion in Base64 (a '+' comes out of the query as a space)
        b.get("/saveVanBanChuyenVanThu.jsp", r -> send(b, r, "VT", new String(Base64.getMimeDecoder()
                .decode(r.param("noi_dung").replace(' ', '+')), StandardCharsets.UTF_8)));
        b.get("/updateVanBanChuyenChuyenVien.jsp", r -> update(b, r, "CV"));
        b.get("/updateVanBanChuyenLanhDao.jsp", r -> update(b, r, "LD"));

        // Ha Giang: a leader approves (to the unit's clerk for issuing) or returns it to its author
        b.get("/vanbanDiDuyet.jsp", r -> {
            JSONObject d = doc(b, r, "ma_cong_van");
            if (d == null || !d.getString("TRANG_THAI").equals("LD") || !Backend.where(b.seed().getJSONArray("DM_DON_VI"),
                    "LINK_SERVICE", r.param("D")).get(0).getString("MA_DON_VI").equals(r.param("ma_don_vi")))
                return Reply.sections("ERR:1");
            return move(b, d, b.staff(r.param("D"), d.getString("NGUOI_XU_LY")),
                    CddhApi.where(b.seed().getJSONArray("CAN_BO"), "LINK_SERVICE", r.param("D"), "VAN_THU", "1").get(0), "VT", "Đã duyệt");
        });
        b.get("/vanbanDiTraLai.jsp", r -> {
            JSONObject d = doc(b, r, "ma_cong_van");
            if (d == null || !d.getString("TRANG_THAI").equals("LD")) return Reply.sections("ERR:1");
            return move(b, d, b.staff(r.param("D"), d.getString("NGUOI_XU_LY")),
                    b.staff(r.param("D"), d.getString("MA_NGUOI_TAO")), "CV", "Trả lại");
        });
    }

    static JSONArray docs(Backend b) throws JSONException {
        return b.seed("vbdi").getJSONArray("VB_DI");
    }

    static JSONObject doc(Backend b, Req r, String key) throws JSONException {
        for (JSONObject d : Backend.where(docs(b), "LINK_SERVICE", r.param("D")))
            if (d.getString("MA_CONG_VAN").equals(r.param(key))) return d;
        return null;
    }

    static List<JSONObject> history(Backend b, String ma) throws JSONException {
        return Backend.where(b.seed("vbdi").getJSONArray("QTXL_DI"), "MA_CONG_VAN", ma);
    }

    /** The unit's staff whose key holds the value, less the sender (ma_cb), as {HO_TEN, MA_CAN_BO}. */
    static Reply staffList(Backend b, Req r, String tag, String key, String value) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject cb : Backend.where(b.seed().getJSONArray("CAN_BO"), "LINK_SERVICE", r.param("D")))
            if (cb.optString(key).equals(value) && (r.param("ma_dv").isEmpty() || cb.optString("MA_DON_VI").equals(r.param("ma_dv")))
                    && !cb.optString("MA_CAN_BO").equals(r.param("ma_cb")))
                rows.add(new JSONObject().put("HO_TEN", cb.get("HO_TEN")).put("MA_CAN_BO", cb.get("MA_CAN_BO")));
        return Reply.sections(Reply.table(tag, rows));
    }

    /**
     * The unit's documents of the status that the user holds or has had a hand in. Processing list (specialists):
     * 0 at me, 1 sent on by me and not yet approved, 2 at the clerk, 3 issued. Approval list (leaders, clerks):
     * 0 at me, 1 at a specialist, 4 at another leader, 2 at the clerk, 3 issued. The search filters apply when given.
     */
    static Reply list(Backend b, Req r, String tag, boolean duyet) throws JSONException {
        String uid = r.param("uid"), status = r.param("status");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : Backend.where(docs(b), "LINK_SERVICE", r.param("D"))) {
            String state = d.getString("TRANG_THAI");
            boolean mine = d.getString("NGUOI_XU_LY").equals(uid), took = mine || d.getString("MA_NGUOI_TAO").equals(uid);
            for (JSONObject h : history(b, d.getString("MA_CONG_VAN")))
                took |= h.getString("MA_NGUOI_GUI").equals(uid) || h.getString("MA_NGUOI_NHAN").equals(uid);
            boolean in;
            switch (status) {
                case "0": in = mine && state.equals(duyet ? "LD" : "CV"); break;
                case "1": in = took && !mine && (state.equals("CV") || !duyet && state.equals("LD")); break;
                case "4": in = duyet && took && !mine && state.equals("LD"); break;
                case "2": in = took && state.equals("VT"); break;
                case "3": in = took && state.equals("PH"); break;
                default: in = false;
            }
            String date = Backend.sortableDay(d.getString("NGAY_TAO")), nam = r.param("nam");
            if (in && is(d, "MA_LINH_VUC", r.param("ma_lvuc")) && is(d, "MA_LOAI", r.param("ma_loai"))
                    && is(d, "MA_CAP_DO", r.param("ma_cap_do")) && has(d, "SO_HIEU", r.param("so_hieu"))
                    && has(d, "TRICH_YEU", r.param("trich_yeu")) && (is0(nam) || date.startsWith(nam))
                    && date.compareTo(Backend.sortableDay(r.param("tu_ngay"))) >= 0
                    && (r.param("den_ngay").isEmpty() || date.compareTo(Backend.sortableDay(r.param("den_ngay"))) <= 0))
                rows.add(d);
        }
        return Reply.sections(Reply.table(tag, rows));
    }

    static boolean is0(String v) {
        return v.isEmpty() || v.equals("0");
    }

    static boolean is(JSONObject d, String key, String v) {
        return is0(v) || d.optString(key).equals(v);
    }

    static boolean has(JSONObject d, String key, String v) {
        return d.optString(key).toLowerCase().contains(v.toLowerCase());
    }

    /** Types 0-2: the holder sends it on to a person of the unit. */
    static Reply send(Backend b, Req r, String state, String content) throws JSONException {
        JSONObject d = doc(b, r, "ma_cv"), from = b.staff(r.param("D"), r.param("uid")),
                to = b.staff(r.param("D"), r.param("ma_nguoi_nhan"));
        if (d == null || from == null || to == null) return Reply.sections("ERR:1");
        if (!d.getString("NGUOI_XU_LY").equals(r.param("uid"))) return Reply.sections("ERR:2");
        return move(b, d, from, to, state, content);
    }

    /** Types 3, 4: the sender of the latest send, while it still waits there, gives it to another person. */
    static Reply update(Backend b, Req r, String state) throws JSONException {
        JSONObject d = doc(b, r, "ma_cv"), to = b.staff(r.param("D"), r.param("ma_nguoi_nhan"));
        if (d == null || to == null) return Reply.sections("ERR:1");
        List<JSONObject> h = history(b, d.getString("MA_CONG_VAN"));
        JSONObject last = h.get(h.size() - 1);
        if (!last.getString("MA_NGUOI_GUI").equals(r.param("uid")) || !d.getString("TRANG_THAI").equals(state))
            return Reply.sections("ERR:2");
        last.put("MA_NGUOI_NHAN", to.get("MA_CAN_BO")).put("NGUOI_NHAN", to.get("HO_TEN")).put("NOI_DUNG_XU_LY", r.param("noi_dung"));
        d.put("NGUOI_XU_LY", to.get("MA_CAN_BO"));
        return Reply.sections("OK");
    }

    /** The document goes to the person in the state, with a history row. */
    static Reply move(Backend b, JSONObject d, JSONObject from, JSONObject to, String state, String content) throws JSONException {
        d.put("TRANG_THAI", state).put("NGUOI_XU_LY", to.get("MA_CAN_BO"));
        b.seed("vbdi").getJSONArray("QTXL_DI").put(new JSONObject().put("MA_CONG_VAN", d.get("MA_CONG_VAN"))
                .put("MA_NGUOI_GUI", from.get("MA_CAN_BO")).put("NGUOI_GUI", from.get("HO_TEN"))
                .put("MA_NGUOI_NHAN", to.get("MA_CAN_BO")).put("NGUOI_NHAN", to.get("HO_TEN"))
                .put("NGAY_NHAN", new SimpleDateFormat("dd/MM/yyyy").format(new Date()))
                .put("NOI_DUNG_XU_LY", content).put("GHI_CHU", ""));
        return Reply.sections("OK");
    }
}
