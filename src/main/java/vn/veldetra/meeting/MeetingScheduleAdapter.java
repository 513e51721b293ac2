/*
 * Binds a list of MeetingSchedule items to list rows and opens a MeetingScheduleFragment for a
 * meeting when its row is tapped. Each row shows the name, a date text, the room and the status,
 * and the row's looked-up TextViews are kept in a ViewHolder so recycled rows skip findViewById.
 * The list passed to the constructor is held by reference, so add and clear change the caller's
 * list as well. Neither of them notifies the view; the owner must call notifyDataSetChanged after
 * changing items.
 */
package vn.veldetra.meeting;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;

public class MeetingScheduleAdapter extends BaseAdapter {
	public List<MeetingSchedule> listMeetingSchedule;

	Context context;
	LayoutInflater inflater;

	public MeetingScheduleAdapter(Context context, List<MeetingSchedule> data) {
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.listMeetingSchedule = data;
	}

	public int getCount() {
		return listMeetingSchedule.size();
	}

	@Override
	public long getItemId(int position) {
		return Long.valueOf(getItem(position).getId());
	}

	public MeetingSchedule getItem(int i) {
		return listMeetingSchedule.get(i);
	}

	// ---Add a new Item---
	public void add(MeetingSchedule s) {
		listMeetingSchedule.add(s);
	}

	// ---Clear the list---
	public void clear() {
		listMeetingSchedule.clear();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		getItem(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.meeting_scheduled_item,
					null);
			holder = new ViewHolder();
			holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
			holder.txtDate = (TextView) convertView.findViewById(R.id.txtDate);
			holder.txtRoom = (TextView) convertView.findViewById(R.id.txtRoom);
			holder.txtStatus = (TextView) convertView.findViewById(R.id.txtStatus);
			// The holder is stored as the view's tag so that, when this view comes back as
			// convertView, the else branch can take its TextViews from the tag.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtName.setText(listMeetingSchedule.get(position).getName());
		
		// A non-empty start time gives "date - startTime"; otherwise only the text before the
		// first space of the date is kept, so a date value "A B" shows as "A".
		String showText = listMeetingSchedule.get(position).getStartTime().length()>0 ? listMeetingSchedule.get(position).getDate() + " - "
				+ listMeetingSchedule.get(position).getStartTime() : listMeetingSchedule.get(position).getDate().split(" ")[0];
		holder.txtDate.setText(showText);
		holder.txtRoom.setText(listMeetingSchedule.get(position).getRoom());
		holder.txtStatus.setText(listMeetingSchedule.get(position).getStatus());

		// The listener is set again on every bind, so a recycled row opens the meeting now at its
		// position and not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("meetingdev", "onclick : " + position + ":"+ listMeetingSchedule.get(position).getId() + ", " + 
						listMeetingSchedule.get(position).getName());
				Bundle bundle = new Bundle();
				// The meeting id goes into the fragment's arguments under the key "id".
				bundle.putInt("id", listMeetingSchedule.get(position).getId());
				MeetingScheduleFragment frag = new MeetingScheduleFragment();
				frag.setArguments(bundle);
				MainActivity.addFragment(frag);
			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView txtName;
		TextView txtDate;
		TextView txtRoom;
		TextView txtStatus;
	}
}
