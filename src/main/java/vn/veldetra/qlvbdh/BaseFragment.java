/*
 * Base for the app's fragments: a shared progress field and two no-op onVisible hooks to override.
 */
package vn.veldetra.qlvbdh;

import android.support.v4.app.Fragment;

import vn.veldetra.util.Progress;

/**
 * Base giao dien
 */
@SuppressWarnings("All")
public abstract class BaseFragment extends Fragment {
    protected Progress progress;

    public void onVisible()
    {

    }
    public void onVisible(Object object)
    {

    }
}
