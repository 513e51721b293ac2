/*
 * Checks the incoming-document processing screen. A user opens a document from the list's tab 1,
 * picks people on two tabs, types an opinion and sends. The tests then read the recipient records,
 * the push queue and the stored notification that the send left behind. They also check that
 * pickers rebuilt in place keep their units once and list the people of the chosen team. The
 * process helper gives both tests the same path from list to processing screen.
 */
package vn.veldetra.vanban.den;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.veldetra.Session;
import vn.veldetra.bean.DonVi;
import vn.veldetra.bean.Person;
import vn.veldetra.firebase.FirebaseModel_data;
import vn.veldetra.pager.TabPagerAdapter;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;

@RunWith(RobolectricTestRunner.class)
public class VBDenProcessFragmentTest {
    Backend b;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** Opens the document from the "not processed" tab, once it lists these, and taps "Xử lý": the processing screen. */
    static Fragment process(MainActivity main, Fragment den, String code, String... listed) {
        // The list must show all listed codes before the row for the code is tapped; the detail's
        // bt_duyet_id then opens the processing screen.
        Fragment detail = Den.tap(main, Den.expect(Den.list(Den.page(den, 1)), listed), code);
        Den.text(detail.getView(), R.id.so_kh_index);
        detail.getView().findViewById(R.id.bt_duyet_id).performClick();
        return Session.top(main);
    }

    @Test
    public void processingMovesTheDocumentForTheSenderAndTheChosenPeopleGetIt() throws Exception {
        MainActivity main = Session.login("chuyenvien", "office-unit.example");
        Fragment den = Den.openMenuRow(main, 0);
        View notProcessed = Den.page(den, 1);
        Fragment process = process(main, den, "3", "3", "6");
        View staff = Den.page(process, 0);
        // Team position 1 is chosen and a person ticked. The unit then changes to position 1 and
        // the team back to 0 before a second person is ticked, so one send carries people from two
        // units.
        Den.select(staff, R.id.ddProvinceLever1, 1);
        Den.check(staff, R.id.listAssign_xuly, "Vũ Thị Hoa");
        Den.select(staff, R.id.ddProvince, 1);
        Den.select(staff, R.id.ddProvinceLever1, 0);
        Den.check(staff, R.id.listAssign_xuly, "Đặng Văn Long");
        // The second tab adds a third person.
        Den.check(Den.page(process, 1), R.id.listAssign, "Đỗ Văn Giang");
        ((EditText) process.getView().findViewById(R.id.ykien_id)).setText("Đã giao xử lý");
        process.getView().findViewById(R.id.bt_xuly).performClick();

        // The send returns to the lists screen, and tab 1 then shows only document 6.
        Session.waitFor("back to the lists", () -> Session.top(main) == den);
        Den.expect(Den.list(notProcessed), "6");
        // The sender's own record gets XU_LY 2, and each chosen person's record gets XU_LY 0.
        assertEquals(2, Den.recipient(b, "3", "104").getInt("XU_LY"));
        for (String id : new String[]{"105", "201", "106"}) assertEquals(0, Den.recipient(b, "3", id).getInt("XU_LY"));
        // The push queue fills after the send, so the wait polls it. Its first entry goes to 105
        // with the typed opinion as content.
        Session.waitFor("the push", () -> b.seed("vbden").optJSONArray("PUSH").length() > 0);
        JSONArray push = b.seed("vbden").getJSONArray("PUSH");
        assertEquals("105", push.getJSONObject(0).getString("macanbo"));
        assertEquals("Đã giao xử lý", push.getJSONObject(0).getString("noidung"));
        String stored = null;
        // Entries keyed under "105/" are scanned and the content of the last match is kept; it
        // must equal the typed opinion too.
        for (Map.Entry<String, Object> e : FirebaseDatabase.getInstance().values.entrySet())
            if (e.getKey().startsWith("105/")) stored = ((FirebaseModel_data) e.getValue()).getNoidung();
        assertEquals("Đã giao xử lý", stored);

        // a user with DUYET_XLC 1 picks the main handler among the people ticked; the others co-handle
        MainActivity head = Session.login("truongphong", "office-unit.example");
        Fragment list = Den.openMenuRow(head, 0);
        Fragment choose = process(head, list, "6", "6");
        View people = Den.page(choose, 0);
        Den.select(people, R.id.ddProvinceLever1, 1);
        Den.check(people, R.id.listAssign_xuly, "Vũ Thị Hoa");
        Den.check(people, R.id.listAssign_xuly, "Trần Thị Bình");
        // Position 1 of spnXLC must hold a person ticked above. Sending makes one ticked person's
        // record VAI_TRO 2 and the other's 1.
        Den.select(choose.getView(), R.id.spnXLC, 1);
        assertEquals("Vũ Thị Hoa", ((Person) choose.getView().<Spinner>findViewById(R.id.spnXLC).getSelectedItem()).name);
        choose.getView().findViewById(R.id.bt_xuly).performClick();
        Session.waitFor("back to the lists", () -> Session.top(head) == list);
        assertEquals(2, Den.recipient(b, "6", "105").getInt("VAI_TRO"));
        assertEquals(1, Den.recipient(b, "6", "103").getInt("VAI_TRO"));
    }

    @Test
    public void pickersBuiltAgainKeepEachUnitAndFlowOnceAndAnotherUnitShowsTheTeamItLists() throws Exception {
        MainActivity main = Session.login("chuyenvien", "office-unit.example");
        Fragment process = process(main, Den.openMenuRow(main, 0), "3", "3", "6");
        // Loads are settled before the rebuild and again after it, so the counts below read what
        // the rebuilt pages loaded.
        Session.settle(b);
        TabPagerAdapter pages = (TabPagerAdapter) ((ViewPager) process.getView().findViewById(R.id.pager)).getAdapter();
        for (int i = 0; i < 2; i++) Session.rebuild(process.getChildFragmentManager(), pages.getItem(i));
        Session.settle(b);
        View staff = Den.page(process, 0);
        // The staff tab still lists two units and the second tab one; a repeated load would double
        // these.
        assertEquals(2, ((Spinner) staff.findViewById(R.id.ddProvince)).getCount());
        assertEquals(1, ((Spinner) Den.page(process, 1).findViewById(R.id.ddProvince)).getCount());

        Den.select(staff, R.id.ddProvinceLever1, 1);
        Den.select(staff, R.id.ddProvince, 1);
        Spinner teams = staff.findViewById(R.id.ddProvinceLever1);
        ListView people = staff.findViewById(R.id.listAssign_xuly);
        // After switching to the other unit and its team 1, the first person listed belongs to
        // that team: its parentId equals the team's code.
        assertEquals(((DonVi) teams.getSelectedItem()).code, ((Person) people.getItemAtPosition(0)).parentId);
    }
}
