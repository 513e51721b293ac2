/*
 * Form for composing a message: the title and content fields are checked when the contact button
 * is tapped, and only valid input is handed on to a new ContactFragment pushed through
 * MainActivity.addFragment. The cancel button simply goes back.
 */
package vn.veldetra.sendSms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import vn.veldetra.bean.User;
import vn.veldetra.qlvbdh.BaseFragment;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;

public class EditorSMSFragment  extends BaseFragment  {
    final String TAG = getClass().getSimpleName();
    private TextView btnHuy , btnChooseContact;
    private EditText edContentMessage,edTitleMessage;
    User user = User.getInstance();
    public int type;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_editor_sms, container, false);
        btnHuy = (TextView)view.findViewById(R.id.btnHuy);
        edTitleMessage = (EditText)view.findViewById(R.id.edTitleMessage);
        edContentMessage = (EditText)view.findViewById(R.id.edContentMessage);
        btnHuy = (TextView) view.findViewById(R.id.btnHuy);
        btnChooseContact = (TextView)view.findViewById(R.id.btnChooseContact);
        btnChooseContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Title is checked before content, so with both blank only the title toast
                // appears; text made only of spaces counts as empty because of trim().
                if (edTitleMessage.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Tiêu đề tin nhắn không được trống!",
                            Toast.LENGTH_SHORT).show();
                } else if (edContentMessage.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Nội dung tin nhắn không được trống!",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Bundle b = new Bundle();
                    // Both values are trimmed before being stored, so leading and trailing spaces
                    // never reach ContactFragment.
                    b.putString("message", edContentMessage.getText().toString().trim());
                    b.putString("title", edTitleMessage.getText().toString().trim());
                    ContactFragment contactFragment = new ContactFragment();
                    contactFragment.setArguments(b);
                    // A new ContactFragment is created on every valid tap, and each carries the
                    // values current at that moment.
                    MainActivity.addFragment(contactFragment);
                }
            }
        });
        btnHuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves through the activity's back handling, and the typed text is not
                // stored anywhere.
                getActivity().onBackPressed();
            }
        });
        return view;
    }
}
