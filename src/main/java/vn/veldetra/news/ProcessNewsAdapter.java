/*
 * Binds a list of ProcessNews objects to rows of item_process_news, one per element. thaoTac,
 * thoiGian, nguoiThaoTac, nguoiNhan and ghiChu go into text1 to text5, in that order. Recycled
 * rows reuse the views they found the first time.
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

public class ProcessNewsAdapter extends ArrayAdapter {
	
	Context context;

	public ProcessNewsAdapter(Context context, List list) {
		// Resource id 0 is passed because getView inflates item_process_news itself and never
		// relies on the ArrayAdapter default.
		super(context, 0, list);
		this.context = context;
	}
		 
	class ViewHolder {
        TextView text1;
        TextView text2;
        TextView text3;
        TextView text4;
        TextView text5;
    }

	@Override
	 public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
        ViewHolder holder;
        // A new row is inflated only when there is nothing to recycle. Its five TextViews are
        // looked up once and kept in a ViewHolder attached with setTag.
        if (convertView == null) {
            holder = new ViewHolder();
            row =  LayoutInflater.from(context).inflate(R.layout.item_process_news, null);
            holder.text1 = (TextView)row.findViewById(R.id.text1);
            holder.text2 = (TextView)row.findViewById(R.id.text2);
            holder.text3 = (TextView)row.findViewById(R.id.text3);
            holder.text4 = (TextView)row.findViewById(R.id.text4);
            holder.text5 = (TextView)row.findViewById(R.id.text5);
            
            row.setTag(holder);
        }
        else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every element of the list must be a ProcessNews, or this cast throws.
        ProcessNews bean = (ProcessNews) getItem(position);
        holder.text1.setText(bean.thaoTac);
        holder.text2.setText(bean.thoiGian);
        holder.text3.setText(bean.nguoiThaoTac);
        holder.text4.setText(bean.nguoiNhan);
        holder.text5.setText(bean.ghiChu);
        
        return row;
	}
}
