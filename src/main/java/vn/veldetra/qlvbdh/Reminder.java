/*
 * Holds reminder counters read from a JSON object, each kept as a string. parseJson copies one key
 * into each field with optString, so a missing key leaves a default value instead of throwing. The
 * four TINBAI fields default to "0". The fields are public and stay null until parseJson is
 * called.
 */
package vn.veldetra.qlvbdh;

import android.util.Log;

import org.json.JSONObject;

public class Reminder {
	public String vbDenChuaXem;
	public String vbDenChuaXuLy;
	public String vbDenDangXuLy;
	public String vbDenChoDuyet;
	public String vbDenChuaLuu;
	public String vbDenChoXuLy;
	public String vbDenChuaChuyen;
	public String vbNoiBoMoi;
	
	public String vbNoiBoChoPH;
	public String vbNoiBoChoXuLy;
	
	public String cvTheoDoi;
	public String congViecMoiTao;
	
	public String vbDiChoXuLy;
	public String vbDiChoDuyet;
	public String vbDiChoPhatHanh;
	public String vbDiDaPhatHanhVT;
	public String vbDiDaPhatHanhCB;
	
	public String thongDiepMoi;
	
	public String thuMoiChuaXem;
	public String thuMoiChoChuyen;
	
	public String tinBaiChoDuyet;
	public String tinBaiChoSua;
	public String tinBaiChoChuyen;
	public String tinBaiChoDang;
	
	/**
	 * Every field is overwritten on each call. Passing an object that lacks some keys resets those
	 * fields to their defaults instead of keeping the earlier values.
	 */
	public void parseJson(JSONObject jSon) {
		try {
			vbNoiBoChoPH = jSon.optString("VBNB_CHO_PHAT_HANH");
			cvTheoDoi = jSon.optString("CONG_VIEC_DANG_THEO_DOI");
			vbDenChuaXem = jSon.optString("DEN_CHUA_XEM");
			vbDenChuaXuLy = jSon.optString("DEN_CHUA_XU_LY");
			vbDenDangXuLy = jSon.optString("DEN_DANG_XU_LY");
			vbDenChoDuyet = jSon.optString("DEN_CHO_DUYET");
			vbDenChuaLuu = jSon.optString("DEN_CHUA_LUU");
			vbDiChoXuLy = jSon.optString("DI_CHO_XU_LY");
			vbDiChoDuyet = jSon.optString("DI_CHO_DUYET");
			vbDiChoPhatHanh = jSon.optString("DI_CHO_PHAT_HANH");
			vbDiDaPhatHanhCB = jSon.optString("DI_DA_PHAT_HANH_CB");
			vbDiDaPhatHanhVT = jSon.optString("DI_DA_PHAT_HANH_VT");
			congViecMoiTao = jSon.optString("CONG_VIEC_MOI_TAO");
			thongDiepMoi = jSon.optString("THONG_DIEP_MOI");
			vbDenChuaChuyen = jSon.optString("DEN_CHUA_CHUYEN");
			vbNoiBoMoi = jSon.optString("VAN_BAN_NOI_BO_MOI");
			vbDenChoXuLy = jSon.optString("DEN_CHO_XU_LY");
			vbNoiBoChoXuLy = jSon.optString("VBNB_CHO_XU_LY");
			thuMoiChuaXem = jSon.optString("THUMOI_CHUAXEM");
			thuMoiChoChuyen = jSon.optString("THUMOI_CHOCHUYEN");
			// Only the four news-article counters fall back to "0" when their key is absent; the
			// other fields use optString's own default.
			tinBaiChoDuyet = jSon.optString("TINBAI_CHODUYET", "0");
			tinBaiChoSua = jSon.optString("TINBAI_CHOSUA", "0");
			tinBaiChoChuyen = jSon.optString("TINBAI_CHOCHUYEN", "0");
			tinBaiChoDang = jSon.optString("TINBAI_CHODANG", "0");
		} catch (Exception e) {
			Log.e("Reminder", e.toString());
		}
	}
}
