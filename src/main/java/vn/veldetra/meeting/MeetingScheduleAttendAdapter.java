/*
 * Binds MeetingScheduleAttend entries to attendee rows, reusing row views through a ViewHolder
 * stored as the view's tag. Each row shows a numbered name and labelled document, role and status
 * lines. The list given to the constructor is held by reference, so add and clear change the
 * caller's list. Neither of them calls notifyDataSetChanged.
 */
package vn.veldetra.meeting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.qlvbdh.R;

public class MeetingScheduleAttendAdapter extends BaseAdapter {
	List<MeetingScheduleAttend> listMeetingScheduleAttend;

	Context context;
	LayoutInflater inflater;

	public MeetingScheduleAttendAdapter(Context context,
			List<MeetingScheduleAttend> data) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listMeetingScheduleAttend = data;
	}

	public int getCount() {
		return listMeetingScheduleAttend.size();
	}

	@Override
	public long getItemId(int position) {
		return Long.valueOf(getItem(position).getId());
	}

	public MeetingScheduleAttend getItem(int i) {
		return listMeetingScheduleAttend.get(i);
	}

	// ---Add a new Item---
	public void add(MeetingScheduleAttend s) {
		listMeetingScheduleAttend.add(s);
	}

	// ---Clear the list---
	public void clear() {
		listMeetingScheduleAttend.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.meeting_schedule_attender_item, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtRole = (TextView) convertView.findViewById(R.id.txtRole);
			holder.txtDocument = (TextView) convertView.findViewById(R.id.txtDocument);
			holder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
			// The tag lets the else branch reuse the four TextViews when this view is recycled.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The expression is evaluated left to right, so position + 1 is added as a number before
		// the string is joined; position 0 with name "N" shows "1.N".
		holder.txtName.setText(position+1 + "." + listMeetingScheduleAttend.get(position).getName());

		// The labels are fixed text joined with each value, so the values are shown as they come
		// from the item.
		holder.txtDocument.setText("Tài liệu: " + listMeetingScheduleAttend.get(position).getDocument());
		holder.txtRole.setText("Vai trò: " + listMeetingScheduleAttend.get(position).getRole());
		holder.txtStatus.setText("Trạng thái:  " + listMeetingScheduleAttend.get(position).getStatus());

		return convertView;
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtRole;
		TextView txtDocument;
		TextView txtStatus;
	}
}
