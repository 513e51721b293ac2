/*
 * Binds TTDH messages to row_ttdh rows. getView sets all three texts and the title typeface on
 * every bind, so a recycled row drops the bold state of the message it showed before.
 */
package vn.veldetra.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.qlvbdh.R;
import vn.veldetra.ttdh.TTDH;

/**
 * Operating message rows: title (bold when TRANG_THAI_BOLD is "1"), sender and date, status.
 */
public class TTDHAdapter extends ArrayAdapter {
	Context context;

	public TTDHAdapter(Context context, List list) {
		super(context, 0, list);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_ttdh, parent, false);
		}
		TTDH item = (TTDH) getItem(position);
		TextView title = (TextView) convertView.findViewById(R.id.text1);
		title.setText(item.getTieuDe());
		// Only the exact string "1" gives bold; null, "0" or any other value gives normal. Calling
		// equals on the literal means a null getIsBold needs no separate check.
		title.setTypeface(null, "1".equals(item.getIsBold()) ? Typeface.BOLD : Typeface.NORMAL);
		((TextView) convertView.findViewById(R.id.text2)).setText(item.getHoTen() + " - " + item.getNgayGui());
		((TextView) convertView.findViewById(R.id.text3)).setText(item.getTenTrangThai());
		return convertView;
	}
}
