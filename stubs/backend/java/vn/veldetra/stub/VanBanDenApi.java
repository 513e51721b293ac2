// Backend stand-in (for the app's unreachable servers), incoming documents: the lists and search (document.jsp),
// details, the pick-lists (list.jsp), the staff and flow trees, processing, approval, forwarding to another leader,
// the push gateway and the file downloads, from seed-vbden.json and seed.json.
package vn.veldetra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class VanBanDenApi {
    static final String[] XU_LY = {"Chưa xử lý", "Đang xử lý", "Đã xử lý"};
    static final String[] DETAIL = {"MA_CONG_VAN", "TRICH_YEU", "SO_DEN", "NGAY_DEN", "SO_HIEU", "NGAY_BAN_HANH",
            "XUAT_XU", "NOI_LUU", "NGUOI_KY", "SO_SAO_Y", "NGAY_DUYET", "HAN_XU_LY", "NV_DUYET", "BUT_PHE", "CONG_VAN",
            "TEN_CONG_VAN"};

    static void register(Backend b) {
        b.get("/document.jsp", r -> list(b, r));
        b.get("/details.jsp", r -> detail(b, r.param("mavb")));
        b.get("/duyetVBDenDetail.jsp", r -> detail(b, r.param("mavb")));
        String[][] lists = {{"linhvuc", "DM_LINH_VUC"}, {"loaivb", "DM_LOAI_VB"}, {"capdo", "DM_CAP_DO"}, {"nam", "DM_NAM"}};
        for (String[] l : lists)
            b.get("/list.jsp?ltype=" + l[0], r -> Reply.sections(Reply.table("DM", b.seed("vbden").getJSONArray(l[1]))));

        b.get("/treeDenChuyen.jsp", r -> Reply.sections(Reply.table("TREE_DUYET_DEN", tree(b, "MA_DON_VI", r.param("ma_dv")))));
        b.get("/tree.jsp?type=den", r -> Reply.sections(Reply.table("TREE_CHUYEN",
                tree(b, "MA_DON_VI_CHU_QUAN", r.param("ma_dvcq")))));
        b.get("/treeDenLuong.jsp", r -> Reply.sections(Reply.table("TREE_DUYET_DEN_LUONG",
                flows(b, r.param("ma_cb"), r.param("ma_ln")))));
        b.get("/tree.jsp?type=chuyen", r -> Reply.sections(Reply.table("TREE_CHUYEN_LUONG", flows(b, r.param("uid"), null))));
        b.get("/listDv.jsp", r -> Reply.sections(Reply.table("DV_TRUC_THUOC",
                Backend.where(b.seed("vbden").getJSONArray("DV_TRUC_THUOC"), "MA_DON_VI_CHA", r.param("ma_dv")))));

        // the sender's own state, then the recipients: own unit (strIdGui), other units (strIdChuyen), flows
        b.get("/process.jsp?type=den", r -> {
            JSONObject row = row(b, r.param("maCongVan"), r.param("uid"));
            if (row == null || !unit(b, r.param("uid")).equals(r.param("D"))) return Reply.sections("ERR:1");
            row.put("XU_LY", Integer.parseInt(r.param("trangThai"))).put("Y_KIEN", r.param("yKienXuLy"));
            for (String id : (r.param("strIdGui") + ";" + r.param("strIdChuyen") + ";" + r.param("strIdLuong")).split(";"))
                give(b, r.param("maCongVan"), id, 2, true);
            return Reply.sections("OK");
        });

        // id_gui entries are "id" or "id,k": from an approver with DUYET_XLC 1, k 1 marks the chosen main handler,
        // else k is the role (VAI_TRO); the Ha Giang step adds xu_ly_chinh (the main handlers; the others co-handle)
        // and noi_luu_ban_chinh (who keeps the original)
        b.get("/duyetVb.jsp", r -> {
            JSONObject vb = document(b, r.param("mavb"));
            if (vb == null || !vb.getString("LINK_SERVICE").equals(r.param("D")) || !vb.getString("CHO_DUYET").equals(r.param("uid")))
                return Reply.sections("ERR:1");
            vb.put("CHO_DUYET", "").put("BUT_PHE", r.param("nd_yc")).put("HAN_XU_LY", r.param("han_xl"))
                    .put("NGAY_DUYET", new SimpleDateFormat("dd/MM/yyyy").format(new Date()))
                    .put("NV_DUYET", b.staff(null, r.param("uid")).getString("HO_TEN"));
            List<String> main = Arrays.asList(r.param("xu_ly_chinh").split(";"));
            for (String id : (r.param("id_gui") + ";" + r.param("id_luong") + ";" + r.param("id_chuyen")).split(";"))
                give(b, vb.getString("MA_CONG_VAN"), id, r.query.containsKey("xu_ly_chinh") && !main.contains(id) ? 1 : 2,
                        b.staff(null, r.param("uid")).optInt("DUYET_XLC") == 1);
            for (String unit : r.param("id_lt").split(";"))
                for (JSONObject cb : Backend.where(b.seed().getJSONArray("CAN_BO"), "LINK_SERVICE", unit))
                    if (cb.optInt("VAN_THU") == 1) give(b, vb.getString("MA_CONG_VAN"), cb.getString("MA_CAN_BO"), 2, false);
            if (!r.param("noi_luu_ban_chinh").isEmpty()) {
                List<String> names = new ArrayList<>();
                for (String id : r.param("noi_luu_ban_chinh").split(";")) names.add(b.staff(null, id).getString("HO_TEN"));
                vb.put("NOI_LUU", String.join(", ", names));
            }
            return Reply.sections("OK");
        });

        b.get("/listLanhDaoKhac.jsp", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject cb : Backend.where(b.seed().getJSONArray("CAN_BO"), "MA_DON_VI", r.param("ma_don_vi")))
                if (cb.optInt("LANH_DAO") == 1)
                    rows.add(new JSONObject().put("MA_CAN_BO", cb.get("MA_CAN_BO")).put("HO_TEN", cb.get("HO_TEN")));
            return Reply.sections(Reply.table("LIST_LANH_DAO_KHAC", rows));
        });

        // the approval passes to the other leader of the same unit
        b.get("/vanbanDenChuyenLanhDaoKhac.jsp", r -> {
            JSONObject vb = document(b, r.param("ma_cong_van"));
            JSONObject to = b.staff(null, r.param("ma_nguoi_nhan"));
            if (vb == null || vb.getString("CHO_DUYET").isEmpty() || to == null || to.optInt("LANH_DAO") != 1
                    || !vb.getString("LINK_SERVICE").equals(r.param("D")) || !to.getString("LINK_SERVICE").equals(r.param("D")))
                return Reply.sections("ERR:1");
            vb.put("CHO_DUYET", to.getString("MA_CAN_BO")).put("Y_KIEN_CHUYEN", r.param("y_kien_chuyen"));
            return Reply.sections("OK");
        });

        // pushes are kept in seed-vbden's PUSH (and the request log) for tests to read
        b.route("GET", Backend.NOTIFY, "/api/PushMessage.ashx", r -> {
            b.seed("vbden").getJSONArray("PUSH").put(new JSONObject().put("macanbo", r.param("macanbo"))
                    .put("service", r.param("service")).put("idtieude", r.param("idtieude")).put("noidung", r.param("noidung")));
            return Reply.json(new JSONObject().put("messageReturn", "OK"));
        });

        // no file: the handler answers, so the app may link the viewer to it; a file needs its HMAC in secure
        b.route("GET", Backend.UNIT, "/Ajax/ReadFileVBHandler.ashx", r -> {
            String name = r.param("file");
            if (name.isEmpty()) return Reply.text("");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec("YOUR_HMAC_KEY".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String secure = String.format("%064x", new BigInteger(1, mac.doFinal(name.getBytes(StandardCharsets.UTF_8))));
            return secure.equals(r.param("secure")) ? file(b, name) : Reply.status(403, "bad secure");
        });
        for (String page : new String[]{"/getfile.jsp", "/downThongDiepByte.jsp", "/downWorkByte.jsp", "/downTinBaiByte.jsp",
                "/getFileMeetingByte.jsp"})
            b.get(page, r -> file(b, r.param("name")));
    }

    /** Awaiting approval (type=duyetden), or the user's documents in state xuLy (and role vaitro); search fields. */
    static Reply list(Backend b, Req r) throws Exception {
        boolean duyet = r.param("type").equals("duyetden");
        String uid = r.param("uid");
        List<JSONObject> rows = new ArrayList<>();
        JSONArray docs = b.seed("vbden").getJSONArray("VAN_BAN_DEN");
        for (int i = 0; i < docs.length(); i++) {
            JSONObject vb = docs.getJSONObject(i), x = row(b, vb.getString("MA_CONG_VAN"), uid);
            boolean in = duyet ? vb.getString("CHO_DUYET").equals(uid) && vb.getString("LINK_SERVICE").equals(r.param("D"))
                    : x != null && unit(b, uid).equals(r.param("D"))
                    && (r.param("xuLy").equals("-1") || x.optString("XU_LY").equals(r.param("xuLy")))
                    && (r.param("vaitro").isEmpty() || x.optString("VAI_TRO").equals(r.param("vaitro")));
            if (in && matches(vb, r)) {
                int xuLy = duyet ? 0 : x.getInt("XU_LY");
                rows.add(new JSONObject().put("MA_CONG_VAN", vb.get("MA_CONG_VAN")).put("TRICH_YEU", vb.get("TRICH_YEU"))
                        .put("NGAY_NHAN", vb.get("NGAY_DEN")).put("SO_DEN", vb.get("SO_DEN")).put("SO_HIEU", vb.get("SO_HIEU"))
                        .put("XU_LY", xuLy).put("TRANG_THAI", duyet ? "Chờ duyệt" : XU_LY[xuLy]));
            }
        }
        return Reply.sections(Reply.table(duyet ? "LIST_DUYET_DEN" : "LIST_XEM_DEN", rows));
    }

    static boolean matches(JSONObject vb, Req r) throws JSONException {
        String[][] codes = {{"maLinhVuc", "MA_LINH_VUC"}, {"maLoai", "MA_LOAI"}, {"maCapDo", "MA_CAP_DO"}};
        for (String[] c : codes)
            if (!r.param(c[0]).isEmpty() && !r.param(c[0]).equals("0") && !r.param(c[0]).equals(vb.getString(c[1]))) return false;
        String day = Backend.sortableDay(vb.getString("NGAY_DEN"));
        return vb.getString("SO_HIEU").toLowerCase().contains(r.param("soHieu").toLowerCase())
                && vb.getString("TRICH_YEU").toLowerCase().contains(r.param("trichYeu").toLowerCase())
                && (r.param("tuNgay").isEmpty() || day.compareTo(Backend.sortableDay(r.param("tuNgay"))) >= 0)
                && (r.param("denNgay").isEmpty() || day.compareTo(Backend.sortableDay(r.param("denNgay"))) <= 0);
    }

    static Reply detail(Backend b, String ma) throws JSONException {
        JSONObject vb = document(b, ma);
        if (vb == null) return Reply.status(404, "no document " + ma);
        JSONObject row = new JSONObject();
        for (String k : DETAIL) row.put(k, vb.get(k));
        JSONObject s = b.seed("vbden");
        row.put("TEN_LINH_VUC", Backend.codeName(s, "DM_LINH_VUC", vb.getString("MA_LINH_VUC")))
                .put("TEN", Backend.codeName(s, "DM_LOAI_VB", vb.getString("MA_LOAI")))
                .put("TEN_CAP_DO", Backend.codeName(s, "DM_CAP_DO", vb.getString("MA_CAP_DO")));
        return Reply.xml("NewDataSet", row);
    }

    /** A unit tree, flat: the units where key = value, their teams (DM_TO), their staff. */
    static List<JSONObject> tree(Backend b, String key, String value) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject s = b.seed();
        for (JSONObject dv : Backend.where(s.getJSONArray("DM_DON_VI"), key, value)) {
            String ma = dv.getString("MA_DON_VI");
            rows.add(node("0", ma, dv.getString("TEN_DON_VI"), ma));
            for (JSONObject to : Backend.where(s.getJSONArray("DM_TO"), "MA_DON_VI", ma))
                rows.add(node(ma, to.getString("MA_TO"), to.getString("TEN_TO"), "0"));
            for (JSONObject cb : Backend.where(s.getJSONArray("CAN_BO"), "MA_DON_VI", ma))
                rows.add(node(cb.getString("MA_TO"), cb.getString("MA_CAN_BO"), cb.getString("HO_TEN"), ma));
        }
        return rows;
    }

    /** The user's flows (of kind 0 inside or 1 outside the unit, or both) and their members. */
    static List<JSONObject> flows(Backend b, String uid, String kind) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject l : Backend.where(b.seed("vbden").getJSONArray("LUONG"), "MA_CAN_BO", uid)) {
            if (kind != null && !kind.equals(l.getString("LOAI"))) continue;
            rows.add(node("0", l.getString("MA_LUONG"), l.getString("TEN_LUONG"), ""));
            JSONArray ids = l.getJSONArray("CAN_BO");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject cb = b.staff(null, ids.getString(i));
                rows.add(node(l.getString("MA_LUONG"), ids.getString(i), cb.getString("HO_TEN"), cb.getString("MA_DON_VI")));
            }
        }
        return rows;
    }

    static JSONObject node(String parent, String id, String name, String unit) throws JSONException {
        return new JSONObject().put("PARENT_ID", parent).put("ITEM_ID", id).put("ITEM_NAME", name).put("MA_DON_VI", unit);
    }

    /**
     * The document reaches a recipient ("id" or "id,k") not yet holding it, as not processed. With chosen marks, k 1 is
     * the chosen main handler (VAI_TRO 2) and any other k a co-handler (1); else k is the role.
     */
    static void give(Backend b, String ma, String entry, int role, boolean chosen) throws JSONException {
        String[] p = entry.split(",");
        if (p[0].isEmpty() || b.staff(null, p[0]) == null || row(b, ma, p[0]) != null) return;
        if (p.length > 1) role = !chosen ? Integer.parseInt(p[1]) : p[1].equals("1") ? 2 : 1;
        b.seed("vbden").getJSONArray("XU_LY").put(new JSONObject().put("MA_CONG_VAN", ma).put("MA_CAN_BO", p[0])
                .put("XU_LY", 0).put("VAI_TRO", role));
    }

    static JSONObject row(Backend b, String ma, String uid) throws JSONException {
        for (JSONObject x : Backend.where(b.seed("vbden").getJSONArray("XU_LY"), "MA_CONG_VAN", ma))
            if (x.getString("MA_CAN_BO").equals(uid)) return x;
        return null;
    }

    static JSONObject document(Backend b, String ma) throws JSONException {
        List<JSONObject> found = Backend.where(b.seed("vbden").getJSONArray("VAN_BAN_DEN"), "MA_CONG_VAN", ma);
        return found.isEmpty() ? null : found.get(0);
    }

    static String unit(Backend b, String uid) throws JSONException {
        JSONObject cb = b.staff(null, uid);
        return cb == null ? "" : cb.getString("LINK_SERVICE");
    }

    /** A kept file (b.files), else one of stubs/backend/data/stub/files/. */
    static Reply file(Backend b, String name) throws Exception {
        byte[] data = b.files.get(name);
        if (data == null) {
            try (InputStream in = VanBanDenApi.class.getResourceAsStream("/stub/files/" + name)) {
                if (in == null) return Reply.status(404, "no file " + name);
                data = in.readAllBytes();
            }
        }
        return Reply.bytes(data, "application/octet-stream");
    }
}
