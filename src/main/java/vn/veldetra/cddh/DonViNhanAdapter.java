/*
 * Backs a list of recipients with one row per DsNguoiNhan, showing the person's name and unit, and
 * hiding the unit line and its label when the item asks for that. The constructor keeps the
 * caller's list as the displayed list and takes a separate copy as the unfiltered source. filter
 * and filter_new rebuild the displayed list from that copy with a case-insensitive substring match
 * on unit, name or position, then notify the list view. The context passed in must implement
 * DonViNhanAdapterCallback, or construction fails.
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
import java.util.Locale;

import vn.veldetra.qlvbdh.R;

public class DonViNhanAdapter extends BaseAdapter {
	LayoutInflater inflater;
	int resourceId;
	Context mContext;
	private String flagAction;
	int type = -1;
	/**
	 * The list the rows are drawn from. At first it is the very list the caller passed in, so the
	 * in-place changes made by filter also show up in the caller's list.
	 */
	private ArrayList<DsNguoiNhan> dsNguoiNhanList = null;
	private ArrayList<DsNguoiNhan> dsNguoiNhanListBackup = null;
	/**
	 * Unfiltered copy taken at construction; both filters search it, and later edits to the
	 * caller's list do not reach it.
	 */
	private ArrayList<DsNguoiNhan> arraylist;
	private DonViNhanAdapterCallback donViNhanAdapterCallback;


	private ArrayList<DsDonVi> arrayList;

	public DonViNhanAdapter(Context context,
			ArrayList<DsNguoiNhan> dsNguoiNhanList, String flagAction )
	{
		this.mContext = context;
		this.dsNguoiNhanList = dsNguoiNhanList;
		this.dsNguoiNhanListBackup = dsNguoiNhanList;
		this.flagAction = flagAction;
		inflater = LayoutInflater.from(mContext);
		this.arraylist = new ArrayList<DsNguoiNhan>();
		this.arraylist.addAll(dsNguoiNhanList);

		//Ensure that the Activity Class implement the Adapter callback
		// as we cannot use OnItemSelectedListener in the Adapter.
		try {

			// The cast is checked here, so a context lacking the interface fails at construction
			// with the message below.
			donViNhanAdapterCallback = (DonViNhanAdapterCallback)mContext;
		}catch(ClassCastException ex) {
			throw new ClassCastException("Activity must implement AdapterCallback." );
		}

		flagAction.equalsIgnoreCase("XemTTDHDaNhan");
	}
	@Override
	public int getCount() {
		return dsNguoiNhanList.size();
	}

	@Override
	public DsNguoiNhan getItem(int position) {
		return dsNguoiNhanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {


		CheckBox itemCheckBox;
		TextView receiver;
		TextView donVi;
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
			convertView = inflater.inflate(R.layout.listview_item_receiver, null);
			// Locate the TextViews in listview_item_receiver.xml
			holder.receiver = (TextView) convertView.findViewById(R.id.receiver);
			// Locate the checkbox in listview_item_receiver.xml
			holder.itemCheckBox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
			holder.checkboxLayout = (LinearLayout) convertView.findViewById(R.id.checkboxLayout);
			holder.tenlabel = (TextView) convertView.findViewById(R.id.tenlabel);
			// Locate the unit line and its layout
			holder.donVi = (TextView) convertView.findViewById(R.id.donvi);
			holder.donviLayout = (LinearLayout) convertView.findViewById(R.id.donviLayout);

			holder.itemCheckBox.setOnCheckedChangeListener(null);


			// The holder is stored as the plain tag, which is what the recycled branch reads back;
			// the two id-keyed tags also expose the name view and the checkbox to code that holds
			// only the row.
			convertView.setTag(holder);                     //setting the tag for ViewHolder
			convertView.setTag(R.id.receiver, holder.receiver);    //setting the tag for receiver
			convertView.setTag(R.id.itemCheckBox, holder.itemCheckBox);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		//setting the position of the row as tag for holder.itemCheckBox.
		holder.itemCheckBox.setTag(position);

		// Set the results into TextViews

		holder.receiver.setText(dsNguoiNhanList.get(position).getTen());
		holder.donVi.setText(dsNguoiNhanList.get(position).getDonVi());
		
		// The check reads the item at this position, not any state left on the recycled view, and
		// hides the unit line and the name label together.
		if (dsNguoiNhanList.get(position).isShownDept() == false){
			holder.donviLayout.setVisibility(View.GONE);
			holder.tenlabel.setVisibility(View.GONE);
			
		} else {
			// a recycled row may have hidden them for its previous item
			holder.donviLayout.setVisibility(View.VISIBLE);
			holder.tenlabel.setVisibility(View.VISIBLE);
		}
		holder.itemCheckBox.setOnCheckedChangeListener(null);

		return convertView;
	}

	public void filter(String charText) {
		// Lowercasing the query and each field with the default locale makes the match
		// case-insensitive; for example "KT" becomes "kt" and matches a unit "Phong KT".
		charText = charText.toLowerCase(Locale.getDefault());
		// Clearing first and adding nothing for empty text leaves the displayed list empty, unlike
		// filter_new, which shows every item.
		dsNguoiNhanList.clear();
		if (charText.length() != 0)
		{

			for (DsNguoiNhan wp : arraylist)
			{
				// Each of unit, name and position is lowercased, so all three must be non-null on
				// every item or this throws.
				if (wp.getDonVi().toLowerCase(Locale.getDefault()).contains(charText)|| wp.getTen().toLowerCase(Locale.getDefault()).contains(charText)|| wp.getChucVu().toLowerCase(Locale.getDefault()).contains(charText)) 
				{

					dsNguoiNhanList.add(wp);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Builds the result in a new list and swaps the reference, so the caller's list is left as it
	 * was; after this, filter clears the new list instead of the caller's.
	 */
	public void filter_new(String charText) {
		charText = charText.toLowerCase(Locale.getDefault());

		ArrayList<DsNguoiNhan> tempDsNguoiNhans = new ArrayList<DsNguoiNhan>();
		tempDsNguoiNhans.clear();
		// Empty text restores every item from the unfiltered copy.
		if (charText.length() == 0) {
			tempDsNguoiNhans.addAll(arraylist);
		} else 
		{

			for (DsNguoiNhan wp : arraylist)
			{
				if (wp.getDonVi().toLowerCase(Locale.getDefault()).contains(charText)|| wp.getTen().toLowerCase(Locale.getDefault()).contains(charText)|| wp.getChucVu().toLowerCase(Locale.getDefault()).contains(charText)) 
				{

					tempDsNguoiNhans.add(wp);
				}
			}
		}
		this.dsNguoiNhanList=tempDsNguoiNhans;
		notifyDataSetChanged();
	}

	public interface AdapterCallback {
		public void onMethodCallback(ArrayList<DsNguoiNhan> obj);
		public void onAddReceiver(DsNguoiNhan item);
		public void onRemoveReceiver(DsNguoiNhan item);
	}

	/**
	 * The constructor requires the context to implement this.
	 */
	public interface DonViNhanAdapterCallback {
		public  void onMethodCallback(DsNguoiNhan obj,int value);
	}

	private AdapterCallback mAdapterCallback;


}
