package vn.veldetra.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;

public class WorkProcessDetailFragment extends BaseFragment {
    WorkProcess workProcess;

    /**
     * The only place workProcess is set, and onCreateView reads it without a null check, so create
     * this fragment through this method.
     */
    public static WorkProcessDetailFragment newInstance(WorkProcess workProcess) {
        WorkProcessDetailFragment fragment = new WorkProcessDetailFragment();
        fragment.workProcess = workProcess;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_work_process_detail, container, false);
        TextView txtViewHoten = v.findViewById(R.id.work_hovaten);
        // String concatenation shows a null field as the text "null".
        txtViewHoten.setText("Họ và tên : " + workProcess.hoTen);
        TextView txtViewYkien = v.findViewById(R.id.work_ykien);
        txtViewYkien.setText("Ý kiến : " + workProcess.yKienXuLy);
        TextView txtViewHoanThanh = v.findViewById(R.id.work_hoanthanh);
        txtViewHoanThanh.setText("Tỷ lệ hoàn thành : " + workProcess.tyLeHoanThanh);
        return v;
    }
}
