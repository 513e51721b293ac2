// Backend stand-in (for the app's unreachable servers), profile module: the profile (user.jsp) and its update, the
// pick-lists of position, ethnicity, religion and education (list.jsp), the photo's upload and download, and the
// push token (the notify host's UpdateData.ashx), from seed-profile.json and seed.json.
package vn.veldetra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Base64;

class ProfileApi {
    static final String[] FIELDS = {"HO_TEN", "TEN", "GIOI_TINH", "NGAY_SINH", "NOI_SINH", "DIA_CHI", "QUE_QUAN",
            "DIEN_THOAI", "DI_DONG", "EMAIL", "CMND", "NGAY_CAP", "NOI_CAP", "NGAY_VAO_DANG", "NGAY_VAO_NGANH",
            "MA_CHUC_VU", "MA_DAN_TOC", "MA_TON_GIAO", "MA_TRINH_DO", "DANG_VIEN", "DOAN_VIEN", "HINH_ANH"};
    /** user.jsp?type=update's parameters, in the order of FIELDS. */
    static final String[] PARAMS = {"hoten", "ten", "gioitinh", "ngaysinh", "noisinh", "diachi", "quequan",
            "dienthoai", "didong", "email", "cmnd", "ngaycap", "noicap", "ngayvaodang", "ngayvaonganh",
            "chucvu", "dantoc", "tongiao", "trinhdo", "dangvien", "doanvien", "hinhanh"};

    static void register(Backend b) {
        String[][] lists = {{"chucvu", "DM_CHUC_VU"}, {"dantoc", "DM_DAN_TOC"}, {"tongiao", "DM_TON_GIAO"},
                {"trinhdo", "DM_TRINH_DO"}};
        for (String[] l : lists)
            b.get("/list.jsp?ltype=" + l[0], r -> Reply.sections(Reply.table("DM", b.seed("profile").getJSONArray(l[1]))));

        // a field seed.json's staff row has is kept there (login answers it), the others in HO_SO
        b.get("/user.jsp", r -> {
            JSONObject cb = b.staff(r.param("D"), r.param("uid")), p = b.seed("profile");
            if (cb == null) return Reply.sections("ERR:1");
            JSONObject hs = hoSo(b, r);
            JSONObject row = new JSONObject();
            for (String k : FIELDS) row.put(k, cb.has(k) ? cb.get(k) : hs.optString(k));
            row.put("TEN_DON_VI", Backend.where(b.seed().getJSONArray("DM_DON_VI"), "LINK_SERVICE", r.param("D"))
                    .get(0).getString("TEN_DON_VI"))
                    .put("TEN_CHUC_VU", Backend.codeName(p, "DM_CHUC_VU", row.getString("MA_CHUC_VU")))
                    .put("TEN_DAN_TOC", Backend.codeName(p, "DM_DAN_TOC", row.getString("MA_DAN_TOC")))
                    .put("TEN_TON_GIAO", Backend.codeName(p, "DM_TON_GIAO", row.getString("MA_TON_GIAO")))
                    .put("TEN_TRINH_DO", Backend.codeName(p, "DM_TRINH_DO", row.getString("MA_TRINH_DO")));
            return Reply.sections(Reply.table("THONG_TIN_CAN_BO", row));
        });
        b.get("/user.jsp?type=update", r -> {
            JSONObject cb = b.staff(r.param("D"), r.param("uid"));
            if (cb == null) return Reply.sections("ERR:1");
            JSONObject hs = hoSo(b, r);
            for (int i = 0; i < FIELDS.length; i++)
                if (r.query.containsKey(PARAMS[i])) (cb.has(FIELDS[i]) ? cb : hs).put(FIELDS[i], r.param(PARAMS[i]));
            return Reply.sections("OK");
        });

        // photos are kept by unit, user and name; a seeded one is a file of stubs/backend/data/stub/files/
        b.get("/uploadimage.jsp", r -> {
            if (b.staff(r.param("D"), r.param("uid")) == null) return Reply.sections("ERR:1");
            b.files.put(photo(r), Base64.getMimeDecoder().decode(r.param("encodedstr")));
            return Reply.sections("OK");
        });
        b.get("/getfile.jsp?type=image", r -> {
            byte[] data = b.files.get(photo(r));
            if (data == null) {
                try (InputStream in = ProfileApi.class.getResourceAsStream("/stub/files/" + r.param("name"))) {
                    if (in == null || r.param("name").isEmpty()) return Reply.status(404, "no image");
                    data = in.readAllBytes();
                }
            }
            return Reply.bytes(data, "image/*");
        });

        // the token is kept per user; an unknown unit or user is refused
        b.route("*", Backend.NOTIFY, "/api/UpdateData.ashx", r -> {
            if (b.staff(r.param("service"), r.param("macanbo")) == null) return Reply.status(404, "no such unit or user");
            b.seed("profile").getJSONObject("TOKEN").put(r.param("service") + ":" + r.param("macanbo"), r.param("id"));
            return Reply.json(new JSONObject().put("result", true));
        });
    }

    /** The user's HO_SO row, added empty when there is none. */
    static JSONObject hoSo(Backend b, Req r) throws JSONException {
        JSONArray rows = b.seed("profile").getJSONArray("HO_SO");
        for (JSONObject hs : Backend.where(rows, "MA_CAN_BO", r.param("uid")))
            if (hs.getString("LINK_SERVICE").equals(r.param("D"))) return hs;
        JSONObject hs = new JSONObject().put("MA_CAN_BO", r.param("uid")).put("LINK_SERVICE", r.param("D"));
        rows.put(hs);
        return hs;
    }

    static String photo(Req r) {
        return "photo/" + r.param("D") + "/" + r.param("uid") + "/" + r.param("name");
    }
}
