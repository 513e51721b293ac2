package vn.veldetra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import vn.veldetra.bean.DonVi;
import vn.veldetra.bean.MenuItem;
import vn.veldetra.qlvbdh.LoginActivity;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;
import vn.veldetra.stub.Req;

/** Test helper: the backend stand-in, the main looper, a login through the login screen, and the steps every area takes. */
public final class Session {
    private Session() {
    }

    /** The stand-in, started once and routed to, back at its seed. */
    public static Backend backend() {
        Backend b = Backend.startForApp();
        b.reset();
        return b;
    }

    /** Runs the main looper until the condition holds (AsyncTasks run on real threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Starts the login screen and waits for the province list. */
    public static LoginActivity startLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // the started-activity queue is the application's: drop what earlier screens started
        shadowOf(login).clearNextStartedActivities();
        Spinner province = login.findViewById(R.id.spinnerProvince);
        waitFor("provinces", () -> province.getCount() > 0);
        return login;
    }

    /** Picks the province and unit, types the user name and password and taps the login button. */
    public static void fillAndLogin(LoginActivity login, String provinceCode, String unit, String user, String password) {
        Spinner province = login.findViewById(R.id.spinnerProvince);
        Spinner domain = login.findViewById(R.id.spinnerDomain);
        select(province, provinceCode);
        waitFor("units of " + provinceCode, () -> domain.getCount() > 0
                && ((DonVi) province.getSelectedItem()).code.equals(provinceCode) && indexOf(domain, unit) >= 0);
        select(domain, unit);
        ((TextView) login.findViewById(R.id.txtUserName)).setText(user);
        ((TextView) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Logs in through the login screen (province 02) and starts the MainActivity it asks for. */
    public static MainActivity login(String user, String unit) {
        LoginActivity login = startLogin();
        fillAndLogin(login, unit.equals("unit-b.example") ? "08" : "02", unit, user, "123456");
        waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        return startMain(shadowOf(login).getNextStartedActivity());
    }

    public static MainActivity startMain(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return main.get();
    }

    /** The screen on top of MainActivity. */
    public static Fragment top(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Builds the fragment's view again, as Back to a screen or a pager bringing a page back into reach does. */
    public static void rebuild(FragmentManager fm, Fragment f) {
        fm.beginTransaction().detach(f).attach(f).commitNow();
    }

    /** Recreates the activity with its screens, as a rotation does; returns the new one. */
    public static MainActivity recreate(MainActivity main) {
        main.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        return MainActivity.mMainActivity;
    }

    /** Taps the home menu's entry of that name, as the user does, and returns the screen it opens. */
    public static Fragment tapHome(MainActivity main, String nameItem) {
        ListView home = main.findViewById(R.id.listview);
        for (int i = 0; i < home.getCount(); i++)
            if (((MenuItem) home.getItemAtPosition(i)).nameItem.equals(nameItem)) home.performItemClick(null, i, i);
        return top(main);
    }

    /** Taps the home menu's entry, then the row of the menu it opens; returns the screen the row opens. */
    public static Fragment openMenuRow(MainActivity main, String nameItem, int row) {
        ListView menu = tapHome(main, nameItem).getView().findViewById(R.id.listview_menu);
        menu.performItemClick(null, row, row);
        return top(main);
    }

    /**
     * Runs the main looper one task at a time until a screen of this kind is on top, so that none of
     * the loads it starts has come back yet.
     */
    public static Fragment topBeforeItsLoads(MainActivity main, Class<? extends Fragment> screen) {
        long end = System.currentTimeMillis() + 20000;
        Fragment top;
        while (!screen.isInstance(top = main.getSupportFragmentManager().findFragmentById(R.id.container))) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + screen.getSimpleName());
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        return top;
    }

    /**
     * Runs the main looper, waits until the AsyncTasks started so far have run (they run one after
     * another, so a task queued behind them runs last), and runs the main looper on their results.
     */
    public static void afterStartedTasks() {
        shadowOf(Looper.getMainLooper()).idle();
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        waitFor("the started tasks", () -> done.getCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the app until the loads it has started, and those they start in turn, are all in. */
    public static void settle(Backend b) {
        for (int n = -1; n != b.requests().size(); ) {
            n = b.requests().size();
            afterStartedTasks();
        }
    }

    /** Waits until the latest toast says this. */
    public static void waitForToast(String text) {
        waitFor("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text the view shows. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The row the list draws at this position. */
    public static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Waits until the list has n rows. */
    public static ListView rows(ListView list, int n) {
        waitFor(n + " rows", () -> list.getCount() == n);
        return list;
    }

    /** Ticks the checkbox of the row showing this name, once the list has it. */
    public static void check(ListView list, String name) {
        waitFor(name + " in the list", () -> {
            for (int i = 0; i < list.getCount(); i++) {
                TextView box = row(list, i).findViewById(R.id.itemCheckBox);
                if (box.getText().toString().equals(name)) {
                    box.performClick();
                    return true;
                }
            }
            return false;
        });
    }

    /** Pulls the screen's list down, as the user does, to reload it. */
    public static void pull(View screen) throws Exception {
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The stand-in's latest request for this path, or null. */
    public static Req lastRequest(Backend b, String path) {
        Req last = null;
        for (Req r : b.requests()) if (r.path.equals(path)) last = r;
        return last;
    }

    static void select(Spinner spinner, String code) {
        int i = indexOf(spinner, code);
        if (i < 0) fail("no " + code + " in the spinner");
        spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int indexOf(Spinner spinner, String code) {
        for (int i = 0; i < spinner.getCount(); i++)
            if (((DonVi) spinner.getItemAtPosition(i)).code.equals(code)) return i;
        return -1;
    }
}
