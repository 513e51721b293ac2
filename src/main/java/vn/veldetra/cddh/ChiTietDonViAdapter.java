/*
 * Binds a list of receiving units to rows showing a name and a checkbox, and reports each checkbox
 * change to a callback. The list given to the constructor is used as is, so checking a row sets
 * active on the caller's own DsChiTietDonVi objects. Rows are recycled through ViewHolder. Each
 * bind stores the row position in the checkbox tag and reattaches a listener, which uses that tag
 * to find the item, set its active flag and call onMethodCallback with 1 for checked or 0 for
 * unchecked.
 */
package vn.veldetra.cddh;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import vn.veldetra.qlvbdh.R;

public class ChiTietDonViAdapter extends BaseAdapter
{
    Context mContext;
    LayoutInflater inflater;
    int mylayout;
    private ArrayList<DsChiTietDonVi> arrayList;
    private String flagAction;
    int type = -1;
    private ArrayList<String> malist = new ArrayList<>();
    private ArrayList<DsDonViNhan> dsnhan = new ArrayList<>();
    private ArrayList<DsChiTietDonVi> dsNguoiNhanList = new ArrayList<>();
    private ArrayList<DsChiTietDonVi> dsNguoiNhanListBackup = new ArrayList<>();
    /**
     * Called after each checkbox change; only a ClassCastException thrown from it is caught, and
     * any other exception reaches the caller of the listener.
     */
    private DonViNhanAdapterCallback donViNhanAdapterCallback;

    /**
     * The int argument is 1 when the item became active and 0 when it was cleared.
     */
    public interface DonViNhanAdapterCallback {
        void onMethodCallback(DsChiTietDonVi dsChiTietDonVi,int a);
    }

    public ChiTietDonViAdapter(Context mContext, int mylayout, ArrayList<DsChiTietDonVi> arr, DonViNhanAdapterCallback callback) {
        this.mContext = mContext;
        this.mylayout = mylayout;
        this.dsNguoiNhanList = arr;
        // Both fields refer to the same list object; no copy is made, so a change through one
        // shows through the other.
        this.dsNguoiNhanListBackup = this.dsNguoiNhanList;
        this.inflater = LayoutInflater.from(mContext);
        this.donViNhanAdapterCallback = callback;
    }

    public int getCount()
    {
        return this.dsNguoiNhanList.size();
    }

    public DsChiTietDonVi getItem(int position)
    {
        return this.dsNguoiNhanList.get(position);
    }

    /**
     * Ids are the positions themselves, so an item's id changes whenever the list order changes.
     */
    public long getItemId(int position)
    {
        return position;
    }
   /**
    * Holds a row's views in the row's tag, so a recycled row skips findViewById.
    */
   public class ViewHolder {
        TextView receiver;
       TextView country;
       TextView population;
        CheckBox itemCheckBox;
        LinearLayout checkboxLayout,donviLayout;
        TextView tenlabel;
        ImageView flag;
    } 
    CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            dsNguoiNhanList.clear();
            int itemNo = (Integer) buttonView.getTag();
            getProduct((Integer) buttonView.getTag()).active = isChecked;
            String select = "Selected Product are :";
            String value = "";
            for (DsChiTietDonVi p : getBox(itemNo)) {
                if (p.active) {
                    select = select + "\n" + p.tendonvi;
                    value = value + p.madinhdanh;
                    Log.d("p.madinhdanhe:", p.madinhdanh);
                    DsChiTietDonVi dv1 = new DsChiTietDonVi(p.madinhdanh, p.tendonvi, p.active);
                    Log.d("dsnhan1:", dv1.toString());
                    dsNguoiNhanList.add(dv1);
                }
            }
            boolean check=dsNguoiNhanList.get(itemNo).active;
            try {
                if (check) {
                    donViNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(itemNo),1);
                } else {
                    donViNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(itemNo),0);
                }
            } catch (ClassCastException ex) {

            }
        }
    };

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        getProduct(position);
        // A new row is inflated without a parent, so the root's layout params from the item layout
        // are not applied; the holder goes into the row's tag for reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.listview_item_receiver, null);
            viewHolder.receiver = (TextView) convertView.findViewById(R.id.receiver);
            viewHolder.itemCheckBox = (CheckBox) convertView.findViewById(R.id.itemCheckBox);
            viewHolder.checkboxLayout = (LinearLayout) convertView.findViewById(R.id.checkboxLayout);
            viewHolder.tenlabel = (TextView) convertView.findViewById(R.id.tenlabel);
            viewHolder.itemCheckBox.setOnCheckedChangeListener(null);
            convertView.setTag(viewHolder);
            convertView.setTag(R.id.receiver, viewHolder.receiver);
            convertView.setTag(R.id.itemCheckBox, viewHolder.itemCheckBox);
        }
        else {
            // A recycled row still shows an earlier position's data until the lines below rebind
            // it.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Stores the row position on itemCheckBox
        viewHolder.itemCheckBox.setTag(position);
        viewHolder.receiver.setText(this.dsNguoiNhanList.get(position).getTendonvi());

        // Detaches the old listener so setChecked does not fire it, and sets the pre-selected
        // checkbox before the new listener is attached, so binding reports nothing
        viewHolder.itemCheckBox.setOnCheckedChangeListener(null);
        viewHolder.itemCheckBox.setChecked(this.dsNguoiNhanList.get(position).isActive());



        // The listener reads the position from the tag when the box is clicked, so a recycled
        // checkbox reports the row it now shows.
        viewHolder.itemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton view, boolean b) {
                // Obtains data of current line
                int itemNo = (Integer) view.getTag();

                Log.d("check:",String.valueOf(itemNo));
                DsChiTietDonVi dsChiTietDonVi = dsNguoiNhanList.get(itemNo);
                // The item's flag is updated before the callback, so the callback sees the new
                // state.
                dsChiTietDonVi.setActive(view.isChecked());
                Log.d("check:",String.valueOf(dsNguoiNhanList.get(itemNo).isActive()));

                boolean check=dsNguoiNhanList.get(itemNo).isActive();
                try {
                    if (check) {
                        // The object passed is the list's own item, not a copy.
                        donViNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(itemNo),1);
                    } else {
                        donViNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(itemNo),0);
                    }
                } catch (ClassCastException ex) {

                }

            }
        });


        return convertView;
    }

    DsChiTietDonVi getProduct(int position) {
        return getItem(position);
    }

    /**
     * Collects the active items in list order, and position is not read. For items A (active), B
     * and C (active), it returns [A, C].
     */
    ArrayList<DsChiTietDonVi> getBox(int position) {
        ArrayList<DsChiTietDonVi> box = new ArrayList<>();
        for (DsChiTietDonVi p : this.dsNguoiNhanList) {
            if (p.active) {
                box.add(p);
            }
        }
        Log.d("boc ne:",box.toString());
        return box;
    }
}
