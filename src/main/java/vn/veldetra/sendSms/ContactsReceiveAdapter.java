/*
 * A read-only adapter that lists the names of a ContactSendSms list it holds by reference, so the
 * caller's changes to that list show after the next refresh. It installs no click handling, and
 * getItemId returns 0 for every row.
 */
package vn.veldetra.sendSms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.bean.ContactSendSms;
import vn.veldetra.qlvbdh.R;

public class ContactsReceiveAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	private List<ContactSendSms> lstContactReceive;

	public ContactsReceiveAdapter(List<ContactSendSms> contacts, Context context) {
		lstContactReceive = contacts;
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return lstContactReceive.size();
	}

	@Override
	public Object getItem(int position) {
		return lstContactReceive.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_contact_receive, parent, false);
			holder = new ViewHolder();
			holder.item_name = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.setData(position);

		return convertView;
	}

	public class ViewHolder {
		public TextView item_name;
		int posision;

		/**
		 * The name is read by position at bind time, so the row always reflects the list's current
		 * entry at that index.
		 */
		public void setData(final int posision) {
			this.posision = posision;
			item_name.setText(lstContactReceive.get(posision).name);
		}

	}

}
