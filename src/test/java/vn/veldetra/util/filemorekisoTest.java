/*
 * Tests the PDF signing screens filemorekiso and filemorekisoMore. Each is started directly with
 * the extras it reads: a two-page A4 PDF placed in the device's Download folder, the document id
 * and the REST file name to sign. The tests check the signing request that the unit's service kept
 * in the Backend, the new file string on the outgoing document, and where the screen goes next.
 * The 595 by 842 dp mdpi screen matches an A4 page's 595 by 842 points. shown finds a visible
 * dialog by its message, and kept reads the first stored KY_SO entry under the Backend's lock.
 */
package vn.veldetra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.veldetra.Session;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;
import vn.veldetra.stub.Req;
import vn.veldetra.vanban.VBDiChuyenFragment;
import vn.veldetra.vanban.VBDiFragment;
import vn.veldetra.vanban.di.VBDiFragmentTest;

/** The PDF sign-position screens, started by the host with the extras they read; a page is as wide as the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w595dp-h842dp-mdpi")
public class filemorekisoTest {
    /** A REST file name: where it is kept, the host that serves it, the upload time, the name. */
    static final String FILE = "vbdi/2024___http-docs-api.example__0910am_tuyendung.pdf";
    /** One with a Vietnamese name, served by an https host written without the dash, and its signed copy. */
    static final String VN_FILE = "vbdi/2024___httpsdocs-api.example__0910am_quyết_định.pdf";
    /**
     * The signed copy's name is the original's with _ky_so added before .pdf, the same rule the
     * first test uses for FILE.
     */
    static final String VN_SIGNED = "vbdi/2024___httpsdocs-api.example__0910am_quyết_định_ky_so.pdf";
    /**
     * Replaced in setUp before each test. All reads of its seed and files happen under its lock.
     */
    Backend b;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** A real PDF of A4 pages. */
    public static byte[] pdf(int pages) throws Exception {
        // iText's newPage does nothing while the current page is still empty, so the first call
        // adds no blank page and the PDF has exactly the given number of pages, each headed "Trang
        // i".
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document doc = new Document(PageSize.A4);
        PdfWriter.getInstance(doc, out);
        doc.open();
        for (int i = 1; i <= pages; i++) {
            doc.newPage();
            doc.add(new Paragraph("Trang " + i));
        }
        doc.close();
        return out.toByteArray();
    }

    /** A file the stand-in ships (stubs/backend/data/stub/files). */
    public static byte[] shipped(String name) throws Exception {
        // getResourceAsStream returns null for a missing resource, so a name not on the test
        // classpath throws NullPointerException here.
        return filemorekisoTest.class.getResourceAsStream("/stub/files/" + name).readAllBytes();
    }

    /** Keeps the file in the device's Download folder, starts the screen and waits out its load. */
    <T extends Activity> T start(Class<T> screen, String vbId, String file, Intent extras) throws Exception {
        // The local file is always written as tuyendung.pdf, and both newPath extras point to it
        // whatever REST name is passed as batfilekiso.
        byte[] pdf = pdf(2);
        File download = new File(Environment.getExternalStorageDirectory(), "Download");
        download.mkdirs();
        Files.write(new File(download, "tuyendung.pdf").toPath(), pdf);
        T a = Robolectric.buildActivity(screen, extras.putExtra("newPath", "tuyendung.pdf").putExtra("newPath1", "tuyendung.pdf")
                .putExtra("batfilekiso", file).putExtra("vbId", vbId).putExtra("fileVB", "2024/04/tuyendung.pdf")).setup().get();
        // Moves the main looper 10 seconds ahead, running the posts that fall in that window, so
        // the page view has finished loading when start returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return a;
    }

    public static Dialog shown(String message) {
        // A one-element array lets the lambda record its result. If several showing dialogs match,
        // the last one found is kept.
        Dialog[] found = {null};
        Session.waitFor(message, () -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView t = d.findViewById(android.R.id.message);
                // Dialogs already dismissed are skipped, so an earlier dialog with the same
                // message does not count.
                if (d.isShowing() && t != null && message.equals(t.getText().toString())) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The signing request the unit's service kept. */
    public static JSONObject kept(Backend b) {
        synchronized (b) {
            // optJSONObject(0) returns null when KY_SO is empty. If KY_SO is missing altogether,
            // the call throws NullPointerException.
            return b.seed("signing").optJSONArray("KY_SO").optJSONObject(0);
        }
    }

    @Test
    public void signsWhereTheMarkerIsRegistersTheSignedFileAndForwardsToTheClerk() throws Exception {
        MainActivity main = Session.login("lanhdao", "unit-a.example");
        // the REST token as Common keeps it
        main.getSharedPreferences("mySharedPre", 0).edit().putString("accessToken", "tok").commit();
        filemorekiso a = start(filemorekiso.class, "vbdi_11", FILE, new Intent(main, filemorekiso.class));
        View marker = a.findViewById(R.id.img_chamkiso);
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Dragging the marker to (150, 300) gives llx 150. lly is measured up from the bottom of
        // the page view: the page view's height minus 300 minus the marker's 100.
        marker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 300, 0));
        // Page index 1 of 2 is the second page, which is kept as trangky "2".
        a.onPageChanged(1, 2);
        a.findViewById(R.id.btnCVT_KS).performClick();
        Dialog done = shown("Ký số thành công, chuyển văn thư phát hành!");

        JSONObject k = kept(b);
        assertEquals("2", k.get("trangky"));
        assertEquals("150", k.get("llx"));
        // up from the page view's bottom, less the marker's 100
        assertEquals(String.valueOf(a.findViewById(R.id.pdfView).getHeight() - 400), k.get("lly"));
        assertEquals("chuky/201_chinh.png", k.get("filehinhanh"));
        // macongvan is the vbId "vbdi_11" without its prefix.
        assertEquals("11", k.get("macongvan"));
        String signed = "vbdi/2024___http-docs-api.example__0910am_tuyendung_ky_so.pdf";
        // CHUOI_FILE becomes the signed name and the original joined by a colon, with the signed
        // name first.
        Session.waitFor("the new file string", () -> (signed + ":" + FILE).equals(VBDiFragmentTest.doc(b, "11").optString("CHUOI_FILE")));
        synchronized (b) {
            // The file kept under the signed name has the shipped original's bytes. Every request
            // to docs-api.example carries the token stored above as a Bearer header.
            assertArrayEquals(shipped(FILE), b.files.get(signed));
            for (Req r : b.requests())
                if (r.host.equals("docs-api.example")) assertEquals("Bearer tok", r.headers.getFirst("Authorization"));
        }

        // button1 is the positive answer. It finishes the signing screen and leaves
        // VBDiChuyenFragment on top, where the document is forwarded to the single clerk and its
        // state becomes VT.
        done.findViewById(android.R.id.button1).performClick();
        VBDiChuyenFragment fm = (VBDiChuyenFragment) Session.top(main);
        assertTrue(a.isFinishing());
        Spinner clerk = fm.getView().findViewById(R.id.nguoi_nhan_index);
        Session.waitFor("the clerks", () -> clerk.getCount() == 1);
        fm.getView().findViewById(R.id.bt_chuyen_dialog).performClick();
        Session.waitFor("sent to the clerk", () -> "VT".equals(VBDiFragmentTest.doc(b, "11").optString("TRANG_THAI")));
    }

    @Test
    public void moreTimesOutForASignerWithoutARegisteredPhoneAndGoesBackToTheList() throws Exception {
        MainActivity main = Session.login("chuyenvien", "office-unit.example");
        // filemorekisoMore also reads the lowercase newpath extra, set here to the REST name.
        filemorekisoMore a = start(filemorekisoMore.class, "vbdi_3", FILE, new Intent(main, filemorekisoMore.class).putExtra("newpath", FILE));
        a.findViewById(R.id.btnTD_KS).performClick();
        Session.waitFor("the timeout", () -> ShadowToast.showedToast("Kí số không thành công,số điện thoại không đăng kí hoặc chưa nhập mã pin!!!"));
        Session.waitFor("back to the list", a::isFinishing);
        // the signing dialog is gone
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        VBDiFragment list = (VBDiFragment) Session.top(main);
        assertEquals("Xử lý văn bản đi", list.getView().<TextView>findViewById(R.id.VBDiTitle).getText().toString());
        JSONObject k = kept(b);
        // The request is kept with chuyenvien's staff code 104 and signature image, even though
        // signing then timed out.
        assertEquals("104", k.get("ma_ctcb"));
        assertEquals("chuky/104_cuong.png", k.get("filehinhanh"));
    }

    /** Signs the Vietnamese-named file as unit-a's leader and answers "Không", with or without a PDF viewer installed. */
    <T extends Activity> T signAndSayNo(Class<T> screen, int button, boolean viewer) throws Exception {
        MainActivity main = Session.login("lanhdao", "unit-a.example");
        synchronized (b) {
            // The Vietnamese-named file is given FILE's shipped bytes so the Backend can serve it.
            b.files.put(VN_FILE, shipped(FILE));
        }
        T a = start(screen, "vbdi_11", VN_FILE, new Intent(main, screen).putExtra("newpath", VN_FILE));
        a.findViewById(button).performClick();
        Dialog done = shown("Ký số thành công, chuyển văn thư phát hành!");
        // With checkActivities(true), Robolectric's startActivity throws when no activity resolves
        // the intent, which is how viewer=false simulates a device with no PDF viewer.
        shadowOf(a.getApplication()).checkActivities(!viewer);
        // button2 is the negative answer, "Không".
        done.findViewById(android.R.id.button2).performClick();
        assertEquals("https://docs-api.example", kept(b).get("domainfile"));
        Session.waitFor("the new file string", () -> (VN_SIGNED + ":" + VN_FILE).equals(VBDiFragmentTest.doc(b, "11").optString("CHUOI_FILE")));
        return a;
    }

    @Test
    public void answeringNoOpensTheSignedFile() throws Exception {
        filemorekiso a = signAndSayNo(filemorekiso.class, R.id.btnTD_KS, true);
        // With a viewer present, answering no starts an activity whose data refers to the signed
        // file.
        assertTrue(shadowOf(a).getNextStartedActivity().getDataString().contains(VN_SIGNED));
    }

    @Test
    public void moreWithoutAViewerDownloadsTheSignedFileIntoDownload() throws Exception {
        filemorekisoMore a = signAndSayNo(filemorekisoMore.class, R.id.btnCVT_KS, false);
        // Without a viewer, answering no queues a DownloadManager request instead. It saves into
        // the public Downloads folder under the part of the signed name after "0910am_".
        DownloadManager.Request r = shadowOf((DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "quyết_định_ky_so.pdf").getPath(),
                shadowOf(r).getDestination().getPath());
    }
}
