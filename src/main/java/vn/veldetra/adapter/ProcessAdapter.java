/*
 * Binds ProcessItem entries to four-line rows of row_process. A recycled row is reused when the
 * list supplies one, and all four texts are rewritten on each bind.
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
 * Processing history rows: date, sender to receiver, the processing text and the note.
 */
public class ProcessAdapter extends ArrayAdapter {
	Context context;

	public ProcessAdapter(Context context, List list) {
		super(context, 0, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_process, parent, false);
		}
		ProcessItem item = (ProcessItem) getItem(position);
		((TextView) convertView.findViewById(R.id.text1)).setText(item.ngay);
		((TextView) convertView.findViewById(R.id.text2)).setText(item.nguoiGui + " -> " + item.nguoiNhan);
		((TextView) convertView.findViewById(R.id.text3)).setText(item.noiDung);
		((TextView) convertView.findViewById(R.id.text4)).setText(item.ghiChu);
		return convertView;
	}
}
