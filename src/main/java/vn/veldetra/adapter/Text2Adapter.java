/*
 * Binds ProcessItem entries to two-line item_text2 rows, numbering them from the list position
 * rather than from any field of the item. The numbers therefore follow the adapter's current
 * order.
 */
package vn.veldetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.qlvbdh.R;
import vn.veldetra.vanban.ProcessItem;

/**
 * Two-line processing history rows: "n - sender (date)" above the note.
 */
public class Text2Adapter extends ArrayAdapter {
	Context context;

	public Text2Adapter(Context context, List list) {
		super(context, 0, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_text2, parent, false);
		}
		ProcessItem item = (ProcessItem) getItem(position);
		((TextView) convertView.findViewById(R.id.item_text1))
				.setText((position + 1) + " - " + item.nguoiGui + " (" + item.ngay + ")");
		((TextView) convertView.findViewById(R.id.item_text2)).setText(item.ghiChu);
		return convertView;
	}
}
