/*
 * Backs a list or spinner with VanBan items, inflating a spinner_item row for each position and
 * caching its Spinner in a ViewHolder kept as the row's tag, so recycled rows skip findViewById.
 * Binding only latches the first item's type and logs the item's group name.
 */
package vn.veldetra.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.qlvbdh.R;
import vn.veldetra.vanban.VanBan;

public class VanBanCDDHAdapter extends ArrayAdapter {
	int resourceId;
	Context context;
	public VanBanCDDHAdapter(Context context, int resource,
			List<VanBan> list) {
		super(context, resource, list);
		this.resourceId = resource;
		this.context = context;
	}

	/**
	 * Holds -1 until the first bind, then keeps the first item's type for the adapter's whole
	 * lifetime.
	 */
	int type = -1;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.spinner_item, null);
			holder.spnLoaiTTDH = (Spinner) convertView.findViewById(R.id.spn_dvi);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final VanBan item = (VanBan) getItem(position);
		if(type < 0) type = item.type;
		Log.d("tennhom", item.tennhom );

		return convertView;
	}



	class ViewHolder{
		ImageView image_id;
		TextView textViewName;
		TextView textViewTime;
		TextView cqbh;
		TextView textViewStatus;
		Spinner spnLoaiTTDH;
	}
}
