/*
 * Shows the signed-in user's profile. onCreateView inflates the layout, binds each view, wires the
 * update button and starts a background request for the record of the user held in the User
 * singleton (its domain and ID). The AsyncTask shows a progress indicator, fetches the JSON off
 * the UI thread, then back on the UI thread fills the text fields, copies several values into the
 * shared User singleton and loads the photo through the shared ImageLoader. The views must be
 * bound before the task starts, because onPostExecute writes to them.
 */
package vn.veldetra.qlvbdh;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import vn.veldetra.bean.User;
import vn.veldetra.util.Constant;
import vn.veldetra.util.Util;

public class ProfileFragment extends BaseFragment {

	ImageView				imgUser;
	TextView				txtTen, txtDiaChi, txtQueQuan, txtCodinh, txtDidong, txtEmail, txtCMT,
							txtNoisinh, txtChucVu, txtNgaySinh, txtDonVi, txtDanToc, txtTonGiao,
							txtTrinhDo, txtFullName, txtDangVien, txtDoanVien, txtSex;
	Button					btnUpdateInfor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_user_info,container, false);
		imgUser = ((ImageView)root.findViewById(R.id.imgUserInfor));
		txtTen = ((TextView)root.findViewById(R.id.txtName));
		
		txtDiaChi = ((TextView) root.findViewById(R.id.txtDiaChi));
		txtQueQuan = ((TextView) root.findViewById(R.id.txtQueQuan));
		
		txtCodinh = ((TextView) root.findViewById(R.id.txtCodinh));
		txtDidong = ((TextView) root.findViewById(R.id.txtDidong));
		txtEmail = ((TextView) root.findViewById(R.id.txtEmail));
		txtCMT = ((TextView) root.findViewById(R.id.txtCMT));
		txtNoisinh = ((TextView) root.findViewById(R.id.txtNoiSinh));
		txtChucVu = ((TextView) root.findViewById(R.id.txtChucVu));
		txtNgaySinh = ((TextView) root.findViewById(R.id.txtNgaySinh));
		txtDonVi = ((TextView) root.findViewById(R.id.txtDonVi));
		txtDanToc = ((TextView) root.findViewById(R.id.txtDanToc));
		txtTonGiao = ((TextView) root.findViewById(R.id.txtTonGiao));
		txtTrinhDo = ((TextView) root.findViewById(R.id.txtTrinhDo));
		txtDiaChi = ((TextView) root.findViewById(R.id.txtDiaChi));
		txtDangVien = ((TextView) root.findViewById(R.id.txtDangVien));
		txtDoanVien = ((TextView) root.findViewById(R.id.txtDoanVien));
		txtFullName = ((TextView) root.findViewById(R.id.txtFullName));
		txtSex = ((TextView) root.findViewById(R.id.txtSex));
		
		btnUpdateInfor = ((Button)root.findViewById(R.id.btnUpdateUserInfor));
		// Tapping the button hands a new UserUpdateFragment to the static
		// MainActivity.addFragment.
		btnUpdateInfor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.addFragment(new UserUpdateFragment());
			}
		});
		// The request is made each time the view is created, so recreating the fragment fetches
		// the profile again. The query carries D and uid from the User singleton: for example,
		// domain "x" and ID 5 give "user.jsp?D=x&uid=5" after SERVER_DOMAIN.
		new LoadThongtinCaNhanTask().execute(Constant.SERVER_DOMAIN + "user.jsp?D="
				+ User.getInstance().domain + "&uid=" + User.getInstance().ID);
		return root;
	}
	
	class LoadThongtinCaNhanTask extends AsyncTask<String, Void, String> {
		
		/**
		 * Created in onPreExecute and dismissed at the end of onPostExecute, so it covers the
		 * whole request and parse.
		 */
		vn.veldetra.util.Progress progress;

		@Override
		protected void onPreExecute() {
			progress = vn.veldetra.util.Progress.show(getActivity());
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Only the first URL passed to execute is fetched, and whatever Util.httpGet returns
			// is handed unchanged to onPostExecute.
			String json = Util.httpGet(params[0]);
			Log.i("Profile", params[0]);
			return json;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A failure anywhere in this block, such as a missing key or a body that is not JSON,
			// is logged and skips the remaining steps. Fields set before the failing key show new
			// text, while later fields and the photo are left as they were.
			try {
				JSONObject json = new JSONObject(result);
				// The expected shape is Sections, then THONG_TIN_CAN_BO, then Table, each a JSON
				// object.
				json = json.getJSONObject("Sections");
				User user = User.getInstance();
				JSONObject userjSon = json.getJSONObject("THONG_TIN_CAN_BO").getJSONObject("Table");
				
				// getString throws when a key is absent, so every key read here is required for
				// the rest of the screen to fill.
				txtCodinh.setText(" : " + userjSon.getString("DIEN_THOAI"));
				txtDidong.setText(" : " + userjSon.getString("DI_DONG"));
				txtCMT.setText(" : " + userjSon.getString("CMND"));
				txtNoisinh.setText(" : " + userjSon.getString("NOI_SINH"));
				txtEmail.setText(" : " + userjSon.getString("EMAIL"));
				txtTen.setText(" : " + userjSon.getString("TEN"));
				txtDiaChi.setText(" : " + userjSon.getString("DIA_CHI"));
				txtQueQuan.setText(" : " + userjSon.getString("QUE_QUAN"));
				txtDonVi.setText(" : " + userjSon.getString("TEN_DON_VI"));
				txtDanToc.setText(" : " + userjSon.getString("TEN_DAN_TOC"));
				txtTonGiao.setText(" : " + userjSon.getString("TEN_TON_GIAO"));
				txtTrinhDo.setText(" : " + userjSon.getString("TEN_TRINH_DO"));
				txtChucVu.setText(" : " + userjSon.getString("TEN_CHUC_VU"));
				txtNgaySinh.setText(" : " + userjSon.getString("NGAY_SINH"));
				txtFullName.setText(" : " + userjSon.getString("HO_TEN"));
				
				// These values are stored on the singleton, so later callers of User.getInstance()
				// see the values fetched here.
				user.tenchucvu = userjSon.getString("TEN_CHUC_VU");
				user.noiSinh = userjSon.getString("NOI_SINH");
				user.diaChi = userjSon.getString("DIA_CHI");
				user.queQuan = userjSon.getString("QUE_QUAN");
				user.dienThoai = userjSon.getString("DIEN_THOAI");
				user.diDong = userjSon.getString("DI_DONG");
				user.email = userjSon.getString("EMAIL");
				user.CMT = userjSon.getString("CMND");
				user.ngayCapCMT = userjSon.getString("NGAY_CAP");
				user.noiCapCMT = userjSon.getString("NOI_CAP");
				user.ngayVaoDang = userjSon.getString("NGAY_VAO_DANG");
				user.ngayVaoNganh = userjSon.getString("NGAY_VAO_NGANH");
				user.maDanToc = userjSon.getString("MA_DAN_TOC");
				
				// optInt defaults to 0, so a missing or non-numeric flag shows the first label
				// (Nam or Không). Any nonzero value shows the other label; for example, GIOI_TINH
				// 1 shows Nữ.
				if (userjSon.optInt("GIOI_TINH", 0) == 0)
					txtSex.setText(" : Nam");
				else
					txtSex.setText(" : Nữ");
				if (userjSon.optInt("DANG_VIEN", 0) == 0)
					txtDangVien.setText(" : Không");
				else
					txtDangVien.setText(" : Có");
				if (userjSon.optInt("DOAN_VIEN", 0) == 0)
					txtDoanVien.setText(" : Không");
				else
					txtDoanVien.setText(" : Có");
				
				ImageLoader loader = ImageLoader.getInstance();
				// optString is used for HINH_ANH, so a missing image name does not throw.
				String url = Constant.SERVER_DOMAIN + "getfile.jsp?uid=" +  user.ID + "&D=" + user.domain + "&name=" + userjSon.optString("HINH_ANH") + "&type=image";
				Log.i("IMG", url);
				loader.displayImage(url, imgUser);

			} catch (Exception e) {
				Log.e("User Infor", e.toString());
			}
			// This is outside the try, so the progress indicator is dismissed whether parsing
			// succeeded or failed.
			progress.dismiss();
		}
		
	}

}
