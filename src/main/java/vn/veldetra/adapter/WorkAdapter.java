/*
 * Binds Work items to rows inflated from the layout id given to the constructor. Each row shows
 * the title, creation date, deadline and importance with Vietnamese labels, and rows are recycled
 * through a tagged ViewHolder.
 */
package vn.veldetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.qlvbdh.R;
import vn.veldetra.work.Work;

public class WorkAdapter extends ArrayAdapter {

    Context context;
    int resourceId;

    public WorkAdapter(Context context, List<Work> work, int resourceId){
        // The superclass gets 0 as its row resource because getView is overridden and inflates
        // resourceId itself.
        super(context, 0, work);
        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null) {
            // Inflating against parent with attachToRoot false lets the root's layout params
            // resolve while leaving the attaching to the list view.
            convertView = LayoutInflater.from(context).inflate(resourceId, parent,false);
            holder = new ViewHolder();
            holder.textTieuDe = (TextView) convertView.findViewById(R.id.txtTieuDe);
            holder.textNgayMo = (TextView) convertView.findViewById(R.id.txtNgayMo);
            holder.textHanXuLy = (TextView) convertView.findViewById(R.id.txtHanXuLy);
            holder.textDoQuanTrong = (TextView) convertView.findViewById(R.id.txtDoQuanTrong);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Work item = (Work) getItem(position);
        holder.textTieuDe.setText(item.tieuDe);

        // Values are concatenated as they are, so a null field shows as the text "null" after its
        // label.
        holder.textNgayMo.setText("Ngày tạo :"+item.ngayTao);
        holder.textHanXuLy.setText("Hạn xử lý: "+item.hanXuLy);
        holder.textDoQuanTrong.setText("Độ quan trọng: "+item.mucDoQuanTrong);

        return convertView;
    }

    class ViewHolder{
        TextView textTieuDe;
        TextView textNgayMo;
        TextView textDoQuanTrong;
        TextView textHanXuLy;
    }
}
