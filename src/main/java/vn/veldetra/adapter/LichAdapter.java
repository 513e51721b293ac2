/*
 * Binds Lich items into rows inflated from the layout id given to the constructor, so one adapter
 * serves whichever calendar row layout the caller picks. Each bind looks up the five text views by
 * id and writes every one of them, so a recycled row keeps nothing of the day it showed before.
 */
package vn.veldetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.bean.Lich;
import vn.veldetra.qlvbdh.R;

/**
 * One row per day of the work calendar: date, morning and afternoon content, places and
 * participants.
 */
public class LichAdapter extends ArrayAdapter {
	Context context;
	int resourceId;

	public LichAdapter(Context context, int resource, List list) {
		super(context, resource, list);
		this.context = context;
		this.resourceId = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(resourceId, parent, false);
		}
		Lich item = (Lich) getItem(position);
		((TextView) convertView.findViewById(R.id.lichDate)).setText(item.date);
		((TextView) convertView.findViewById(R.id.lichSang)).setText("Sáng: " + item.contentSang);
		((TextView) convertView.findViewById(R.id.lichChieu)).setText("Chiều: " + item.contentChieu);
		((TextView) convertView.findViewById(R.id.lichDiaDiem)).setText("Địa điểm: " + item.addressSang + " / " + item.addressChieu);
		((TextView) convertView.findViewById(R.id.lichThanhPhan)).setText("Thành phần: " + item.componentSang + " / " + item.componentChieu);
		return convertView;
	}
}
