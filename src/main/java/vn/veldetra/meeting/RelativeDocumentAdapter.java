/*
 * Shows a list of RelativeDocument items in a ListView, one row per item showing only its name.
 * The list passed to the constructor is kept, not copied, so add and clear change the caller's
 * list too. getView reads items through getItem and reuses rows through the ViewHolder stored in
 * each row's tag.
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

public class RelativeDocumentAdapter extends BaseAdapter {
    LayoutInflater layoutInflater;
    Context context;
    List<RelativeDocument> listRelativeDocument;

    public RelativeDocumentAdapter(Context context, List<RelativeDocument> listRelativeDocument) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.listRelativeDocument = listRelativeDocument;
    }

    @Override
    public int getCount() {
        return listRelativeDocument.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the item's own id, passed through Long.valueOf.
        return Long.valueOf(getItem(position).getId());
    }

    @Override
    public RelativeDocument getItem(int position) {
        return listRelativeDocument.get(position);
    }

    /**
     * Changes only the list; call notifyDataSetChanged afterwards so the ListView redraws.
     */
    public void add(RelativeDocument relativeDocument){
        listRelativeDocument.add(relativeDocument);
    }

    public void clear(){
        listRelativeDocument.clear();
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RelativeDocument relativeDocument = getItem(position);
        ViewHolder viewHolder;
        // A new row is inflated and its TextView is looked up once; a recycled row gets the holder
        // back from its tag, which skips findViewById.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.relative_document_item, null);
            viewHolder = new ViewHolder();
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.txtName);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //  Fill data to screen
        viewHolder.txtName.setText(listRelativeDocument.get(position).getName());
        return convertView;
    }

    private class ViewHolder {
        TextView txtName;
    }

}
