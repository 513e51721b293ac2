/*
 * Robolectric tests of internal documents: openTabs logs in and opens row 2 of the documents menu,
 * and the tests go from its tab pager to lists, search, detail, file download and the forward
 * screen. Each step waits through Session helpers for rows or text to appear, since loading is
 * asynchronous. Checks read the displayed text, the requests the backend recorded through
 * b.requests(), and seed rows under the lock on b. openTabs must run before open, because it sets
 * main, whose top fragment open returns after each tap.
 */
package vn.veldetra.vanban.nb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.veldetra.Session.check;
import static vn.veldetra.Session.row;
import static vn.veldetra.Session.rows;
import static vn.veldetra.Session.text;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.veldetra.Session;
import vn.veldetra.download.DownloadService;
import vn.veldetra.pager.TabPagerAdapter;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;
import vn.veldetra.stub.Req;
import vn.veldetra.util.filemorekisoTest;
import vn.veldetra.vanban.SearchFragment;
import vn.veldetra.vanban.VBNBChuyenFragment;

/** Internal documents: the tabs, search, detail and forward, against the stand-in's seed-vbnb.json. */
@RunWith(RobolectricTestRunner.class)
public class VBNBFragmentTest {
    /**
     * Set in setUp; the seed rows are read under its lock.
     */
    Backend b;
    /**
     * Set by openTabs and read by open and the tests to find the screen on top.
     */
    MainActivity main;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** Logs in, taps the home menu's documents entry, then its internal-documents row. */
    View openTabs(String user) {
        main = Session.login(user, "office-unit.example");
        // Returns the tab screen's root view so a test can later check that the same view is back
        // on top.
        return Session.openMenuRow(main, "MENU_VANBAN", 2).getView();
    }

    static View page(View host, int i) {
        // The tab's fragment comes from the TabPagerAdapter's getItem(i), and its view holds the
        // tab's list.
        return ((TabPagerAdapter) ((ViewPager) host.findViewById(R.id.pager)).getAdapter()).getItem(i).getView();
    }

    /** The list of a tab, once it holds n rows. */
    static ListView list(View host, int tab, int n) {
        // rows returns the list only after it holds n rows.
        return rows(page(host, tab).findViewById(R.id.listview), n);
    }

    View open(ListView list, int row) {
        list.performItemClick(null, row, row);
        return Session.top(main).getView();
    }

    JSONObject gui(String ma) {
        synchronized (b) {
            // The first VBNB_GUI row whose MA_VB_NB equals ma, read under the lock on b; get(0)
            // throws if none matches.
            return Backend.where(b.seed("vbnb").optJSONArray("VBNB_GUI"), "MA_VB_NB", ma).get(0);
        }
    }

    @Test
    public void tabsShowTheUsersReceivedAndSentDocuments() {
        View tabs = openTabs("chuyenvien");
        // The received tab waits for two rows and the sent tab for one; the texts are read from
        // each row's own views.
        ListView nhan = list(tabs, 0, 2), gui = list(tabs, 1, 1);
        assertEquals("08/KH-VP", text(row(nhan, 0), R.id.soKyHieu));
        assertEquals("Chưa xem", text(row(nhan, 0), R.id.coQuanBanHanh));
        assertEquals("15/TB-VP", text(row(nhan, 1), R.id.soKyHieu));
        assertEquals("12/05/2024", text(row(gui, 0), R.id.ngayden));
    }

    @Test
    public void searchFindsByExcerptAndOpensTheResult() {
        View tabs = openTabs("chuyenvien");
        tabs.findViewById(R.id.bt_search_vbdi).performClick();
        View search = Session.top(main).getView();
        ((EditText) search.findViewById(R.id.trich_yeu_index)).setText("giao ban");
        search.findViewById(R.id.bt_search_result).performClick();
        // The excerpt search must return one row, which is opened and checked by its number.
        View detail = open(rows(search.findViewById(R.id.listView_result_search), 1), 0);
        Session.waitFor("the detail", () -> text(detail, R.id.so_hieu_vbnb_index).equals("15/TB-VP"));
    }

    @Test
    public void searchOfSentWithoutMatchSaysNothingFound() {
        openTabs("chuyenvien").findViewById(R.id.bt_search_vbdi).performClick();
        SearchFragment search = (SearchFragment) Session.top(main);
        ((Spinner) search.getView().findViewById(R.id.status_index)).setSelection(1);
        ((EditText) search.getView().findViewById(R.id.so_hieu_index)).setText("15/TB");
        search.getView().findViewById(R.id.bt_search_result).performClick();
        Session.waitForToast("Không tìm thấy dữ liệu!!!");
        assertTrue(b.requests().stream().anyMatch(r -> r.path.equals("/searchVBNBGui.jsp") && r.param("so_hieu").equals("15/TB")));
    }

    @Test
    public void detailShowsFieldsHistoryAndFilesAndMarksViewed() throws Exception {
        View detail = open(list(openTabs("chuyenvien"), 0, 2), 1);
        Session.waitFor("the detail", () -> text(detail, R.id.so_hieu_vbnb_index).equals("15/TB-VP"));
        assertEquals("Văn phòng UBND tỉnh Hà Giang", text(detail, R.id.cqbh_vbnb_index));
        assertEquals("06/05/2024", text(detail, R.id.ngay_den_vbnb_index));
        assertEquals("Tổng hợp", text(detail, R.id.linh_vuc_vbnb_index));
        ListView history = rows(detail.findViewById(R.id.list_process_vbnb), 2);
        assertEquals("1 - Nguyễn Văn An (06/05/2024)", text(row(history, 0), R.id.item_text1));
        assertEquals("Đề nghị đồng chí chuẩn bị báo cáo", text(row(history, 0), R.id.item_text2));

        detail.findViewById(R.id.bt_xem_vbnb).performClick();
        ListView files = null;
        // Takes the first shown dialog that holds listDownloadFile, since other dialogs may have
        // been shown before it.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (files == null) files = d.findViewById(R.id.listDownloadFile);
        assertEquals(2, files.getCount());
        files.performItemClick(null, 1, 1);
        // Tapping a file starts a service whose intent carries file_name and url extras.
        Intent download = shadowOf(main).getNextStartedService();
        assertEquals("Danh sách dự họp.docx", download.getStringExtra("file_name"));
        assertTrue(download.getStringExtra("url").contains("name=vbnb/15-TB-VP-ds.docx"));
        // The Download folder is created before DownloadService runs directly; the file it writes
        // under its display name must match the bytes shipped for the stored path.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        Robolectric.buildIntentService(DownloadService.class, download).create().handleIntent();
        assertArrayEquals(filemorekisoTest.shipped("vbnb/15-TB-VP-ds.docx"), Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), "Download/Danh sách dự họp.docx").toPath()));
        // Opening the detail marks the VBNB_GUI row "11" as viewed asynchronously, so
        // TRANG_THAI_XEM reaching 1 is awaited.
        Session.waitFor("the viewed mark", () -> gui("11").optInt("TRANG_THAI_XEM") == 1);
    }

    @Test
    public void recreatedDetailStillShowsTheDocumentAndItsFiles() {
        open(list(openTabs("chuyenvien"), 0, 2), 1);
        // Pending requests finish before recreation; the recreated top screen must load the same
        // document and its two files again.
        Session.settle(b);
        main = Session.recreate(main);
        View detail = Session.top(main).getView();
        Session.waitFor("the detail", () -> text(detail, R.id.so_hieu_vbnb_index).equals("15/TB-VP"));
        detail.findViewById(R.id.bt_xem_vbnb).performClick();
        ListView files = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (files == null) files = d.findViewById(R.id.listDownloadFile);
        assertEquals(2, files.getCount());
        // the viewed mark that the tap sends
        Session.settle(b);
    }

    @Test
    public void forwardReachesTheChosenTheirTabsTheHistoryAndThePush() {
        View tabs = openTabs("chuyenvien");
        open(list(tabs, 0, 2), 0).findViewById(R.id.bt_chuyen_vbnb).performClick();
        View chuyen = Session.top(main).getView();
        Spinner teams = page(chuyen, 0).findViewById(R.id.ddProvinceLever1);
        // Four teams must load before index 1 is selected; Session.top then lets the selection
        // fill listAssign_xuly.
        Session.waitFor("the teams", () -> teams.getCount() == 4);
        teams.setSelection(1);
        Session.top(main);
        check(page(chuyen, 0).findViewById(R.id.listAssign_xuly), "Vũ Thị Hoa");
        check(rows(page(chuyen, 1).findViewById(R.id.listAssign), 2), "Trần Thị Bình");
        ((EditText) chuyen.findViewById(R.id.y_kien_nb_id)).setText("Đề nghị góp ý & phản hồi");
        chuyen.findViewById(R.id.bt_nb_chuyen).performClick();
        // After sending, the screen returns to the very tabs view opened at the start.
        Session.waitFor("the tabs again", () -> Session.top(main).getView() == tabs);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
        Req push = null;
        // The last request to "push.example" is the push: macanbo lists the two chosen codes
        // "105,103", and noidung keeps the opinion unchanged, ampersand included.
        for (Req r : b.requests()) if (r.host.equals("push.example")) push = r;
        assertEquals("105,103", push.query.get("macanbo"));
        assertEquals("Đề nghị góp ý & phản hồi", push.query.get("noidung"));

        // As "nhantin", the received tab shows one document whose history now has four rows, with
        // the new step third and its opinion in the last row.
        View detail = open(list(openTabs("nhantin"), 0, 1), 0);
        ListView history = rows(detail.findViewById(R.id.list_process_vbnb), 4);
        assertTrue(text(row(history, 2), R.id.item_text1).startsWith("3 - Lê Văn Cường"));
        assertEquals("Đề nghị góp ý & phản hồi", text(row(history, 3), R.id.item_text2));
    }

    @Test
    public void forwardToNobodyShowsTheErrorAndStays() {
        open(list(openTabs("chuyenvien"), 0, 2), 0).findViewById(R.id.bt_chuyen_vbnb).performClick();
        Session.top(main).getView().findViewById(R.id.bt_nb_chuyen).performClick();
        Session.waitForToast(RuntimeEnvironment.getApplication().getString(R.string.send_error));
        assertTrue(Session.top(main) instanceof VBNBChuyenFragment);
        synchronized (b) {
            // Sending with nobody checked shows send_error and keeps VBNBChuyenFragment on top,
            // and VBNB_GUI still holds five rows, so no row was added.
            assertEquals(5, b.seed("vbnb").optJSONArray("VBNB_GUI").length());
        }
    }
}
