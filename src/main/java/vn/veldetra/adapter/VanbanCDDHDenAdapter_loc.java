/*
 * Shows incoming directive documents in item_them_cddh rows. A kieu set at construction tells
 * which tab the list serves: not processed, processing or processed. Binding reuses a tagged
 * ViewHolder, takes one type from the first item bound, and fills the title, date, agency, status
 * or colored number badge according to it. Tapping a row builds a ChiTietVBCDDenDetailFragment for
 * that item, puts its processing id in the arguments, sets its type from kieu and shows it through
 * MainActivity.addFragment. loadListData separately refills listData from a JSON response.
 */
package vn.veldetra.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import vn.veldetra.cddh.ChiTietVBCDDenDetailFragment;
import vn.veldetra.cddh.VBXuLyDenPagerFragment;
import vn.veldetra.common.LoadCallBack;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.vanban.VanBan;

public class VanbanCDDHDenAdapter_loc extends ArrayAdapter {
    int resourceId;
    /**
     * Holds one of VBXuLyDenPagerFragment's tab constants. It only decides which detail type a tap
     * opens, not how rows look.
     */
    int kieu;
    Context context;
    public VanbanCDDHDenAdapter_loc(Context context, int resource,
                                List<VanBan> list, int kieu) {
        super(context, resource, list);
        this.resourceId = resource;
        this.context = context;
        this.kieu = kieu;
    }

    /**
     * Holds -1 until the first bind. Afterwards every row is laid out by the first item's type,
     * even if later items differ.
     */
    int type = -1;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_them_cddh, null);
            holder.trichyeu = (TextView) convertView.findViewById(R.id.trichyeu);
            holder.ngayden = (TextView) convertView.findViewById(R.id.ngayden);
            holder.soKyHieu = (TextView) convertView.findViewById(R.id.soKyHieu);
            holder.coQuanBanHanh = (TextView) convertView.findViewById(R.id.coQuanBanHanh);
            // types 0 to 2 show the time and the status in the date and agency lines
            holder.textViewTime = (TextView) convertView.findViewById(R.id.ngayden);
            holder.textViewStatus = (TextView) convertView.findViewById(R.id.coQuanBanHanh);
            holder.soKyHieuCardView = (CardView) convertView.findViewById(R.id.soKyHieuCardView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final VanBan item = (VanBan) getItem(position);
        // This view is fetched on every bind; unlike the other views, it is not cached when the
        // holder is created.
        holder.listItem = (LinearLayout) convertView.findViewById(R.id.listItem);
        // A new listener is set on each bind so that a recycled row does not open its previous
        // position's item. The item is read again when the row is tapped.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VanBan item = (VanBan) getItem(position);
                Bundle bundle = new Bundle();
                Log.d("ma_xu_ly:",String.valueOf(item.MA_XU_LY));
                // MA_XU_LY is passed as a string under the key ma_xu_ly, so a value of 42 becomes
                // "42". The item itself goes through newInstance.
                bundle.putString("ma_xu_ly", String.valueOf(item.MA_XU_LY));
                ChiTietVBCDDenDetailFragment fragmentCDDHDen = ChiTietVBCDDenDetailFragment.newInstance(item);

                // the detail fragment's type follows the adapter's kind (0, 1 or 2)
                if(kieu == VBXuLyDenPagerFragment.VB_DEN_CHUA_XL) {
                    fragmentCDDHDen.type = ChiTietVBCDDenDetailFragment.VB_DEN_CHUA_XL;
                    fragmentCDDHDen.setArguments(bundle);
                    MainActivity.addFragment(fragmentCDDHDen);
                }

                // These checks are independent. If kieu equals none of the constants, no fragment
                // is added and the tap does nothing.
                if(kieu == VBXuLyDenPagerFragment.VB_DEN_DANG_XL) {
                    fragmentCDDHDen.type = ChiTietVBCDDenDetailFragment.VB_DEN_DANG_XL;
                    fragmentCDDHDen.setArguments(bundle);
                    MainActivity.addFragment(fragmentCDDHDen);
                }

                if(kieu == VBXuLyDenPagerFragment.VB_DEN_DA_XL) {
                    fragmentCDDHDen.type = ChiTietVBCDDenDetailFragment.VB_DEN_DA_XL;
                    fragmentCDDHDen.setArguments(bundle);
                    MainActivity.addFragment(fragmentCDDHDen);
                }
            }
        });
        if(type < 0) type = item.type;
        holder.trichyeu.setText(item.trichYeu);
        holder.trichyeu.setTypeface(null, Typeface.BOLD);
        switch (type) {
            case VanBan.TYPE_VB_DEN:
                holder.textViewTime.setText(item.ngayNhan);
                // xuLy is compared with each status constant in turn. A value that matches none
                // keeps the text and color the recycled row had.
                if(item.xuLy == VanBan.CHUA_XU_LY){
                    holder.textViewStatus.setText(context.getString(R.string.chua_xu_ly));
                    holder.textViewStatus.setTextColor(0xFFF20C3E);
                }

                if(item.xuLy == VanBan.DANG_XU_LY){
                    holder.textViewStatus.setText(context.getString(R.string.dang_xu_ly));
                    holder.textViewStatus.setTextColor(0xFFB90CF2);
                }

                if(item.xuLy == VanBan.DA_XU_LY){
                    holder.textViewStatus.setText(context.getString(R.string.da_xu_ly));
                    holder.textViewStatus.setTextColor(0xFF0CF23A);
                }
                break;
            case VanBan.TYPE_VB_DI:
                holder.textViewTime.setText(item.ngayGui);
                break;
            case VanBan.TYPE_VB_NOIBO:
                holder.textViewTime.setText(item.ngayGui);
                holder.textViewStatus.setText(item.tinhTrang);
                // Only seen-states 0 and 1 set a color; any other value keeps the previous one.
                if(item.trangThaiXem == 0 ) holder.textViewStatus.setTextColor(0xFFF20C3E);
                if(item.trangThaiXem == 1 ) holder.textViewStatus.setTextColor(0xFFB90CF2);
                break;
            case VanBan.TYPE_VB_CDDH:
                holder.ngayden.setText(item.ngayBanHanh);
                holder.coQuanBanHanh.setText(item.cqbh);
                holder.coQuanBanHanh.setTextColor(0xFF0CF23A);
                // A new color is picked on each bind, so a row's badge color can change when it is
                // scrolled away and back.
                Random r = new Random();
                holder.soKyHieuCardView.setCardBackgroundColor(Color.parseColor(listColor[r.nextInt(listColor.length)]));
                // smaller text for longer document numbers
                if (!item.soHieu.split("_")[0].equals("null")) {
                    if (item.soHieu.split("_")[0].length() <= 5) {
                        holder.soKyHieu.setTextSize(16);
                        holder.soKyHieu.setText(item.soHieu.split("_")[0]);
                    }
                    if ((item.soHieu.split("_")[0].length() > 5) && (item.soHieu.split("_")[0].length() <= 10)) {
                        holder.soKyHieu.setTextSize(14);
                        holder.soKyHieu.setText(item.soHieu.split("_")[0]);
                    }
                    if (item.soHieu.split("_")[0].length() > 10) {
                        holder.soKyHieu.setTextSize(12);
                        holder.soKyHieu.setText(item.soHieu.split("_")[0]);
                    }
                } else {
                    holder.soKyHieu.setTextSize(16);
                    holder.soKyHieu.setText("Rỗng");
                }

                break;
            // Search results use TIEU_DE as the title and log the status field. The date, agency
            // and badge views are left untouched.
            case VanBan.LIST_VB_CDDH_Search:
                holder.trichyeu.setText(item.TIEU_DE);
                holder.trichyeu.setTypeface(null, Typeface.BOLD);
                Log.d("TRANG_THAI_CHI_DAO", item.TRANG_THAI_CHI_DAO);
                break;
            case VanBan.TYPE_VB_XyLy_DEN:
                // Processing entries keep trichYeu as the title, show the deadline in the date
                // line and the directing unit in green. TIEU_DE goes in a randomly colored badge.
                holder.trichyeu.setText(item.trichYeu);
                holder.trichyeu.setTypeface(null, Typeface.BOLD);
                holder.ngayden.setText(item.HAN_XU_LY);
                holder.coQuanBanHanh.setText(item.DON_VI_CHI_DAO);
                holder.coQuanBanHanh.setTextColor(0xFF0CF23A);
                Random r1 = new Random();
                holder.soKyHieuCardView.setCardBackgroundColor(Color.parseColor(listColor[r1.nextInt(listColor.length)]));
                holder.soKyHieu.setText(item.TIEU_DE);

                break;
        }

        return convertView;
    }

    String jsonTag = "";
    int dataType;
    List listData = new ArrayList();
    /**
     * Six hex colors that Color.parseColor can read; nextInt(length) keeps the index in range.
     */
    private String[] listColor = {"#8a8a5c", "#00b377", "#808080", "#ac7339", "#00aaff", "#00b33c"};
    LoadCallBack loadListData = new LoadCallBack() {
        @Override
        public void success(JSONObject results) {
            // The list is cleared first, so a response missing jsonTag or Table leaves listData
            // empty once the error is logged.
            listData.clear();
            Log.d("test ", results.toString());

            try{
                JSONObject data = results.getJSONObject(jsonTag);
                // listData is its own list, not the one given to the constructor, so adding here
                // does not change the rows this adapter shows.
                listData.addAll(VanBan.getList(data.get("Table"), dataType));
            }catch (Exception e){
                Log.e("MeetingScheduleFragment", e.toString());
            }

        }
    };

    class ViewHolder{
        ImageView image_id;
        TextView textViewName;
        TextView textViewTime;
        TextView cqbh;
        TextView textViewStatus;
        TextView trichyeu;
        TextView soKyHieu;
        TextView coQuanBanHanh;
        ImageView menuInRVDSVBDen;
        TextView nguoiky;
        TextView link;
        TextView ngayden;
        ImageView imgCapDoKhan;
        CardView soKyHieuCardView;
        LinearLayout listItem;

    }
}
