// Backend stand-in (for the app's unreachable servers), meetings module: the rooms, the meeting list and its
// search, the detail and the attendees of MeetingSheduleListFragment and MeetingScheduleFragment, and the attendees'
// documents on the unit host (files as VanBanDenApi keeps them), from seed-meeting.json.
package vn.veldetra.stub;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MeetingApi {
    static final String[] TT_CH = {"Chưa diễn ra", "Đang diễn ra", "Đã kết thúc"},
            THAM_DU = {"Tham dự", "Cử người thay", "Vắng mặt"};
    static final String FILES = "/FileUpload/HopTaiLieu/";

    static void register(Backend b) {
        b.get("/listMeetingRoom.jsp", r -> Reply.sections(WorkApi.table("LIST_PHONG_HOP",
                Backend.where(b.seed("meeting").getJSONArray("PHONG_HOP"), "LINK_SERVICE", r.param("D")))));

        b.get("/listMeetingLich.jsp", r -> Reply.sections(WorkApi.table("LIST_LICH_HOP", meetings(b, r))));

        b.get("/searchMeetingLich.jsp", r -> Reply.sections(WorkApi.table("LIST_LICH_HOP", meetings(b, r))));

        b.get("/meetingDetail.jsp", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : Backend.where(b.seed("meeting").getJSONArray("CUOC_HOP"), "LINK_SERVICE", r.param("D")))
                if (m.getString("MA_CUOC_HOP").equals(r.param("meeting_id"))) rows.add(row(b, m));
            return Reply.sections(WorkApi.table("DETAIL_HOP", rows));
        });

        // unit D's meeting's attendees; TAI_LIEU: the attendee's document as the link the API makes of an HTML anchor,
        // or "" when there is none
        b.get("/listMeetingComponent.jsp", r -> {
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject m : Backend.where(b.seed("meeting").getJSONArray("CUOC_HOP"), "LINK_SERVICE", r.param("D")))
                if (m.getString("MA_CUOC_HOP").equals(r.param("meeting_id")))
                    for (JSONObject t : Backend.where(b.seed("meeting").getJSONArray("THAM_DU"), "MA_CUOC_HOP", r.param("meeting_id"))) {
                        String file = t.getString("TAI_LIEU");
                        rows.add(new JSONObject().put("MA_CAN_BO", t.getString("MA_CAN_BO")).put("CHUC_VU", t.getString("CHUC_VU"))
                                .put("CB_TDU", b.staffName(null, t.getString("MA_CAN_BO"))).put("TRANG_THAI", t.getInt("TRANG_THAI"))
                                .put("TRANG_THAI_TEXT", THAM_DU[t.getInt("TRANG_THAI")])
                                .put("TAI_LIEU", file.isEmpty() ? "" : new JSONObject().put("a", new JSONObject()
                                        .put("target", "_blank").put("href", ".." + FILES + file).put("content", file))));
                    }
            return Reply.sections(WorkApi.table("LIST_THAM_DU", rows));
        });

        b.route("GET", Backend.UNIT, FILES + "*", r -> VanBanDenApi.file(b, r.path.substring(FILES.length())));
    }

    /** The unit's meetings the user attends, narrowed by the search fields the request carries. */
    static List<JSONObject> meetings(Backend b, Req r) throws Exception {
        JSONObject s = b.seed("meeting");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject m : Backend.where(s.getJSONArray("CUOC_HOP"), "LINK_SERVICE", r.param("D"))) {
            boolean mine = false;
            for (JSONObject t : Backend.where(s.getJSONArray("THAM_DU"), "MA_CUOC_HOP", m.getString("MA_CUOC_HOP")))
                mine |= t.getString("MA_CAN_BO").equals(r.param("uid"));
            if (mine && m.getString("TEN_CUOC_HOP").toLowerCase().contains(r.param("tieu_de").toLowerCase())
                    && m.getString("TEN_TAI_LIEU").toLowerCase().contains(r.param("file_name").toLowerCase())
                    && (r.param("meeting_room_id").equals("0") || WorkApi.is(r.param("meeting_room_id"), m, "MA_PHONG_HOP"))
                    && WorkApi.is(r.param("status_id"), m, "TT_CH")
                    && WorkApi.date(m.getString("NGAY_BAT_DAU"), r.param("from"), 1)
                    && WorkApi.date(m.getString("NGAY_BAT_DAU"), r.param("to"), -1))
                found.add(row(b, m));
        }
        return found;
    }

    /** The meeting with the names of its room, unit and status. */
    static JSONObject row(Backend b, JSONObject m) throws Exception {
        JSONObject row = new JSONObject(m.toString()).put("TRANG_THAI", TT_CH[m.getInt("TT_CH")])
                .put("HAVE_FILE", String.valueOf(!m.getString("TEN_TAI_LIEU").isEmpty()));
        for (JSONObject p : Backend.where(b.seed("meeting").getJSONArray("PHONG_HOP"), "MA_PHONG_HOP", m.getString("MA_PHONG_HOP")))
            row.put("TEN_PHONG_HOP", p.getString("TEN_PHONG_HOP"));
        for (JSONObject dv : Backend.where(b.seed().getJSONArray("DM_DON_VI"), "LINK_SERVICE", m.getString("LINK_SERVICE")))
            row.put("TEN_DON_VI", dv.getString("TEN_DON_VI"));
        return row;
    }
}
