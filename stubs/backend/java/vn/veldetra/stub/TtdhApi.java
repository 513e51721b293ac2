// Backend stand-in (for the app's unreachable servers), operating-messages module: the message types, the received
// and sent lists and their search, the recipients and the details (XML) of TTDHListFragment, TTDHReceiveFragment and
// TTDHSendFragment, from seed-ttdh.json.
package vn.veldetra.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.Normalizer;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

class TtdhApi {

    static void register(Backend b) {
        b.get("/listThongDiep.jsp", r -> Reply.sections(Reply.table("DM_TD", b.seed("ttdh").getJSONArray("DM_TD"))));
        b.get("/listThongDiepNhan.jsp", r -> Reply.sections(Reply.table("LIST_TD_NHAN", list(b, r, true))));
        b.get("/searchThongDiepNhan.jsp", r -> Reply.sections(Reply.table("LIST_TD_NHAN", list(b, r, true))));
        b.get("/listThongDiepGui.jsp", r -> Reply.sections(Reply.table("LIST_TD_GUI", list(b, r, false))));
        b.get("/searchThongDiepGui.jsp", r -> Reply.sections(Reply.table("LIST_TD_GUI", list(b, r, false))));

        b.get("/listNhanThongDiep.jsp", r -> {
            List<JSONObject> rows = new ArrayList<>();
            JSONObject td = message(b, r);
            JSONArray nhan = td == null ? new JSONArray() : td.getJSONArray("NHAN");
            for (int i = 0; i < nhan.length(); i++) {
                String id = nhan.getJSONObject(i).getString("MA_CAN_BO");
                rows.add(new JSONObject().put("MA_NN", id).put("NGUOI_NHAN", b.staffName(r.param("D"), id)));
            }
            return Reply.sections(Reply.table("LIST_NGUOI_NHAN", rows));
        });

        // the sender's view of the recipients: STATUS_XEM is empty until the recipient has opened the message
        b.get("/listNguoiNhanThongDiepDiep.jsp", r -> {
            List<JSONObject> rows = new ArrayList<>();
            JSONObject td = message(b, r);
            JSONArray nhan = td == null || !td.getString("MA_NGUOI_GUI").equals(r.param("uid")) ? new JSONArray() : td.getJSONArray("NHAN");
            for (int i = 0; i < nhan.length(); i++) {
                JSONObject n = nhan.getJSONObject(i);
                rows.add(new JSONObject().put("MA_NGUOI_NHAN", n.getString("MA_CAN_BO")).put("HO_TEN", b.staffName(r.param("D"), n.getString("MA_CAN_BO")))
                        .put("STATUS_XEM", n.getInt("DA_XEM") == 1 ? "Đã xem" : ""));
            }
            return Reply.sections(Reply.table("LIST_NGUOI_NHAN", rows));
        });

        // a recipient opening the message has read it
        b.get("/thongDiepNhanDetail.jsp", r -> {
            JSONObject td = message(b, r), n = recipient(td, r.param("uid"));
            if (n == null) return Reply.status(404, "no message " + r.param("ma_td") + " for " + r.param("uid"));
            n.put("DA_XEM", 1);
            return detail(td);
        });

        b.get("/thongDiepGuiDetail.jsp", r -> {
            JSONObject td = message(b, r);
            if (td == null || !td.getString("MA_NGUOI_GUI").equals(r.param("uid")) || recipient(td, r.param("ma_nguoi_nhan")) == null)
                return Reply.status(404, "no message " + r.param("ma_td") + " from " + r.param("uid") + " to " + r.param("ma_nguoi_nhan"));
            return detail(td);
        });
    }

    /** The unit's messages the user received (or sent), narrowed by the search fields the request carries. */
    static List<JSONObject> list(Backend b, Req r, boolean received) throws Exception {
        String uid = r.param("uid"), type = r.param("ma_loai_td"), year = r.param("nam"), from = r.param("from"), to = r.param("to");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject td : Backend.where(b.seed("ttdh").getJSONArray("THONG_DIEP"), "LINK_SERVICE", r.param("D"))) {
            JSONObject n = recipient(td, uid);
            String sender = b.staffName(r.param("D"), td.getString("MA_NGUOI_GUI"));
            LocalDate day = day(td.getString("NGAY_GUI"));
            if ((received ? n != null : td.getString("MA_NGUOI_GUI").equals(uid))
                    && has(td.getString("TIEU_DE"), r.param("tieu_de")) && has(td.getString("NOI_DUNG"), r.param("content"))
                    && has(sender, r.param("sender")) && has(td.getString("TEN_FILE"), r.param("file_name"))
                    && (type.isEmpty() || type.equals("0") || type.equals(td.getString("MA_TD")))
                    && (year.isEmpty() || year.equals("0") || year.equals(String.valueOf(day.getYear())))
                    && WorkApi.date(td.getString("NGAY_GUI"), from, 1) && WorkApi.date(td.getString("NGAY_GUI"), to, -1)) {
                JSONObject row = new JSONObject(td.toString()).put("HOTEN", sender)
                        .put("HAVE_FILE", td.getString("TEN_FILE").isEmpty() ? "0" : "1")
                        .put("TRANG_THAI_BOLD", n != null && received && n.getInt("DA_XEM") == 0 ? "1" : "0");
                row.remove("NHAN");
                found.add(row);
            }
        }
        return found;
    }

    static JSONObject message(Backend b, Req r) throws Exception {
        for (JSONObject td : Backend.where(b.seed("ttdh").getJSONArray("THONG_DIEP"), "LINK_SERVICE", r.param("D")))
            if (td.optString("MA_ND_YC").equals(r.param("ma_td"))) return td;
        return null;
    }

    static JSONObject recipient(JSONObject td, String id) throws Exception {
        if (td == null) return null;
        List<JSONObject> n = Backend.where(td.getJSONArray("NHAN"), "MA_CAN_BO", id);
        return n.isEmpty() ? null : n.get(0);
    }

    /** The detail as the app's XML parser reads it: title, content, files and related documents (";"-joined). */
    static Reply detail(JSONObject td) throws Exception {
        return Reply.xml("THONG_DIEP", new JSONObject().put("TDE", td.get("TIEU_DE")).put("NOIDUNG", td.get("NOI_DUNG"))
                .put("TEN_FILE", td.get("TEN_FILE")).put("SRC_FILE", td.get("SRC_FILE"))
                .put("TEN_LIEN_KET", td.get("TEN_LIEN_KET")).put("SRC_LIEN_KET", td.get("SRC_LIEN_KET")));
    }

    /** dd/MM/yyyy, any time after a space left out. */
    static LocalDate day(String s) {
        return LocalDate.parse(s.split(" ")[0], DateTimeFormatter.ofPattern("d/M/yyyy"));
    }

    /** Whether the text holds the searched words, ignoring case and accents. */
    static boolean has(String text, String q) {
        return plain(text).contains(plain(q.trim()));
    }

    static String plain(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }
}
