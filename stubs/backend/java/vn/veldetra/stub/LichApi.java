// Backend stand-in (for the app's unreachable servers), work-calendar module: the units, departments and staff, the
// years, weeks and a week's dates, and a unit's, department's or person's entries for a week, of LichCTListFragment
// (the unit list also serves ChuyenTiepCDDenDetailFragment), from seed.json and seed-lichct.json.
package vn.veldetra.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

class LichApi {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    static void register(Backend b) {
        // a unit sees its own calendar and those of the units under the same parent unit
        b.get("/listDVWork.jsp", r -> {
            JSONArray units = b.seed().getJSONArray("DM_DON_VI");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject own : Backend.where(units, "MA_DON_VI", r.param("ma_dv")))
                for (JSONObject u : Backend.where(units, "MA_DON_VI_CHU_QUAN", own.getString("MA_DON_VI_CHU_QUAN")))
                    rows.add(new JSONObject().put("MA_DON_VI", u.get("MA_DON_VI")).put("TEN_DON_VI", u.get("TEN_DON_VI"))
                            .put("STT", String.valueOf(rows.size() + 1)));
            return Reply.sections(Reply.table("DM_DON_VI", rows));
        });

        b.get("/listPhongWork.jsp", r -> Reply.sections(Reply.table("DM_PHONG_BAN",
                Backend.where(b.seed().getJSONArray("DM_TO"), "MA_DON_VI", r.param("ma_dv")))));

        b.get("/listCanBoPhongWork.jsp", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject cb : Backend.where(b.seed().getJSONArray("CAN_BO"), "MA_TO", r.param("ma_to")))
                if (cb.getString("MA_DON_VI").equals(r.param("ma_dv")))
                    rows.add(new JSONObject().put("MA_CAN_BO", cb.get("MA_CAN_BO")).put("HO_TEN", cb.get("HO_TEN")));
            return Reply.sections(Reply.table("DM_CAN_BO", rows));
        });

        // from the year of the first entry to this year
        b.get("/listYearWork.jsp", r -> {
            int first = LocalDate.now().getYear();
            for (String kind : new String[] {"DON_VI", "PHONG_TO", "CA_NHAN"}) {
                JSONArray entries = b.seed("lichct").getJSONArray(kind);
                for (int i = 0; i < entries.length(); i++)
                    first = Math.min(first, LocalDate.parse(entries.getJSONObject(i).getString("NGAY"), DAY).getYear());
            }
            List<JSONObject> rows = new ArrayList<>();
            for (int y = first; y <= LocalDate.now().getYear(); y++) rows.add(new JSONObject().put("NAM", String.valueOf(y)));
            return Reply.sections(Reply.table("DM_NAM", rows));
        });

        b.get("/listWeekWork.jsp", r -> {
            int y = Integer.parseInt(r.param("year"));
            List<JSONObject> rows = new ArrayList<>();
            for (int w = 1; !monday(y, w).isAfter(LocalDate.of(y, 12, 31)); w++)
                rows.add(new JSONObject().put("value", String.valueOf(w)).put("tuan", "Tuần " + w));
            return Reply.sections(Reply.table("DM_TUAN", rows));
        });

        b.get("/listDateWork.jsp", r -> {
            LocalDate from = monday(Integer.parseInt(r.param("year")), Integer.parseInt(r.param("week")));
            return Reply.sections(Reply.table("DM_NGAY", new JSONObject().put("NGAYBD", from.format(DAY) + " 00:00:00")
                    .put("NGAYKT", from.plusDays(6).format(DAY) + " 00:00:00")));
        });

        b.get("/lichCongTacDonVi.jsp", r -> week(b, r, "DON_VI", "MA_DON_VI", r.param("ma_dv"), "LCT_DON_VI"));
        b.get("/lichCongTacPhongTo.jsp", r -> week(b, r, "PHONG_TO", "MA_TO", r.param("ma_to"), "LCT_PHONG_TO"));
        b.get("/lichCongTacCaNhan.jsp", r -> week(b, r, "CA_NHAN", "MA_CAN_BO", r.param("uid"), "LCT_CA_NHAN"));
    }

    /** The Monday of week w of year y; week 1 is the one holding 1 January. */
    static LocalDate monday(int y, int w) {
        return LocalDate.of(y, 1, 1).with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY)).plusWeeks(w - 1);
    }

    /**
     * The entries of one owner in week "tuan" of year "nam": rows, or for a user with LICH_CONG_TAC 1 one HTML table.
     */
    static Reply week(Backend b, Req r, String kind, String key, String id, String tag) throws Exception {
        LocalDate from = monday(Integer.parseInt(r.param("nam")), Integer.parseInt(r.param("tuan")));
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : Backend.where(b.seed("lichct").getJSONArray(kind), key, id)) {
            LocalDate d = LocalDate.parse(e.getString("NGAY"), DAY);
            if (!d.isBefore(from) && d.isBefore(from.plusDays(7))) rows.add(e);
        }
        if (!html(b)) return Reply.sections(Reply.table(tag, rows));
        StringBuilder s = new StringBuilder("<table border=\"1\"><tr><th>Ngày</th><th>Sáng</th><th>Chiều</th></tr>");
        for (JSONObject e : rows)
            s.append("<tr><td>").append(e.getString("NGAY")).append("</td><td>").append(cell(e, "SANG_"))
                    .append("</td><td>").append(cell(e, "CHIEU_")).append("</td></tr>");
        return Reply.sections(Reply.table(tag, new JSONObject().put("HTML", s.append("</table>").toString())));
    }

    static String cell(JSONObject e, String half) throws Exception {
        return e.getString(half + "ND") + "<br>" + e.getString(half + "DD") + "<br>" + e.getString(half + "TP");
    }

    /**
     * Whether the caller sees the calendar as HTML. The JSP API knows the caller from its session; here that is the
     * last login this client made.
     */
    static boolean html(Backend b) throws Exception {
        List<Req> log = b.requests();
        for (int i = log.size() - 1; i >= 0; i--) {
            Req q = log.get(i);
            if (!q.path.equals("/login.jsp")) continue;
            for (JSONObject cb : Backend.where(b.seed().getJSONArray("CAN_BO"), "LINK_SERVICE", q.param("D")))
                if (cb.getString("TAI_KHOAN").equals(q.param("U"))) return cb.optInt("LICH_CONG_TAC") == 1;
            return false;
        }
        return false;
    }
}
