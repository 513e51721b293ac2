package vn.veldetra.lichct;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static vn.veldetra.Session.text;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.veldetra.Session;
import vn.veldetra.bean.Status;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;
import vn.veldetra.stub.Req;

/** The work calendar of a unit, department or person by year and week (seed-lichct.json). */
@RunWith(RobolectricTestRunner.class)
public class LichCTFragmentTest {
    Backend b;
    MainActivity main;
    /** This year and week as the app's calendar counts them. */
    String thisWeek = "&tuan=" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) + "&nam=" + Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** Logs in and taps the home menu's calendar entry: the calendar menu. */
    ListView menu(String user) {
        main = Session.login(user, "office-unit.example");
        Session.tapHome(main, "MENU_LICHCONGTAC");
        return Session.top(main).getView().findViewById(R.id.listview);
    }

    /** The calendar menu's row: 0 unit, 1 department, 2 person. */
    View open(String user, int row) {
        menu(user).performItemClick(null, row, row);
        return Session.top(main).getView();
    }

    /** Picks the entry with this code, as a user does once the screen has loaded what the last choice started. */
    void pick(View view, int id, String code) {
        Session.settle(b);
        Spinner s = view.findViewById(id);
        for (int i = 0; i < s.getCount(); i++) if (((Status) s.getItemAtPosition(i)).ma.equals(code)) s.setSelection(i);
        shadowOf(getMainLooper()).idle();
    }

    /** Year, then week 10 of it. */
    void week10(View view, String year) {
        pick(view, R.id.nam_index, year);
        pick(view, R.id.tuan_index, "10");
    }

    /** Waits until the first of n rows has this morning entry. */
    static ListView rows(View view, int n, String morning) {
        ListView list = view.findViewById(R.id.listView_lich);
        Session.waitFor(morning, () -> list.getCount() == n && text(Session.row(list, 0), R.id.lichSang).equals(morning));
        return list;
    }

    boolean asked(String path, String query) {
        for (Req r : b.requests()) if (r.path.equals(path) && r.url.contains(query)) return true;
        return false;
    }

    @Test
    public void unitCalendarOpensOnThisWeekAndShowsTheChosenUnitsWeek() {
        View v = open("chuyenvien", 0);
        Session.waitFor("this week", () -> asked("/lichCongTacDonVi.jsp", "ma_dv=10" + thisWeek));
        Spinner weeks = v.findViewById(R.id.tuan_index);
        assertEquals(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR) - 1, weeks.getSelectedItemPosition());
        assertEquals(2, ((Spinner) v.findViewById(R.id.donvi_index)).getCount());

        week10(v, "2024");
        ListView list = rows(v, 2, "Sáng: Họp giao ban UBND tỉnh");
        assertEquals("04/03/2024 - 10/03/2024", text(v, R.id.time_index));
        View row = Session.row(list, 0);
        assertEquals("04/03/2024", text(row, R.id.lichDate));
        assertEquals("Chiều: Làm việc với Sở Nội vụ", text(row, R.id.lichChieu));
        assertEquals("Địa điểm: Phòng họp số 1 / Phòng họp số 2", text(row, R.id.lichDiaDiem));

        pick(v, R.id.donvi_index, "20");
        rows(v, 1, "Sáng: Hội nghị tổng kết công tác nội vụ");
    }

    @Test
    public void departmentCalendarLoadsTheFirstDepartmentByItselfAndTheChosenOneOnXem() {
        View v = open("chuyenvien", 1);
        assertEquals("Xem lịch công tác -> Phòng/Tổ", text(v, R.id.lichTitle));
        Session.waitFor("first department, this week", () -> asked("/lichCongTacPhongTo.jsp", "ma_to=101" + thisWeek));
        week10(v, "2024");
        rows(v, 1, "Sáng: Dự họp giao ban UBND tỉnh");

        pick(v, R.id.phong_index, "103");
        v.findViewById(R.id.bt_xem_lich).performClick();
        rows(v, 1, "Sáng: Tổng hợp báo cáo tuần");

        // the system recreates the screen, after a rotation say: it stays the department calendar
        main = Session.recreate(main);
        assertEquals("Xem lịch công tác -> Phòng/Tổ", text(Session.top(main).getView(), R.id.lichTitle));
        Session.settle(b);
    }

    @Test
    public void personalCalendarFollowsTheChosenDepartmentAndPerson() {
        View v = open("chuyenvien", 2);
        assertEquals("Xem lịch công tác -> Cá nhân", text(v, R.id.lichTitle));
        week10(v, "2024");
        Session.waitFor("first person", () -> asked("/lichCongTacCaNhan.jsp", "uid=101&tuan=10&nam=2024"));

        // the new department's first person is shown without choosing him
        pick(v, R.id.phong_index, "103");
        rows(v, 1, "Sáng: Soạn thảo báo cáo quý I");
        pick(v, R.id.can_bo_index, "106");
        rows(v, 1, "Sáng: Theo dõi lịch công tác tuần");
    }

    @Test
    public void userWithLichCongTac1SeesTheWeekAsOneHtmlTable() {
        View v = open("lichct", 0);
        week10(v, "2024");
        WebView web = v.findViewById(R.id.webview);
        Session.waitFor("html", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null
                && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<td>04/03/2024</td><td>Họp giao ban UBND tỉnh<br>"));
        assertEquals(View.GONE, v.findViewById(R.id.listView_lich).getVisibility());
    }

    @Test
    public void xemBeforeTheWeeksArriveWaitsForThem() {
        menu("chuyenvien").performItemClick(null, 0, 0);
        // the screen is built, none of its lists is in yet
        Session.topBeforeItsLoads(main, LichCTListFragment.class).getView().findViewById(R.id.bt_xem_lich).performClick();
        Session.waitFor("this week", () -> asked("/lichCongTacDonVi.jsp", "ma_dv=10" + thisWeek));
    }
}
