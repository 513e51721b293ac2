/*
 * Shows one WorkProcess record in a fragment: newInstance stores the record both in a field and as
 * a serializable argument, and onCreateView falls back to the argument when the field is empty, as
 * after the system recreates the fragment, then fills three labelled views with name, opinion and
 * completion rate.
 */
package vn.veldetra.work;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.R;

public class WorkProcessDetailFragment extends BaseFragment {
    /**
     * Set only by newInstance, so it is null in a fragment the system rebuilt.
     */
    WorkProcess workProcess;

    /**
     * Create this fragment through this method: it sets workProcess and keeps it in the arguments,
     * where a fragment the system recreates finds it again.
     */
    public static WorkProcessDetailFragment newInstance(WorkProcess workProcess) {
        WorkProcessDetailFragment fragment = new WorkProcessDetailFragment();
        fragment.workProcess = workProcess;
        Bundle args = new Bundle();
        args.putSerializable("workProcess", workProcess);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_work_process_detail, container, false);
        // Precondition: the fragment came from newInstance, so the arguments hold the record.
        if (workProcess == null) workProcess = (WorkProcess) getArguments().getSerializable("workProcess");
        TextView txtViewHoten = v.findViewById(R.id.work_hovaten);
        txtViewHoten.setText("Họ và tên : " + workProcess.hoTen);
        TextView txtViewYkien = v.findViewById(R.id.work_ykien);
        txtViewYkien.setText("Ý kiến : " + workProcess.yKienXuLy);
        TextView txtViewHoanThanh = v.findViewById(R.id.work_hoanthanh);
        // The rate is appended as stored, with no unit added.
        txtViewHoanThanh.setText("Tỷ lệ hoàn thành : " + workProcess.tyLeHoanThanh);
        return v;
    }
}
