/*
 * Holds one document record from a server, filled either from a JSON object chosen by a type code
 * or from an XML string by one of three pull-parser methods. The static getList turns a JSON array
 * or a single JSON object into a list of VanBan built with one type code, which gives partly
 * filled records. The detail parsers then set further fields on an existing instance. All fields
 * are public and mutable, and each parser writes only the fields whose keys or tags it finds,
 * leaving the rest as they were. The same source key lands in different fields depending on the
 * path, so a field's meaning depends on which path filled it.
 */
package vn.veldetra.vanban;

import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class VanBan {
	/**
	 * Type codes picked by the constructor's switch and passed through getList; a code with no
	 * case leaves every field but type unset.
	 */
	public final static int TYPE_VB_DEN = 0;
	public final static int TYPE_VB_DI = 1;
	public final static int TYPE_VB_NOIBO = 2;
	public final static int TYPE_VB_CDDH = 5;
	public final static int LIST_NHOM_CDDH = 6;
	public final static int LIST_VB_CDDH_Search = 7;
	public final static int LIST_VB_CDDH_Chi_Tiet = 8;
	public final static int TYPE_VB_XyLy_DEN = 9;
	public final static int TYPE_VB_XyLy_CapNhat = 10;

	public final static int CHUA_XU_LY = 0;
	public final static int DANG_XU_LY = 1;
	public final static int DA_XU_LY = 2;
	public final static int CHO_DUYET = 4;

	public String maCongVan;
	public String tenCongVan;
	public String soHieu;
	public String ngayBanHanh;
	public String noiNhan;
	public String trichYeu;
	public String nguoiKy;
	public String xuatXu;
	public String soDen;
	public String ngayNhan;
	public String noiLuu;
	public String tenCapDo;
	public String soSaoY;
	public String linkCongVan;
	public String tenLinhVuc;
	public String loaiVanBan;
	public String ngayDuyet;
	public String hanXuLy;
	public String nguoiDuyet;

	public String maVanBan;
	public String ngayGui;
	public String maLinhVuc;
	public String maCapDo;
	public String butPhe;

	public String tinhTrang;
	public int trangThaiXem;
	public String nguoiGui;

	public String cqbh;

	/**
	 * Filled from XU_LY with optInt, so a missing key gives 0.
	 */
	public int xuLy;
	/**
	 * Holds the code given to the JSON constructor; stays 0 after the no-argument constructor.
	 */
	public int type;
	public int manhom;
	public String tennhom;
	public int MA_XU_LY;

	public int MA_Y_KIEN;
	public String NGAY_CHI_DAO;
	public String TRANG_THAI_CHI_DAO;
	public String TIEU_DE;
	public String DON_VI_CHI_DAO;
	public String NOI_DUNG;
	public int MA_CHI_DAO;
	public String HAN_XU_LY;

	public VanBan() {

	}

	/**
	 * Reads only the keys of the chosen case with optString and optInt, so a missing key gives an
	 * empty string or 0 rather than an exception. Fields not named in that case stay null or 0.
	 */
	public VanBan(JSONObject js, int type) {
		switch (type) {
		case TYPE_VB_DEN:
			trichYeu = js.optString("TRICH_YEU");
			ngayNhan = js.optString("NGAY_NHAN");
			maCongVan = js.optString("MA_CONG_VAN");
			soDen = js.optString("SO_DEN");
			soHieu = js.optString("SO_HIEU");
			xuLy = js.optInt("XU_LY");
			tinhTrang = js.optString("TRANG_THAI");
			break;
		case TYPE_VB_DI:
			maVanBan = js.optString("MA_VB_NB");
			soHieu = js.optString("SO_HIEU");
			trichYeu = js.optString("TRICH_YEU");
			ngayGui = js.optString("NGAY_GUI");
			maCapDo = js.optString("MA_CAP_DO");
			butPhe = js.optString("HO_TEN");
			maLinhVuc = js.optString("MA_LINH_VUC");
			// kiem tra du lieu cho phu hop voi cac chuc nang khac
			if (ngayGui.length() == 0) {
				ngayGui = js.optString("NGAY_TAO");
			}
			if (butPhe.length() == 0) {
				butPhe = js.optString("BUT_PHE");
			}
			if (maVanBan.length() == 0) {
				maVanBan = js.optString("MA_CONG_VAN");
			}
			break;
		case TYPE_VB_NOIBO:
			maVanBan = js.optString("MA_VB_NB");
			soHieu = js.optString("SO_HIEU");
			trichYeu = js.optString("TRICH_YEU");
			ngayGui = js.optString("NGAY_GUI");
			tinhTrang = js.optString("TINH_TRANG");
			trangThaiXem = js.optInt("TRANG_THAI_XEM");
			maCapDo = js.optString("MA_CAP_DO");
			nguoiGui = js.optString("NGUOI_GUI");
			break;
		case TYPE_VB_CDDH:
			// List chi dao dieu hanh
			soHieu = js.optString("SO_HIEU");
			trichYeu = js.optString("TRICH_YEU");
			ngayBanHanh = js.optString("NGAY_BAN_HANH");
			maCongVan = js.optString("MA_CONG_VAN");
			cqbh = js.optString("CO_QUAN_BAN_HANH");
			break;
		case LIST_NHOM_CDDH: {
			tennhom = js.optString("TEN_NHOM");
			manhom = js.optInt("MA_NHOM");
		}
			break;
		case LIST_VB_CDDH_Search: {
			NGAY_CHI_DAO = js.optString("NGAY_CHI_DAO");
			TRANG_THAI_CHI_DAO = js.optString("TRANG_THAI_CHI_DAO");
			MA_Y_KIEN = js.optInt("MA_Y_KIEN");
			TIEU_DE = js.optString("TIEU_DE");
		}
			break;
		case LIST_VB_CDDH_Chi_Tiet: {
			DON_VI_CHI_DAO = js.optString("DON_VI_CHI_DAO");
			NGAY_CHI_DAO = js.optString("NGAY_CHI_DAO");
			// This case stores NOI_DUNG in trichYeu and TIEU_DE in soHieu, while
			// TYPE_VB_XyLy_CapNhat keeps them in NOI_DUNG and TIEU_DE, so readers must know which
			// fields each type reuses.
			trichYeu = js.optString("NOI_DUNG");
			soHieu = js.optString("TIEU_DE");
			HAN_XU_LY = js.optString("HAN_XU_LY");
		}
			break;
		case TYPE_VB_XyLy_DEN: {
			DON_VI_CHI_DAO = js.optString("DON_VI_CHI_DAO");
			NGAY_CHI_DAO = js.optString("NGAY_CHI_DAO");
			trichYeu = js.optString("NOI_DUNG");
			MA_XU_LY = js.optInt("MA_XU_LY");
			TIEU_DE = js.optString("TIEU_DE");
			HAN_XU_LY = js.optString("HAN_XU_LY");
		}
			break;
		case TYPE_VB_XyLy_CapNhat: {
			DON_VI_CHI_DAO = js.optString("DON_VI_CHI_DAO");
			NGAY_CHI_DAO = js.optString("NGAY_CHI_DAO");
			NOI_DUNG = js.optString("NOI_DUNG");
			TIEU_DE = js.optString("TIEU_DE");
			HAN_XU_LY = js.optString("HAN_XU_LY");
			MA_CHI_DAO = js.optInt("MA_CHI_DAO");
		}
			break;
		default:
			break;
		}
		// Set after the switch so the code is recorded even when no case matched.
		this.type = type;
	}

	/**
	 * Reads the record nested under DETAIL_XEM_DEN, then Table. If either level is missing or not
	 * an object, getJSONObject throws, the error is logged and no field changes. Inside, absent
	 * keys become empty strings; NGAY_DEN goes to ngayNhan and TEN goes to loaiVanBan.
	 */
	public void parseJson(JSONObject data) {
		try {
			JSONObject json = data.getJSONObject("DETAIL_XEM_DEN")
					.getJSONObject("Table");

			trichYeu = json.optString("TRICH_YEU");
			soDen = json.optString("SO_DEN");
			ngayNhan = json.optString("NGAY_DEN");
			soHieu = json.optString("SO_HIEU");
			ngayBanHanh = json.optString("NGAY_BAN_HANH");
			xuatXu = json.optString("XUAT_XU");
			noiLuu = json.optString("NOI_LUU");
			nguoiKy = json.optString("NGUOI_KY");
			soSaoY = json.optString("SO_SAO_Y");
			tenLinhVuc = json.optString("TEN_LINH_VUC");
			loaiVanBan = json.optString("TEN");
			ngayDuyet = json.optString("NGAY_DUYET");
			hanXuLy = json.optString("HAN_XU_LY");
			nguoiDuyet = json.optString("NV_DUYET");
			tenCapDo = json.optString("TEN_CAP_DO");

		} catch (Exception e) {
			Log.e("Van Ban:", e.toString());
		}
	}

	/**
	 * Walks the XML with a pull parser, and on each start tag whose name matches it reads that
	 * element's text with nextText, which leaves the parser on the end tag. Names are matched at
	 * any depth, so a repeated tag overwrites the earlier value. Any exception stops the walk,
	 * keeps the fields set so far and logs both the error and the whole input; this includes
	 * nextText meeting an element with child elements.
	 */
	public void parseVBDiXml(String string) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(string));
			// -1 matches no parser event, so the loop runs at least once, and it ends when next()
			// reports END_DOCUMENT.
			int eventType = -1;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = parser.next();
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					String name = parser.getName();
					if (name.equals("TRICH_YEU")) {
						trichYeu = parser.nextText();
					} else if (name.equals("XUAT_XU")) {
						xuatXu = parser.nextText();
					} else if (name.equals("NOI_NHAN")) {
						noiNhan = parser.nextText();
					} else if (name.equals("NOI_LUU")) {
						noiLuu = parser.nextText();
					} else if (name.equals("TEN_CAP_DO")) {
						tenCapDo = parser.nextText();
					} else if (name.equals("SO_HIEU")) {
						soHieu = parser.nextText();
					} else if (name.equals("NGUOI_KY")) {
						nguoiKy = parser.nextText();
					} else if (name.equals("SO_SAO_Y")) {
						soSaoY = parser.nextText();
					} else if (name.equals("TEN_LINH_VUC")) {
						tenLinhVuc = parser.nextText();
					} else if (name.equals("TEN")) {
						loaiVanBan = parser.nextText();
					} else if (name.equals("MA_CONG_VAN")) {
						maCongVan = parser.nextText();
					} else if (name.equals("TEN_CONG_VAN")) {
						tenCongVan = parser.nextText();
					} else if (name.equals("CONG_VAN")) {
						// CONG_VAN and SRC_CONG_VAN both fill linkCongVan, and whichever comes
						// later in the document wins.
						linkCongVan = parser.nextText();
					} else if (name.equals("SRC_CONG_VAN")) {
						linkCongVan = parser.nextText();
					} else if (name.equals("NGAY_LUU")) {
						ngayNhan = parser.nextText();
					} else if (name.equals("NV_GUI")) {
						nguoiGui = parser.nextText();
					}
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			Log.e("VB XML", e.toString());
			Log.e("VB XML", string);
		}
	}

	/**
	 * Same walk and error handling as parseVBDiXml with a different tag map. Here CO_QUAN_BH fills
	 * xuatXu, MA_VB_NB fills maCongVan and MA_VB fills maVanBan, whereas the JSON constructor puts
	 * MA_VB_NB into maVanBan.
	 */
	public void parseVBNBXml(String string) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(string));
			int eventType = -1;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				eventType = parser.next();
				switch (eventType) {
				case XmlPullParser.START_TAG: {
					String name = parser.getName();
					if (name.equals("TRICH_YEU")) {
						trichYeu = parser.nextText();
					} else if (name.equals("CO_QUAN_BH")) {
						xuatXu = parser.nextText();
					} else if (name.equals("NOI_NHAN")) {
						noiNhan = parser.nextText();
					} else if (name.equals("NOI_LUU")) {
						noiLuu = parser.nextText();
					} else if (name.equals("TEN_CAP_DO")) {
						tenCapDo = parser.nextText();
					} else if (name.equals("SO_HIEU")) {
						soHieu = parser.nextText();
					} else if (name.equals("NGUOI_KY")) {
						nguoiKy = parser.nextText();
					} else if (name.equals("SO_SAO_Y")) {
						soSaoY = parser.nextText();
					} else if (name.equals("TEN_LINH_VUC")) {
						tenLinhVuc = parser.nextText();
					} else if (name.equals("TEN")) {
						loaiVanBan = parser.nextText();
					} else if (name.equals("MA_VB_NB")) {
						maCongVan = parser.nextText();
					} else if (name.equals("TEN_CONG_VAN")) {
						tenCongVan = parser.nextText();
					} else if (name.equals("MA_VB")) {
						maVanBan = parser.nextText();
					} else if (name.equals("SRC_CONG_VAN")) {
						linkCongVan = parser.nextText();
					} else if (name
							.equals("TO_CHAR_x0028_VBNOIBO_GUI.NGAY_GUI_x002C__x0027_DD_x002F_MM_x002F_YYYY_x0027__x0029_")) {
						// The long tag name above is matched exactly as written, and its text goes
						// to ngayNhan.
						ngayNhan = parser.nextText();
					}
					break;
				}
				default:
					break;
				}
			}
		} catch (Exception e) {
			Log.e("VB XML", e.toString());
			Log.e("VB XML", string);
		}
	}

	/**
	 * Like the other XML parsers, except that BUT_PHE and NOI_LUU are gathered across events
	 * instead of with nextText. The start tag raises a flag, each TEXT event while the flag is up
	 * is trimmed and appended with a newline, and the end tag copies the buffer into the field and
	 * lowers the flag.
	 */
	public void parseVBDenXml(String string) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(new StringReader(string));
			int eventType = -1;
			// Buffers are never cleared, so a second BUT_PHE or NOI_LUU element appends to the
			// first one's text. An empty element yields an empty string, since no TEXT event
			// arrives before its end tag.
			String bp = "", nl = "";
			boolean bpCheck = false, nlCheck = false;
			while (eventType != XmlPullParser.END_DOCUMENT) {

				eventType = parser.next();
				switch (eventType) {
				case XmlPullParser.START_TAG: {

					String name = parser.getName();
					// Logs every start tag name at debug level.
					Log.d("name ki", name.toString());
					if (name.equals("TRICH_YEU")) {

						trichYeu = parser.nextText();


					} else if (name.equals("SO_DEN")) {

						soDen = parser.nextText();

					} else if (name.equals("NGAY_DEN")) {

						ngayNhan = parser.nextText();
						
					} else if (name.equals("SO_HIEU")) {

						soHieu = parser.nextText();
					
					} else if (name.equals("NGAY_BAN_HANH")) {

						ngayBanHanh = parser.nextText();

					} else if (name.equals("XUAT_XU")) {

						xuatXu = parser.nextText();
						
					} else if (name.equals("NOI_LUU")) {
						// text lines are collected until the closing tag
						nlCheck = true;
					} else if (name.equals("NGUOI_KY")) {
						nguoiKy = parser.nextText();
					} else if (name.equals("SO_SAO_Y")) {
						soSaoY = parser.nextText();
					} else if (name.equals("TEN_LINH_VUC")) {		
						tenLinhVuc = parser.nextText();
					} else if (name.equals("TEN")) {
						loaiVanBan = parser.nextText();
						
					} else if (name.equals("NGAY_DUYET")) {
						ngayDuyet = parser.nextText();
					
					} else if (name.equals("HAN_XU_LY")) {
						hanXuLy = parser.nextText();

					} else if (name.equals("NV_DUYET")) {
						nguoiDuyet = parser.nextText();
					
					} else if (name.equals("TEN_CAP_DO")) {
						tenCapDo = parser.nextText();
						
					} else if (name.equals("CONG_VAN")) {

						linkCongVan = parser.nextText();

					} else if (name.equals("TEN_CONG_VAN")) {
						
						tenCongVan = parser.nextText();
						

					} else if (name.equals("MA_CONG_VAN")) {
						maCongVan = parser.nextText();

					} else if (name.equals("BUT_PHE")) {
						// text lines are collected until the closing tag
						bpCheck = true;
					}

					break;
				}
				
				case XmlPullParser.TEXT: {
					if(bpCheck) {
					// For example, <BUT_PHE>  a <br/>b</BUT_PHE> gives two text events, "  a " and
					// "b", so bp becomes "a\nb\n" with a trailing newline.
					bp = bp + parser.getText().trim() + "\n";
					}
					if(nlCheck){
					nl = nl + parser.getText().trim() + "\n";
					}
					break;
			      }
				case XmlPullParser.END_TAG: {
					String name = parser.getName();
					if (name.equals("BUT_PHE")) {
						butPhe = bp;
						bpCheck = false;
					} else if (name.equals("NOI_LUU")) {
						noiLuu = nl;
						nlCheck = false;
					}
					break;
				}
				
			default:
					break;
				}
			}
		} catch (Exception e) {
			Log.e("VB XML", e.toString());
			Log.e("VB XML", string);
		}

	}

	/**
	 * Wraps a lone JSONObject in a one-element array so callers can pass a value that is either an
	 * array or a single object; any other value, null included, yields an empty list. Each element
	 * must be an object, or getJSONObject throws a JSONException that propagates and drops the
	 * partly built list. The raw list holds only VanBan.
	 */
	public static List getList(Object object, int type) throws JSONException {
		List list = new ArrayList<>();
		JSONArray array = new JSONArray();
		if (object instanceof JSONArray) {
			array = (JSONArray) object;
		} else if (object instanceof JSONObject) {
			array.put(object);
		}
		int l = array.length();
		for (int i = 0; i < l; i++) {
			list.add(new VanBan(array.getJSONObject(i), type));
		}
		return list;
	}

}
