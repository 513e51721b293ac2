/*
 * Binds MenuItem entries to rows inflated from row_menu, inflating only when the list has no view
 * to recycle. Every bind overwrites the icon and both texts, so a recycled row shows only its
 * current item.
 */
package vn.veldetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.bean.MenuItem;
import vn.veldetra.qlvbdh.R;

/**
 * Menu rows: icon, title and description of each MenuItem.
 */
public class MenuAdapter extends ArrayAdapter {
	Context context;

	public MenuAdapter(Context context, List list) {
		super(context, 0, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_menu, parent, false);
		}
		MenuItem item = (MenuItem) getItem(position);
		((ImageView) convertView.findViewById(R.id.image_id)).setImageResource(item.icon);
		((TextView) convertView.findViewById(R.id.text1)).setText(item.title);
		((TextView) convertView.findViewById(R.id.text2)).setText(item.descript);
		return convertView;
	}
}
