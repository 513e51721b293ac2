// Backend stand-in (for the app's unreachable servers), directives module: the documents to direct, the receiver
// groups, issuing a directive, following sent directives, received directives and their handling and forwarding,
// from seed-cddh.json (its head tells the tables). A table of one row is answered as a lone object, as the API does.
package vn.veldetra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

class CddhApi {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/yyyy"), DD = DateTimeFormatter.ofPattern("dd/MM/yyyy");
    static final String[] STATUS = {"", "Chưa xử lý", "Đang xử lý", "Đã xử lý"};

    static void register(Backend b) {
        // the documents the staff member D_cb of unit D may direct on, and one document's detail (XML)
        b.get("/listVBDen.jsp", r -> Reply.sections(table("LIST_VB_DEN",
                where(s(b, "VB"), "LINK_SERVICE", r.param("D"), "MA_DINH_DANH_CB", r.param("D_cb")))));
        b.get("/vbDenDetail.jsp", r -> {
            List<JSONObject> vb = where(s(b, "VB"), "LINK_SERVICE", r.param("uid"), "MA_CONG_VAN", r.param("mavb"));
            return Reply.xml("VB_DEN", vb.isEmpty() ? new JSONObject() : vb.get(0));
        });

        // unit D's receiver groups, and a group's units
        b.get("/listNhomDHCD.jsp", r -> Reply.sections(table("LIST_NHOM_CDDH", where(s(b, "NHOM"), "LINK_SERVICE", r.param("D")))));
        b.get("/nhomDHCDDetail.jsp", r -> {
            List<JSONObject> units = new ArrayList<>();
            for (JSONObject g : where(s(b, "NHOM"), "LINK_SERVICE", r.param("D"), "MA_NHOM", r.param("maNhom")))
                for (String code : g.getString("DON_VI").split(";"))
                    units.add(new JSONObject().put("MA_DINH_DANH", code).put("TEN_DON_VI", unitName(b, unit(b, code))));
            return Reply.sections(table("CHI_TIET_NHOM_CDDH", units));
        });

        // issues a directive of unit D (sent by its directing staff) to the units listed: each unit gets it with status 1,
        // and so do the unit's directing staff. ERR:1 no unit D, ERR:3 input missing, ERR:2 no such unit code,
        // ERR:5 unit D has no directing staff.
        b.post("/saveVBDHCD.jsp", r -> {
            String d = r.param("D"), han = day(r.param("hanXL"));
            if (Backend.where(b.seed().getJSONArray("DM_DON_VI"), "LINK_SERVICE", d).isEmpty()) return Reply.sections("ERR:1");
            if (r.param("tieuDe").isEmpty() || r.param("noiDung").isEmpty() || han == null || r.param("listNhan").isEmpty())
                return Reply.sections("ERR:3");
            String[] codes = r.param("listNhan").split(";");
            for (String code : codes) if (unit(b, code) == null) return Reply.sections("ERR:2");
            List<JSONObject> senders = where(b.seed().getJSONArray("CAN_BO"), "LINK_SERVICE", d, "CHI_DAO", "1");
            if (senders.isEmpty()) return Reply.sections("ERR:5");
            int id = b.nextId();
            s(b, "CHI_DAO").put(new JSONObject().put("MA_Y_KIEN", id).put("LINK_SERVICE", d)
                    .put("MA_DINH_DANH_CB", senders.get(0).getString("MA_DINH_DANH_CB")).put("TIEU_DE", r.param("tieuDe"))
                    .put("NOI_DUNG", r.param("noiDung")).put("NGAY_CHI_DAO", LocalDate.now().format(DD)).put("HAN_XU_LY", han)
                    .put("SMS", r.param("sms")));
            for (String code : codes) {
                String link = unit(b, code);
                s(b, "DV_NHAN").put(new JSONObject().put("MA_Y_KIEN", id).put("MA_DINH_DANH", code).put("LINK_SERVICE", link)
                        .put("MA_TRANG_THAI", 1));
                for (JSONObject cb : where(b.seed().getJSONArray("CAN_BO"), "LINK_SERVICE", link, "CHI_DAO", "1"))
                    handling(b, id, link, cb.getString("MA_DINH_DANH_CB"));
            }
            return Reply.sections("OK");
        });

        // the directives sent by maDinhDanh of unit D: title and content contain the words, the day lies within
        // tuNgay..denNgay, date 7 or 30 = the last days, 0 = this year; TRANG_THAI_CHI_DAO counts the units by status
        b.get("/listVBDiDHCD.jsp", r -> {
            LocalDate today = LocalDate.now(), from = parse(r.param("tuNgay")), to = parse(r.param("denNgay"));
            String date = r.param("date");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject cd : where(s(b, "CHI_DAO"), "LINK_SERVICE", r.param("D"), "MA_DINH_DANH_CB", r.param("maDinhDanh"))) {
                LocalDate day = parse(cd.getString("NGAY_CHI_DAO"));
                if (!has(cd, "TIEU_DE", r.param("tieuDe")) || !has(cd, "NOI_DUNG", r.param("noiDung"))
                        || from != null && day.isBefore(from) || to != null && day.isAfter(to)
                        || (date.equals("7") || date.equals("30")) && day.isBefore(today.minusDays(Integer.parseInt(date)))
                        || date.equals("0") && day.getYear() != today.getYear()) continue;
                int[] n = new int[4];
                for (JSONObject u : where(s(b, "DV_NHAN"), "MA_Y_KIEN", cd.getString("MA_Y_KIEN"))) n[u.getInt("MA_TRANG_THAI")]++;
                found.add(new JSONObject().put("MA_Y_KIEN", cd.getInt("MA_Y_KIEN")).put("TIEU_DE", cd.getString("TIEU_DE"))
                        .put("NGAY_CHI_DAO", cd.getString("NGAY_CHI_DAO")).put("TRANG_THAI_CHI_DAO", n[1] + "/" + n[2] + "/" + n[3]));
            }
            return Reply.sections(found.isEmpty() ? new JSONObject().put("LIST_CHI_DAO_DI", "") : table("LIST_CHI_DAO_DI", found));
        });
        // a sent directive, and its receiving units with their status
        b.get("/vbDiDHCDDetail.jsp", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject cd : where(s(b, "CHI_DAO"), "LINK_SERVICE", r.param("D"), "MA_Y_KIEN", r.param("maYKien"))) rows.add(view(b, cd));
            return Reply.sections(table("CHI_DAO_DI_CHI_TIET", rows));
        });
        b.get("/listDVNhanDHCD.jsp", r -> {
            List<JSONObject> rows = new ArrayList<>();
            if (!where(s(b, "CHI_DAO"), "LINK_SERVICE", r.param("D"), "MA_Y_KIEN", r.param("maYKien")).isEmpty())
                for (JSONObject u : where(s(b, "DV_NHAN"), "MA_Y_KIEN", r.param("maYKien")))
                    rows.add(new JSONObject().put("TEN_DON_VI", unitName(b, u.getString("LINK_SERVICE")))
                            .put("MA_TRANG_THAI", u.getInt("MA_TRANG_THAI")).put("TEN_TRANG_THAI", STATUS[u.getInt("MA_TRANG_THAI")]));
            return Reply.sections(table("LIST_DV_NHAN_CDDH", rows));
        });

        // the directives maDinhDanh of unit D received, by handling status, and one handling's directive
        b.get("/listDenDHCD.jsp", r -> Reply.sections(table("LIST_CDDH_DEN", views(b, where(s(b, "XU_LY"), "LINK_SERVICE", r.param("D"),
                "MA_DINH_DANH_CB", r.param("maDinhDanh"), "TRANG_THAI", r.param("trangThai"))))));
        b.get("/vbDenDHCDDetail.jsp", r -> Reply.sections(table("CHI_DAO_DEN_CHI_TIET",
                views(b, where(s(b, "XU_LY"), "LINK_SERVICE", r.param("D"), "MA_XU_LY", r.param("maXuLy"))))));

        // maDinhDanh's handling of directive maChiDao takes status 2 or 3 and its progress note; so does the unit's
        // status the sender follows. ERR:2 no such handling, ERR:3 bad input.
        b.post("/updateVBDenDHCD.jsp", r -> {
            String d = r.param("D"), id = r.param("maChiDao"), st = r.param("trangThai");
            List<JSONObject> xs = where(s(b, "XU_LY"), "LINK_SERVICE", d, "MA_DINH_DANH_CB", r.param("maDinhDanh"), "MA_Y_KIEN", id);
            if (xs.isEmpty()) return Reply.sections("ERR:2");
            if (!st.equals("2") && !st.equals("3") || r.param("noiDung").isEmpty()) return Reply.sections("ERR:3");
            for (JSONObject x : xs) x.put("TRANG_THAI", Integer.parseInt(st)).put("NOI_DUNG_XU_LY", r.param("noiDung"));
            for (JSONObject u : where(s(b, "DV_NHAN"), "MA_Y_KIEN", id, "LINK_SERVICE", d)) u.put("MA_TRANG_THAI", Integer.parseInt(st));
            return Reply.sections("OK");
        });

        // the teams of a unit, a team's staff, and forwarding maDinhDanh's handling maXuLy of unit D to staff (MA_CAN_BO
        // list): each gets its own handling with status 1. ERR:2 no such handling or staff.
        b.get("/listPhongTo.jsp", r -> Reply.sections(table("LIST_TO_CDDH",
                where(b.seed().getJSONArray("DM_TO"), "MA_DON_VI", r.param("maDonVi")))));
        b.get("/listCanBoPhongTo.jsp", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject cb : where(b.seed().getJSONArray("CAN_BO"), "MA_TO", r.param("maTo")))
                rows.add(new JSONObject().put("MA_CAN_BO", cb.getString("MA_CAN_BO")).put("HO_TEN", cb.getString("HO_TEN")));
            return Reply.sections(table("LIST_CB_CDDH", rows));
        });
        b.post("/chuyenTiepVBDenCDDH.jsp", r -> {
            String d = r.param("D");
            List<JSONObject> xs = where(s(b, "XU_LY"), "LINK_SERVICE", d, "MA_DINH_DANH_CB", r.param("maDinhDanh"), "MA_XU_LY", r.param("maXuLy"));
            List<JSONObject> staff = new ArrayList<>();
            for (String ma : r.param("listNhan").split(";"))
                staff.addAll(where(b.seed().getJSONArray("CAN_BO"), "MA_CAN_BO", ma));
            if (xs.isEmpty() || staff.size() != r.param("listNhan").split(";").length) return Reply.sections("ERR:2");
            int id = xs.get(0).getInt("MA_Y_KIEN");
            for (JSONObject cb : staff)
                if (where(s(b, "XU_LY"), "MA_Y_KIEN", "" + id, "MA_DINH_DANH_CB", cb.getString("MA_DINH_DANH_CB")).isEmpty())
                    handling(b, id, cb.getString("LINK_SERVICE"), cb.getString("MA_DINH_DANH_CB")).put("NGUOI_CHUYEN", r.param("maDinhDanh"));
            return Reply.sections("OK");
        });
    }

    static JSONArray s(Backend b, String table) throws JSONException {
        return b.seed("cddh").getJSONArray(table);
    }

    /** The rows holding every key/value pair given (compared as text). */
    static List<JSONObject> where(JSONArray rows, String... kv) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            boolean ok = true;
            for (int k = 0; k < kv.length; k += 2) ok &= rows.getJSONObject(i).optString(kv[k]).equals(kv[k + 1]);
            if (ok) found.add(rows.getJSONObject(i));
        }
        return found;
    }

    static JSONObject table(String tag, List<JSONObject> rows) throws JSONException {
        return Reply.table(tag, rows.size() == 1 ? rows.get(0) : rows);
    }

    static JSONObject handling(Backend b, int id, String link, String staff) throws JSONException {
        JSONObject x = new JSONObject().put("MA_XU_LY", b.nextId()).put("MA_Y_KIEN", id).put("LINK_SERVICE", link)
                .put("MA_DINH_DANH_CB", staff).put("TRANG_THAI", 1);
        s(b, "XU_LY").put(x);
        return x;
    }

    /** A directive as the lists and details show it, for a handling or the directive itself. */
    static JSONObject view(Backend b, JSONObject row) throws JSONException {
        JSONObject cd = where(s(b, "CHI_DAO"), "MA_Y_KIEN", row.getString("MA_Y_KIEN")).get(0);
        JSONObject v = new JSONObject().put("MA_CHI_DAO", cd.getInt("MA_Y_KIEN")).put("DON_VI_CHI_DAO", unitName(b, cd.getString("LINK_SERVICE")));
        for (String k : new String[]{"TIEU_DE", "NOI_DUNG", "NGAY_CHI_DAO", "HAN_XU_LY"}) v.put(k, cd.getString(k));
        return row.has("MA_XU_LY") ? v.put("MA_XU_LY", row.getInt("MA_XU_LY")) : v;
    }

    static List<JSONObject> views(Backend b, List<JSONObject> rows) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject x : rows) out.add(view(b, x));
        return out;
    }

    /** The host (LINK_SERVICE) of the unit with this code, or null. */
    static String unit(Backend b, String code) throws JSONException {
        List<JSONObject> u = where(s(b, "DON_VI"), "MA_DINH_DANH", code);
        return u.isEmpty() ? null : u.get(0).getString("LINK_SERVICE");
    }

    static String unitName(Backend b, String link) throws JSONException {
        return Backend.where(b.seed().getJSONArray("DM_DON_VI"), "LINK_SERVICE", link).get(0).getString("TEN_DON_VI");
    }

    static boolean has(JSONObject row, String key, String words) {
        return row.optString(key).toLowerCase().contains(words.toLowerCase());
    }

    static LocalDate parse(String day) {
        try {
            return LocalDate.parse(day, DAY);
        } catch (Exception e) {
            return null;
        }
    }

    static String day(String day) {
        LocalDate d = parse(day);
        return d == null ? null : d.format(DD);
    }
}
