/*
 * Renders each SmsSentItem as a row showing its TIEU_DE and NGAY_GUI, and reuses row views through
 * a ViewHolder.
 */
package vn.veldetra.sendSms;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.qlvbdh.R;

public class SmsSentAdapter extends ArrayAdapter {
	Context context;

	public SmsSentAdapter(Context context, List items) {
		// The resource id 0 is never used for inflation, because getView is overridden and
		// inflates item_sms_sent itself.
		super(context, 0, items);
		this.context = context;
	}

	class ViewHolder {
		TextView item_title_sms_sent, item_date_sms_sent;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		ViewHolder holder;
		if (itemView == null) {
			// The context must be an Activity, since its layout inflater is taken through a cast.
			itemView = ((Activity) context).getLayoutInflater().inflate(
					R.layout.item_sms_sent, parent, false);
			holder = new ViewHolder();
			holder.item_title_sms_sent = (TextView) itemView
					.findViewById(R.id.item_title_sms_sent);
			holder.item_date_sms_sent = (TextView) itemView
					.findViewById(R.id.item_date_sms_sent);
			// The holder stored as the tag lets a recycled convertView skip the findViewById
			// lookups.
			itemView.setTag(holder);
		} else {
			holder = (ViewHolder) itemView.getTag();
		}
		SmsSentItem smsSentItem = (SmsSentItem) getItem(position);
		holder.item_title_sms_sent.setText(smsSentItem.getTIEU_DE());
		holder.item_date_sms_sent.setText(smsSentItem.getNGAY_GUI());
		
		return itemView;
	}

}
