/*
 * Covers the news screens for the editor, publisher and secretary roles. It checks which tabs each
 * role sees, each tab's rows, an item's detail with its log, the file download through
 * DownloadService, and the steps that move an item between states. The helpers chain openNews,
 * tab, detail, form and submit, each waiting for the screen it leads to. Results are checked both
 * on screen and in the backend's news seed, which tin and log read under a lock on the backend.
 * Some tests change the seed mid-test to set up a case, such as a state change before a pull or a
 * submit.
 */
package vn.veldetra.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.veldetra.Session.text;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.veldetra.Session;
import vn.veldetra.download.DownloadService;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;

/** News: the tabs by role, an item's detail and log, and the steps, against the stand-in's seed-news.json. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    Backend b;
    /**
     * Replaced by Session.recreate in the recreation test, so later lookups there must use the
     * returned activity.
     */
    MainActivity main;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** Logs in and taps the home menu's news entry. */
    NewsFragment openNews(String user) {
        main = Session.login(user, "office-unit.example");
        Session.tapHome(main, "MENU_NEW");
        return (NewsFragment) Session.top(main);
    }

    static List<String> tabs(NewsFragment news) {
        List<String> titles = new ArrayList<>();
        // Titles come from the pager adapter, so this shows which tabs the role gets, not which of
        // them have loaded.
        for (int i = 0; i < news.pager.getAdapter().getCount(); i++) titles.add(news.pager.getAdapter().getPageTitle(i).toString());
        return titles;
    }

    /** Shows the tab and waits until its list has the rows; returns their titles as shown. */
    static List<String> tab(NewsFragment news, int i, int n) {
        // Pages are created as the pager shows them, so list() can return null until the tab's
        // fragment has a view; the wait tolerates that before checking the row count.
        news.pager.setCurrentItem(i);
        Session.waitFor("tab " + i, () -> list(news, i) != null && list(news, i).getCount() == n);
        List<String> titles = new ArrayList<>();
        ListView list = list(news, i);
        for (int r = 0; r < n; r++)
            titles.add(text(Session.row(list, r), R.id.qltb_tieude));
        return titles;
    }

    static ListView list(NewsFragment news, int i) {
        View page = news.fragments.get(i).getView();
        // Returns null while the tab's fragment has no view yet.
        return page == null ? null : (ListView) page.findViewById(R.id.listview);
    }

    /** Opens the tab's first row and waits for the detail and its log. */
    View detail(NewsFragment news, int i, int logRows) {
        list(news, i).performItemClick(null, 0, 0);
        View detail = Session.top(main).getView();
        // The detail counts as loaded once text4 is filled and its log list has the expected
        // number of rows, which can be 0.
        Session.waitFor("the detail", () -> text(detail, R.id.text4).length() > 0
                && ((ListView) detail.findViewById(R.id.listview)).getCount() == logRows);
        return detail;
    }

    /** Taps the detail's button and returns the step's form. */
    View form(View detail, int button) {
        // The step's form replaces the detail as the top fragment, so its view is read from the
        // top after the tap.
        detail.findViewById(button).performClick();
        return Session.top(main).getView();
    }

    static List<String> spinner(View form, int id, int n) {
        Spinner s = form.findViewById(id);
        // Spinners fill asynchronously; the wait is on the exact count so that stale or doubled
        // entries fail.
        Session.waitFor(n + " entries", () -> s.getCount() == n);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < n; i++) items.add(s.getItemAtPosition(i).toString());
        return items;
    }

    JSONObject tin(String id) throws Exception {
        synchronized (b) {
            // Backend.where returns the seed rows with this MA_TIN_BAI; get(0) fails if the item
            // is missing.
            return Backend.where(b.seed("news").getJSONArray("TIN_BAI"), "MA_TIN_BAI", id).get(0);
        }
    }

    List<JSONObject> log(String id) throws Exception {
        synchronized (b) {
            // The returned log rows are compared by index, so a step's new entry is expected at
            // index 2 after two existing ones.
            return Backend.where(b.seed("news").getJSONArray("LOG_TIN_BAI"), "MA_TIN_BAI", id);
        }
    }

    void submit(View form, String note, String toast) {
        // Toasts are cleared first, so the wait cannot be satisfied by a toast from an earlier
        // step.
        ShadowToast.reset();
        ((EditText) form.findViewById(R.id.edittext)).setText(note);
        form.findViewById(R.id.btn).performClick();
        Session.waitForToast(toast);
    }

    @Test
    public void editorSeesTheStatesOfTheUnitsNewsAndPullingRefreshes() throws Exception {
        NewsFragment news = openNews("bientap");
        // An editor gets five state tabs; the publisher and secretary tests expect three and six.
        assertEquals("[Chờ sửa, Chờ duyệt, Chờ đăng, Đã đăng, Đã hủy]", tabs(news).toString());
        assertEquals("[1 - Hướng dẫn kê khai tài sản, thu nhập]", tab(news, 0, 1).toString());
        assertEquals("[1 - Hội nghị tổng kết công tác năm 2023]", tab(news, 1, 1).toString());
        assertEquals("Ngày chuyển : 06/03/2024", text(Session.row(list(news, 1), 0), R.id.qltb_ngaychuyen));

        // Putting item 5 into state 3 in the seed makes it belong to tab 1, so after the pull that
        // tab lists 2 rows instead of 1.
        tin("5").put("TRANG_THAI", "3");
        View page = news.fragments.get(1).getView();
        Session.pull(page);
        assertEquals(2, tab(news, 1, 2).size());
        // The refreshing indicator must be cleared once the pulled list has arrived.
        assertFalse(((SwipeRefreshLayout) page.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void detailShowsTheItemItsLogAndDownloadsTheFile() throws Exception {
        NewsFragment news = openNews("bientap");
        tab(news, 1, 1);
        View detail = detail(news, 1, 2);
        assertEquals("Hội nghị tổng kết công tác năm 2023", text(detail, R.id.text1));
        assertEquals("Báo cáo tổng kết.pdf", text(detail, R.id.text2));
        assertEquals("05/03/2024", text(detail, R.id.text3));
        ListView log = detail.findViewById(R.id.listview);
        View row = Session.row(log, 1);
        assertEquals("Chuyển ban biên tập Hoàng Minh Đức", text(row, R.id.text1) + " " + text(row, R.id.text4));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btn2).getVisibility());

        detail.findViewById(R.id.btn_xem).performClick();
        Intent download = shadowOf(main).getNextStartedService();
        // The url names the server file, while the file is saved under the display name read back
        // below.
        assertTrue(download.getStringExtra("url").endsWith("downTinBaiByte.jsp?D=office-unit.example&name=tinbai-bao-cao-tong-ket.pdf&extype=xml"));
        // The Download folder is created first, since the service writes into it; handleIntent
        // then runs the download directly in the test thread.
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        Robolectric.buildIntentService(DownloadService.class, download).handleIntent();
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Báo cáo tổng kết.pdf");
        // The saved bytes must start with the PDF signature, so the downloaded content is checked
        // and not only the file's existence.
        assertTrue(new String(Files.readAllBytes(saved.toPath())).startsWith("%PDF"));

        // the system recreates the screens, after a rotation say: the detail stays, and the tab under it loads its own list again
        long awaiting = b.requests().stream().filter(r -> r.path.equals("/listTinBaiChoDuyet.jsp")).count();
        // Recreation swaps the activity, so the detail view is looked up again on the new one.
        main = Session.recreate(main);
        View again = Session.top(main).getView();
        Session.waitFor("the detail again", () -> text(again, R.id.text4).length() > 0);
        assertEquals("Hội nghị tổng kết công tác năm 2023", text(again, R.id.text1));
        // The tab under the detail must request its list again, seen as more calls to that path
        // than before the recreation.
        Session.waitFor("the tab's list again", () -> b.requests().stream().filter(r -> r.path.equals("/listTinBaiChoDuyet.jsp")).count() > awaiting);
        // Pending loads finish here, so none of them runs into the next test.
        Session.settle(b);
    }

    @Test
    public void approvingPicksThePublisherAndMovesTheItemToAwaitingPublication() throws Exception {
        NewsFragment news = openNews("bientap");
        tab(news, 1, 1);
        View form = form(detail(news, 1, 2), R.id.btn1);
        assertEquals("Chuyển người đăng tin", text(form, R.id.text_title));
        assertEquals("[Bùi Văn Khánh]", spinner(form, R.id.spinner2, 1).toString());
        submit(form, "Đồng ý đăng", "Duyệt thành công!");

        // A successful approval returns to the same NewsFragment instance, not to a new one.
        assertTrue(Session.top(main) == news);
        // After approval the pager moves to tab 2, where the item now waits for publication.
        assertEquals(2, news.pager.getCurrentItem());
        assertEquals("[1 - Hội nghị tổng kết công tác năm 2023, 2 - Lịch tiếp công dân tháng 4]", tab(news, 2, 2).toString());
        // The seed records state 5 and recipient 109, the id of the publisher picked in spinner2.
        assertEquals("5", tin("1").getString("TRANG_THAI"));
        assertEquals("109", tin("1").getString("MA_NGUOI_NHAN"));
        // The two earlier log entries shown in the detail come first, so the new step is entry 2.
        JSONObject step = log("1").get(2);
        assertEquals("Duyệt Bùi Văn Khánh Đồng ý đăng", step.getString("THAO_TAC") + " " + step.getString("NGUOI_NHAN")
                + " " + step.getString("GHI_CHU"));
    }

    /** Builds the top screen's view again, as the system may, and lets its loads finish. */
    View rebuilt() {
        Fragment f = Session.top(main);
        // Only the fragment's view is rebuilt, so the test can check that reloads do not add the
        // same rows twice.
        Session.rebuild(main.getSupportFragmentManager(), f);
        Session.settle(b);
        return f.getView();
    }

    @Test
    public void detailAndRejectFormBuiltAgainShowEachRowOnce() {
        NewsFragment news = openNews("bientap");
        tab(news, 1, 1);
        detail(news, 1, 2);
        View detail = rebuilt();
        // The log holds 2 entries in the seed; any other count after the rebuild means rows were
        // added again or lost.
        assertEquals(2, detail.<ListView>findViewById(R.id.listview).getCount());
        spinner(form(detail, R.id.btn2), R.id.spinner1, 3);
        // The reject form's group spinner must still hold 3 entries after its own rebuild.
        assertEquals(3, rebuilt().<Spinner>findViewById(R.id.spinner1).getCount());
    }

    @Test
    public void rejectingSendsTheItemBackToTheChosenGroupsMember() throws Exception {
        NewsFragment news = openNews("bientap");
        tab(news, 1, 1);
        View form = form(detail(news, 1, 2), R.id.btn2);
        // spinner1 lists the groups and spinner2 the members of the selected group, starting with
        // the first group's member.
        assertEquals("[Thư ký, Ban biên tập, Đăng tin]", spinner(form, R.id.spinner1, 3).toString());
        assertEquals("[Ngô Thị Hạnh]", spinner(form, R.id.spinner2, 1).toString());
        ((Spinner) form.findViewById(R.id.spinner1)).setSelection(1);
        // spinner() waits internally for one entry, so the outer wait repeats it until the member
        // list has switched to the selected group's member.
        Session.waitFor("the board", () -> "Hoàng Minh Đức".equals(spinner(form, R.id.spinner2, 1).get(0)));
        submit(form, "Sửa lại tiêu đề", "Không duyệt tin bài thành công!");

        assertEquals(1, news.pager.getCurrentItem());
        // The rejected item leaves tab 1, which the pager still shows, and its new state is 4.
        assertEquals(0, tab(news, 1, 0).size());
        assertEquals("4", tin("1").getString("TRANG_THAI"));
        assertEquals("Hoàng Minh Đức", log("1").get(2).getString("NGUOI_NHAN"));
    }

    @Test
    public void approvingAnItemNoLongerAwaitingApprovalShowsTheError() throws Exception {
        NewsFragment news = openNews("bientap");
        tab(news, 1, 1);
        View form = form(detail(news, 1, 2), R.id.btn1);
        spinner(form, R.id.spinner2, 1);
        // The item's state is changed after the form has loaded and before the submit, so the
        // server refuses the approval.
        tin("1").put("TRANG_THAI", "7");
        submit(form, "", "Duyệt không thành công!");
        assertEquals(ProcessNewsFragment.class, Session.top(main).getClass());
        // On failure the form stays on top and no log entry is added, so the log keeps its 2
        // entries.
        assertEquals(2, log("1").size());
    }

    @Test
    public void publisherPostsAnItemAfterConfirming() throws Exception {
        NewsFragment news = openNews("dangtin");
        assertEquals("[Chờ đăng, Đã đăng, Đã hủy]", tabs(news).toString());
        assertEquals("[1 - Lịch tiếp công dân tháng 4]", tab(news, 0, 1).toString());
        View detail = detail(news, 0, 1);
        assertEquals("Đăng tin", text(detail, R.id.btn1));
        detail.findViewById(R.id.btn1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Session.waitForToast("Đăng tin thành công!");

        // The latest dialog after the confirmation must have been closed by the time the success
        // toast shows.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertEquals(1, news.pager.getCurrentItem());
        assertEquals("[1 - Lịch tiếp công dân tháng 4, 2 - Thông báo nghỉ lễ 30/4 và 1/5]", tab(news, 1, 2).toString());
        // Posting puts item 2 in state 6, and the pager moves to tab 1, which now lists it second.
        assertEquals("6", tin("2").getString("TRANG_THAI"));
    }

    @Test
    public void secretaryForwardsToTheReviewerAndToTheBoardWithTheContent() throws Exception {
        NewsFragment news = openNews("thuky");
        assertEquals("[Chờ chuyển, Chờ kiểm duyệt, Chờ duyệt, Chờ đăng, Đã đăng, Đã hủy]", tabs(news).toString());
        tab(news, 1, 1);
        // This item has no log yet, so the detail is awaited with 0 log rows.
        View form = form(detail(news, 1, 0), R.id.btn1);
        assertEquals("[Hoàng Minh Đức]", spinner(form, R.id.spinner2, 1).toString());
        submit(form, "Kính chuyển", "Gửi thành công!");
        assertEquals(0, tab(news, 1, 0).size());
        assertEquals("3", tin("6").getString("TRANG_THAI"));
        assertEquals("107", tin("6").getString("MA_NGUOI_NHAN"));
        // Forwarding to the board keeps the item's content and attachment, so both are checked in
        // the seed.
        assertEquals("UBND tỉnh phát động phong trào thi đua hoàn thành nhiệm vụ năm 2024.", tin("6").getString("NOI_DUNG"));
        assertEquals("Kế hoạch thi đua.doc", tin("6").getString("FILE_DINH_KEM"));

        tab(news, 0, 1);
        form = form(detail(news, 0, 0), R.id.btn1);
        assertEquals("Chuyển kiểm duyệt", text(form, R.id.text_title));
        // The reviewer form hides layout2 with the recipient spinner, so the step is submitted
        // with only an empty note.
        assertEquals(View.GONE, form.findViewById(R.id.layout2).getVisibility());
        submit(form, "", "Gửi thành công!");
        assertEquals(0, tab(news, 0, 0).size());
        // Forwarding to review sets state 2 and keeps the content, as the board step did for the
        // other item.
        assertEquals("2", tin("5").getString("TRANG_THAI"));
        assertEquals("Chỉ số cải cách hành chính quý I của tỉnh tăng 3 bậc.", tin("5").getString("NOI_DUNG"));
    }
}
