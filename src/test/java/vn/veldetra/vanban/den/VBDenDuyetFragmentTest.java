/*
 * Drives the incoming-document approval and forward screens through the UI, then checks what the
 * backend holds afterwards. Each test logs in as a user and opens a document from the first list
 * tab. It then either approves the document through a multi-tab picker screen or forwards it to
 * another leader. The shared approve helper walks list, detail and approval screen in that order.
 * Results are read from the backend set up before each test, through document fields such as
 * CHO_DUYET and through recipient records looked up by id. Some tests change a document field
 * between two taps, so the backend refuses the same request once and then accepts it.
 */
package vn.veldetra.vanban.den;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.veldetra.Session;
import vn.veldetra.pager.TabPagerAdapter;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;
import vn.veldetra.stub.Req;
import vn.veldetra.vanban.VBChuyenLDFragment;

@RunWith(RobolectricTestRunner.class)
public class VBDenDuyetFragmentTest {
    /**
     * Set from Session.backend() in setUp before each test; the tests read it and also edit its
     * documents to steer the next request.
     */
    Backend b;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** Logs in, opens the document awaiting the user's approval, taps "Duyệt"; returns the approval screen. */
    static Fragment approve(MainActivity main, String code) {
        // Reads inside out: open menu row 0, take its first tab, wait until its list shows the
        // code, then tap that row to get the detail screen. The forward tests below open the
        // detail with the same chain.
        Fragment detail = Den.tap(main, Den.expect(Den.list(Den.page(Den.openMenuRow(main, 0), 0)), code), code);
        assertEquals("Văn bản đến duyệt -> Chi tiết", ((TextView) detail.getView().findViewById(R.id.VBTitle)).getText());
        Den.text(detail.getView(), R.id.so_kh_index);
        Button duyet = detail.getView().findViewById(R.id.bt_duyet_id);
        assertEquals("Duyệt", duyet.getText());
        duyet.performClick();
        // The click pushes the approval screen, so the fragment now on top is what callers fill
        // in; its pager pages are opened with Den.page.
        return Session.top(main);
    }

    @Test
    public void leaderApprovesToStaffAndAnOutsideUnitWhoGetIt() throws Exception {
        MainActivity main = Session.login("lanhdao", "unit-a.example");
        Fragment approve = approve(main, "5");
        View staff = Den.page(approve, 0);
        Den.select(staff, R.id.ddProvinceLever1, 1);
        Den.check(staff, R.id.listAssign, "Phan Thị Lan");
        // Two picks on one tab, a person and an outside unit, so two recipient records are
        // expected for the document at the end.
        Den.check(staff, R.id.listCBNgoai, "Văn phòng UBND tỉnh Hà Giang");
        ((EditText) approve.getView().findViewById(R.id.time_xl_index)).setText("30/03/2024");
        ((EditText) approve.getView().findViewById(R.id.ykien_id)).setText("Phòng Công chức triển khai");
        // The deadline and opinion are typed before the send, since the assertions below expect
        // both in the saved document.
        approve.getView().findViewById(R.id.bt_duyet_id_vbden).performClick();

        // The toast only shows the request went through; the list and document checks below
        // confirm its effect.
        Session.waitForToast(main.getString(R.string.send_success));
        // Taken from the screen on top after the send, which is the list screen again. Its count
        // can still be stale, so the wait polls until it drops to zero.
        ListView waiting = Den.list(Den.page(Session.top(main), 0));
        Session.waitFor("the list without it", () -> waiting.getCount() == 0);
        JSONObject doc = Den.document(b, "5");
        // The approval clears CHO_DUYET. BUT_PHE and HAN_XU_LY hold exactly what was typed, and
        // NV_DUYET holds a fixed name for this login.
        assertEquals("", doc.getString("CHO_DUYET"));
        assertEquals("Phòng Công chức triển khai", doc.getString("BUT_PHE"));
        assertEquals("30/03/2024", doc.getString("HAN_XU_LY"));
        assertEquals("Đặng Văn Long", doc.getString("NV_DUYET"));
        // One recipient record per pick: ids 202 and 103 must both exist for document 5.
        assertNotNull(Den.recipient(b, "5", "202"));
        assertNotNull(Den.recipient(b, "5", "103"));
    }

    @Test
    public void approverWithThreeTabsChoosesTheMainHandlerInTheHaGiangStep() throws Exception {
        // This login gets three picker tabs, and each tab gets its own team and person.
        MainActivity main = Session.login("duyetxlc", "office-unit.example");
        Fragment approve = approve(main, "2");
        Den.select(Den.page(approve, 0), R.id.ddProvinceLever1, 2);
        Den.check(Den.page(approve, 0), R.id.listAssign, "Lê Văn Cường");
        Den.select(Den.page(approve, 1), R.id.ddProvinceLever1, 1);
        Den.check(Den.page(approve, 1), R.id.listAssign, "Vũ Thị Hoa");
        Den.select(Den.page(approve, 2), R.id.ddProvinceLever1, 3);
        Den.check(Den.page(approve, 2), R.id.listAssign, "Hoàng Minh Đức");
        Button choose = approve.getView().findViewById(R.id.bt_duyet_id_vbden);
        // With a pick on tab 0 the button carries the select label, and tapping it opens a chooser
        // instead of sending.
        assertEquals(main.getString(R.string.select), choose.getText());
        choose.performClick();

        Fragment haGiang = Session.top(main);
        ListView options = haGiang.getView().findViewById(R.id.listview);
        // The chooser has one row, holding the person picked on tab 0; the people from tabs 1 and
        // 2 are not offered.
        assertEquals(1, options.getCount());
        View row = Session.row(options, 0);
        assertEquals("Lê Văn Cường", ((TextView) row.findViewById(R.id.item_text)).getText());
        // Both checkboxes of that row are ticked before the chooser's confirm button is pressed.
        row.findViewById(R.id.item_checkbox1).performClick();
        row.findViewById(R.id.item_checkbox2).performClick();
        haGiang.getView().findViewById(R.id.button).performClick();

        Session.waitForToast(main.getString(R.string.approve_success));
        // NOI_LUU records the chosen person. Each of the three recipient records gets a different
        // VAI_TRO, so mixing up the tabs would show as a swapped value.
        assertEquals("", Den.document(b, "2").getString("CHO_DUYET"));
        assertEquals("Lê Văn Cường", Den.document(b, "2").getString("NOI_LUU"));
        assertEquals(2, Den.recipient(b, "2", "104").getInt("VAI_TRO"));
        assertEquals(1, Den.recipient(b, "2", "105").getInt("VAI_TRO"));
        assertEquals(0, Den.recipient(b, "2", "107").getInt("VAI_TRO"));
    }

    @Test
    public void withoutAMainHandlerCoHandlersAndReadersStillGetItAndARetrySendsTheChoiceOnce() throws Exception {
        // Same login and document as the test above, but tab 0 is left empty, so no main handler
        // is picked.
        MainActivity main = Session.login("duyetxlc", "office-unit.example");
        Fragment approve = approve(main, "2");
        Den.select(Den.page(approve, 1), R.id.ddProvinceLever1, 1);
        Den.check(Den.page(approve, 1), R.id.listAssign, "Vũ Thị Hoa");
        Den.select(Den.page(approve, 2), R.id.ddProvinceLever1, 3);
        Den.check(Den.page(approve, 2), R.id.listAssign, "Hoàng Minh Đức");
        approve.getView().findViewById(R.id.bt_duyet_id_vbden).performClick();
        Fragment haGiang = Session.top(main);

        // The backend's answer follows CHO_DUYET: "101" makes this request fail and "102" below
        // lets it through. This sends the same chooser twice.
        Den.document(b, "2").put("CHO_DUYET", "101");
        haGiang.getView().findViewById(R.id.button).performClick();
        Session.waitForToast(main.getString(R.string.approve_error));
        // After the failure the chooser stays on top, keeping its choices for the retry.
        assertSame(haGiang, Session.top(main));
        Den.document(b, "2").put("CHO_DUYET", "102");
        haGiang.getView().findViewById(R.id.button).performClick();
        Session.waitForToast(main.getString(R.string.approve_success));

        Req last = Session.lastRequest(b, "/duyetVb.jsp");
        // Counts occurrences of the parameter. With limit -1, split keeps trailing empty pieces,
        // so a URL holding it once splits into two pieces and yields 1. A URL that repeated it
        // after the failed try would yield 2.
        assertEquals(1, last.url.split("xu_ly_chinh=", -1).length - 1);
        // The leading and trailing "&" make the match cover the whole parameter, not a prefix. The
        // pairs 105,1 and 107,0 match the VAI_TRO 1 and 0 these two recipients get in the test
        // above.
        assertTrue(last.url, last.url.contains("&id_gui=105,1;107,0&"));
        // Without a main handler, the two other picks still get recipient records.
        assertNotNull(Den.recipient(b, "2", "105"));
        assertNotNull(Den.recipient(b, "2", "107"));
    }

    @Test
    public void pickersBuiltAgainKeepEachUnitAndFlowOnce() throws Exception {
        // three tabs: the main tab loses its view while the third is shown, the third while the main is
        MainActivity main = Session.login("duyetxlc", "office-unit.example");
        Fragment approve = approve(main, "2");
        // Tabs 0 and 2 alternate twice, so each page's view is dropped and built again. The counts
        // must stay the same every round, which fails if a rebuild adds its units or outside units
        // a second time.
        for (int tab : new int[]{0, 2, 0, 2}) {
            View page = Den.page(approve, tab);
            Session.settle(b);
            assertEquals(1, ((Spinner) page.findViewById(R.id.ddProvince)).getCount());
            assertEquals(2, ((ListView) page.findViewById(R.id.listCBNgoai)).getCount());
        }

        MainActivity lead = Session.login("lanhdao", "office-unit.example");
        Fragment twoTabs = approve(lead, "1");
        Den.page(twoTabs, 1);
        Session.settle(b);
        // The second page of the leader's two-tab screen is rebuilt directly through the child
        // fragment manager, after its first load has settled.
        Session.rebuild(twoTabs.getChildFragmentManager(),
                ((TabPagerAdapter) ((ViewPager) twoTabs.getView().findViewById(R.id.pager)).getAdapter()).getItem(1));
        Session.settle(b);
        View flows = Den.page(twoTabs, 1);
        // After the rebuild, each of the two spinners still holds one entry, not two.
        assertEquals(1, ((Spinner) flows.findViewById(R.id.ddProvince)).getCount());
        assertEquals(1, ((Spinner) flows.findViewById(R.id.ddProvince01)).getCount());
    }

    @Test
    public void afterARecreationTheForwardScreenStillMovesTheApproval() throws Exception {
        MainActivity main = Session.login("lanhdao", "office-unit.example");
        Fragment detail = Den.tap(main, Den.expect(Den.list(Den.page(Den.openMenuRow(main, 0), 0)), "1"), "1");
        Den.text(detail.getView(), R.id.so_kh_index);
        detail.getView().findViewById(R.id.button3).performClick();
        // The activity is recreated while the forward screen is on top, and the test continues on
        // the restored screen taken from the new activity.
        Fragment forward = Session.top(Session.recreate(main));
        // Position 1 of the leader spinner is picked. The saved CHO_DUYET is then "102", as in the
        // forward test without recreation.
        Den.select(forward.getView(), R.id.spinner, 1);
        forward.getView().findViewById(R.id.button1).performClick();
        Session.waitForToast(main.getString(R.string.send_success));
        assertEquals("102", Den.document(b, "1").getString("CHO_DUYET"));
    }

    @Test
    public void forwardingToAnotherLeaderMovesTheApprovalAndAFailureShowsSendError() throws Exception {
        MainActivity main = Session.login("lanhdao", "office-unit.example");
        // The lists screen is kept so the test can later check that a successful forward returns
        // to it.
        Fragment den = Den.openMenuRow(main, 0);
        ListView waiting = Den.expect(Den.list(Den.page(den, 0)), "1");
        Fragment detail = Den.tap(main, waiting, "1");
        Den.text(detail.getView(), R.id.so_kh_index);
        detail.getView().findViewById(R.id.button3).performClick();
        Fragment forward = Session.top(main);
        // The detail's button3 opens VBChuyenLDFragment.
        assertTrue(forward instanceof VBChuyenLDFragment);
        Den.select(forward.getView(), R.id.spinner, 1);
        ((EditText) forward.getView().findViewById(R.id.ykien_id)).setText("Chuyển chị Dung duyệt");

        // An empty CHO_DUYET makes the backend refuse the forward. The screen then shows
        // send_error and stays on top for another try.
        Den.document(b, "1").put("CHO_DUYET", "");
        forward.getView().findViewById(R.id.button1).performClick();
        Session.waitForToast(main.getString(R.string.send_error));
        assertSame(forward, Session.top(main));

        // With "101" the same tap succeeds: it closes the forward screen, moves CHO_DUYET to "102"
        // and stores the typed opinion in Y_KIEN_CHUYEN.
        Den.document(b, "1").put("CHO_DUYET", "101");
        forward.getView().findViewById(R.id.button1).performClick();
        Session.waitForToast(main.getString(R.string.send_success));
        assertSame(den, Session.top(main));
        Session.waitFor("the list without it", () -> waiting.getCount() == 0);
        assertEquals("102", Den.document(b, "1").getString("CHO_DUYET"));
        assertEquals("Chuyển chị Dung duyệt", Den.document(b, "1").getString("Y_KIEN_CHUYEN"));
    }
}
