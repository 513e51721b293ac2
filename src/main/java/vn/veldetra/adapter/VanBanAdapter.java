/*
 * Binds VanBan items into rows inflated from the caller's layout id, which must contain the
 * trichyeu, soKyHieu, ngayden and coQuanBanHanh views. The four views are looked up once per
 * inflated row and kept in a ViewHolder tag, so later binds of a recycled row skip findViewById.
 * Each bind writes the summary in bold and the number, clears the status line, then fills the date
 * and status by the item's type.
 */
package vn.veldetra.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.qlvbdh.R;
import vn.veldetra.vanban.VanBan;

/**
 * Document list rows. Each row follows its item's type: incoming (0) shows the received date and
 * the processing state, outgoing (1) the sent date, internal received (2) the sent date and
 * tinhTrang coloured by trangThaiXem. Taps are left to the list's own click listener.
 */
public class VanBanAdapter extends ArrayAdapter {
	int resourceId;
	Context context;

	public VanBanAdapter(Context context, int resource, List list) {
		super(context, resource, list);
		this.resourceId = resource;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resourceId, parent, false);
			holder = new ViewHolder();
			holder.trichyeu = (TextView) convertView.findViewById(R.id.trichyeu);
			holder.soKyHieu = (TextView) convertView.findViewById(R.id.soKyHieu);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.ngayden);
			holder.textViewStatus = (TextView) convertView.findViewById(R.id.coQuanBanHanh);
			convertView.setTag(holder);
		} else {
			// A recycled row always carries the holder from when it was inflated, since setTag is
			// called only in the branch above.
			holder = (ViewHolder) convertView.getTag();
		}

		VanBan item = (VanBan) getItem(position);
		holder.trichyeu.setText(item.trichYeu);
		holder.trichyeu.setTypeface(null, Typeface.BOLD);
		holder.soKyHieu.setText(item.soHieu);
		// Cleared first so an outgoing row, which sets no status, does not show the status of the
		// item the recycled row held before.
		holder.textViewStatus.setText("");
		switch (item.type) {
			case VanBan.TYPE_VB_DEN:
				holder.textViewTime.setText(item.ngayNhan);
				// The three processing states are tested separately. An xuLy value matching none
				// of them leaves the status empty.
				if (item.xuLy == VanBan.CHUA_XU_LY) {
					holder.textViewStatus.setText(context.getString(R.string.chua_xu_ly));
					holder.textViewStatus.setTextColor(0xFFF20C3E);
				}
				if (item.xuLy == VanBan.DANG_XU_LY) {
					holder.textViewStatus.setText(context.getString(R.string.dang_xu_ly));
					holder.textViewStatus.setTextColor(0xFFB90CF2);
				}
				if (item.xuLy == VanBan.DA_XU_LY) {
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
				if (item.trangThaiXem == 0) holder.textViewStatus.setTextColor(0xFFF20C3E);
				if (item.trangThaiXem == 1) holder.textViewStatus.setTextColor(0xFFB90CF2);
				break;
		}
		return convertView;
	}

	class ViewHolder {
		TextView trichyeu;
		TextView soKyHieu;
		TextView textViewTime;
		TextView textViewStatus;
	}
}
