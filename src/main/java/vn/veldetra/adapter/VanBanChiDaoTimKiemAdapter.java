/*
 * Lists directive search results. Each row shows the item's title, date and three status counts,
 * and rows are recycled through a ViewHolder stored as the view tag. The counts come from
 * splitting one slash-separated field into three parts.
 */
package vn.veldetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import vn.veldetra.qlvbdh.R;
import vn.veldetra.vanban.VanBan;

public class VanBanChiDaoTimKiemAdapter extends ArrayAdapter {
	int resourceId;
	Context context;
	public VanBanChiDaoTimKiemAdapter(Context context, int resource,
			List<VanBan> list) {
		super(context, resource, list);
		this.resourceId = resource;
		this.context = context;
	}

	/**
	 * Set once from the first item bound, with -1 meaning not yet set; no other code here reads
	 * it.
	 */
	int type = -1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_van_ban_cdtimkiem, null);
			holder.textViewName = (TextView) convertView.findViewById(R.id.vb_id);
			holder.textViewTime = (TextView) convertView.findViewById(R.id.time_id);
			// There is one view per status count, and they are filled in order from the split
			// parts.
			holder.textViewStatus_cxl = (TextView) convertView.findViewById(R.id.status_id_chuaxl);
			holder.textViewStatus_dangxl = (TextView) convertView.findViewById(R.id.status_id_dangxl);
			holder.textViewStatus_daxl = (TextView) convertView.findViewById(R.id.status_id_daxl);
			holder.image_id = (ImageView) convertView.findViewById(R.id.image_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VanBan item = (VanBan) getItem(position);
		if(type < 0) type = item.type;
		// status counts are "not processed/processing/processed"
		List<String> items = Arrays.asList(item.TRANG_THAI_CHI_DAO.split("/"));

		holder.textViewName.setText(item.TIEU_DE);
		// The field needs at least three parts. For "3/1/5" the views show 3, 1 and 5, while a
		// value with fewer slashes makes get throw IndexOutOfBoundsException.
		holder.textViewStatus_cxl.setText(items.get(0));
		holder.textViewStatus_dangxl.setText(items.get(1));
		holder.textViewStatus_daxl.setText(items.get(2));
		holder.textViewTime.setText(item.NGAY_CHI_DAO);

		return convertView;
	}



	class ViewHolder{
		ImageView image_id;
		TextView textViewName;
		TextView textViewTime;
		TextView cqbh;
		TextView textViewStatus_cxl;
		TextView textViewStatus_dangxl;
		TextView textViewStatus_daxl;
		
	}
}
