package vn.veldetra.adapter;

import android.content.Context;

import java.util.List;

/**
 * Attachment rows (Attach items), one line with the file name.
 */
public class FileAttachAdapter extends TextAdapter {
	public FileAttachAdapter(Context context, List list) {
		super(context, list);
	}
}
