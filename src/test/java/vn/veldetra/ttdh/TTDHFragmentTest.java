/*
 * Drives the operating-messages screens end to end against a Backend seeded for this area. The
 * tests cover login, the home menu, the received and sent lists, their search form and both detail
 * screens. They check both what the views show and which requests and query parameters reached the
 * Backend. setUp gives each test a fresh Backend, and main holds the logged-in MainActivity that
 * later lookups of the top fragment go through. asked filters the Backend's request log by path,
 * so a test can read the exact query that a search or detail load sent. Several tests also rebuild
 * or recreate fragments, or leave a screen while its loads are still running.
 */
package vn.veldetra.ttdh;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.veldetra.Session.text;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import vn.veldetra.Session;
import vn.veldetra.bean.DonVi;
import vn.veldetra.download.DownloadService;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;
import vn.veldetra.stub.Req;

/** Operating messages: the menu, the received and sent lists with their search, and both details (seed-ttdh.json). */
@RunWith(RobolectricTestRunner.class)
public class TTDHFragmentTest {
    /**
     * Replaced in setUp before each test. Tests hold its lock around every read or change of its
     * seed data.
     */
    Backend b;
    /**
     * Set by open or by a test's own login. Session.recreate returns a new activity, which must be
     * stored here so later lookups use it and not the destroyed one.
     */
    MainActivity main;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** Logs in, taps the home menu's operating-messages entry, then its menu's row (0 received, 1 sent). */
    View open(String user, int row) {
        main = Session.login(user, "office-unit.example");
        return Session.openMenuRow(main, "MENU_TT_\u0110I\u00caU_H\u00c0NH", row).getView();
    }

    static ListView list(View view, int id, int n) {
        // n is the row count the list should reach: 3 received rows for chuyenvien and 2 sent rows
        // for lanhdao in these tests.
        return Session.rows(view.findViewById(id), n);
    }

    /**
     * Sets the text directly, with no key events, focus or keyboard, but any TextWatchers on the
     * field still fire.
     */
    static void type(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    /** Picks the entry with this code once the spinner has it. */
    static void pick(View view, int id, String code) {
        // Every spinner item is cast to DonVi, so a spinner holding anything else throws
        // ClassCastException. If codes repeat, the first match is selected.
        Spinner s = view.findViewById(id);
        // The check is repeated until it returns true, so the selection happens as soon as the
        // spinner's adapter holds the code. The year spinner is matched the same way, for example
        // by code "2023".
        Session.waitFor(code, () -> {
            for (int i = 0; i < s.getCount(); i++)
                if (((DonVi) s.getItemAtPosition(i)).code.equals(code)) {
                    s.setSelection(i);
                    return true;
                }
            return false;
        });
    }

    List<Req> asked(String path) {
        // Keeps the log's order, so get(0) is the first request sent to that path.
        List<Req> found = new ArrayList<>();
        for (Req r : b.requests()) if (r.path.equals(path)) found.add(r);
        return found;
    }

    @Test
    public void receivedListShowsUnreadInBoldAndSearchFiltersByTitleSenderDateAndType() {
        View v = open("chuyenvien", 0);
        assertEquals("Thông tin điều hành > Đã nhận ", text(v, R.id.text_menu_title));
        ListView list = list(v, R.id.ttdh_listreceive, 3);
        View row = Session.row(list, 0);
        assertEquals("Chuẩn bị họp giao ban tháng 3", text(row, R.id.text1));
        assertEquals("Nguyễn Văn An - 04/03/2024 08:30", text(row, R.id.text2));
        // Unread rows are bold. Row 0 has a BOLD typeface, while row 1's title has no typeface set
        // at all (null) rather than a NORMAL one.
        assertEquals(Typeface.BOLD, ((TextView) row.findViewById(R.id.text1)).getTypeface().getStyle());
        assertNull(((TextView) Session.row(list, 1).findViewById(R.id.text1)).getTypeface());

        type(v, R.id.ttdh_txtTieude, "họp");
        type(v, R.id.ttdh_txtNguoiGui, "nguyễn văn an");
        v.findViewById(R.id.ttdh_txtTuNgay).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (2024, 0, 1) is 1 January 2024.
        picker.updateDate(2024, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pick(v, R.id.ttdh_ddLoai, "2");
        v.findViewById(R.id.ttdh_btnFind).performClick();
        Session.waitFor("1 found", () -> list.getCount() == 1);
        assertEquals("1", ((TTDH) list.getItemAtPosition(0)).getMaThongDiep());
        // The title was typed with diacritics as "họp" but goes out as "hop". The picked date goes
        // out as 01-01-2024, day-month-year with dashes.
        assertEquals("hop", asked("/searchThongDiepNhan.jsp").get(0).query.get("tieu_de"));
        assertEquals("01-01-2024", asked("/searchThongDiepNhan.jsp").get(0).query.get("from"));
    }

    @Test
    public void sentListShowsOwnMessagesAndSearchesWithoutSender() {
        View v = open("lanhdao", 1);
        assertEquals("Thông tin điều hành > Đã gửi ", text(v, R.id.text_menu_title));
        assertEquals(View.GONE, v.findViewById(R.id.layout_sender).getVisibility());
        ListView list = list(v, R.id.ttdh_listreceive, 2);

        type(v, R.id.ttdh_txtNoiDung, "quy chế");
        pick(v, R.id.ttdh_ddNam, "2023");
        v.findViewById(R.id.ttdh_btnFind).performClick();
        Session.waitFor("1 found", () -> list.getCount() == 1);
        assertEquals("Góp ý dự thảo quy chế nội bộ", ((TTDH) list.getItemAtPosition(0)).getTieuDe());
        assertFalse(asked("/searchThongDiepGui.jsp").get(0).query.containsKey("sender"));
    }

    @Test
    public void rebuiltListViewHasEachTypeAndYearOnce() throws Exception {
        View v = open("chuyenvien", 0);
        Spinner years = v.findViewById(R.id.ttdh_ddNam);
        // Three years means the first build has finished loading before the seed is changed.
        Session.waitFor("years", () -> years.getCount() == 3);
        synchronized (b) {
            // Adds one message type to the seed under the Backend's lock, so the rebuilt
            // fragment's reload should show it as the last type.
            b.seed("ttdh").getJSONArray("DM_TD").put(new JSONObject().put("MA_TD", "4").put("TEN_TD", "Thông báo"));
        }
        Fragment f = Session.top(main);
        Session.rebuild(main.getSupportFragmentManager(), f);
        Spinner types = f.getView().findViewById(R.id.ttdh_ddLoai);
        // the three loads run one after another: once the last is asked for, the others have answered
        Session.waitFor("reload", () -> types.getItemAtPosition(types.getCount() - 1).toString().equals("Thông báo")
                && asked("/listThongDiepNhan.jsp").size() == 2);
        // Runs whatever the loads posted to the main looper, so the spinners' adapters are final
        // before they are counted.
        shadowOf(getMainLooper()).idle();
        // Five types, with the added one among them, and still three years show that the rebuild
        // did not append its reload to the old entries.
        assertEquals(5, types.getCount());
        assertEquals(3, ((Spinner) f.getView().findViewById(R.id.ttdh_ddNam)).getCount());
    }

    @Test
    public void findBeforeTheTypesAndYearsArriveSearchesThemAll() {
        main = Session.login("chuyenvien", "office-unit.example");
        // Opens the list through the home menu by hand, not through open, so the next line can
        // catch the list fragment before its type and year loads finish.
        Session.tapHome(main, "MENU_TT_\u0110I\u00caU_H\u00c0NH").getView().<ListView>findViewById(R.id.listview_menu).performItemClick(null, 0, 0);
        Session.topBeforeItsLoads(main, TTDHListFragment.class).getView().findViewById(R.id.ttdh_btnFind).performClick();
        Session.waitFor("the search", () -> !asked("/searchThongDiepNhan.jsp").isEmpty());
        Req search = asked("/searchThongDiepNhan.jsp").get(0);
        // With neither spinner loaded, both ma_loai_td and nam go out as "0", and the test expects
        // that value to mean every type and year.
        assertEquals("0 0", search.query.get("ma_loai_td") + " " + search.query.get("nam"));
    }

    @Test
    public void menuAndSentDetailBuiltAgainOrRecreatedShowTheirRowsOnce() {
        View v = open("lanhdao", 1);
        list(v, R.id.ttdh_listreceive, 2).performItemClick(null, 0, 0);
        list(Session.top(main).getView(), R.id.ttdh_detail_danhsachnguoinhan, 3);
        FragmentManager fm = main.getSupportFragmentManager();
        // Rebuilds every menu fragment and sent-detail fragment still held by the manager, then
        // lets their loads finish.
        for (Fragment f : fm.getFragments())
            if (f instanceof TTDHFragment || f instanceof TTDHSendFragment) Session.rebuild(fm, f);
        Session.settle(b);
        // The counts stay at 3 recipients and 2 menu rows, so the rebuilt fragments replaced their
        // rows instead of adding to them.
        assertEquals(3, ((ListView) Session.top(main).getView().findViewById(R.id.ttdh_detail_danhsachnguoinhan)).getCount());
        for (Fragment f : fm.getFragments())
            if (f instanceof TTDHFragment) assertEquals(2, ((ListView) f.getView().findViewById(R.id.listview_menu)).getCount());

        // the system recreates the screens, after a rotation say
        main = Session.recreate(main);
        list(Session.top(main).getView(), R.id.ttdh_detail_danhsachnguoinhan, 3);
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TTDHListFragment) assertEquals("Thông tin điều hành > Đã gửi ", text(f.getView(), R.id.text_menu_title));
        // Lets the loads started by the recreated screens finish before the test ends.
        Session.settle(b);
    }

    @Test
    public void leavingTheSentDetailWhileItLoadsIsFine() {
        View v = open("lanhdao", 1);
        list(v, R.id.ttdh_listreceive, 2).performItemClick(null, 0, 0);
        View d = Session.topBeforeItsLoads(main, TTDHSendFragment.class).getView();
        // the first recipient's detail, asked for once the recipients are in, waits behind this task
        CountDownLatch hold = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in submission order. This blocking task
        // therefore holds back every AsyncTask queued after it until hold is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        list(d, R.id.ttdh_detail_danhsachnguoinhan, 3);
        // Back closes the progress dialog, then the screen
        ShadowDialog.getLatestDialog().onBackPressed();
        main.onBackPressed();
        // The blocker is released only after both Back presses, so the held detail load finishes
        // after its screen is gone. The test passes if that causes no error and the list is on top
        // again.
        hold.countDown();
        Session.settle(b);
        assertTrue(Session.top(main) instanceof TTDHListFragment);
    }

    @Test
    public void receivedDetailShowsTheMessageMarksItReadAndDownloadsItsFiles() throws Exception {
        View v = open("chuyenvien", 0);
        list(v, R.id.ttdh_listreceive, 3).performItemClick(null, 0, 0);
        View d = Session.top(main).getView();
        ListView files = list(d, R.id.listDocument, 2);
        assertEquals("Người gửi: Nguyễn Văn An", text(d, R.id.ttdh_detail_nguoigui));
        assertEquals("Ngày gửi: 04/03/2024 08:30", text(d, R.id.ttdh_detail_ngaygui));
        assertEquals("Loại thông điệp: Chỉ đạo - Điều hành", text(d, R.id.ttdh_detail_loaithongdiep));
        TextView content = d.findViewById(R.id.ttdh_detail_noidung);
        assertTrue(text(d, R.id.ttdh_detail_noidung).startsWith("- Nội dung:Đề nghị các phòng chuẩn bị báo cáo tháng 3.\nGửi"));
        // The content text carries exactly one StyleSpan.
        assertEquals(1, ((Spanned) content.getText()).getSpans(0, content.length(), StyleSpan.class).length);
        ListView people = list(d, R.id.ttdh_detail_danhsachnguoinhan, 3);
        assertEquals("1 - Lê Văn Cường", text(Session.row(people, 0), R.id.item_text));
        // Opening the detail set DA_XEM to 1 on the first NHAN entry of the seed's first message,
        // while the third entry stays 0.
        synchronized (b) {
            JSONArray nhan = b.seed("ttdh").getJSONArray("THONG_DIEP").getJSONObject(0).getJSONArray("NHAN");
            assertEquals(1, nhan.getJSONObject(0).getInt("DA_XEM"));
            assertEquals(0, nhan.getJSONObject(2).getInt("DA_XEM"));
        }

        // Tapping a file does not download it in the test. It starts DownloadService with an
        // intent, which the test takes and runs itself through handleIntent, after creating the
        // Download folder for the file.
        files.performItemClick(null, 0, 0);
        Intent download = shadowOf(main).getNextStartedService();
        assertTrue(download.getStringExtra("url").endsWith("downThongDiepByte.jsp?D=office-unit.example&name=ttdh-ke-hoach.pdf&extype=xml"));
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        Robolectric.buildIntentService(DownloadService.class, download).handleIntent();
        // The file is saved under its display name, not the server name ttdh-ke-hoach.pdf carried
        // in the url.
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Ke hoach giao ban.pdf");
        assertTrue(new String(Files.readAllBytes(saved.toPath())).startsWith("%PDF"));
        // A related document goes through getfile.jsp with type=file instead of the message
        // download path.
        list(d, R.id.listRelativeDocument, 1).performItemClick(null, 0, 0);
        assertTrue(shadowOf(main).getNextStartedService().getStringExtra("url").endsWith("getfile.jsp?D=office-unit.example&name=vbden-1.pdf&type=file"));
    }

    @Test
    public void messageWithoutFilesShowsNoAttachmentRows() {
        View v = open("chuyenvien", 0);
        // Row 1 is a message with no attachments. The content is awaited first so that the empty
        // lists are not just lists that have not loaded yet.
        list(v, R.id.ttdh_listreceive, 3).performItemClick(null, 1, 1);
        View d = Session.top(main).getView();
        Session.waitFor("content", () -> text(d, R.id.ttdh_detail_noidung).contains("lịch trực Tết"));
        assertEquals(0, ((ListView) d.findViewById(R.id.listDocument)).getCount());
        assertEquals(0, ((ListView) d.findViewById(R.id.listRelativeDocument)).getCount());
    }

    @Test
    public void sentDetailShowsEachRecipientsReadStatusAndLoadsTheTappedOne() throws Exception {
        View v = open("lanhdao", 1);
        list(v, R.id.ttdh_listreceive, 2).performItemClick(null, 0, 0);
        View d = Session.topBeforeItsLoads(main, TTDHSendFragment.class).getView();
        // the main looper stays still here, so that the recipients are shown only under the lock below
        for (long end = System.currentTimeMillis() + 20000; asked("/listNguoiNhanThongDiepDiep.jsp").isEmpty(); Thread.sleep(10))
            assertTrue("the recipients asked for", System.currentTimeMillis() < end);
        ListView people;
        synchronized (b) {
            // the stand-in holds the first recipient's detail back: the second is tapped while it loads
            people = list(d, R.id.ttdh_detail_danhsachnguoinhan, 3);
            people.performItemClick(null, 1, 1);
        }
        // Waits for two detail requests and for no dialog still showing, so both loads and their
        // progress dialogs have ended.
        Session.waitFor("both details", () -> asked("/thongDiepGuiDetail.jsp").size() == 2
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // The second detail request names recipient 103, the row that was tapped.
        assertEquals("103", asked("/thongDiepGuiDetail.jsp").get(1).query.get("ma_nguoi_nhan"));
        assertTrue(text(d, R.id.ttdh_detail_noidung).contains("báo cáo tháng 3"));
        assertEquals(2, ((ListView) d.findViewById(R.id.listDocument)).getCount());

        View row = Session.row(people, 1);
        assertEquals("2 - Trần Thị Bình", text(row, R.id.item_text1));
        assertEquals("Trạng thái xem : Đã xem", text(row, R.id.item_text2));
        // getView(0, row, people) reuses row 1's view as the recycled view for row 0. item_text2
        // comes back empty, so the adapter clears the read status instead of leaving row 1's "Đã
        // xem" in place.
        assertEquals("", text(people.getAdapter().getView(0, row, people), R.id.item_text2));
    }
}
