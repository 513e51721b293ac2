/*
 * Tests the outgoing detail screen for a leader: its fields, history and buttons, the attachment
 * dialog and the viewer activity it starts, and the approve and return actions. The confirm helper
 * taps a button, reads the question of the latest dialog and presses its positive button. The
 * action tests use it to drive the backend, then check the toast, the document and the screen on
 * top.
 */
package vn.veldetra.vanban.di;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.veldetra.Session;
import vn.veldetra.bean.Attach;
import vn.veldetra.bean.User;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.qlvbdh.ViewActivity;
import vn.veldetra.stub.Backend;
import vn.veldetra.util.Util;
import vn.veldetra.vanban.VBDiFragment;

@RunWith(RobolectricTestRunner.class)
public class VBDiDetailFragmentTest {
    Backend b;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    static String text(Fragment f, int id) {
        return Session.text(f.getView(), id);
    }

    /** Taps the button and answers "Có" to the confirmation, whose question it returns. */
    static String confirm(Fragment detail, int button) {
        VBDiFragmentTest.tap(detail, button);
        // The tap shows an AlertDialog; its message is read before the positive button closes it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String question = dialog.<TextView>findViewById(android.R.id.message).getText().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return question;
    }

    @Test
    public void detailShowsTheDocumentItsHistoryAndOpensAnAttachmentInTheViewer() {
        VBDiFragment f = VBDiFragmentTest.open("lanhdao", "office-unit.example");
        Fragment detail = VBDiFragmentTest.openDoc(VBDiFragmentTest.tab(f, 0, "1,2"), "2");
        assertEquals("Báo cáo tình hình kinh tế - xã hội quý I", text(detail, R.id.trich_yeu_index));
        assertEquals("15/BC-VP", text(detail, R.id.so_kh_index));
        assertEquals("Khẩn", text(detail, R.id.cap_do_index));
        assertEquals("Lê Văn Cường", text(detail, R.id.nhan_vien_tao_index));
        ListView history = detail.getView().findViewById(R.id.listview_process);
        // The history arrives after the fields, so the wait polls until it has one row.
        Session.waitFor("history", () -> history.getCount() == 1);
        // a Ha Giang leader returns, forwards or approves
        assertEquals("Trả lại", text(detail, R.id.bt_chuyen_cv_id));
        assertEquals("Duyệt", text(detail, R.id.bt_chuyen_VT_id));

        VBDiFragmentTest.tap(detail, R.id.bt_xem_vbdi);
        Dialog files = ShadowDialog.getLatestDialog();
        ListView list = files.findViewById(R.id.listDownloadFile);
        // Two attachments are listed; tapping row 0 starts the viewer activity with a link to that
        // file.
        assertEquals(2, list.getCount());
        assertEquals("Phu luc.xlsx", ((Attach) list.getItemAtPosition(1)).name);
        list.performItemClick(null, 0, 0);
        // The start happens after the click is handled, so the wait polls the application before
        // taking the started intent.
        Session.waitFor("the viewer", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("linkurl").startsWith(
                "http://office-unit.example/Ajax/ReadFileVBHandler.ashx?file=2024/03/baocao_q1.pdf&secure="));
        // The link must serve a PDF, whose content starts with "%PDF".
        assertTrue(Util.httpGet(viewer.getStringExtra("linkurl")).startsWith("%PDF"));
        ViewActivity shown = Robolectric.buildActivity(ViewActivity.class, viewer).setup().get();
        WebView web = shown.findViewById(R.id.web_view);
        // the whole link, its secure token included, is the viewer's file
        assertEquals(viewer.getStringExtra("linkurl"), Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("file"));
        // a link in the page to another site is not opened in the view that holds MyFunction
        String loaded = shadowOf(web).getLastLoadedUrl();
        // shouldOverrideUrlLoading returns true for the outside link, and the last loaded URL
        // stays the same, so the view did not load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/"));
        assertEquals(loaded, shadowOf(web).getLastLoadedUrl());
        // a file name with a character a URI does not take, for a user with no mobile number
        User.getInstance().diDong = "";
        // A "%" in the name must reach the viewer's URL encoded as "%25"; otherwise decoding would
        // change the value and the equality below would fail.
        String odd = viewer.getStringExtra("linkurl").replace("baocao_q1", "baocao_q1_tang_5%");
        shown = Robolectric.buildActivity(ViewActivity.class, new Intent(viewer).putExtra("linkurl", odd)).setup().get();
        assertEquals(odd, Uri.parse(shadowOf((WebView) shown.findViewById(R.id.web_view)).getLastLoadedUrl()).getQueryParameter("file"));
    }

    @Test
    public void haGiangLeaderApprovesOneAndReturnsAnotherToItsAuthor() {
        VBDiFragment f = VBDiFragmentTest.open("lanhdao", "office-unit.example");
        Fragment detail = VBDiFragmentTest.openDoc(VBDiFragmentTest.tab(f, 0, "1,2"), "1");
        // Approving asks this question, then sets the state to VT and returns to the list fragment
        // f.
        assertEquals("Bạn có chắc chắn muốn duyệt văn bản này?", confirm(detail, R.id.bt_chuyen_VT_id));
        Session.waitFor("approved", () -> ShadowToast.showedToast("Duyệt thành công!"));
        assertEquals("VT", VBDiFragmentTest.doc(b, "1").optString("TRANG_THAI"));
        assertTrue(Session.top(MainActivity.mMainActivity) == f);
        // the tab reloads: now awaiting the clerk
        VBDiFragmentTest.tab(f, 3, "1,5");

        detail = VBDiFragmentTest.openDoc(VBDiFragmentTest.tab(f, 0, "2"), "2");
        // Returning asks its own question; the holder becomes 104 and the leader's tab 0 is then
        // empty.
        assertEquals("Bạn có chắc chắn muốn trả lại văn bản này?", confirm(detail, R.id.bt_chuyen_cv_id));
        Session.waitFor("returned", () -> ShadowToast.showedToast("Lưu thành công!"));
        assertEquals("104", VBDiFragmentTest.doc(b, "2").optString("NGUOI_XU_LY"));
        VBDiFragmentTest.tab(f, 0, "");
        // the approved one waits at the unit's clerk
        VBDiFragmentTest.tab(VBDiFragmentTest.open("vanthu", "office-unit.example"), 3, "1,5");
    }

    @Test
    public void approvingWhatNoLongerAwaitsApprovalShowsTheError() throws Exception {
        VBDiFragment f = VBDiFragmentTest.open("lanhdao", "office-unit.example");
        Fragment detail = VBDiFragmentTest.openDoc(VBDiFragmentTest.tab(f, 0, "1,2"), "1");
        // another leader approved it meanwhile
        synchronized (b) {
            // Setting the state to VT first makes the approval fail; the error toast shows and the
            // detail stays on top.
            VBDiFragmentTest.doc(b, "1").put("TRANG_THAI", "VT");
        }
        confirm(detail, R.id.bt_chuyen_VT_id);
        Session.waitFor("the error", () -> ShadowToast.showedToast("Duyệt không thành công!"));
        assertTrue(Session.top(MainActivity.mMainActivity) == detail);
    }
}
