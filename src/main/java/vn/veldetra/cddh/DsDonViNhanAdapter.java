/*
 * Shows receiving units one per row, each with the unit name and a status text, in the order of
 * the list handed to the constructor. Rows read that list directly, and the adapter neither
 * filters nor reorders it. getItemId is the row position.
 */
package vn.veldetra.cddh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.veldetra.qlvbdh.R;

public class DsDonViNhanAdapter extends BaseAdapter {
	LayoutInflater inflater;
	int resourceId;
	Context mContext;
	private String flagAction;
	int type = -1;
	/**
	 * The displayed list is the caller's own list, not a copy, so the caller's changes appear once
	 * the list view is told the data changed.
	 */
	private ArrayList<DsDonViNhan> dsNguoiNhanList = null;
	private ArrayList<DsDonViNhan> dsNguoiNhanListBackup = null;
	private ArrayList<DsDonViNhan> arraylist;



	private ArrayList<DsDonVi> arrayList;

	public DsDonViNhanAdapter(Context context,
						   ArrayList<DsDonViNhan> dsNguoiNhanList, String flagAction )
	{
		this.mContext = context;
		this.dsNguoiNhanList = dsNguoiNhanList;
		this.dsNguoiNhanListBackup = dsNguoiNhanList;
		this.flagAction = flagAction;
		inflater = LayoutInflater.from(mContext);
		this.arraylist = new ArrayList<DsDonViNhan>();
		this.arraylist.addAll(dsNguoiNhanList);
	}
	@Override
	public int getCount() {
		return dsNguoiNhanList.size();
	}

	@Override
	public DsDonViNhan getItem(int position) {
		return dsNguoiNhanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {


		CheckBox itemCheckBox;
		TextView trangThai;
		TextView country;
		TextView population;
		ImageView flag;
		LinearLayout donviLayout;
		LinearLayout checkboxLayout;
		TextView tenlabel;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Only trangThai and tenlabel are looked up here; every other holder field stays null
			// in this adapter.
			convertView = inflater.inflate(R.layout.listview_item_receiver_dvnhan, null);
			// Locate the TextViews in listview_item_receiver_dvnhan.xml
			holder.trangThai = (TextView) convertView.findViewById(R.id.receiver_trangthai);
			holder.tenlabel = (TextView) convertView.findViewById(R.id.tenlabel_tdv);
			convertView.setTag(holder);                     //setting the tag for ViewHolder
			// The status view is also tagged under R.id.receiver for code that holds only the row
			// view.
			convertView.setTag(R.id.receiver, holder.trangThai);    //setting the tag for receiver
		} else {
			// Recycled rows bring back the holder set above, so the two lookups run once per
			// inflated row.
			holder = (ViewHolder) convertView.getTag();

		}


		holder.tenlabel.setText(dsNguoiNhanList.get(position).getTendonvi());
		// Units built with the identifier-and-name constructors have no status name until
		// setTEN_TRANG_THAI is called.
		holder.trangThai.setText(dsNguoiNhanList.get(position).getTEN_TRANG_THAI());



		return convertView;
	}


}
