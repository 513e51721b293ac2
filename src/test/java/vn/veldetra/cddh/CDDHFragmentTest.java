/*
 * Drives the directive screens end to end through Robolectric against a backend that is reset to
 * its seed before each test. The tests log in through Session, open a row of the directive menu
 * and act as a user would, then check what the screens show and the rows the backend stored. They
 * cover the document list, issuing to chosen units, search, received tabs, updating and
 * forwarding. Server failure is forced by pointing the proxy port at a closed port for one tap.
 * The last tests build list adapters directly and check that recycled rows show their own data and
 * report no ticks.
 */
package vn.veldetra.cddh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static vn.veldetra.Session.pull;
import static vn.veldetra.Session.row;
import static vn.veldetra.Session.rows;
import static vn.veldetra.Session.text;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.veldetra.Session;
import vn.veldetra.adapter.VanbanAdapter_loc;
import vn.veldetra.adapter.VanbanCDDHDenAdapter_loc;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;
import vn.veldetra.stub.Req;
import vn.veldetra.vanban.TheoDoiVBCDDHDiDetailFragment;
import vn.veldetra.vanban.VanBan;

/** Directives: the menu, issuing, following sent ones, received ones and their handling, against seed-cddh.json. */
@RunWith(RobolectricTestRunner.class)
public class CDDHFragmentTest {
    /**
     * Reset in setUp, so each test starts from the same seed and an empty request log.
     */
    Backend b;
    /**
     * Set by open; the later helpers read the screen on top of this activity.
     */
    MainActivity main;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** Logs in, taps the home menu's directives entry, then the directive menu's row. */
    View open(String user, String unit, int row) {
        // The tests use row 0 for the documents list, row 1 for search and row 2 for received
        // directives.
        main = Session.login(user, unit);
        return Session.openMenuRow(main, "MENU_CD_DIEU_HANH", row).getView();
    }

    /** Taps the view until its list dialog opens (it opens once its list has loaded). */
    static Dialog dialog(View tap) {
        // The tap is retried because the dialog opens only once its list has loaded. The check on
        // listViewResult excludes other dialogs, such as the date picker.
        Session.waitFor("the dialog", () -> {
            tap.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.listViewResult) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Once the loads are in, taps the view with the server out of reach (the proxy's port closed) until the toast says so. */
    void tapServerDown(View tap, String toast) {
        // Pending loads finish first, so none of them hits the closed port and shows a different
        // error.
        Session.settle(b);
        String port = System.getProperty("http.proxyPort");
        // Assumes the app reaches the backend through the http.proxyPort proxy. Port 1 refuses the
        // connection, and the finally block restores the old value for the taps that follow.
        System.setProperty("http.proxyPort", "1");
        try {
            tap.performClick();
            Session.waitForToast(toast);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    /** The received-directives tab's list once it holds n rows. */
    ListView tab(int i, int n) {
        // Switches the pager to tab i and waits until that tab's list has exactly n rows.
        return rows(page(i).findViewById(R.id.listview), n);
    }

    View page(int i) {
        XuLyCDDenFragment x = (XuLyCDDenFragment) Session.top(main);
        x.pager.setCurrentItem(i);
        // A pager page has no view until it is created, so the helper waits before returning it.
        Session.waitFor("tab " + i, () -> x.fragments.get(i).getView() != null);
        return x.fragments.get(i).getView();
    }

    /** The stand-in's row of the table whose two keys hold these values. */
    JSONObject storedRow(String table, String... kv) throws Exception {
        // Locked on the backend because it may write the seed while this reads it. kv holds two
        // key and value pairs. The loop has no bound, so a missing row ends with a JSONException
        // from getJSONObject past the end, which fails the test.
        synchronized (b) {
            for (int i = 0; ; i++) {
                JSONObject r = b.seed("cddh").getJSONArray(table).getJSONObject(i);
                if (r.optString(kv[0]).equals(kv[1]) && r.optString(kv[2]).equals(kv[3])) return r;
            }
        }
    }

    @Test
    public void documentsListShowsTheDirectivesAndPullingRefreshesIt() throws Exception {
        View docs = open("lanhdao", "office-unit.example", 0);
        ListView list = rows(docs.findViewById(R.id.listview_cddh), 2);
        assertEquals("V/v triển khai kế hoạch phát triển kinh tế - xã hội năm 2024", text(row(list, 0), R.id.trichyeu));
        assertEquals("125/UBND-KT", text(row(list, 0), R.id.soKyHieu));
        assertEquals("Thủ tướng Chính phủ", text(row(list, 1), R.id.coQuanBanHanh));

        synchronized (b) {
            // The new row's SO_HIEU, null_1, should show as "Rỗng" after the pull. The lock
            // matches the backend's own access to the seed.
            b.seed("cddh").getJSONArray("VB").put(new JSONObject().put("LINK_SERVICE", "office-unit.example")
                    .put("MA_DINH_DANH_CB", "CB101").put("MA_CONG_VAN", "503").put("SO_HIEU", "null_1").put("TRICH_YEU", "Mới"));
        }
        pull(docs);
        rows(docs.findViewById(R.id.listview_cddh), 3);
        assertEquals("Rỗng", text(row(list, 2), R.id.soKyHieu));
        // The pull is done only when its reload has ended the refresh spinner.
        assertFalse(((SwipeRefreshLayout) docs.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void issuedDirectiveReachesTheUnitsChosenInEachGroup() throws Exception {
        View docs = open("lanhdao", "office-unit.example", 0);
        row(rows(docs.findViewById(R.id.listview_cddh), 2), 0).performClick();
        View form = Session.top(main).getView();
        // The form fills asynchronously, so the test waits for the document's number before
        // overwriting the field.
        Session.waitFor("the document", () -> text(form, R.id.so_kh_index_cddh).equals("125/UBND-KT_2024"));
        ((EditText) form.findViewById(R.id.so_kh_index_cddh)).setText("Triển khai kế hoạch năm 2030");
        form.findViewById(R.id.btn_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 0 is stored as month 01 in HAN_XU_LY below.
        date.updateDate(2030, 0, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Dialog groups = dialog(form.findViewById(R.id.chooseReceiverLayout));
        // This unit has two receiver groups. The first shows two units, and after switching groups
        // the list shows one.
        assertEquals(2, ((Spinner) groups.findViewById(R.id.spn_dvi)).getCount());
        ListView units = rows(groups.findViewById(R.id.listViewResult), 2);
        ((CheckBox) row(units, 0).findViewById(R.id.itemCheckBox)).performClick();
        ((Spinner) groups.findViewById(R.id.spn_dvi)).setSelection(1);
        ((CheckBox) row(rows(units, 1), 0).findViewById(R.id.itemCheckBox)).performClick();
        groups.dismiss();
        // reopened, the first group shows its chosen unit ticked
        units = dialog(form.findViewById(R.id.chooseReceiverLayout)).findViewById(R.id.listViewResult);
        // Reopening must restore the tick on the first group's unit, chosen before the switch.
        assertTrue(((CheckBox) row(rows(units, 2), 0).findViewById(R.id.itemCheckBox)).isChecked());
        ShadowDialog.getLatestDialog().dismiss();
        form.findViewById(R.id.showResultListDialogImgBtn).performClick();
        Dialog chosen = ShadowDialog.getLatestDialog();
        ListView chosenUnits = chosen.findViewById(R.id.listViewResult);
        // The chosen list joins the picks of both groups, two units in all. Typing into its search
        // box narrows it to the one that matches.
        assertEquals(2, chosenUnits.getCount());
        assertEquals("Sở Nội vụ tỉnh Hà Giang", text(row(chosenUnits, 0), R.id.receiver));
        ((EditText) chosen.findViewById(R.id.searchReceiver)).setText("văn phòng");
        chosenUnits = chosen.findViewById(R.id.listViewResult);
        assertEquals(1, chosenUnits.getCount());
        assertEquals("000.00.10.H02", ((DsChiTietDonVi) chosenUnits.getItemAtPosition(0)).getMadinhdanh());
        chosen.dismiss();

        // The first send fails with the error toast and stays on the form; the second, with the
        // port restored, succeeds.
        tapServerDown(form.findViewById(R.id.fabGuiTTDH), "Lỗi không thể gửi chỉ đạo!!!");
        form.findViewById(R.id.fabGuiTTDH).performClick();
        Session.waitForToast("Gửi thành công!");
        assertTrue(Session.top(main) instanceof CDDHDiFragment);
        JSONObject sent = storedRow("CHI_DAO", "TIEU_DE", "Triển khai kế hoạch năm 2030", "LINK_SERVICE", "office-unit.example");
        assertEquals("15/01/2030", sent.getString("HAN_XU_LY"));
        // The sent directive's MA_Y_KIEN links it to one DV_NHAN row per chosen unit. The second
        // lookup only has to find its row, because storedRow fails when none matches.
        assertEquals("000.00.20.H02", storedRow("DV_NHAN", "MA_Y_KIEN", sent.getString("MA_Y_KIEN"), "MA_TRANG_THAI", "1").getString("MA_DINH_DANH"));
        storedRow("DV_NHAN", "MA_Y_KIEN", sent.getString("MA_Y_KIEN"), "MA_DINH_DANH", "000.00.10.H02");

        open("chidao", "unit-a.example", 2);
        // The receiving unit's first tab now holds two rows, and the new directive is the second
        // one.
        ListView received = tab(0, 2);
        assertEquals("Triển khai kế hoạch năm 2030", text(row(received, 1), R.id.soKyHieu));
        assertEquals("V/v triển khai kế hoạch phát triển kinh tế - xã hội năm 2024", text(row(received, 1), R.id.trichyeu));
    }

    @Test
    public void issueChecksReceiversAndFieldsAndOneGroupShowsOnce() {
        View docs = open("chidao", "unit-a.example", 0);
        docs.findViewById(R.id.bt_tao_noi_CDDH).performClick();
        View form = Session.top(main).getView();
        form.findViewById(R.id.fabGuiTTDH).performClick();
        // With no receiver chosen, sending stops at once with a toast, before any field is
        // checked.
        assertEquals("Không tìm thấy danh sách cán bộ!", ShadowToast.getTextOfLatestToast());

        Dialog groups = dialog(form.findViewById(R.id.chooseReceiverLayout));
        assertEquals(1, ((Spinner) groups.findViewById(R.id.spn_dvi)).getCount());
        ListView units = rows(groups.findViewById(R.id.listViewResult), 1);
        ((EditText) groups.findViewById(R.id.searchReceiver)).setText("tài chính");
        // The filter hides every unit whose name lacks the typed text, and a matching text brings
        // the unit back.
        assertEquals(0, units.getCount());
        ((EditText) groups.findViewById(R.id.searchReceiver)).setText("nội vụ");
        ((CheckBox) row(units, 0).findViewById(R.id.itemCheckBox)).performClick();
        groups.dismiss();
        ((EditText) form.findViewById(R.id.so_kh_index_cddh)).setText("Tiêu đề");
        ((EditText) form.findViewById(R.id.trich_yeu_index_cddh)).setText("Nội dung");
        form.findViewById(R.id.fabGuiTTDH).performClick();
        // No deadline was picked, so the field check stops the send.
        assertEquals("Tiêu đề hoặc nội dung hoặc hạn xử lý không được bỏ trống!", ShadowToast.getTextOfLatestToast());
        // Waits for any started task, so a save request would be logged before the assertion that
        // none was made.
        Session.afterStartedTasks();
        for (Req r : b.requests()) assertFalse(r.path.equals("/saveVBDHCD.jsp"));
    }

    @Test
    public void searchFindsSentDirectiveAndItsUnitsStatus() {
        View search = open("lanhdao", "office-unit.example", 1);
        ((EditText) search.findViewById(R.id.so_hieu_index)).setText("biên chế");
        search.findViewById(R.id.bt_search_result).performClick();
        ListView result = rows(search.findViewById(R.id.listView_result_search), 1);
        assertEquals("Rà soát biên chế công chức", text(row(result, 0), R.id.vb_id));
        // The result row shows how many receiving units have not handled the directive and how
        // many have.
        assertEquals("1", text(row(result, 0), R.id.status_id_chuaxl));
        assertEquals("0", text(row(result, 0), R.id.status_id_daxl));
        result.performItemClick(null, 0, 0);
        assertTrue(Session.top(main) instanceof TheoDoiVBCDDHDiDetailFragment);
        View detail = Session.top(main).getView();
        Session.waitFor("the detail", () -> text(detail, R.id.dvi_cd_index).equals("Văn phòng UBND tỉnh Hà Giang"));
        assertEquals("15/04/2024", text(detail, R.id.han_xly_index));
        ListView units = dialog(detail.findViewById(R.id.chooseReceiverLayout)).findViewById(R.id.listViewResult);
        assertEquals("Sở Nội vụ tỉnh Hà Giang", text(row(units, 0), R.id.tenlabel_tdv));
        assertEquals("Chưa xử lý", text(row(units, 0), R.id.receiver_trangthai));
    }

    @Test
    public void searchOfTheLastSevenDaysFindsNothing() {
        View search = open("lanhdao", "office-unit.example", 1);
        ((Spinner) search.findViewById(R.id.cap_do_index)).setSelection(1);
        search.findViewById(R.id.bt_search_result).performClick();
        Session.waitForToast("Không tìm thấy chỉ đạo!!!");
        // The first level entry searches the recent period, sent as date=7, and the seed has
        // nothing in it.
        assertEquals("7", b.requests().get(b.requests().size() - 1).query.get("date"));
    }

    @Test
    public void receivedDirectivesByStatusAndTheirDetail() {
        open("chidao", "unit-a.example", 2);
        assertEquals("Rà soát biên chế công chức", text(row(tab(0, 1), 0), R.id.soKyHieu));
        ListView done = tab(2, 1);
        assertEquals("Các đơn vị chủ động phương án phòng, chống thiên tai.", text(row(done, 0), R.id.trichyeu));
        ListView handling = tab(1, 1);
        // Tabs 0, 1 and 2 of the received screen each hold one seeded directive; the handling
        // tab's row opens its detail.
        assertEquals("30/03/2024", text(row(handling, 0), R.id.ngayden));
        row(handling, 0).performClick();
        View detail = Session.top(main).getView();
        Session.waitFor("the detail", () -> text(detail, R.id.tieu_de_index).equals("Triển khai cải cách hành chính năm 2024"));
        assertEquals("Văn phòng UBND tỉnh Hà Giang", text(detail, R.id.dvi_cd_index));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.bt_xuly).getVisibility());
    }

    /** Opens the one directive of the received tab "Chưa xử lý" and updates it as done with the note; returns its detail. */
    View updateAsDone(String user, String unit, String title, String note) {
        // Clears earlier toasts so waitForToast cannot match one left by a previous call in the
        // same test.
        ShadowToast.reset();
        open(user, unit, 2);
        row(tab(0, 1), 0).performClick();
        View detail = Session.top(main).getView();
        Session.waitFor("the detail", () -> text(detail, R.id.tieu_de_index).equals(title));
        detail.findViewById(R.id.bt_xuly).performClick();
        View update = Session.top(main).getView();
        ((Spinner) update.findViewById(R.id.spn_trangthai)).setSelection(1);
        ((EditText) update.findViewById(R.id.edit_noidung)).setText(note);
        update.findViewById(R.id.bt_capnhat).performClick();
        Session.waitForToast("Cập nhật chỉ đạo thành công!!!");
        assertTrue(Session.top(main) instanceof ChiTietVBCDDenDetailFragment);
        return detail;
    }

    @Test
    public void updateMovesItToItsStatusAndTheSenderSeesIt() throws Exception {
        View detail = updateAsDone("chidao", "unit-a.example", "Rà soát biên chế công chức", "Đã tổng hợp xong");
        assertEquals("Đã tổng hợp xong", storedRow("XU_LY", "MA_XU_LY", "2", "TRANG_THAI", "3").getString("NOI_DUNG_XU_LY"));
        detail.findViewById(R.id.bt_quaylai_ct).performClick();
        // After the update, the pulled done tab grows to two rows and the first tab is empty.
        pull(page(2));
        tab(2, 2);
        pull(page(0));
        tab(0, 0);

        View search = open("lanhdao", "office-unit.example", 1);
        ((EditText) search.findViewById(R.id.so_hieu_index)).setText("biên chế");
        search.findViewById(R.id.bt_search_result).performClick();
        // The sender's search now counts one unit as having handled it.
        assertEquals("1", text(row(rows(search.findViewById(R.id.listView_result_search), 1), 0), R.id.status_id_daxl));

        // a user of the Ha Giang unit updates one the same way
        updateAsDone("lanhdao", "office-unit.example", "Chuẩn bị họp giao ban tháng 6", "Đã chuẩn bị nội dung");
        assertEquals("Đã chuẩn bị nội dung", storedRow("XU_LY", "MA_XU_LY", "4", "TRANG_THAI", "3").getString("NOI_DUNG_XU_LY"));
    }

    @Test
    public void updateWithoutContentOrServerSaysSoAndSendsNothing() {
        open("chidao", "unit-a.example", 2);
        row(tab(0, 1), 0).performClick();
        Session.top(main).getView().findViewById(R.id.bt_xuly).performClick();
        View update = Session.top(main).getView();
        ((EditText) update.findViewById(R.id.edit_noidung)).setText("Đang tổng hợp");
        // A failed send and an empty note both keep the update screen. Neither leaves an update
        // request in the backend's log.
        tapServerDown(update.findViewById(R.id.bt_capnhat), "Lỗi không thể cập nhật!!!");
        ((EditText) update.findViewById(R.id.edit_noidung)).setText("");
        update.findViewById(R.id.bt_capnhat).performClick();
        Session.waitForToast("Nội dung không được rỗng!!!");
        assertTrue(Session.top(main) instanceof ChiTietVBCDDenDetailFragment);
        Session.afterStartedTasks();
        for (Req r : b.requests()) assertFalse(r.path.equals("/updateVBDenDHCD.jsp"));
    }

    @Test
    public void forwardGivesTheChosenStaffTheirOwnHandling() throws Exception {
        open("chidao", "unit-a.example", 2);
        row(tab(1, 1), 0).performClick();
        View detail = Session.top(main).getView();
        Session.waitFor("the detail", () -> !text(detail, R.id.tieu_de_index).isEmpty());
        detail.findViewById(R.id.bt_capnhat).performClick();
        View forward = Session.top(main).getView();
        Spinner units = forward.findViewById(R.id.ddProvince), teams = forward.findViewById(R.id.ddProvinceLever1);
        // The unit list must pass one entry before the wanted unit can be there. Picking it
        // reloads the teams, and the team list then shows staff.
        Session.waitFor("the units", () -> units.getCount() > 1);
        for (int i = 0; i < units.getCount(); i++)
            if (units.getItemAtPosition(i).toString().equals("Sở Nội vụ tỉnh Hà Giang")) units.setSelection(i);
        Session.waitFor("the teams", () -> teams.getCount() == 2 && teams.getItemAtPosition(1).toString().equals("Phòng Công chức"));
        teams.setSelection(1);
        ListView staff = forward.findViewById(R.id.listAssign_xuly);
        Session.waitFor("the team's staff", () -> staff.getCount() > 0 && text(row(staff, 0), R.id.receiver).equals("Phan Thị Lan"));
        // Lets the staff list's loads finish, so the row that is ticked is the one the list
        // finally shows.
        Session.settle(b);
        ((CheckBox) row(staff, 0).findViewById(R.id.itemCheckBox)).performClick();
        tapServerDown(forward.findViewById(R.id.bt_chuyen), "Lỗi không thể chuyển tiếp chỉ đạo!!!");
        forward.findViewById(R.id.bt_chuyen).performClick();
        Session.waitForToast("Chuyển tiếp chỉ đạo thành công!!!");
        // Forwarding gives the chosen staff member their own XU_LY row for this directive with
        // TRANG_THAI 1.
        assertEquals(1, storedRow("XU_LY", "MA_DINH_DANH_CB", "CB202", "MA_Y_KIEN", "1").getInt("TRANG_THAI"));
    }

    @Test
    public void receivedTabsKeepTheirStatusAfterTheActivityIsRecreated() {
        open("chidao", "unit-a.example", 2);
        tab(1, 1);
        // Only requests made after the recreate are checked, so the set holds just what the
        // rebuilt tabs asked for.
        int before = b.requests().size();
        main.recreate();
        Session.settle(b);
        Set<String> asked = new HashSet<>();
        for (Req r : b.requests().subList(before, b.requests().size()))
            if (r.path.equals("/listDenDHCD.jsp")) asked.add(r.query.get("trangThai"));
        // Each of the three rebuilt tabs must ask for its own status; one missing or repeated
        // value changes the set.
        assertEquals(new HashSet<>(Arrays.asList("1", "2", "3")), asked);
    }

    @Test
    public void documentRowsOfTheFirstKindsShowTimeAndStatus() {
        VanBan vb = new VanBan();
        vb.type = 0;
        vb.ngayNhan = "01/04/2024";
        // A type 0 document with xuLy 1 should show the dang_xu_ly label in both adapters and its
        // received date in the first.
        vb.xuLy = 1;
        List items = Arrays.asList(vb);
        Context c = RuntimeEnvironment.getApplication();
        View row = new VanbanAdapter_loc(c, 0, items).getView(0, null, null);
        assertEquals("01/04/2024", text(row, R.id.ngayden));
        assertEquals(c.getString(R.string.dang_xu_ly), text(row, R.id.coQuanBanHanh));
        row = new VanbanCDDHDenAdapter_loc(c, 0, items, 0).getView(0, null, null);
        assertEquals(c.getString(R.string.dang_xu_ly), text(row, R.id.coQuanBanHanh));
    }

    /** A host that takes DonViNhanAdapter's reports, as its constructor asks of the context. */
    static class Host extends ContextWrapper implements DonViNhanAdapter.DonViNhanAdapterCallback {
        Host() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public void onMethodCallback(DsNguoiNhan obj, int value) {
        }
    }

    @Test
    public void recycledReceiverRowsShowTheirOwnUnitAndReportNoTick() {
        ArrayList<DsNguoiNhan> people = new ArrayList<>(Arrays.asList(
                new DsNguoiNhan("Phan Thị Lan", "Sở Nội vụ", "Chuyên viên", 0, "CB202", false, false, "", false),
                new DsNguoiNhan("Lê Văn Hùng", "Sở Tài chính", "Trưởng phòng", 0, "CB301")));
        DonViNhanAdapter adapter = new DonViNhanAdapter(new Host(), people, "0");
        // Row 0's view is passed back for row 1, as ListView recycling does, so row 1 must
        // overwrite the unit text and the layout visibility.
        View row = adapter.getView(1, adapter.getView(0, null, null), null);
        assertEquals("Sở Tài chính", text(row, R.id.donvi));
        assertEquals(View.VISIBLE, row.findViewById(R.id.donviLayout).getVisibility());

        List<Integer> ticks = new ArrayList<>();
        Context c = RuntimeEnvironment.getApplication();
        ChiTietDonViAdapter units = new ChiTietDonViAdapter(c, 0, new ArrayList<>(Arrays.asList(
                new DsChiTietDonVi("000.00.20.H02", "Sở Nội vụ", true), new DsChiTietDonVi("000.00.30.H08", "Sở Tài chính"))),
                (unit, flag) -> ticks.add(flag));
        // Each first row is ticked and the second is not. Rebinding the ticked view to the
        // unticked row must not fire the callback, so ticks stays empty.
        units.getView(1, units.getView(0, null, null), null);
        CanBoViAdapter staff = new CanBoViAdapter(c, 0, new ArrayList<>(Arrays.asList(
                new DsDonViNhan("CB202", "Phan Thị Lan", true), new DsDonViNhan("CB301", "Lê Văn Hùng"))),
                (person, flag) -> ticks.add(flag));
        staff.getView(1, staff.getView(0, null, null), null);
        assertEquals(0, ticks.size());
    }
}
