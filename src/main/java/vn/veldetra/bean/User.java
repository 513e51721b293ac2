/*
 * Holds the signed-in user's profile as one shared instance and persists parts of it to two
 * SharedPreferences files. The rememberlogin file stores credentials: saveLogin writes or clears
 * it, and getRememberLogin reads it back into the same fields. save writes a wider set of profile
 * fields to the separate user_infor file, which this class never reads back. All fields are public
 * and mutable, so every caller of getInstance sees a change at once.
 */
package vn.veldetra.bean;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Save and get user information
 */
public class User {

    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile User instance;
    public String ID;
    public String taiKhoan;
    public String maDonVi;
    public String hoTen;
    public String MA_TINH = "";
    public String gioiTinh;
    public String password;
    public String username;
    public String domain;
    public String province;
    public String diDong, maTrinhDo, maTonGiao, maPhapChe, maDanToc,
            name, stt, noiSinh, queQuan,
            maChucVu, maDinhDanhCanBo, maTrangThai, email, maTo, dienThoai,
            tenchucvu, CMT, ngayCapCMT, noiCapCMT, ngayVaoDang, ngayVaoNganh, ngaySinh, diaChi, maLoaiDonVi, maDonViChuQuan;

    public String MOBILE_PKI_TYPE, SDT_KY_SO;

    public Integer lichCongTac = 0;
    public Integer DUYET_XLC = 0;// can bo duoc duyet xu ly chinh vba
    public Integer CHI_DAO = 0;// can bo chi dao
    public boolean isDangVien, isHaGiang,
            isLanhDao, isDoanVien, isVanThu,
            isBienTap, isGuiTin, isDangTin, isNhantin, isKySo;
    public boolean isThuKy;

    /**
     * Creates the instance lazily. The second null check inside the lock stops two threads that
     * both passed the first check from each creating an object.
     */
    public static User getInstance() {
        if (instance == null) {
            synchronized (User.class) {
                if (instance == null) {
                    instance = new User();
                }
            }
        }
        return instance;
    }

    /**
     * Restores only the remembered subset of fields. A missing key yields an empty string, or 0
     * for DUYET_XLC, so after saveLogin(false) has cleared the file these fields become empty
     * rather than null.
     */
    public void getRememberLogin(Context context) {
        SharedPreferences sf_user_infor = context.getSharedPreferences(
                "rememberlogin", Context.MODE_PRIVATE);
        username = sf_user_infor.getString("username", "");
        password = sf_user_infor.getString("password", "");
        domain = sf_user_infor.getString("domain", "");
        province = sf_user_infor.getString("province", "");
        hoTen = sf_user_infor.getString("fullname", "");
        name = sf_user_infor.getString("name", "");
        ID = sf_user_infor.getString("ID", "");
        DUYET_XLC = sf_user_infor.getInt("DUYET_XLC", 0);
    }

    /**
     * Save infor login into User shared preference
     */
    public void saveLogin(Context context, boolean remember) {
        // Uses the same file name as getRememberLogin, so the keys written here are exactly the
        // ones read back there.
        SharedPreferences user_infor = context.getSharedPreferences(
                "rememberlogin", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = user_infor.edit();
        // With remember set to false, every key in rememberlogin is removed, not just the ones
        // written below.
        if (remember) {
            ed.putString("username", username);
            ed.putString("password", password);
            ed.putString("province", province);
            ed.putString("domain", domain);
            ed.putString("fullname", hoTen);
            ed.putString("name", name);
            ed.putString("ID", ID);
            // putInt unboxes DUYET_XLC, so a null assigned to the field earlier would throw
            // NullPointerException here.
            ed.putInt("DUYET_XLC", DUYET_XLC);
            // commit writes synchronously on the calling thread and returns whether it succeeded;
            // the result is not checked.
            ed.commit();
        } else {
            ed.clear();
            ed.commit();
        }

    }

    /**
     * Save user infor
     */
    public void save(Context context) {
        // Writes to user_infor, a separate file from rememberlogin, so clearing the remembered
        // login leaves this profile in place. Stored keys differ from field names; for example,
        // hoTen is stored as HoTen, taiKhoan as username, and isThuKy as BoPhanThuKy.
        SharedPreferences sf_user_infor = context.getSharedPreferences(
                "user_infor", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sf_user_infor.edit();

        ed.putString("HoTen", hoTen);
        ed.putString("Ten", name);
        ed.putString("ID", ID);
        ed.putString("ChucVu", maChucVu);
        ed.putBoolean("DangVien", isDangVien);
        ed.putString("DanToc", maDanToc);
        ed.putBoolean("DoanVien", isDoanVien);
        ed.putString("DonVi", maDonVi);
        ed.putBoolean("LanhDao", isLanhDao);
        ed.putString("MaTo", maTo);
        ed.putString("PhapChe", maPhapChe);
        ed.putString("Sex", gioiTinh);
        ed.putString("Status", maTrangThai);
        ed.putString("username", taiKhoan);
        ed.putString("TonGiao", maTonGiao);
        ed.putString("TrinhDo", maTrinhDo);
        ed.putBoolean("VanThu", isVanThu);
        ed.putString("NgaySinh", ngaySinh);
        ed.putString("MaLoaiDonVi", maLoaiDonVi);
        ed.putString("MaDonViChuQuan", maDonViChuQuan);
        ed.putString("MaDinhDanhCanBo", maDinhDanhCanBo);

        ed.putBoolean("BoPhanBanBienTap", isBienTap);
        ed.putBoolean("BoPhanThuKy", isThuKy);
        ed.putBoolean("BoPhanGuiTin", isGuiTin);
        ed.putBoolean("BoPhanDangTin", isDangTin);

        ed.putString("domain", domain);
        // Both Integer fields start at 0 but are unboxed by putInt, so a null assigned to either
        // one later would throw here.
        ed.putInt("lichCongTac", lichCongTac);
        ed.putInt("DUYET_XLC", DUYET_XLC);

        ed.commit();
    }
}
