/*
 * Robolectric tests of signing an outgoing document from its detail screen. kySo opens the
 * document through VBDiFragmentTest's helpers, presses btnKySo and waits for the web view; the
 * tests then either call the page's "MyFunction" interface directly with a position string, or tap
 * img_chamkiso and pick from the template dialog to sign without a position. Results are read from
 * the backend: the signing record returned by filemorekisoTest.kept, the document row's file
 * fields, the stored file bytes, and the dialogs and toasts shown. Failure cases change the seed
 * under synchronized (b) so that later server calls fail.
 */
package vn.veldetra.vanban.kyso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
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
import vn.veldetra.util.filemorekisoTest;
import vn.veldetra.vanban.VBDiChuyenFragment;
import vn.veldetra.vanban.VBDiDetailFragment;
import vn.veldetra.vanban.VBDiFragment;
import vn.veldetra.vanban.di.VBDiFragmentTest;

/** Signing from the outgoing-document detail: "Ký số" shows the document in the signing page. */
@RunWith(RobolectricTestRunner.class)
public class VBDiDetailFragmentTest {
    /**
     * Set in setUp from Session.backend(); its seed and files are read and changed only while
     * holding its own lock.
     */
    Backend b;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** Logs in, opens the outgoing documents' first tab from the home menu, the document, then "Ký số". */
    static Fragment kySo(String user, String unit, String ma) {
        ViewPager pager = VBDiFragmentTest.pager(VBDiFragmentTest.open(user, unit));
        // The first tab's list is read through the adapter's getItem(0) without switching tabs,
        // and at least one row is awaited before openDoc searches it.
        ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.listview);
        Session.waitFor("the list", () -> list.getCount() > 0);
        Fragment detail = VBDiFragmentTest.openDoc(list, ma);
        detail.getView().findViewById(R.id.btnKySo).performClick();
        // The signing page counts as loaded once custom_webview turns VISIBLE.
        Session.waitFor("the signing page", () -> detail.getView().findViewById(R.id.custom_webview).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The page's MyFunction. */
    static VBDiDetailFragment.ButtonClickJavascriptInterface page(Fragment detail) {
        // Uses the Robolectric shadow to fetch the object registered on the web view under
        // "MyFunction", so tests can call onButtonClick as the page's script would.
        return (VBDiDetailFragment.ButtonClickJavascriptInterface) shadowOf(
                detail.getView().<WebView>findViewById(R.id.custom_webview)).getJavascriptInterface("MyFunction");
    }

    static ListView chooser() {
        // Waits for a dialog that contains listDownloadFile, because the latest dialog may be a
        // different one until the templates have loaded.
        Session.waitFor("the templates", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.listDownloadFile) != null);
        return ShadowDialog.getLatestDialog().findViewById(R.id.listDownloadFile);
    }

    @Test
    public void signsAtThePositionThePageReportsRegistersTheSignedFileAndApproves() throws Exception {
        Fragment detail = kySo("lanhdao", "office-unit.example", "1");
        WebView web = detail.getView().findViewById(R.id.custom_webview);
        String viewer = shadowOf(web).getLastLoadedUrl();
        // The loaded URL must be the viewer page, with the document's read link as its file
        // parameter; only the part before the secure parameter is compared.
        assertTrue(viewer.startsWith("https://viewer.example/pdfkysov3/index.html?file="));
        // the viewer's file is the whole link, its token with it
        assertTrue(Uri.parse(viewer).getQueryParameter("file").startsWith(
                "http://office-unit.example/Ajax/ReadFileVBHandler.ashx?file=2024/03/kehoach_cchc.pdf&secure="));
        // a link in the page to another site is not opened in the view that holds MyFunction
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/"));
        // shouldOverrideUrlLoading returns true for the outside link, and the last loaded URL
        // still being the viewer shows the view did not navigate.
        assertEquals(viewer, shadowOf(web).getLastLoadedUrl());
        // The position mixes numbers and strings; the kept record then has page "2" and llx "100",
        // so "100.5" arrives as "100".
        page(detail).onButtonClick("{\"page\":2,\"llx\":\"100.5\",\"lly\":50,\"urx\":250,\"ury\":120}");
        // one template: it is used at once
        Dialog done = filemorekisoTest.shown("Ký số thành công, chuyển văn thư phát hành!");
        // The kept record also carries the template image and the phone number "84912000101" used
        // for signing.
        JSONObject k = filemorekisoTest.kept(b);
        assertEquals("2", k.get("page"));
        assertEquals("100", k.get("llx"));
        assertEquals("chuky/101_an.png", k.get("image"));
        assertEquals("84912000101", k.get("sdt"));
        // The signed file is registered asynchronously: CONG_VAN becomes the original path with
        // "_ky_so" inserted before ".pdf", and TEN_CONG_VAN receives the same suffix.
        Session.waitFor("the signed file registered", () -> "2024/03/kehoach_cchc_ky_so.pdf".equals(
                VBDiFragmentTest.doc(b, "1").optString("CONG_VAN")));
        assertEquals("Ke hoach CCHC_ky_so.pdf", VBDiFragmentTest.doc(b, "1").optString("TEN_CONG_VAN"));
        synchronized (b) {
            // The bytes stored under the new path must equal those shipped for the original path.
            assertArrayEquals(filemorekisoTest.shipped("2024/03/kehoach_cchc.pdf"), b.files.get("2024/03/kehoach_cchc_ky_so.pdf"));
        }

        // Ha Giang: on to the approval
        done.findViewById(android.R.id.button1).performClick();
        // button1 is each dialog's positive button; confirming the question sends the approval,
        // which sets TRANG_THAI to "VT" and returns to VBDiFragment.
        filemorekisoTest.shown("Bạn có chắc chắn muốn duyệt văn bản này?").findViewById(android.R.id.button1).performClick();
        Session.waitFor("approved", () -> ShadowToast.showedToast("Duyệt thành công!"));
        assertEquals("VT", VBDiFragmentTest.doc(b, "1").optString("TRANG_THAI"));
        assertTrue(Session.top(MainActivity.mMainActivity) instanceof VBDiFragment);
    }

    @Test
    public void signsAtTheDefaultPositionWithTheChosenTemplateThenForwardsToTheClerk() throws Exception {
        Fragment detail = kySo("lanhdao", "unit-a.example", "11");
        // With two templates the chooser lists both, and row 1 is picked.
        detail.getView().findViewById(R.id.img_chamkiso).performClick();
        ListView templates = chooser();
        assertEquals(2, templates.getCount());
        templates.performItemClick(null, 1, 1);
        filemorekisoTest.shown("Ký số thành công, chuyển văn thư phát hành!").findViewById(android.R.id.button1).performClick();
        JSONObject k = filemorekisoTest.kept(b);
        // Without a position from the page, the kept page is "-1", no llx is sent, and the chosen
        // template decides signer and image.
        assertEquals("-1", k.get("page"));
        assertEquals("Chữ ký nháy", k.get("signer"));
        assertEquals("chuky/201_nhay.png", k.get("image"));
        assertFalse(k.has("llx"));
        Fragment top = Session.top(MainActivity.mMainActivity);
        // After confirming, the top screen is VBDiChuyenFragment with this title.
        assertEquals("Chuyển văn thư phát hành!", top.getView().<TextView>findViewById(R.id.txt_title).getText().toString());
        assertTrue(top instanceof VBDiChuyenFragment);
    }

    @Test
    public void aPositionThatDoesNotParseNoTemplateOrARevokedPhoneShowTheirMessages() throws Exception {
        Fragment detail = kySo("lanhdao", "unit-a.example", "11");
        // A message that is not JSON ends in a toast rather than an exception.
        page(detail).onButtonClick("không có tọa độ");
        Session.waitFor("the message", () -> ShadowToast.showedToast("Không tìm thấy tọa độ kí số!!!"));

        // the unit took the signing phone back meanwhile
        synchronized (b) {
            // Setting KYSO_MOBILE to 0 on the CAN_BO row "201" makes the file-id step fail, and
            // CONG_VAN keeps the unsigned path.
            Backend.where(b.seed().getJSONArray("CAN_BO"), "MA_CAN_BO", "201").get(0).put("KYSO_MOBILE", 0);
        }
        detail.getView().findViewById(R.id.img_chamkiso).performClick();
        chooser().performItemClick(null, 0, 0);
        Session.waitFor("the refusal", () -> ShadowToast.showedToast("Không lấy được file id kí số!!!"));
        assertEquals("2024/04/tuyendung.pdf", VBDiFragmentTest.doc(b, "11").optString("CONG_VAN"));

        synchronized (b) {
            // An empty MAU_CHU_KY array gives an empty template list, which is reported with its
            // own toast.
            b.seed("signing").put("MAU_CHU_KY", new JSONArray());
        }
        detail.getView().findViewById(R.id.img_chamkiso).performClick();
        Session.waitFor("no template", () -> ShadowToast.showedToast("Không tìm thấy dữ liệu mẫu kí số!!!"));
    }

    @Test
    public void aServerThatFailsToRegisterTheSignedFileOrToListTemplatesIsReported() throws Exception {
        Fragment detail = kySo("lanhdao", "office-unit.example", "1");
        page(detail).onButtonClick("{\"page\":1,\"llx\":10,\"lly\":10,\"urx\":100,\"ury\":50}");
        // the unit's server stops answering once the file is signed, before the app registers it
        for (int i = 0; i < 2000 && filemorekisoTest.kept(b) == null; i++) Thread.sleep(10);
        synchronized (b) {
            // With the unit's LINK_SERVICE blank, both the registration and the next template
            // listing fail, each with its own toast, and CONG_VAN stays the unsigned path.
            Backend.where(b.seed().getJSONArray("DM_DON_VI"), "LINK_SERVICE", "office-unit.example").get(0).put("LINK_SERVICE", "");
        }
        Session.waitFor("the registration's failure", () -> ShadowToast.showedToast("Không lấy được file id kí số!!!"));
        assertEquals("2024/03/kehoach_cchc.pdf", VBDiFragmentTest.doc(b, "1").optString("CONG_VAN"));
        detail.getView().findViewById(R.id.img_chamkiso).performClick();
        Session.waitFor("the templates' failure", () -> ShadowToast.showedToast("Không tìm thấy dữ liệu!!!"));
    }
}
