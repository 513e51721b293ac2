/*
 * Shows the rows of a ContactSendSms list in its own copy of that list; each row displays a name
 * and a selection icon. Tapping a row flips that item's selection, redraws the icon in place and
 * reports the new state to the ListenerSelectContact. The items are the same objects the caller
 * holds, so selections made here are visible to the caller without copying anything back.
 */
package vn.veldetra.sendSms;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.veldetra.bean.ContactSendSms;
import vn.veldetra.qlvbdh.R;

public class ContactsAdapter extends BaseAdapter {

    private Activity mActivity;
    private List<ContactSendSms> contactSendSmses = new ArrayList<>();
    ListenerSelectContact listenerSelectContact;

    public ContactsAdapter(Activity a, ListenerSelectContact listener) {
        mActivity = a;
        listenerSelectContact = listener;
    }

    /**
     * Only the references are copied: changes to the caller's list membership are not seen until
     * the next setList, but changes to the items themselves are.
     */
    public void setList(List<ContactSendSms> list) {
        contactSendSmses.clear();
        contactSendSmses.addAll(list);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        contactSendSmses.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contactSendSmses.size();
    }

    @Override
    public ContactSendSms getItem(int position) {
        return contactSendSmses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Paired with getItemViewType, this sorts rows into three recycling pools by position,
     * although every row inflates the same layout.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return position % 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // The ViewHolder constructor stores itself as the view's tag, so a recycled row gets its
        // holder back from getTag.
        if (convertView == null) {
            convertView = View.inflate(mActivity, R.layout.item_contact, null);
            holder = new ViewHolder(convertView);
        } else
            holder = (ViewHolder) convertView.getTag();
        holder.setData(getItem(position));
        return convertView;
    }

    class ViewHolder {
        public TextView item_name;
        public RelativeLayout layoutGroup;
        public ImageView imgSelect;

        public ViewHolder(View v) {
            layoutGroup = (RelativeLayout) v.findViewById(R.id.layoutGroup);
            item_name = (TextView) v.findViewById(R.id.item_name);
            imgSelect = (ImageView) v.findViewById(R.id.imgSelect);
            v.setTag(this);
        }

        public void setData(final ContactSendSms mContactSendSms) {
            item_name.setText(mContactSendSms.name);

            if (mContactSendSms.isSelect())
                imgSelect.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_contact_select));
            else
                imgSelect.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_contact_unselect));

            // The listener is replaced on every bind, so a recycled row acts on the item it
            // currently shows rather than the one it was first made for.
            layoutGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContactSendSms.isSelect()) {
                        mContactSendSms.setSelect(false);
                        imgSelect.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_contact_unselect));
                    } else {
                        mContactSendSms.setSelect(true);
                        imgSelect.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_contact_select));
                    }
                    // The listener may be null, in which case taps still toggle the item but
                    // nobody is told.
                    if (listenerSelectContact != null)
                        listenerSelectContact.Select(mContactSendSms.isSelect());
                }
            });
        }
    }

}
