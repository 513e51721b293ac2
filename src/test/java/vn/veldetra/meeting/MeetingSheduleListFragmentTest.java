/*
 * Drives the meetings screens through their views. It covers the list for the logged-in leader,
 * its search filters and reset, the detail's fields and attendee figures, and the downloads
 * started from the detail's three lists. openList logs in and waits for the rows. open taps a row
 * and waits for the detail's name. search taps the button and waits until the shown names match.
 * download takes the next started service intent. Search parameters are checked on the last entry
 * of the backend's request log, so each search must be the latest request when the assertion runs.
 */
package vn.veldetra.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.veldetra.Session.text;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.veldetra.Session;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;
import vn.veldetra.util.Util;

/** Meetings: the list and its search, the detail with its attendees, and the downloads, against seed-meeting.json. */
@RunWith(RobolectricTestRunner.class)
public class MeetingSheduleListFragmentTest {
    Backend b;
    /**
     * Set by openList at each login; every helper that reads the top screen or started services
     * goes through it.
     */
    MainActivity main;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** Logs in as the unit's leader and taps the home menu's meetings entry; returns the list once it has n rows. */
    ListView openList(String unit, int n) {
        main = Session.login("lanhdao", unit);
        Session.tapHome(main, "MENU_QUANLYHOP");
        return Session.rows(Session.top(main).getView().findViewById(R.id.listMeeting), n);
    }

    static String names(ListView list) {
        List<String> names = new ArrayList<>();
        // Each adapter item is cast to MeetingSchedule. The list's toString gives the bracketed
        // form, such as "[A, B]", that the assertions compare against.
        for (int i = 0; i < list.getCount(); i++) names.add(((MeetingSchedule) list.getItemAtPosition(i)).getName());
        return names.toString();
    }

    /** Taps the row as the user does and returns the detail once its name shows. */
    View open(ListView list, int row) {
        Session.row(list, row).performClick();
        View detail = Session.top(main).getView();
        // The detail counts as loaded once its name text is non-empty; the attendee list may still
        // be loading, so callers wait for it separately.
        Session.waitFor("the detail", () -> text(detail, R.id.txtNameMeetingIt).length() > 0);
        return detail;
    }

    void search(View form, String names) {
        form.findViewById(R.id.btnSearch).performClick();
        ListView list = form.findViewById(R.id.listMeeting);
        // The wait is on the exact names in order, so a search passes by its result and not just
        // by having sent a request.
        Session.waitFor(names, () -> names(list).equals(names));
    }

    @Test
    public void listShowsTheUsersMeetingsAndSearchNarrowsItUntilReset() {
        ListView list = openList("office-unit.example", 2);
        assertEquals("[Họp giao ban tháng 1/2025, Họp chuẩn bị hội nghị tổng kết]", names(list));
        View row = Session.row(list, 0);
        assertEquals("06/01/2025 - 08:00", text(row, R.id.txtDate));
        assertEquals("Phòng họp tầng 2", text(row, R.id.txtRoom));
        assertEquals("Đã kết thúc", text(row, R.id.txtStatus));
        View form = Session.top(main).getView();
        Spinner room = form.findViewById(R.id.spnRoomMeeting), status = form.findViewById(R.id.spnStatus);
        // The rooms spinner fills after the list; 3 entries here, and position 0 is where reset
        // puts it back.
        Session.waitFor("the rooms", () -> room.getCount() == 3);

        // Room position 2 must reach the server as meeting_room_id=2, which the check after the
        // search reads from the last request.
        room.setSelection(2);
        search(form, "[Họp chuẩn bị hội nghị tổng kết]");
        assertEquals("2", b.requests().get(b.requests().size() - 1).query.get("meeting_room_id"));
        form.findViewById(R.id.btnReset).performClick();
        // Status position 3 is sent as status_id 2, and together with the attachment text only the
        // January meeting remains.
        status.setSelection(3);
        ((EditText) form.findViewById(R.id.edtAttachFile)).setText("chuong-trinh");
        search(form, "[Họp giao ban tháng 1/2025]");
        assertEquals("2", b.requests().get(b.requests().size() - 1).query.get("status_id"));

        form.findViewById(R.id.btnReset).performClick();
        // Both positions are non-negative, so their sum is 0 only when reset has put both spinners
        // back to position 0.
        assertEquals(0, room.getSelectedItemPosition() + status.getSelectedItemPosition());
        assertEquals("", text(form, R.id.edtAttachFile));
        ((EditText) form.findViewById(R.id.edtStartDate)).setText("10-01-2025");
        search(form, "[Họp chuẩn bị hội nghị tổng kết]");
    }

    @Test
    public void detailShowsAllItsFieldsAndTheAttendees() {
        View detail = open(openList("office-unit.example", 2), 0);
        List<String> fields = new ArrayList<>();
        // The ids are read in the same order as the expected strings below, so the two lists are
        // compared position by position.
        for (int id : new int[] {R.id.txtNameMeetingIt, R.id.txtAddressMeetingIt, R.id.txtFieldMeetingIt,
                R.id.txtPersonalMeetingIt, R.id.txtContentMeetingIt, R.id.txtMainUnitMeetingIt, R.id.txtOtherMemberMeetingIt,
                R.id.txtTimeMeetingIt, R.id.txtFormalMeetingIt, R.id.txtCategoryMeetingIt, R.id.txtNoteMeetingIt,
                R.id.txtInviterMeetingIt, R.id.txtRollCalledMeetingIt})
            fields.add(text(detail, id));
        assertEquals(Arrays.asList("Họp giao ban tháng 1/2025", "Phòng họp tầng 2", "Hành chính", "2025/01/ghi-chep-ca-nhan.doc",
                "Đánh giá kết quả tháng 12, triển khai nhiệm vụ tháng 1", "Văn phòng UBND tỉnh Hà Giang",
                "Lãnh đạo Văn phòng, trưởng các phòng", "06/01/2025", "Họp trực tiếp", "Họp định kỳ",
                "Các phòng chuẩn bị báo cáo", "Nguyễn Văn An", "Trần Thị Bình"), fields);

        ListView attenders = detail.findViewById(R.id.listMeetingAttender);
        // Attendees load after the detail name shows, so the count is awaited before the statistic
        // is read.
        Session.waitFor("the attendees", () -> attenders.getCount() == 4);
        // The statistic counts 2 present, 1 delegated and 1 absent, which adds up to the total of
        // 4 shown with a leading space.
        assertEquals("( Tham dự: 2 - Cử người thay: 1 - Vắng mặt: 1 )", text(detail, R.id.txtMeetingStatistic));
        assertEquals(" 4", text(detail, R.id.txtMeetingTotal));
        View row = Session.row(attenders, 0);
        assertEquals("1.Nguyễn Văn An", text(row, R.id.txtName));
        assertEquals("Vai trò: Chủ trì", text(row, R.id.txtRole));
        assertEquals("Tài liệu: hop-y-kien-chi-dao.doc", text(row, R.id.txtDocument));
        // The double space after the colon is part of the expected status text.
        assertEquals("Trạng thái:  Tham dự", text(row, R.id.txtStatus));
    }

    @Test
    public void documentsRelatedDocumentsAndAttendeesFilesDownload() {
        View detail = open(openList("office-unit.example", 2), 0);
        ListView documents = detail.findViewById(R.id.listDocumentMeeting), attenders = detail.findViewById(R.id.listMeetingAttender);
        // The documents list is asserted without waiting, so it must already be filled when the
        // detail's name shows.
        assertEquals(2, documents.getCount());
        // Each tap starts one download service, and download() takes exactly one started intent,
        // so every tap must be followed by its own download() call in the same order.
        documents.performItemClick(null, 1, 1);
        // The file name passed to the service is the display name, while the url carries the
        // server file name and the unit's domain as D.
        assertEquals("http://api.example:8080/getFileMeetingByte.jsp?D=office-unit.example&name=hop-chuong-trinh.doc&extype=xml",
                download("chuong-trinh-hop.doc"));
        detail.<ListView>findViewById(R.id.listRelativeDocumentMeeting).performItemClick(null, 0, 0);
        assertEquals("http://api.example:8080/getfile.jsp?D=office-unit.example&name=vbden-1.pdf&type=file",
                download("Kế hoạch 45.pdf"));

        Session.waitFor("the attendees", () -> attenders.getCount() == 4);
        attenders.performItemClick(null, 0, 0);
        String url = download("hop-y-kien-chi-dao.doc");
        // Attendee files are served from the unit's own host, not the API host, and the content
        // check fetches the url over HTTP.
        assertEquals("http://office-unit.example/FileUpload/HopTaiLieu/hop-y-kien-chi-dao.doc", url);
        assertTrue(Util.httpGet(url).contains("Y kien chi dao"));
    }

    /** The url of the download started for the file name. */
    String download(String name) {
        // getNextStartedService removes the intent it returns, so a second call without a new tap
        // does not return the same download.
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals(name, download.getStringExtra("file_name"));
        return download.getStringExtra("url");
    }

    @Test
    public void oneRoomOneAttendeeAndNoDocumentsShowAsSuchAndLeavingLoadsNothing() {
        ListView list = openList("unit-a.example", 1);
        Spinner room = Session.top(main).getView().findViewById(R.id.spnRoomMeeting);
        Session.waitFor("the room", () -> room.getCount() == 2);
        // With one room seeded for this unit, the spinner has 2 entries and the room sits at
        // position 1.
        assertEquals("Phòng họp Sở", room.getItemAtPosition(1));

        View detail = open(list, 0);
        ListView attenders = detail.findViewById(R.id.listMeetingAttender);
        Session.waitFor("the attendee", () -> attenders.getCount() == 1);
        assertEquals(0, detail.<ListView>findViewById(R.id.listDocumentMeeting).getCount()
                + detail.<ListView>findViewById(R.id.listRelativeDocumentMeeting).getCount());
        // The request count is taken before going back; afterStartedTasks lets any started work
        // run, so an equal count shows that returning to the list sent no request.
        int requests = b.requests().size();
        main.onBackPressed();
        Session.afterStartedTasks();
        assertTrue(Session.top(main) instanceof MeetingSheduleListFragment);
        assertEquals(requests, b.requests().size());
    }
}
