// Backend stand-in (for the app's unreachable servers), news module: the news lists by state, an item's detail and
// log, the staff and group lists, and the steps (approve, reject, publish, forward) of Constant's QLTB_* and *TIN_BAI*
// templates, from seed-news.json (items TIN_BAI, log LOG_TIN_BAI, groups NHOM_QUYEN) and seed.json's staff.
package vn.veldetra.stub;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class NewsApi {
    // TRANG_THAI of an item: 1 chờ chuyển, 2 chờ kiểm duyệt, 3 chờ duyệt, 4 chờ sửa, 5 chờ đăng, 6 đã đăng, 7 đã hủy
    private static final String[][] LISTS = {
            {"listTinBaiChoChinhSua", "LIST_TIN_BAI_CHO_SUA", "4"},
            {"listTinBaiChoDuyet", "LIST_TIN_BAI_CHO_DUYET", "3"},
            {"listTinBaiChoDang", "LIST_TIN_BAI_CHO_DANG", "5"},
            {"listTinBaiDaDang", "LIST_TIN_BAI_DA_DANG", "6"},
            {"listTinBaiDaHuy", "LIST_TIN_BAI_DA_HUY", "7"},
            {"listTinbaiDangtinChoDang", "LIST_TINBAI_DANGTIN_CHO_DANG", "5"},
            {"listTinbaiDangtinDaDang", "LIST_TINBAI_DANGTIN_DA_DANG", "6"},
            {"listTinbaiDangtinDaHuy", "LIST_TINBAI_DANGTIN_DA_HUY", "7"},
            {"listTinbaiThukyChoChuyen", "LIST_TINBAI_THUKY_CHO_CHUYEN", "1"},
            {"listTinbaiChoKiemDuyet", "LIST_TINBAI_CHO_KIEM_DUYET", "2"},
            {"listTinbaiThukyChoDuyet", "LIST_TINBAI_THUKY_CHO_DUYET", "3"},
            {"listTinbaiThukyChoDang", "LIST_TINBAI_THUKY_CHO_DANG", "5"},
            {"listTinbaiThukyDaDang", "LIST_TINBAI_THUKY_DA_DANG", "6"},
            {"listTinbaiThukyDaHuy", "LIST_TINBAI_THUKY_DA_HUY", "7"}};

    static void register(Backend b) {
        for (String[] l : LISTS)
            b.get("/" + l[0] + ".jsp", r -> Reply.sections(Reply.table(l[1], rows(b, "TIN_BAI", r.param("D"), "TRANG_THAI", l[2]))));

        b.get("/chiTietTinBai.jsp", r -> {
            JSONObject tin = tin(b, r.param("D"), r.param("maTinBai"));
            return tin == null ? Reply.sections("ERR:1") : Reply.sections(Reply.table("CHI_TIET_TIN_BAI", tin));
        });
        b.get("/chiTietTinBaiLog.jsp", r -> Reply.sections(Reply.table("SELECT_CHI_TIET_LOG",
                rows(b, "LOG_TIN_BAI", r.param("D"), "MA_TIN_BAI", r.param("maTinBai")))));

        b.get("/listCanBoDangTin.jsp", r -> staff(b, r.param("D"), "LIST_CAN_BO_DANG_TIN", "BO_PHAN_DANG_TIN"));
        b.get("/selectBANBIENTAP.jsp", r -> staff(b, r.param("D"), "LIST_BAN_BIEN_TAP", "BO_PHAN_BAN_BIEN_TAP"));
        b.get("/listDmBoPhan.jsp", r -> Reply.sections(Reply.table("SELECT_DM_BO_PHAN", b.seed("news").getJSONArray("NHOM_QUYEN"))));
        b.get("/listCanBoTheoBoPhan.jsp", r -> {
            List<JSONObject> nhom = Backend.where(b.seed("news").getJSONArray("NHOM_QUYEN"), "MA_NHOM_QUYEN", r.param("maBoPhan"));
            return nhom.isEmpty() ? Reply.sections("ERR:1")
                    : staff(b, r.param("D"), "LIST_CAN_BO_THEO_NHOM_QUYEN", nhom.get(0).getString("QUYEN"));
        });

        // the steps: ERR:1 no such item in unit D or not in the step's state, ERR:2 no such recipient in unit D
        b.get("/duyetTinBai.jsp", r -> step(b, r, r.param("maTinBai"), "3", "5", "Duyệt", "Ban biên tập",
                r.param("maNguoiDangTin"), "NGAY_DUYET", r.param("ghiChu")));
        b.get("/khongDuyetTinBai.jsp", r -> step(b, r, r.param("maTinBai"), "3", "4", "Không duyệt", "Ban biên tập",
                r.param("maNguoiNhan"), "NGAY_SUA", r.param("ghiChu")));
        b.get("/dangTinBai.jsp", r -> step(b, r, r.param("ma_tin_bai"), "5", "6", "Đăng tin", "Đăng tin",
                null, "NGAY_DANG", ""));
        b.get("/chuyenLaiNguoiKiemDuyet.jsp", r -> step(b, r, r.param("ma_tin_bai"), "1", "2", "Chuyển kiểm duyệt", "Thư ký",
                null, "NGAY_CHUYEN", r.param("ghi_chu")));
        b.get("/chuyenBanBienTap.jsp", r -> step(b, r, r.param("ma_tin_bai"), "2", "3", "Chuyển ban biên tập", "Thư ký",
                r.param("ma_ban_bien_tap"), "NGAY_CHUYEN", r.param("ghi_chu")));
    }

    /** Moves the item from one state to the next, keeps what the request sends and logs the step. */
    private static Reply step(Backend b, Req r, String id, String from, String to, String thaoTac, String nguoiThaoTac,
                              String nguoiNhan, String ngay, String ghiChu) throws Exception {
        String unit = r.param("D");
        JSONObject tin = tin(b, unit, id);
        if (tin == null || !tin.optString("TRANG_THAI").equals(from)) return Reply.sections("ERR:1");
        JSONObject canBo = null;
        if (nguoiNhan != null) {
            for (JSONObject cb : staffOf(b, unit))
                if (cb.optString("MA_CAN_BO").equals(nguoiNhan)) canBo = cb;
            if (canBo == null) return Reply.sections("ERR:2");
            tin.put("MA_NGUOI_NHAN", nguoiNhan);
        }
        if (r.query.containsKey("tieu_de")) {
            tin.put("TIEU_DE", r.param("tieu_de")).put("NOI_DUNG", r.param("noi_dung"))
                    .put("FILE_DINH_KEM", r.param("ten_file")).put("TEN_FILE_DINH_KEM", r.param("src_file"));
        }
        String now = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
        tin.put("TRANG_THAI", to).put(ngay, now.substring(0, 10));
        b.seed("news").getJSONArray("LOG_TIN_BAI").put(new JSONObject().put("LINK_SERVICE", unit).put("MA_TIN_BAI", id)
                .put("THOI_GIAN", now).put("THAO_TAC", thaoTac).put("NGUOI_THAO_TAC", nguoiThaoTac)
                .put("NGUOI_NHAN", canBo == null ? "" : canBo.optString("HO_TEN")).put("GHI_CHU", ghiChu));
        return Reply.sections("OK");
    }

    private static Reply staff(Backend b, String unit, String tag, String quyen) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject cb : staffOf(b, unit))
            if (cb.optInt(quyen) == 1)
                found.add(new JSONObject().put("MA_CAN_BO", cb.optString("MA_CAN_BO")).put("HO_TEN", cb.optString("HO_TEN")));
        return Reply.sections(Reply.table(tag, found));
    }

    private static List<JSONObject> staffOf(Backend b, String unit) throws Exception {
        return Backend.where(b.seed().getJSONArray("CAN_BO"), "LINK_SERVICE", unit);
    }

    private static List<JSONObject> rows(Backend b, String table, String unit, String key, String value) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : Backend.where(b.seed("news").getJSONArray(table), key, value))
            if (row.optString("LINK_SERVICE").equals(unit)) found.add(row);
        return found;
    }

    private static JSONObject tin(Backend b, String unit, String id) throws Exception {
        List<JSONObject> found = rows(b, "TIN_BAI", unit, "MA_TIN_BAI", id);
        return found.isEmpty() ? null : found.get(0);
    }
}
