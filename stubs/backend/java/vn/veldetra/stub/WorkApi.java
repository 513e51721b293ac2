// Backend stand-in (for the app's unreachable servers), tasks module: the task types, the list and its search, the
// detail (XML), the assignees, the staff tree and the assigning of WorkListFragment, WorkDetailFragment and
// WorkAssignFragment, from seed-work.json.
package vn.veldetra.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class WorkApi {

    static void register(Backend b) {
        b.get("/listTypeOfWork.jsp", r -> Reply.sections(table("DM_CV",
                Backend.where(b.seed("work").getJSONArray("LOAI_CONG_VIEC"), "LINK_SERVICE", r.param("D")))));

        b.get("/listWork.jsp", r -> Reply.sections(table("DM_CV", tasks(b, r, r.param("uid")))));

        b.get("/searchListWork.jsp", r -> Reply.sections(table("DM_CV", tasks(b, r, r.param("nguoi_tao")))));

        b.get("/workDetail.jsp", r -> {
            JSONObject w = task(b, r);
            if (w == null) return Reply.status(404, "no task " + r.param("ma_work"));
            return Reply.xml("CONG_VIEC", new JSONObject(w.toString()).put("HO_TEN", b.staffName(null, w.getString("NGUOI_TAO"))));
        });

        b.get("/listCBWork.jsp", r -> {
            List<JSONObject> rows = new ArrayList<>();
            if (task(b, r) != null)
                for (JSONObject g : Backend.where(b.seed("work").getJSONArray("GIAO_VIEC"), "MA_CONG_VIEC", r.param("ma_work")))
                    rows.add(new JSONObject(g.toString()).put("HO_TEN", b.staffName(null, g.getString("MA_CAN_BO"))));
            return Reply.sections(table("DM_CV", rows));
        });

        // one flat tree: provinces (PARENT_ID 0), their units (MA_DON_VI 0), the units' staff
        b.get("/treeCBWork.jsp", r -> {
            List<JSONObject> rows = new ArrayList<>();
            JSONObject s = b.seed();
            for (JSONObject t : all(s.getJSONArray("DM_TINH")))
                rows.add(item(t.getString("MA_TINH"), t.getString("TEN_TINH"), "0", "0"));
            for (JSONObject dv : all(s.getJSONArray("DM_DON_VI")))
                rows.add(item(dv.getString("MA_DON_VI"), dv.getString("TEN_DON_VI"), dv.getString("MA_TINH"), "0"));
            for (JSONObject cb : all(s.getJSONArray("CAN_BO")))
                rows.add(item(cb.getString("MA_CAN_BO"), cb.getString("HO_TEN"), cb.getString("MA_DON_VI"), cb.getString("MA_DON_VI")));
            return Reply.sections(table("CV_CAN_BO", rows));
        });

        // reicever: the staff ids joined by ";"; those not yet given the task become its assignees
        b.get("/giaoViec.jsp", r -> {
            JSONObject w = task(b, r);
            if (w == null || r.param("reicever").isEmpty()) return Reply.sections("ERR:1");
            JSONArray given = b.seed("work").getJSONArray("GIAO_VIEC");
            for (String id : r.param("reicever").split(";")) {
                boolean has = false;
                for (JSONObject g : Backend.where(given, "MA_CONG_VIEC", w.getString("MA_CONG_VIEC")))
                    has |= g.getString("MA_CAN_BO").equals(id);
                if (!has) given.put(new JSONObject().put("MA_CONG_VIEC", w.getString("MA_CONG_VIEC")).put("MA_CAN_BO", id)
                        .put("NGUOI_GIAO", r.param("sender")).put("TY_LE_HOAN_THANH", "0").put("Y_KIEN_XU_LY", ""));
            }
            return Reply.sections("OK");
        });
    }

    /** The unit's tasks the user made or was given, narrowed by the search fields the request carries. */
    static List<JSONObject> tasks(Backend b, Req r, String user) throws Exception {
        JSONObject s = b.seed("work");
        String status = r.query.containsKey("status") ? r.param("status") : r.param("trang_thai");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject w : Backend.where(s.getJSONArray("CONG_VIEC"), "LINK_SERVICE", r.param("D"))) {
            boolean mine = w.getString("NGUOI_TAO").equals(user);
            for (JSONObject g : Backend.where(s.getJSONArray("GIAO_VIEC"), "MA_CONG_VIEC", w.getString("MA_CONG_VIEC")))
                mine |= g.getString("MA_CAN_BO").equals(user);
            if (mine && is(status, w, "TRANG_THAI_XU_LY") && is(r.param("do_QT"), w, "MUC_DO_QUAN_TRONG")
                    && (r.param("ma_loai").equals("0") || is(r.param("ma_loai"), w, "MALOAI_CONGVIEC"))
                    && w.getString("TIEU_DE").toLowerCase().contains(r.param("tieu_de").toLowerCase())
                    && date(w.getString("NGAY_TAO"), r.param("ngay_mo"), 1)
                    && date(w.getString("NGAY_DONG"), r.param("ngay_dong"), -1)
                    && date(w.getString("HAN_XU_LY"), r.param("hanXL"), -1))
                found.add(w);
        }
        return found;
    }

    static JSONObject task(Backend b, Req r) throws Exception {
        for (JSONObject w : Backend.where(b.seed("work").getJSONArray("CONG_VIEC"), "LINK_SERVICE", r.param("D")))
            if (w.optString("MA_CONG_VIEC").equals(r.param("ma_work"))) return w;
        return null;
    }

    /** want "" or "-1" asks for any value. */
    static boolean is(String want, JSONObject row, String key) {
        return want.isEmpty() || want.equals("-1") || want.equals(row.optString(key));
    }

    /**
     * want: dd/MM/yyyy or dd-MM-yyyy, with "" or 01/01/0001 for no date; sign 1 keeps the days on or after it,
     * -1 those on or before it.
     */
    static boolean date(String have, String want, int sign) {
        String w = Backend.sortableDay(want), h = Backend.sortableDay(have);
        return w.isEmpty() || w.startsWith("0001") || !h.isEmpty() && Integer.signum(h.compareTo(w)) != -sign;
    }

    static List<JSONObject> all(JSONArray rows) throws Exception {
        List<JSONObject> all = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) all.add(rows.getJSONObject(i));
        return all;
    }

    static JSONObject item(String id, String name, String parent, String unit) throws Exception {
        return new JSONObject().put("ITEM_ID", id).put("ITEM_NAME", name).put("PARENT_ID", parent).put("MA_DON_VI", unit);
    }

    /** {tag: {"Table": rows}}, with one row as an object, as the API sends it. */
    static JSONObject table(String tag, List<JSONObject> rows) throws Exception {
        return Reply.table(tag, rows.size() == 1 ? rows.get(0) : rows);
    }
}
