/*
 * Checks the incoming-document list screen for several logins. It covers which documents each
 * pager tab lists, that a pull reloads a tab from the backend, and that a rebuilt or recreated
 * screen lists the same documents. It also checks that a role spinner changes the query and that a
 * search result opens in the detail screen.
 */
package vn.veldetra.vanban.den;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.veldetra.Session;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;
import vn.veldetra.stub.Req;
import vn.veldetra.vanban.SearchFragment;
import vn.veldetra.vanban.VBDenDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class VBDenFragmentTest {
    Backend b;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    @Test
    public void tabsShowTheUsersDocumentsAndPullToRefreshReloads() throws Exception {
        MainActivity main = Session.login("chuyenvien", "office-unit.example");
        Fragment den = Den.openMenuRow(main, 0);
        // For this login, tab 1 lists documents 3 and 6 and tab 3 lists document 4.
        View notProcessed = Den.page(den, 1);
        Den.expect(Den.list(notProcessed), "3", "6");
        Den.expect(Den.list(Den.page(den, 3)), "4");

        // Setting XU_LY to 1 on recipient 104's record for document 6 removes it from tab 1 after
        // the pull, while document 3 stays.
        Den.recipient(b, "6", "104").put("XU_LY", 1);
        Session.pull(notProcessed);
        Den.expect(Den.list(notProcessed), "3");
    }

    @Test
    public void tabsBuiltAgainOrRecreatedListTheSameDocuments() {
        MainActivity main = Session.login("chuyenvien", "office-unit.example");
        Fragment den = Den.openMenuRow(main, 0);
        // The fragment is rebuilt in place; the pager must still have four tabs, and tab 1 the
        // same documents.
        Session.rebuild(main.getSupportFragmentManager(), den);
        assertEquals(4, ((ViewPager) den.getView().findViewById(R.id.pager)).getAdapter().getCount());
        Den.expect(Den.list(Den.page(den, 1)), "3", "6");

        Fragment again = Session.top(Session.recreate(main));
        // After recreation, page 1 is looked up by the tag the support FragmentPagerAdapter gives
        // a page, built from the pager id and position 1.
        Fragment page = again.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        Den.expect(Den.list(page.getView()), "3", "6");
    }

    @Test
    public void roleSpinnerOfAnApproverWithDuyetXlc2SwitchesTheLists() {
        MainActivity main = Session.login("duyetxlc", "office-unit.example");
        View page = Den.page(Den.openMenuRow(main, 0), 1);
        Spinner role = page.findViewById(R.id.input_domain);
        // The role spinner is visible for this login, and its first position lists document 3.
        assertEquals(View.VISIBLE, role.getVisibility());
        Den.expect(Den.list(page), "3");
        Den.select(page, R.id.input_domain, 1);
        Den.expect(Den.list(page), "4");
        // The last request is the reload caused by the spinner change. It still asks for xuLy=0
        // and ends with vaitro=1, the spinner's new position.
        Req last = b.requests().get(b.requests().size() - 1);
        assertTrue(last.url, last.url.contains("xuLy=0") && last.url.endsWith("vaitro=1"));
    }

    @Test
    public void searchFindsByFieldAndStateAndOpensTheResult() {
        MainActivity main = Session.login("chuyenvien", "office-unit.example");
        Den.openMenuRow(main, 0).getView().findViewById(R.id.bt_search_vbdi).performClick();
        Fragment search = Session.top(main);
        // The search screen opened from this list carries type 2.
        assertEquals(2, ((SearchFragment) search).type);
        View view = search.getView();
        // Status, field and summary together must narrow the results to document 6 alone.
        Den.select(view, R.id.status_index, 1);
        Den.select(view, R.id.linh_vuc_index, 1);
        ((EditText) view.findViewById(R.id.trich_yeu_index)).setText("quý I");
        view.findViewById(R.id.bt_search_result).performClick();
        Fragment detail = Den.tap(main, Den.expect(view.findViewById(R.id.listView_result_search), "6"), "6");

        assertTrue(detail instanceof VBDenDetailFragment);
        assertEquals("31/BC-UBND", Den.text(detail.getView(), R.id.so_kh_index));
    }
}
