/*
 * Renders any AdapterItem subclass as a single row_text line. FileAttachAdapter and
 * Util.downloadDialog show Attach items this way.
 */
package vn.veldetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.bean.AdapterItem;
import vn.veldetra.qlvbdh.R;

/**
 * One line per AdapterItem showing getText1(). With setShowIndex(true) the line starts with its
 * 1-based number, e.g. "1 - ".
 */
public class TextAdapter extends ArrayAdapter {
	Context context;
	/**
	 * False unless setShowIndex(true) is called. Rows already bound keep their old text until the
	 * list rebinds them, for example after notifyDataSetChanged.
	 */
	boolean showIndex;

	public TextAdapter(Context context, List list) {
		super(context, 0, list);
		this.context = context;
	}

	public void setShowIndex(boolean showIndex) {
		this.showIndex = showIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_text, parent, false);
		}
		AdapterItem item = (AdapterItem) getItem(position);
		((TextView) convertView.findViewById(R.id.item_text))
				.setText((showIndex ? (position + 1) + " - " : "") + item.getText1());
		return convertView;
	}
}
