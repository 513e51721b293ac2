/*
 * Shows a list of AdapterItem entries as two-line rows: each row is numbered from 1, and a status
 * line appears only when the item's second text is non-empty. Rows are recycled, and a ViewHolder
 * kept in the view's tag avoids repeated view lookups.
 */
package vn.veldetra.ttdh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.bean.AdapterItem;
import vn.veldetra.qlvbdh.R;

public class PersonViewAdapter extends ArrayAdapter {
	Context context;
	public PersonViewAdapter(Context context, List items) {
		super(context, 0, items);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false so the row takes its layout parameters from the list without
			// being added to it here.
			convertView = inflater.inflate(R.layout.item_text2, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.textTen = (TextView) convertView
					.findViewById(R.id.item_text1);
			viewHolder.textStatus = (TextView) convertView
					.findViewById(R.id.item_text2);
			convertView.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) convertView.getTag();

		AdapterItem item = (AdapterItem) getItem(position);
		viewHolder.textTen.setText(String.valueOf(position+1) + " - " 
				+ item.getText1());
		// An empty second text clears the status line, so a recycled row does not keep the
		// previous item's status.
		if (item.getText2().length() > 0)
			viewHolder.textStatus.setText("Trạng thái xem : " + item.getText2());
		else
			viewHolder.textStatus.setText("");

		return convertView;
	}

	class ViewHolder {
		TextView textTen, textStatus;
	}

}
