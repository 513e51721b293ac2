// Backend stand-in (for the app's unreachable servers), digital signing. The mobile signing service behind the
// unit's handlers and the REST API is device-bound, so the stand-in takes its place: it keeps each request
// (seed-signing.json KY_SO) and signs by copying the original file under a new name, which the app then registers.
// A signer needs KYSO_MOBILE 1 (a phone registered for signing) and one of their templates (MAU_CHU_KY).
package vn.veldetra.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

class SigningApi {

    static void register(Backend b) {
        // the unit's host: templates, the signing request (JSON), the signed file's registration (JSON)
        b.route("GET", Backend.UNIT, "/Ajax/FileListSignatureHandler.ashx", r -> Reply.json(
                new JSONObject().put("responseMessage", new JSONArray(templates(b, r.host, r.param("mcb"))))));
        b.route("POST", Backend.UNIT, "/Ajax/FileCAMobileHandler.ashx", r -> {
            JSONObject q = r.json(), cb = b.staff(r.host, q.optString("macanbo"));
            String image = q.optString("image");
            if (cb == null || cb.optInt("KYSO_MOBILE") != 1
                    || !q.optString("sdt").equals("84" + cb.optString("SDT_KY_SO").substring(1))
                    || templates(b, r.host, cb.getString("MA_CAN_BO")).stream().noneMatch(t -> t.optString("HINH_ANH").equals(image)))
                return answer("1|Số điện thoại hoặc mẫu chữ ký chưa đăng ký ký số", "");
            String signed = sign(b, q, q.optString("file"));
            return signed == null ? answer("2|Không tìm thấy tệp " + q.optString("file"), "")
                    : answer("0|Ký số thành công", signed + "~" + signedName(q.optString("fileName")));
        });
        b.route("POST", Backend.UNIT, "/Ajax/FileUpdateCAMobileHandler.ashx", r -> {
            JSONObject q = r.json();
            for (JSONObject d : Backend.where(b.seed("vbdi").getJSONArray("VB_DI"), "LINK_SERVICE", r.host)) {
                String[] src = d.getString("CONG_VAN").split(";"), names = d.getString("TEN_CONG_VAN").split(";");
                int i = Arrays.asList(src).indexOf(q.optString("srcOldFile"));
                if (!d.getString("MA_CONG_VAN").equals(q.optString("maCongVan")) || i < 0
                        || !b.files.containsKey(q.optString("srcNewFile"))) continue;
                src[i] = q.getString("srcNewFile");
                names[i] = q.getString("nameNewFile");
                d.put("CONG_VAN", String.join(";", src)).put("TEN_CONG_VAN", String.join(";", names));
                return answer("0|Cập nhật thành công", d.getString("MA_CONG_VAN"));
            }
            return answer("1|Không tìm thấy văn bản hoặc tệp", "");
        });

        // the REST API: the signer's image link, the signing request (a form; the signer is the image's owner),
        // its result ("Timeout." while no registered phone confirms), and the outgoing document's new file string
        b.route("GET", Backend.REST, "/api/DanhMuc/CKS/cks", r -> {
            List<JSONObject> t = templates(b, null, r.param("ma_ctcb"));
            return Reply.json(new JSONObject().put("success", true)
                    .put("data", new JSONObject().put("link_cks", t.isEmpty() ? JSONObject.NULL : t.get(0).get("HINH_ANH"))));
        });
        b.route("POST", Backend.REST, "/api/tien-ich/ky-so-sim", r -> {
            List<JSONObject> t = Backend.where(b.seed("signing").getJSONArray("MAU_CHU_KY"), "HINH_ANH", r.param("filehinhanh"));
            if (t.isEmpty() || file(b, r.param("file")) == null) return Reply.text("-1");
            JSONObject k = new JSONObject(r.form()).put("fileid", String.valueOf(b.nextId()))
                    .put("MA_CAN_BO", t.get(0).get("MA_CAN_BO"));
            b.seed("signing").getJSONArray("KY_SO").put(k);
            return Reply.text("\"" + k.get("fileid") + "|Đã gửi yêu cầu ký số\"");
        });
        b.route("GET", Backend.REST, "/api/tien-ich/ky-so-sim-GetFileSigned", r -> {
            List<JSONObject> found = Backend.where(b.seed("signing").getJSONArray("KY_SO"), "fileid", r.param("FileID"));
            if (found.isEmpty()) return Reply.json(new JSONObject());
            JSONObject k = found.get(0);
            if (b.staff(null, k.getString("MA_CAN_BO")).optInt("KYSO_MOBILE") != 1) return Reply.text("\"Timeout.\"");
            String signed = k.has("FILE_KY_SO") ? k.getString("FILE_KY_SO") : sign(b, k, k.getString("file"));
            return Reply.json(new JSONObject().put("fileid", k.get("fileid")).put("filepath", signed).put("macongvan", k.get("macongvan")));
        });
        b.route("GET", Backend.REST, "/api/van-ban-di/van-thu-cap-nhat-file-khi-phat-hanh", r -> {
            List<JSONObject> d = Backend.where(b.seed("vbdi").getJSONArray("VB_DI"), "MA_CONG_VAN", r.param("ma_van_ban_di"));
            if (d.isEmpty()) return Reply.json(new JSONObject().put("success", false).put("message", "Không tìm thấy văn bản"));
            d.get(0).put("CHUOI_FILE", r.param("chuoi_file_moi"));
            return Reply.json(new JSONObject().put("success", true).put("id", d.get(0).get("MA_CONG_VAN")));
        });
    }

    static String signedName(String name) {
        return name.replaceFirst("(\\.[^.]*)?$", "_ky_so$1");
    }

    static Reply answer(String code, String message) throws JSONException {
        return Reply.json(new JSONObject().put("responseCode", code).put("responseMessage", message));
    }

    /** The person's templates (of the unit, when given). */
    static List<JSONObject> templates(Backend b, String unit, String id) throws JSONException {
        List<JSONObject> t = Backend.where(b.seed("signing").getJSONArray("MAU_CHU_KY"), "MA_CAN_BO", id);
        if (unit != null) t.removeIf(x -> !x.optString("LINK_SERVICE").equals(unit));
        return t;
    }

    /** A kept or shipped file's bytes, else null. */
    static byte[] file(Backend b, String name) throws Exception {
        if (b.files.containsKey(name)) return b.files.get(name);
        try (InputStream in = SigningApi.class.getResourceAsStream("/stub/files/" + name)) {
            return in == null ? null : in.readAllBytes();
        }
    }

    /** Keeps the request and the signed copy of the file (name_ky_so.ext); null when there is no such file. */
    static String sign(Backend b, JSONObject request, String name) throws Exception {
        byte[] data = file(b, name);
        if (data == null) return null;
        String signed = signedName(name);
        b.files.put(signed, data);
        request.put("FILE_KY_SO", signed);
        if (!request.has("fileid")) b.seed("signing").getJSONArray("KY_SO").put(request);
        return signed;
    }
}
