/*
 * Holds one work item as plain string fields and fills them from an XML response. parseXml walks
 * the document with a pull parser. At each start tag whose name it knows, it copies that element's
 * text into the matching field and skips unknown tags. Fields whose tags never appear keep their
 * current value, which is null on a new object. Any parse failure is logged together with the raw
 * input. Fields set before the failure stay set.
 */
package vn.veldetra.work;

import android.util.Log;

import java.io.Serializable;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Serializable so a Work can travel in a Bundle, as WorkAssignFragment.newInstance does with
 * putSerializable.
 */
public class Work implements Serializable {
	public String maCongViec;
	public String tieuDe;
	public String noiDung;
	public String nguoiTao;
	public String ngayTao;
	public String ngayDong;
	public String hanXuLy;
	public String tenFile;
	public String srcFile;
	public String tenLienKet;
	public String srcLienKet;
	public String mucDoQuanTrong;
	public String trangThaiXuLy;
	public String maLoaiCongViec;
	public String tyLeHoanThanh;
	public String tenCongViec;
	public String maCongViecCha;
	public String tenCongViecCha;
	public String	 tenNguoiTao;
	public String   haveFile;
	public String   tyLeHoanThanh2;
	
	/**
	 * Writes into this object, so calling it again on the same Work only overwrites fields whose
	 * tags occur in the new input.
	 */
	public void parseXml(String responseXML) {
		try {
			XmlPullParserFactory factory;
			factory = XmlPullParserFactory.newInstance();

			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(responseXML));
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					// Names are matched exactly and case-sensitively at any depth, so if a tag
					// occurs twice the later text wins.
					String tag = xpp.getName();
					if (tag.equals("MA_CONG_VIEC")) {
						// nextText leaves the parser on the element's END_TAG, so the next() below
						// moves on to whatever follows the element.
						this.maCongViec = xpp.nextText();
					} else if (tag.equals("TIEU_DE")) {
						this.tieuDe = xpp.nextText();
					} else if (tag.equals("NOI_DUNG")) {
						this.noiDung = xpp.nextText();
					} else if (tag.equals("NGUOI_TAO")) {
						this.nguoiTao = xpp.nextText();
					} else if (tag.equals("NGAY_TAO")) {
						this.ngayTao = xpp.nextText();
					} else if (tag.equals("NGAY_DONG")) {
						this.ngayDong = xpp.nextText();
					} else if (tag.equals("HAN_XU_LY")) {
						this.hanXuLy = xpp.nextText();
					} else if (tag.equals("TEN_FILE")) {
						this.tenFile = xpp.nextText();
					} else if (tag.equals("SRC_FILE")) {
						this.srcFile = xpp.nextText();
					} else if (tag.equals("TEN_LIEN_KET")) {
						this.tenLienKet = xpp.nextText();
					} else if (tag.equals("SRC_LIEN_KET")) {
						this.srcLienKet = xpp.nextText();
					} else if (tag.equals("MUC_DO_QUAN_TRONG")) {
						this.mucDoQuanTrong = xpp.nextText();
					} else if (tag.equals("TRANG_THAI_XU_LY")) {
						this.trangThaiXuLy = xpp.nextText();
					} else if (tag.equals("MALOAI_CONGVIEC")) {
						this.maLoaiCongViec = xpp.nextText();
					} else if (tag.equals("TY_LE_HOAN_THANH")) {
						this.tyLeHoanThanh = xpp.nextText();
					} else if (tag.equals("TY_LE_HOAN_THANH2")) {
						this.tyLeHoanThanh2 = xpp.nextText();
					} else if (tag.equals("MA_CONG_VIEC_CHA")) {
						this.maCongViecCha = xpp.nextText();
					} else if (tag.equals("TEN_CONG_VIEC")) {
						this.tenCongViec = xpp.nextText();
					} else if (tag.equals("TEN_CONG_VIEC_CHA")) {
						this.tenCongViecCha = xpp.nextText();
					} else if (tag.equals("TEN_CONG_VIEC")) {
						this.tenCongViec = xpp.nextText();
					} else if (tag.equals("HO_TEN")) {
						this.tenNguoiTao = xpp.nextText();
					} else if (tag.equals("HAVE_FILE")) {
						this.haveFile = xpp.nextText();
					} 
					break;
				}
				// Every event type, handled or not, advances here; without this the loop would
				// spin on the same event.
				eventType = xpp.next();
			}
		} catch (Exception e) {
			// Logs the whole response, which may be long; the object keeps whatever fields were
			// parsed before the exception.
			Log.e("WORK XML", e.toString());
			Log.e("WORK XML", responseXML);
		}
	}
}
