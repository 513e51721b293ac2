package vn.veldetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.List;

import vn.veldetra.bean.AdapterItem;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.vanban.VBDenDuyetFragment;
import vn.veldetra.vanban.VBDenProcessFragment;

/**
 * Checkbox rows over AdapterItem entries. The checked state is kept on the item. Mode 1 (the
 * approval tree) also refills VBDenDuyetFragment's main-handler spinner on every change, mode 2
 * (the processing tree) VBDenProcessFragment's.
 */
public class CheckBoxAdapter extends ArrayAdapter {
	Context context;
	int mode;

	public CheckBoxAdapter(Context context, List list) {
		this(context, list, 0);
	}

	public CheckBoxAdapter(Context context, List list, int mode) {
		super(context, 0, list);
		this.context = context;
		this.mode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.row_checkbox, parent, false);
		}
		final AdapterItem item = (AdapterItem) getItem(position);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
		checkBox.setText(item.getText1());
		checkBox.setChecked(item.isChecked());
		// Set again on every bind, so a recycled row writes to the item it now shows.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.setChecked(((CheckBox) v).isChecked());
				if (mode == 1) VBDenDuyetFragment.sendData(mode);
				else if (mode == 2) VBDenProcessFragment.sendData(mode);
			}
		});
		return convertView;
	}
}
