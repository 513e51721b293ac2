// Backend stand-in (for the app's unreachable servers), SMS module: the message groups, sending, the sent list with
// its search and a message's detail (Constant's DANH_SACH_NHOM_NHAN_TIN, GUI_TIN_NHAN_SMS, GET_LIST_SMS,
// GET_DETAIL_SMS), from seed-sms.json (groups NHOM_TIN_NHAN, messages TIN_NHAN) and seed.json's teams (DM_TO).
package vn.veldetra.stub;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class SmsApi {

    static void register(Backend b) {
        b.get("/selectNhomTinNhan.jsp", r -> Reply.sections(Reply.table("SELECT_NHOM_TIN_NHAN", groups(b, r.param("D")))));

        // ERR:1 no title or content, ERR:2 a group or team that unit D doesn't have, or none at all
        b.get("/insertTinNhan.jsp", r -> {
            String unit = r.param("D");
            if (r.param("tieuDe").trim().isEmpty() || r.param("noiDung").trim().isEmpty()) return Reply.sections("ERR:1");
            List<String> names = new ArrayList<>();
            List<JSONObject> donVi = Backend.where(b.seed().getJSONArray("DM_DON_VI"), "LINK_SERVICE", unit);
            String maDonVi = donVi.isEmpty() ? "" : donVi.get(0).optString("MA_DON_VI");
            for (String id : ids(r.param("phongBanId"))) {
                JSONObject to = find(Backend.where(b.seed().getJSONArray("DM_TO"), "MA_DON_VI", maDonVi), "MA_TO", id);
                if (to == null) return Reply.sections("ERR:2");
                names.add(to.optString("TEN_TO"));
            }
            for (String id : ids(r.param("nhomId"))) {
                JSONObject nhom = find(groups(b, unit), "MA_NHOM_TN", id);
                if (nhom == null) return Reply.sections("ERR:2");
                names.add(nhom.optString("TEN_NHOM_TN"));
            }
            if (names.isEmpty()) return Reply.sections("ERR:2");
            b.seed("sms").getJSONArray("TIN_NHAN").put(new JSONObject().put("LINK_SERVICE", unit)
                    .put("MA_TIN_NHAN", String.valueOf(b.nextId())).put("TRANG_THAI", "1")
                    .put("TIEU_DE", r.param("tieuDe")).put("NOI_DUNG", r.param("noiDung"))
                    .put("NGAY_GUI", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()))
                    .put("NHOM_ID", r.param("nhomId")).put("PHONG_BAN_ID", r.param("phongBanId"))
                    .put("NOI_NHAN", String.join(", ", names)));
            return Reply.sections("OK");
        });

        // the unit's messages sent from tuNgay to denNgay (dd/MM/yyyy, both included) whose title or content holds
        // tuKhoa, newest first
        b.get("/searchTinNhan.jsp", r -> {
            SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
            Date from = day.parse(r.param("tuNgay")), to = day.parse(r.param("denNgay"));
            String key = r.param("tuKhoa").toLowerCase();
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject m : Backend.where(b.seed("sms").getJSONArray("TIN_NHAN"), "LINK_SERVICE", r.param("D"))) {
                Date sent = day.parse(m.optString("NGAY_GUI"));
                if (!sent.before(from) && !sent.after(to) && (m.optString("TIEU_DE").toLowerCase().contains(key)
                        || m.optString("NOI_DUNG").toLowerCase().contains(key)))
                    found.add(0, m);
            }
            return Reply.sections(Reply.table("SEARCH_TIN_NHAN", found));
        });

        b.get("/selectChiTietTinNhan.jsp", r -> {
            JSONObject m = find(Backend.where(b.seed("sms").getJSONArray("TIN_NHAN"), "LINK_SERVICE", r.param("D")),
                    "MA_TIN_NHAN", r.param("maTinNhan"));
            return m == null ? Reply.sections("ERR:1") : Reply.sections(Reply.table("SELECT_CHI_TIET_TN", m));
        });
    }

    private static List<JSONObject> groups(Backend b, String unit) throws Exception {
        return Backend.where(b.seed("sms").getJSONArray("NHOM_TIN_NHAN"), "LINK_SERVICE", unit);
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject row : rows)
            if (row.optString(key).equals(value)) return row;
        return null;
    }

    private static List<String> ids(String list) {
        List<String> ids = new ArrayList<>();
        for (String id : list.split(","))
            if (!id.trim().isEmpty()) ids.add(id.trim());
        return ids;
    }
}
