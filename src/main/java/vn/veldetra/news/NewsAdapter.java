/*
 * Binds a list of News objects to rows of the layout given as resourceId, showing a numbered
 * title, the creation date and the forwarding date. getView reuses rows through a ViewHolder kept
 * in each row's tag.
 */
package vn.veldetra.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import vn.veldetra.qlvbdh.R;

public class NewsAdapter extends ArrayAdapter {
    Context context;
    int resourceId;

    /**
     * The superclass gets 0 as its layout because getView inflates resourceId itself; every item
     * in objects must be a News, since getView casts to it.
     */
    public NewsAdapter(Context context, int resourceId, List objects) {
        super(context, 0, objects);
        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(resourceId, parent, false);
            holder = new ViewHolder();
            holder.textNgayTao = (TextView) convertView.findViewById(R.id.qltb_ngaytao);
            holder.textTieuDe = (TextView) convertView.findViewById(R.id.qltb_tieude);
            holder.textNgayChuyen = (TextView) convertView.findViewById(R.id.qltb_ngaychuyen);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        News news = (News) getItem(position);
        // Numbering is 1-based: position 0 shows as "1 - " followed by the title.
        holder.textTieuDe.setText(String.valueOf(position+1) + " - " + news.tieuDe);
        holder.textNgayTao.setText("Ngày tạo : " + news.ngayTao);
        holder.textNgayChuyen.setText("Ngày chuyển : " + news.ngayChuyen);
        return convertView;
    }

    class ViewHolder {
        TextView textTieuDe;
        TextView textNgayTao;
        TextView textNgayChuyen;
    }

}
