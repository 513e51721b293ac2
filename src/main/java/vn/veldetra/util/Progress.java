/*
 * show creates the dialog, labels it with the w_waiting string and displays it in one call. The
 * caller keeps the returned instance to dismiss it later.
 */
package vn.veldetra.util;

import android.app.ProgressDialog;
import android.content.Context;

import vn.veldetra.qlvbdh.R;

public class Progress extends ProgressDialog {
    public Progress(Context context) {
        super(context);
    }

    public static Progress show(Context context) {
        Progress progress = new Progress(context);
        progress.setMessage(context.getString(R.string.w_waiting));
        progress.show();
        return progress;
    }
}
