/*
 * Robolectric tests of the task screens as "lanhdao": openList logs in, taps "MENU_CONGVIEC" and
 * waits for the task list, whose fragment also holds the search form. From there the tests open a
 * task's detail, an assignee's detail and the assign screen, reading the shown text, the requests
 * the backend recorded and the GIAO_VIEC seed rows under the lock on b. Some cases recreate the
 * activity or rebuild a fragment's view and then check that the same data shows again, without
 * duplicates.
 */
package vn.veldetra.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.veldetra.Session.check;
import static vn.veldetra.Session.rows;
import static vn.veldetra.Session.text;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.veldetra.Session;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;
import vn.veldetra.stub.Req;
import vn.veldetra.util.Util;

/** Tasks: the list and its search, the detail, an assignee and assigning, against the stand-in's seed-work.json. */
@RunWith(RobolectricTestRunner.class)
public class WorkListFragmentTest {
    Backend b;
    MainActivity main;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** Logs in as the leader and taps the home menu's tasks entry; returns the task list once it has n rows. */
    ListView openList(int n) {
        main = Session.login("lanhdao", "office-unit.example");
        Session.tapHome(main, "MENU_CONGVIEC");
        // rows returns the list only once it holds n rows.
        return rows(Session.top(main).getView().findViewById(R.id.listWork), n);
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Each item is a Work; its tieuDe values are returned in list order for comparison as a
        // whole.
        for (int i = 0; i < list.getCount(); i++) titles.add(((Work) list.getItemAtPosition(i)).tieuDe);
        return titles;
    }

    /** Taps the list's row and returns the screen it opens. */
    View open(ListView list, int row) {
        list.performItemClick(null, row, row);
        return Session.top(main).getView();
    }

    /** Opens the task's detail and waits for its fields. */
    View detail(ListView list, int row) {
        View detail = open(list, row);
        // The detail counts as loaded only once detail_nguoitao starts with this prefix, label and
        // first letter included.
        Session.waitFor("the detail", () -> text(detail, R.id.detail_nguoitao).startsWith("Người tạo : N"));
        return detail;
    }

    @Test
    public void listShowsTheUsersTasksAndSearchNarrowsItUntilReset() {
        ListView list = openList(3);
        assertEquals("[Chuẩn bị báo cáo tổng kết năm 2024, Rà soát quy chế làm việc, Cập nhật danh bạ cơ quan]",
                titles(list).toString());
        View row = Session.row(list, 0);
        assertEquals("Ngày tạo :02/01/2025", text(row, R.id.txtNgayMo));
        assertEquals("Độ quan trọng: Quan trọng", text(row, R.id.txtDoQuanTrong));
        View form = Session.top(main).getView();
        Spinner loai = form.findViewById(R.id.work_ddLoaiCongViec);
        // Three task types must load so the form's spinners are filled before searching.
        Session.waitFor("the task types", () -> loai.getCount() == 3);

        // deadline picked in the date field: the tasks due by 31/01/2025 that are being handled
        form.findViewById(R.id.work_txtExpired).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate counts months from 0, so (2025, 0, 31) is 31 January 2025, sent below as
        // hanXL "31-01-2025"; idling the main looper lets the chosen date reach the field before
        // the search.
        picker.updateDate(2025, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) form.findViewById(R.id.work_ddTrangThai)).setSelection(2);
        form.findViewById(R.id.work_btnfind).performClick();
        assertEquals("[Chuẩn bị báo cáo tổng kết năm 2024]", titles(rows(list, 1)).toString());
        // The search is the last request the backend recorded; status index 2 is sent as
        // trang_thai "Đang xử lý".
        Req search = b.requests().get(b.requests().size() - 1);
        assertEquals("31-01-2025", search.query.get("hanXL"));
        assertEquals("Đang xử lý", search.query.get("trang_thai"));

        form.findViewById(R.id.work_btnReset).performClick();
        assertEquals("", text(form, R.id.work_txtExpired));
        // Reset clears the deadline text and returns the status spinner to position 0.
        assertEquals(0, ((Spinner) form.findViewById(R.id.work_ddTrangThai)).getSelectedItemPosition());
        ((EditText) form.findViewById(R.id.work_txtTitle)).setText("danh bạ");
        ((Spinner) form.findViewById(R.id.work_ddDoQuanTrong)).setSelection(3);
        form.findViewById(R.id.work_btnfind).performClick();
        // The second search combines the title with importance index 3, and its result is awaited
        // because it arrives asynchronously.
        Session.waitFor("the second result", () -> titles(list).toString().equals("[Cập nhật danh bạ cơ quan]"));
    }

    @Test
    public void detailShowsTheFieldsAssigneesAndDownloadsADocument() {
        View detail = detail(openList(3), 0);
        assertEquals("Tiêu đề : Chuẩn bị báo cáo tổng kết năm 2024", text(detail, R.id.detail_tieude));
        assertEquals("Người tạo : Nguyễn Văn An", text(detail, R.id.detail_nguoitao));
        assertEquals("Hạn xử lý : 20/01/2025", text(detail, R.id.detail_hanxuly));
        assertEquals("Tỷ lệ hoàn thành : 40 % ", text(detail, R.id.detail_tyle));
        assertEquals("Tổng hợp số liệu của các phòng\nGửi Văn phòng trước ngày 20/01/2025", text(detail, R.id.detail_noidungcongviec));
        ListView staff = rows(detail.findViewById(R.id.detail_listMemberAssign), 2);
        assertEquals("Lê Văn Cường", ((WorkProcess) staff.getItemAtPosition(0)).hoTen);

        ListView files = rows(detail.findViewById(R.id.listDocument), 2);
        files.performItemClick(null, 1, 1);
        // Tapping file row 1 starts a download service; the url names the unit and the stored
        // file, and fetching it with Util.httpGet returns the file's text.
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals("so-lieu.xls", download.getStringExtra("file_name"));
        assertEquals("http://api.example:8080/downWorkByte.jsp?D=office-unit.example&name=cv-so-lieu.xls&extype=xml",
                download.getStringExtra("url"));
        assertEquals("So lieu tong hop cac phong\n", Util.httpGet(download.getStringExtra("url")));

        // the view built again lists each assignee once
        Fragment f = Session.top(main);
        Session.rebuild(main.getSupportFragmentManager(), f);
        Session.settle(b);
        // After the view is rebuilt and pending requests finish, the assignee list still holds two
        // rows, so reloading does not add to the earlier rows.
        assertEquals(2, f.getView().<ListView>findViewById(R.id.detail_listMemberAssign).getCount());
    }

    @Test
    public void assigneeDetailShowsNameOpinionAndProgress() {
        ListView staff = rows(detail(openList(3), 0).findViewById(R.id.detail_listMemberAssign), 2);
        View person = open(staff, 0);
        assertEquals("Họ và tên : Lê Văn Cường", text(person, R.id.work_hovaten));
        assertEquals("Ý kiến : Đã tổng hợp xong hai phòng", text(person, R.id.work_ykien));
        // The assignee screen shows progress without the percent sign used on the task detail.
        assertEquals("Tỷ lệ hoàn thành : 40", text(person, R.id.work_hoanthanh));

        // the system recreates the screens, after a rotation say: the assignee and the task under it stay
        main = Session.recreate(main);
        assertEquals("Họ và tên : Lê Văn Cường", text(Session.top(main).getView(), R.id.work_hovaten));
        // Lets pending requests finish before the test ends.
        Session.settle(b);
    }

    @Test
    public void assigningSendsThePeopleCheckedUnderEveryUnitAndTheDetailShowsThem() {
        ListView list = openList(3);
        View detail = detail(list, 1);
        // The task at row 1 has no documents.
        assertEquals(0, detail.<ListView>findViewById(R.id.listDocument).getCount());
        detail.findViewById(R.id.detail_btn_Giaoviec).performClick();
        View assign = Session.top(main).getView();
        // The first unit lists ten people.
        ListView people = rows(assign.findViewById(R.id.listAssign), 10);

        // nobody checked: the stand-in refuses and the screen stays
        assign.findViewById(R.id.detail_btn_GiaoviecOk).performClick();
        // With nobody checked, the assignment fails with this toast and WorkAssignFragment stays
        // on top.
        Session.waitForToast("Giao việc không thành công!");
        assertTrue(Session.top(main) instanceof WorkAssignFragment);

        check(people, "Lê Văn Cường");
        ((Spinner) assign.findViewById(R.id.ddProvince)).setSelection(1);
        Session.waitFor("the staff of Tuyên Quang", () -> people.getCount() == 1);
        // One person is checked under the first unit and another after ddProvince moves to index
        // 1, whose list holds one person; both are sent, so checks survive a unit change.
        check(people, "Lý Thị Mai");
        assign.findViewById(R.id.detail_btn_GiaoviecOk).performClick();
        Session.waitFor("the task list", () -> Session.top(main) instanceof WorkListFragment);
        assertEquals("Giao việc thành công!", ShadowToast.getTextOfLatestToast());
        synchronized (b) {
            // After assigning, GIAO_VIEC holds two rows for task "2".
            assertEquals(2, Backend.where(b.seed("work").optJSONArray("GIAO_VIEC"), "MA_CONG_VIEC", "2").size());
        }
        // The refreshed list still has three tasks; reopening row 1 shows both assignees in the
        // order they were checked.
        ListView staff = rows(detail(rows(list, 3), 1).findViewById(R.id.detail_listMemberAssign), 2);
        assertEquals("Lê Văn Cường", ((WorkProcess) staff.getItemAtPosition(0)).hoTen);
        assertEquals("Lý Thị Mai", ((WorkProcess) staff.getItemAtPosition(1)).hoTen);
    }
}
