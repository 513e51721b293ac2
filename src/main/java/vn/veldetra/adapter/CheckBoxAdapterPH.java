package vn.veldetra.adapter;

import android.content.Context;

import java.util.List;

/**
 * Checkbox rows of the "Phối hợp" tree. A change notifies no other screen.
 */
public class CheckBoxAdapterPH extends CheckBoxAdapter {
	public CheckBoxAdapterPH(Context context, List list, int mode) {
		super(context, list);
	}
}
