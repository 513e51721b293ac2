/*
 * Holds one message record whose string fields are read from a JSON object, with missing keys read
 * as empty strings. getList turns either a JSON array or a single JSON object into a list of
 * records, so both shapes of the same key are handled. Two code fields map to fixed display labels
 * and fall back to a default label. parseXml can overwrite the title and body from an XML document
 * and rebuilds two attachment lists from paired semicolon-separated name and source lists.
 */
package vn.veldetra.ttdh;

import android.util.Log;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import vn.veldetra.bean.Attach;

public class TTDH implements Serializable {

	String maThongDiep, maNguoiGui, hoTen, trangThai, ngayGui, tieuDe;
	String noiDung, tapTin, isBold, maDieuHanh;
	/**
	 * In this class both lists are filled only by parseXml, which empties them first on each call.
	 */
	public List listAttachFile = new ArrayList(), listAttachDoc = new ArrayList();

	public TTDH(){
		
	}
	public TTDH(JSONObject json) {
		maThongDiep = json.optString("MA_ND_YC");
		maNguoiGui = json.optString("MA_NGUOI_GUI");
		hoTen = json.optString("HOTEN");
		trangThai = json.optString("TRANG_THAI");
		ngayGui = json.optString("NGAY_GUI");
		tieuDe = json.optString("TIEU_DE");
		noiDung = json.optString("NOI_DUNG");
		tapTin = json.optString("HAVE_FILE");
		isBold = json.optString("TRANG_THAI_BOLD");
		maDieuHanh = json.optString("MA_TD");
	}

	/**
	 * Any other input, including null, gives an empty list; an array element that is not an object
	 * makes getJSONObject throw JSONException.
	 */
	public static List getList(Object obj) throws JSONException {
		List list = new ArrayList();
		JSONArray array = new JSONArray();

		if (obj instanceof JSONArray) {
			array = (JSONArray) obj;
		} else if (obj instanceof JSONObject) {
			// A lone object is wrapped in a one-element array so the loop below handles both
			// shapes.
			array.put(obj);
		}

		int len = array.length();
		for (int i = 0; i < len; i++) {
			list.add(new TTDH(array.getJSONObject(i)));
		}

		return list;
	}

	/**
	 * @return the maNguoiGui
	 */
	public String getMaNguoiGui() {
		return maNguoiGui;
	}
	
	/**
	 * @return the tieuDe
	 */
	public String getTieuDe() {
		return tieuDe;
	}
	
	/**
	 * @return the hoTen
	 */
	public String getHoTen() {
		return hoTen;
	}
	
	/**
	 * @return the ngayGui
	 */
	public String getNgayGui() {
		return ngayGui;
	}
	
	/**
	 * @return the tapTin
	 */
	public String getTapTin() {
		return tapTin;
	}
	
	/**
	 * @return the maThongDiep
	 */
	public String getMaThongDiep() {
		return maThongDiep;
	}
	
	/**
	 * @return the trangThai
	 */
	public String getTrangThai() {
		return trangThai;
	}
	
	/**
	 * @return the noiDung
	 */
	public String getNoiDung() {
		return noiDung;
	}
	
	/**
	 * @return the isBold
	 */
	public String getIsBold() {
		return isBold;
	}
	
	/**
	 * @return the maDieuHanh
	 */
	public String getMaDieuHanh() {
		return maDieuHanh;
	}

	public String getTenDieuHanh(){
		try {
			// Integer.valueOf throws on a null or non-numeric code, and the empty catch sends that
			// case to the fallback label as well. For example, "2" gives the second label, while
			// "7" or "" gives the fallback.
			switch (Integer.valueOf(maDieuHanh)) {
			case 1:
				return "Trao đổi thông tin";
			case 2:
				return "Chỉ đạo - Điều hành";
			case 3:
				return "Văn bản nội bộ";
			default:
				break;
			}
		} catch (Exception e) {
		}
		return "Chưa xác định";
	}
	
	public String getTenTrangThai(){
		try {
			// Same mapping as getTenDieuHanh, with codes 0 to 2; any other value, and any
			// non-numeric value, gives the fallback label.
			switch (Integer.valueOf(trangThai)) {
			case 0:
				return "Chưa xử lý";
			case 1:
				return "Đã xử lý";
			case 2:
				return "Đã xóa";
			default:
				break;
			}
		} catch (Exception e) {
		}
		return "Chưa xác định";
	}

	public void setNoiDung(String s) {
		noiDung = s;
	}

	/**
	 * Works in one pass. While a flag is set, text inside TDE or NOIDUNG is collected chunk by
	 * chunk, and each of the four list tags is read whole with nextText.
	 */
	public void parseXml(String s) {
		// The lists are cleared before parsing, so a parse error leaves them empty and no entries
		// from an earlier call remain.
		listAttachFile.clear();
		listAttachDoc.clear();
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance()
					.newPullParser();
			parser.setInput(new StringReader(s));

			int event = -1;
			String title = "", content="";
			boolean flagTDe = false, flagND = false;

			String []arrayTen = new String[0], arraySRC = new String[0]
					, arrayTenLK = new String[0], arraySRCLK = new String[0];
			while (event != XmlPullParser.END_DOCUMENT) {
				event = parser.next();
				switch (event) {
				case XmlPullParser.TEXT:
					// Each chunk is trimmed and followed by a newline, so chunks "a " and " b"
					// give "a\nb\n".
					if(flagTDe) title = title + parser.getText().trim() + "\n";
					if (flagND) content = content + parser.getText().trim() + "\n";
					break;
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = parser.getName();
					if (tag.equals("TDE")) {
						flagTDe = true;
					}
					else if (tag.equals("NOIDUNG")) {
						flagND = true;
					}
					else if (tag.equals("TEN_FILE")) {
						// nextText leaves the parser on this element's end tag, so these four tags
						// never reach the END_TAG case below.
						arrayTen = parser.nextText().trim().split(";");
					}
					else if (tag.equals("SRC_FILE")) {
						arraySRC = parser.nextText().trim().split(";");
					}
					else if (tag.equals("TEN_LIEN_KET")) {
						arrayTenLK = parser.nextText().trim().split(";");
					}
					else if (tag.equals("SRC_LIEN_KET")) {
						arraySRCLK = parser.nextText().trim().split(";");
					}
					break;
				case XmlPullParser.END_TAG:
					// tieuDe and noiDung change only when their end tag is seen; otherwise the
					// values from the constructor stay.
					tag = parser.getName();
					if (tag.equals("TDE")) {
						tieuDe = title;
						flagTDe = false;
					}
					else if (tag.equals("NOIDUNG")) {
						noiDung = content;
						flagND = false;
					}
					break;
				}
			}
			
			// Names and sources pair by index, and an empty name is skipped. Example: names "a;;b"
			// with sources "x;y;z" give a→x and b→z. An absent tag leaves the array empty and
			// gives no entries; an empty tag splits to one empty name, which is skipped.
			for (int i = 0; i < arrayTen.length; i++) {
				if (arrayTen[i].length() == 0) continue;
				Attach doc = new Attach();
				doc.name = arrayTen[i];
				if (i < arraySRC.length)
					doc.source = arraySRC[i];
				listAttachFile.add(doc);
			}

			for (int i = 0; i < arrayTenLK.length; i++) {
				if (arrayTenLK[i].length() == 0) continue;
				Attach doc = new Attach();
				doc.name = arrayTenLK[i];
				if (i < arraySRCLK.length)
					doc.source = arraySRCLK[i];
				listAttachDoc.add(doc);
			}
		} catch (Exception e) {
			Log.e("TTDH XML", e.toString());
			Log.e("TTDH XML", s);
		}
	}
}
