/*
 * Tests the screens that send an outgoing document on: back to a specialist, to another
 * specialist, to another leader, or to the clerk. Each test opens a list tab and a document, taps
 * one of the detail's send buttons, picks a recipient and sends. The sent helper then checks the
 * toast, the return to the list, the backend's state and holder, and the push request, and returns
 * the latest history row. Two tests stop the send instead: one changes the holder first, and one
 * picks a room with nobody in it.
 */
package vn.veldetra.vanban.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static vn.veldetra.vanban.di.VBDiFragmentTest.doc;
import static vn.veldetra.vanban.di.VBDiFragmentTest.open;
import static vn.veldetra.vanban.di.VBDiFragmentTest.openDoc;
import static vn.veldetra.vanban.di.VBDiFragmentTest.pick;
import static vn.veldetra.vanban.di.VBDiFragmentTest.tab;
import static vn.veldetra.vanban.di.VBDiFragmentTest.tap;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vn.veldetra.Session;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;
import vn.veldetra.stub.Req;
import vn.veldetra.vanban.VBDiFragment;

@RunWith(RobolectricTestRunner.class)
public class VBDiChuyenFragmentTest {
    Backend b;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** Opens the document from the tab and taps the detail's button; returns the sending screen and its title. */
    static Fragment chuyen(VBDiFragment f, int tab, String docs, String ma, int button, String title) {
        // Waits for the tab to list the documents, opens the one with this code and taps the given
        // button. The title check confirms the button opened the intended screen.
        Fragment c = tap(openDoc(tab(f, tab, docs), ma), button);
        assertEquals(title, VBDiDetailFragmentTest.text(c, R.id.txt_title));
        return c;
    }

    static Spinner spinner(Fragment c, int id) {
        return c.getView().findViewById(id);
    }

    /** Picks the recipient, writes the opinion and taps "Chuyển". */
    static void send(Fragment c, String to, String opinion) {
        // Picks the recipient by name; where a room spinner exists, the caller sets it first.
        pick(spinner(c, R.id.nguoi_nhan_index), to);
        // A null opinion leaves the field as the screen filled it; the clerk test relies on this
        // for its saved text.
        if (opinion != null) c.getView().<EditText>findViewById(R.id.y_kien_index).setText(opinion);
        tap(c, R.id.bt_chuyen_dialog);
    }

    /** Waits for the report, checks the screen went back to the tabs, and returns the document's latest history row. */
    JSONObject sent(VBDiFragment f, String ma, String state, String holder) {
        // Waits for the sent toast; the screen on top must then be the list fragment f again.
        Session.waitFor("sent", () -> ShadowToast.showedToast("Đã chuyển xong!"));
        assertTrue(Session.top(MainActivity.mMainActivity) == f);
        assertEquals(state, doc(b, ma).optString("TRANG_THAI"));
        assertEquals(holder, doc(b, ma).optString("NGUOI_XU_LY"));
        // Any recorded request counts, so the order of requests does not matter. It must go to the
        // push path and name the holder as macanbo.
        boolean pushed = false;
        for (Req r : b.requests())
            pushed |= r.host.equals("notify.example") && r.path.equals("/api/PushMessage.ashx") && holder.equals(r.query.get("macanbo"));
        assertTrue("push to " + holder, pushed);
        // The history is read under the lock on b, the same lock the tests take when they edit the
        // seed; the last row for the document is the newest.
        synchronized (b) {
            List<JSONObject> h = Backend.where(b.seed("vbdi").optJSONArray("QTXL_DI"), "MA_CONG_VAN", ma);
            return h.get(h.size() - 1);
        }
    }

    @Test
    public void leaderReturnsItToASpecialistWhoThenHasItToProcess() {
        VBDiFragment f = open("lanhdao", "unit-a.example");
        Fragment c = chuyen(f, 0, "11", "11", R.id.bt_chuyen_cv_id, "Chuyển lại cho nhân viên chỉnh sửa!");
        pick(spinner(c, R.id.phong_index), "Phòng Công chức");
        send(c, "Phan Thị Lan", "Sửa lại mục 2 & bổ sung số liệu");
        // The history row keeps the typed text with its "&" intact.
        assertEquals("Sửa lại mục 2 & bổ sung số liệu", sent(f, "11", "CV", "202").optString("NOI_DUNG_XU_LY"));
        // After the send, the leader's tab 0 is empty and the specialist's tab 0 lists document
        // 11.
        tab(f, 0, "");
        tab(open("chuyenvien", "unit-a.example"), 0, "11");
    }

    @Test
    public void specialistUpdatesTheSpecialistHeSentItTo() {
        VBDiFragment f = open("chuyenvien", "office-unit.example");
        // A specialist's tab 1 lists four documents; document 7 is sent to a person in another
        // room.
        Fragment c = chuyen(f, 1, "1,2,4,7", "7", R.id.bt_chuyen_cv_id, "Cập nhật cán bộ khác đóng góp ý kiến!");
        pick(spinner(c, R.id.phong_index), "Phòng Tổng hợp");
        send(c, "Đỗ Văn Giang", "Nhờ anh Giang góp ý");
        JSONObject last = sent(f, "7", "CV", "106");
        assertEquals("Đỗ Văn Giang", last.optString("NGUOI_NHAN"));
        assertEquals("Nhờ anh Giang góp ý", last.optString("NOI_DUNG_XU_LY"));
    }

    @Test
    public void leaderForwardsToAnotherLeader() {
        VBDiFragment f = open("lanhdao", "office-unit.example");
        Fragment c = chuyen(f, 0, "1,2", "1", R.id.bt_chuyen_LD_id, "Chuyển lãnh đạo khác phê duyệt!");
        send(c, "Phạm Thị Dung", "Đề nghị chị Dung duyệt");
        // After forwarding, the state is LD and the holder 102; the leader's tab 2 then lists
        // documents 1 and 4.
        sent(f, "1", "LD", "102");
        tab(f, 2, "1,4");
    }

    @Test
    public void specialistUpdatesTheLeaderHeSentItTo() {
        VBDiFragment f = open("chuyenvien", "office-unit.example");
        Fragment c = chuyen(f, 1, "1,2,4,7", "1", R.id.bt_chuyen_LD_id, "Cập nhật lãnh đạo khác phê duyệt!");
        send(c, "Phạm Thị Dung", "Xin ý kiến chị Dung");
        assertEquals("Phạm Thị Dung", sent(f, "1", "LD", "102").optString("NGUOI_NHAN"));
        // the update sends no original file, as the screen gives none
        for (Req r : b.requests())
            if (r.path.equals("/updateVanBanChuyenLanhDao.jsp")) assertEquals("", r.query.get("file_goc"));
    }

    @Test
    public void leaderForwardsToTheClerkWhoThenHasItToIssue() {
        VBDiFragment f = open("lanhdao", "unit-a.example");
        Fragment c = chuyen(f, 0, "11", "11", R.id.bt_chuyen_VT_id, "Chuyển văn thư phát hành!");
        // No opinion is typed, yet the history row holds the text checked below.
        send(c, "Hồ Thị Ngọc", null);
        assertEquals("Đã duyệt", sent(f, "11", "VT", "203").optString("NOI_DUNG_XU_LY"));
        // The clerk's tab 3 then lists document 11.
        tab(open("vanthu", "unit-a.example"), 3, "11");
    }

    @Test
    public void aSendTheBackendRefusesIsReportedAndStays() throws Exception {
        VBDiFragment f = open("lanhdao", "office-unit.example");
        Fragment c = chuyen(f, 0, "1,2", "1", R.id.bt_chuyen_LD_id, "Chuyển lãnh đạo khác phê duyệt!");
        // someone else took it on meanwhile
        synchronized (b) {
            // Changing the holder first makes the backend refuse the send. The error toast shows
            // and the send screen stays on top.
            doc(b, "1").put("NGUOI_XU_LY", "102");
        }
        send(c, "Phạm Thị Dung", "Đề nghị chị Dung duyệt");
        Session.waitFor("the error", () -> ShadowToast.showedToast("Gửi không thành công!"));
        assertTrue(Session.top(MainActivity.mMainActivity) == c);
    }

    @Test
    public void anEmptyRoomSendsNothingAndTheRecipientShownIsTheOneSentTo() throws Exception {
        synchronized (b) {
            // Adds a room with code 105 that no person belongs to.
            b.seed().getJSONArray("DM_TO").put(new JSONObject().put("MA_TO", "105").put("TEN_TO", "Phòng Kế hoạch").put("MA_DON_VI", "10"));
        }
        VBDiFragment f = open("chuyenvien", "office-unit.example");
        Fragment c = chuyen(f, 1, "1,2,4,7", "7", R.id.bt_chuyen_cv_id, "Cập nhật cán bộ khác đóng góp ý kiến!");
        Spinner to = spinner(c, R.id.nguoi_nhan_index);
        pick(to, "Phạm Thị Dung");
        // A recipient is picked before the room changes, which shows that the list empties when
        // the new room has nobody.
        pick(spinner(c, R.id.phong_index), "Phòng Kế hoạch");
        Session.waitFor("nobody to pick", () -> to.getCount() == 0);
        tap(c, R.id.bt_chuyen_dialog);
        // With nobody picked, the send stops at a message and the holder stays 105.
        Session.waitFor("the message", () -> ShadowToast.showedToast("Chưa chọn người nhận!"));
        assertEquals("105", doc(b, "7").optString("NGUOI_XU_LY"));
        // the second of one room, then a room as big: the picker keeps its place, and that one gets it
        pick(spinner(c, R.id.phong_index), "Phòng Hành chính - Tổ chức");
        pick(to, "Vũ Thị Hoa");
        pick(spinner(c, R.id.phong_index), "Phòng Thông tin - Biên tập");
        // The wait checks the first item, so the new room's staff are in place before the
        // selection is read. The selected person is then the one the send goes to, holder 108.
        Session.waitFor("the room's staff", () -> "Hoàng Minh Đức".equals(String.valueOf(to.getItemAtPosition(0))));
        assertEquals("Ngô Thị Hạnh", String.valueOf(to.getSelectedItem()));
        tap(c, R.id.bt_chuyen_dialog);
        sent(f, "7", "CV", "108");
    }
}
