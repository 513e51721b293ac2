/*
 * Shows VanBan documents in item_them_cddh rows. The layout depends on one type taken from the
 * first item bound: incoming, outgoing, internal, directive, directive search or processing.
 * getView reuses a tagged ViewHolder, fills the title, then the type-specific date, agency, status
 * and colored number badge. It also sets a click listener that opens a VBCDDHDenDetailFragment for
 * the tapped item through MainActivity.addFragment. loadListData refills listData from a JSON
 * response keyed by jsonTag and dataType.
 */
package vn.veldetra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import vn.veldetra.cddh.VBCDDHDenDetailFragment;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.vanban.VanBan;

public class VanbanAdapter_loc extends ArrayAdapter {
	int resourceId;
	Context context;
	public VanbanAdapter_loc(Context context, int resource,
			List<VanBan> list) {
		super(context, resource, list);
		this.resourceId = resource;
		this.context = context;
	}

	/**
	 * Holds -1 until the first bind. After that every row uses this value, so items of other types
	 * still render as the first item's type.
	 */
	int type = -1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_them_cddh, null);
			holder.trichyeu = (TextView) convertView.findViewById(R.id.trichyeu);
			holder.ngayden = (TextView) convertView.findViewById(R.id.ngayden);
			holder.soKyHieu = (TextView) convertView.findViewById(R.id.soKyHieu);
			holder.coQuanBanHanh = (TextView) convertView.findViewById(R.id.coQuanBanHanh);
			// types 0 to 2 show the time and the status in the date and agency lines
			holder.textViewTime = (TextView) convertView.findViewById(R.id.ngayden);
			holder.textViewStatus = (TextView) convertView.findViewById(R.id.coQuanBanHanh);
			holder.soKyHieuCardView = (CardView) convertView.findViewById(R.id.soKyHieuCardView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VanBan item = (VanBan) getItem(position);
		holder.listItem = (LinearLayout) convertView.findViewById(R.id.listItem);
		// A new listener is set on each bind so that a recycled row does not open its previous
		// position's item. The item is read again at click time.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				VanBan item = (VanBan) getItem(position);
				Bundle bundle = new Bundle();
				VBCDDHDenDetailFragment fragment = VBCDDHDenDetailFragment.newInstance(item);
				// The item reaches the fragment through newInstance and its mode through CHIDAO.
				// The bundle set as its arguments is empty.
				fragment.type = VBCDDHDenDetailFragment.CHIDAO;
				fragment.setArguments(bundle);
				MainActivity.addFragment(fragment);
			}
		});
		if(type < 0) type = item.type;
		holder.trichyeu.setText(item.trichYeu);
		holder.trichyeu.setTypeface(null, Typeface.BOLD);
		switch (type) {
			case VanBan.TYPE_VB_DEN:
				holder.textViewTime.setText(item.ngayNhan);
				// These are three independent checks. A xuLy value that matches none of them
				// leaves the text and color the recycled row showed before.
				if(item.xuLy == VanBan.CHUA_XU_LY){
					holder.textViewStatus.setText(context.getString(R.string.chua_xu_ly));
					holder.textViewStatus.setTextColor(0xFFF20C3E);
				}

				if(item.xuLy == VanBan.DANG_XU_LY){
					holder.textViewStatus.setText(context.getString(R.string.dang_xu_ly));
					holder.textViewStatus.setTextColor(0xFFB90CF2);
				}

				if(item.xuLy == VanBan.DA_XU_LY){
					holder.textViewStatus.setText(context.getString(R.string.da_xu_ly));
					holder.textViewStatus.setTextColor(0xFF0CF23A);
				}
				break;
			case VanBan.TYPE_VB_DI:
				holder.textViewTime.setText(item.ngayGui);
				break;
			case VanBan.TYPE_VB_NOIBO:
				holder.textViewTime.setText(item.ngayGui);
				holder.textViewStatus.setText(item.tinhTrang);
				// Only seen-states 0 and 1 set a color; any other value keeps the previous one.
				if(item.trangThaiXem == 0 ) holder.textViewStatus.setTextColor(0xFFF20C3E);
				if(item.trangThaiXem == 1 ) holder.textViewStatus.setTextColor(0xFFB90CF2);
				break;
			case VanBan.TYPE_VB_CDDH:
				holder.ngayden.setText(item.ngayBanHanh);
				holder.coQuanBanHanh.setText(item.cqbh);
				holder.coQuanBanHanh.setTextColor(0xFF0CF23A);
				// A new random pick is made on every bind, so a row's badge color can change when
				// it scrolls out and back.
				Random r = new Random();
				holder.soKyHieuCardView.setCardBackgroundColor(Color.parseColor(listColor[r.nextInt(listColor.length)]));
				// smaller text for longer document numbers
				if (!item.soHieu.split("_")[0].equals("null")) {
					if (item.soHieu.split("_")[0].length() <= 5) {
						holder.soKyHieu.setTextSize(16);
						holder.soKyHieu.setText(item.soHieu.split("_")[0]);
					}
					if ((item.soHieu.split("_")[0].length() > 5) && (item.soHieu.split("_")[0].length() <= 10)) {
						holder.soKyHieu.setTextSize(14);
						holder.soKyHieu.setText(item.soHieu.split("_")[0]);
					}
					if (item.soHieu.split("_")[0].length() > 10) {
						holder.soKyHieu.setTextSize(12);
						holder.soKyHieu.setText(item.soHieu.split("_")[0]);
					}
				} else {
					holder.soKyHieu.setTextSize(16);
					holder.soKyHieu.setText("Rỗng");
				}

				break;
			// Search results use TIEU_DE as the title and only log the status field. The date,
			// agency and badge views are left untouched.
			case VanBan.LIST_VB_CDDH_Search:
				holder.trichyeu.setText(item.TIEU_DE);
				holder.trichyeu.setTypeface(null, Typeface.BOLD);
				Log.d("TRANG_THAI_CHI_DAO", item.TRANG_THAI_CHI_DAO);
				break;
			// Processing entries show NOI_DUNG as the title, the deadline in the date line and the
			// directing unit in green. TIEU_DE goes in a randomly colored badge.
			case VanBan.TYPE_VB_XyLy_DEN:
				holder.trichyeu.setText(item.NOI_DUNG);
				holder.trichyeu.setTypeface(null, Typeface.BOLD);
				holder.ngayden.setText(item.HAN_XU_LY);
				holder.coQuanBanHanh.setText(item.DON_VI_CHI_DAO);
				holder.coQuanBanHanh.setTextColor(0xFF0CF23A);
				Random r1 = new Random();
				holder.soKyHieuCardView.setCardBackgroundColor(Color.parseColor(listColor[r1.nextInt(listColor.length)]));
				holder.soKyHieu.setText(item.TIEU_DE);

				break;
		}
		
		return convertView;
	}

	String jsonTag = "";
	int dataType;
	List listData = new ArrayList();
	/**
	 * Six hex colors that Color.parseColor accepts; nextInt(length) keeps the index in range.
	 */
	private String[] listColor = {"#8a8a5c", "#00b377", "#808080", "#ac7339", "#00aaff", "#00b33c"};
	LoadCallBack loadListData = new LoadCallBack() {
		@Override
		public void success(JSONObject results) {
			// The list is cleared before parsing, so a response without jsonTag or Table leaves
			// listData empty after the error is logged.
			listData.clear();
			Log.d("test ", results.toString());

			try{
				JSONObject data = results.getJSONObject(jsonTag);
				// listData is a separate list from the one given to the constructor, so adding to
				// it does not change the rows this adapter shows.
				listData.addAll(VanBan.getList(data.get("Table"), dataType));
			}catch (Exception e){
				Log.e("MeetingScheduleFragment", e.toString());
			}

		}
	};

	class ViewHolder{
		ImageView image_id;
		TextView textViewName;
		TextView textViewTime;
		TextView cqbh;
		TextView textViewStatus;
		TextView trichyeu;
		TextView soKyHieu;
		TextView coQuanBanHanh;
		ImageView menuInRVDSVBDen;
		TextView nguoiky;
		TextView link;
		TextView ngayden;
		ImageView imgCapDoKhan;
		CardView soKyHieuCardView;
		LinearLayout listItem;

	}
}
