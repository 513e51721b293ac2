/*
 * Lists receiving units (DsDonViNhan) with one checkbox per row and reports each tick to a
 * DCanBoNhanAdapterCallback, passing 1 when checked and 0 when unchecked. The list given to the
 * constructor is used directly, so ticking writes the active flag into the caller's own items.
 * getView recycles rows through ViewHolder and rebinds the checkbox from each item's state, so
 * scrolling keeps ticks consistent. getBox collects the currently ticked units.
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

public class CanBoViAdapter extends BaseAdapter {

    int type = -1;
    private ArrayList<String> malist = new ArrayList<String>();
    private ArrayList<DsDonViNhan> dsnhan = new ArrayList<DsDonViNhan>();
    private ArrayList<DsDonViNhan> dsNguoiNhanList = new ArrayList<DsDonViNhan>();

    private DCanBoNhanAdapterCallback canBoNhanAdapterCallback;
    private ArrayList<DsDonViNhan> arrayList;
    private ArrayList<DsDonViNhan> dsNguoiNhanListBackup = new ArrayList<DsDonViNhan>();
    private String flagAction;

    Context mContext;
    LayoutInflater inflater;
    int mylayout;

    /**
     * dsNguoiNhanListBackup is assigned the same list object as dsNguoiNhanList, not a copy, so
     * both fields see every change.
     */
    public CanBoViAdapter(Context context, int resLayout, ArrayList<DsDonViNhan> values, DCanBoNhanAdapterCallback  callback) {
        mContext = context;
        mylayout = resLayout;
        this.dsNguoiNhanList = values;
        this.dsNguoiNhanListBackup = dsNguoiNhanList;
        inflater = LayoutInflater.from(mContext);
        this.canBoNhanAdapterCallback =callback;

    }

    @Override
    public int getCount() {
        return dsNguoiNhanList.size();

    }

    @Override
    public DsDonViNhan getItem(int position) {
        return dsNguoiNhanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift if the list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        final ViewHolder holder ;
        getProduct(position);


        // A new row keeps its holder as the main tag, and also its receiver and checkbox under
        // their view ids.
        if (rowView == null) {
            holder = new ViewHolder();
            //Using listview_item_receiver as the template.
            rowView = inflater.inflate(R.layout.listview_item_receiver, null);


            holder.receiver=(TextView)rowView.findViewById(R.id.receiver);
            holder.itemCheckBox = (CheckBox) rowView.findViewById(R.id.itemCheckBox);
            holder.checkboxLayout =(LinearLayout) rowView.findViewById(R.id.checkboxLayout);
            holder.tenlabel=(TextView) rowView.findViewById(R.id.tenlabel);
            holder.itemCheckBox.setOnCheckedChangeListener(null);
            rowView.setTag(holder);
            rowView.setTag(R.id.receiver, holder.receiver);
            rowView.setTag(R.id.itemCheckBox, holder.itemCheckBox);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        // The row's current position goes on the checkbox each bind; the listener reads it back,
        // so a recycled checkbox always acts on the item it now shows.
        holder.itemCheckBox.setTag(position);
        Log.d("dsNguoiNhanList:", dsNguoiNhanList.get(position).getTendonvi());
        holder.receiver.setText(dsNguoiNhanList.get(position).getTendonvi());

        // The old listener is removed first so a recycled view never reports a change for its
        // previous row, and the item's own state is set before the new listener is attached, so
        // binding reports nothing.
        holder.itemCheckBox.setOnCheckedChangeListener(null);
        holder.itemCheckBox.setChecked(dsNguoiNhanList.get(position).isActive());
        holder.itemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                                           @Override
                                                           public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                                               int itemNo = (Integer) buttonView.getTag();
                                                               Log.d("check:", String.valueOf(itemNo));

                                                               // Storing the new state in the item is what lets the
                                                               // row be redrawn correctly after it is recycled.
                                                               dsNguoiNhanList.get(itemNo).setActive(buttonView.isChecked());
                                                               Log.d("check:", String.valueOf(dsNguoiNhanList.get(itemNo).isActive()));
                                                               boolean select = dsNguoiNhanList.get(itemNo).isActive();
                                                               try{
                                                                   // The callback gets the item itself plus 1 for
                                                                   // selected or 0 for deselected, so the caller can
                                                                   // add or remove that unit.
                                                                   if (select) {

                                                                       canBoNhanAdapterCallback.onMethodCallback( dsNguoiNhanList.get(itemNo),1);

                                                                   } else {

                                                                       canBoNhanAdapterCallback.onMethodCallback( dsNguoiNhanList.get(itemNo),0);
                                                                   }}catch(ClassCastException e){

                                                               }
                                                           }

                                                       }


        );

        return rowView;
    }

    CompoundButton.OnCheckedChangeListener myCheckChangList = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            dsNguoiNhanList.clear();

            // This Code Chunk is responsible for plugging the ticked boolean of the object
            // of the list
            int itemNo = (Integer) buttonView.getTag();
            getProduct((Integer) buttonView.getTag()).active = isChecked;

            String str1 = "Selected Product are :";
            String ma = "";
            for (DsDonViNhan p : getBox(itemNo)) {
                if (p.active) {
                    str1 += "\n" + p.tendonvi;
                    ma+=p.madinhdanh;
                    Log.d("p.madinhdanhe:", p.madinhdanh);
                    DsDonViNhan dsnhan1 = new DsDonViNhan(p.madinhdanh, p.tendonvi, p.active);
                    Log.d("dsnhan1:", dsnhan1.toString());
                    dsNguoiNhanList.add(dsnhan1);
                }
            }

                boolean select = dsNguoiNhanList.get(itemNo).active;
                try {
                    if (select) {

                        canBoNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(itemNo), 1);

                    } else {

                        canBoNhanAdapterCallback.onMethodCallback(dsNguoiNhanList.get(itemNo), 0);
                    }
                } catch (ClassCastException e) {

                }

        }
    };

    /**
     * Same result as getItem, indexing dsNguoiNhanList.
     */
    DsDonViNhan getProduct(int position) {
        return getItem(position);
    }

    /**
     * Returns the active items in list order; the position argument is not used, and the result is
     * empty when nothing is ticked.
     */
    ArrayList<DsDonViNhan> getBox(int position) {
        ArrayList<DsDonViNhan> box = new ArrayList<DsDonViNhan>();
        for (DsDonViNhan p : dsNguoiNhanList) {
            if (p.active)
                box.add(p);
        }
        Log.d("boc ne:", box.toString());
        return box;
    }

    /**
     * getView fills only receiver, tenlabel, itemCheckBox and checkboxLayout; the other fields
     * stay null.
     */
    public  class ViewHolder{
        TextView receiver;
        TextView country;
        TextView tenlabel;
        CheckBox itemCheckBox;
        LinearLayout checkboxLayout;
        LinearLayout donviLayout;
        TextView population;
        ImageView flag;

    }


    /**
     * Called only from a user's checkbox change, not during binding, with select 1 for checked and
     * 0 for unchecked.
     */
    public interface DCanBoNhanAdapterCallback {

        public void onMethodCallback(DsDonViNhan dsNguoiNhan, int select);
    }

}
