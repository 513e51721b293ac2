// Backend stand-in (for the app's unreachable servers), login module: the province list, a province's units and
// the login of Constant.LOAD_VNPT, LOAD_DOMAIN and USER_LOGIN, from seed.json.
package vn.veldetra.stub;

import org.json.JSONObject;

class LoginApi {

    static void register(Backend b) {
        b.get("/danhmuctinh.jsp", r -> Reply.sections(Reply.table("DM_TINH", b.seed().getJSONArray("DM_TINH"))));

        b.get("/danhmucdonvi.jsp", r -> Reply.sections(
                Reply.table("DM_DON_VI", Backend.where(b.seed().getJSONArray("DM_DON_VI"), "MA_TINH", r.param("maTinh")))));

        // ERR:3 input missing, ERR:2 no unit D, ERR:1 wrong user name or password (the API's own error codes)
        b.get("/login.jsp", r -> {
            String user = r.param("U"), password = r.param("P"), unit = r.param("D");
            if (user.isEmpty() || password.isEmpty() || unit.isEmpty()) return Reply.sections("ERR:3");
            if (Backend.where(b.seed().getJSONArray("DM_DON_VI"), "LINK_SERVICE", unit).isEmpty())
                return Reply.sections("ERR:2");
            for (JSONObject cb : Backend.where(b.seed().getJSONArray("CAN_BO"), "LINK_SERVICE", unit)) {
                if (cb.optString("TAI_KHOAN").equals(user) && cb.optString("MAT_KHAU").equals(password)) {
                    JSONObject row = new JSONObject(cb.toString());
                    row.remove("MAT_KHAU");
                    return Reply.sections(Reply.table("CAN_BO", row));
                }
            }
            return Reply.sections("ERR:1");
        });
    }
}
