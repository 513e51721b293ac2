package vn.veldetra.adapter;

import android.content.Context;

import java.util.List;

/**
 * Checkbox rows of the "Xem để biết" tree. A change notifies no other screen.
 */
public class CheckBoxAdapterXDB extends CheckBoxAdapter {
	public CheckBoxAdapterXDB(Context context, List list, int mode) {
		super(context, list);
	}
}
