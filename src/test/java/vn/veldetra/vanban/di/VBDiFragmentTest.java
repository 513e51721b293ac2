/*
 * Robolectric tests that log in through Session, open the outgoing-document pager from the home
 * menu and check the screen title, the tab titles in order and which document codes each tab lists
 * for the users "lanhdao" and "chuyenvien". The static helpers drive the UI only through Session
 * and wait for asynchronous loads rather than asserting at once, which lets VBDiDetailFragmentTest
 * reuse open, pager, openDoc and doc. setUp calls Session.backend() before each test.
 */
package vn.veldetra.vanban.di;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.veldetra.Session;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;
import vn.veldetra.vanban.VBDiFragment;
import vn.veldetra.vanban.VanBan;

@RunWith(RobolectricTestRunner.class)
public class VBDiFragmentTest {

    @Before
    public void setUp() {
        Session.backend();
    }

    /** Logs in and opens the outgoing tabs as the user does: home menu, documents, row 1. */
    public static VBDiFragment open(String user, String unit) {
        // Row 1 of the "MENU_VANBAN" menu is the one expected to open VBDiFragment; the cast
        // throws ClassCastException if that row opens another screen.
        return (VBDiFragment) Session.openMenuRow(Session.login(user, unit), "MENU_VANBAN", 1);
    }

    public static ViewPager pager(VBDiFragment f) {
        return f.getView().findViewById(R.id.pager);
    }

    /** Shows the tab and waits for its list to hold these documents (MA_CONG_VAN, in order). */
    static ListView tab(VBDiFragment f, int tab, String docs) {
        pager(f).setCurrentItem(tab);
        // The page fragment is taken from the adapter's getItem(tab) after the pager has switched
        // to it, and Session.top is called before the page's list view is looked up.
        Fragment page = ((FragmentPagerAdapter) pager(f).getAdapter()).getItem(tab);
        Session.top(MainActivity.mMainActivity);
        ListView list = page.getView().findViewById(R.id.listview);
        // The comma-joined codes are compared whole, so order counts: tab(f, 1, "1,2,4,7") passes
        // only when the list holds exactly those four codes in that order; the label names the tab
        // and the expected codes for the wait's message.
        Session.waitFor("tab " + tab + ": " + docs, () -> ids(list).equals(docs));
        return list;
    }

    static String ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // Each item is cast to VanBan and its maVanBan collected; an empty list yields "".
        for (int i = 0; i < list.getCount(); i++) ids.add(((VanBan) list.getItemAtPosition(i)).maVanBan);
        return String.join(",", ids);
    }

    /** Taps the document's row and waits for its detail. */
    public static Fragment openDoc(ListView list, String ma) {
        // Rows are matched on maVanBan rather than on position, so callers pass the document code;
        // a code that appears twice is clicked twice.
        for (int i = 0; i < list.getCount(); i++)
            if (((VanBan) list.getItemAtPosition(i)).maVanBan.equals(ma)) list.performItemClick(null, i, i);
        Fragment detail = Session.top(MainActivity.mMainActivity);
        TextView trichYeu = detail.getView().findViewById(R.id.trich_yeu_index);
        // The detail counts as loaded once trich_yeu_index holds any text.
        Session.waitFor("detail of " + ma, () -> trichYeu.length() > 0);
        return detail;
    }

    /** Taps the button and returns the screen then on top. */
    static Fragment tap(Fragment f, int button) {
        f.getView().findViewById(button).performClick();
        return Session.top(MainActivity.mMainActivity);
    }

    /** Waits for the item named so and selects it. */
    static void pick(Spinner spinner, String name) {
        // The condition both checks and acts: each poll scans the items by their String.valueOf
        // text and selects the first exact match, returning true to end the wait, so items that
        // load later are found on a later poll.
        Session.waitFor(name, () -> {
            for (int i = 0; i < spinner.getCount(); i++)
                if (String.valueOf(spinner.getItemAtPosition(i)).equals(name)) {
                    spinner.setSelection(i);
                    return true;
                }
            return false;
        });
        Session.top(MainActivity.mMainActivity);
    }

    /** The stand-in's document row. */
    public static JSONObject doc(Backend b, String ma) {
        // Reads under the lock on b, the same monitor the tests hold when they change seed data,
        // and returns the first VB_DI row whose MA_CONG_VAN equals ma; get(0) throws if none
        // matches.
        synchronized (b) {
            return Backend.where(b.seed("vbdi").optJSONArray("VB_DI"), "MA_CONG_VAN", ma).get(0);
        }
    }

    static String titles(VBDiFragment f) {
        List<String> t = new ArrayList<>();
        // Page titles in adapter order, joined by commas so the tests can compare the whole tab
        // set in one assertion.
        for (int i = 0; i < pager(f).getAdapter().getCount(); i++) t.add(String.valueOf(pager(f).getAdapter().getPageTitle(i)));
        return String.join(",", t);
    }

    @Test
    public void leaderTabsListTheUnitsDocumentsByApprovalStatus() {
        VBDiFragment f = open("lanhdao", "office-unit.example");
        assertEquals("Duyệt văn bản đi", f.getView().<TextView>findViewById(R.id.VBDiTitle).getText().toString());
        assertEquals("Chờ duyệt,Chờ chuyên viên xử lý,Chờ lãnh đạo duyệt,Chờ văn thư phát hành,Đã phát hành", titles(f));
        // Tab 0 holds documents 1 and 2; each later tab holds one document.
        tab(f, 0, "1,2");
        tab(f, 1, "3");
        tab(f, 2, "4");
        tab(f, 3, "5");
        tab(f, 4, "6");
    }

    @Test
    public void specialistTabsListWhatHeHoldsAndWhatHeSentOn() {
        VBDiFragment f = open("chuyenvien", "office-unit.example");
        assertEquals("Xử lý văn bản đi", f.getView().<TextView>findViewById(R.id.VBDiTitle).getText().toString());
        assertEquals("Chờ xử lý,Đã xử lý,Chờ văn thư phát hành,Đã phát hành", titles(f));
        // Document 7 appears only in this user's second tab, next to 1, 2 and 4.
        tab(f, 0, "3");
        tab(f, 1, "1,2,4,7");
        tab(f, 2, "5");
        tab(f, 3, "6");
    }
}
