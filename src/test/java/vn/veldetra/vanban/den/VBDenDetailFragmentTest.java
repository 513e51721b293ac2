/*
 * Tests the incoming-document detail screen, reached by opening the document menu's first row,
 * choosing a tab's page, waiting for the expected document codes and tapping one, using Den's
 * helpers. One test checks the detail fields, then checks that the view button starts ViewActivity
 * with a read link that the Backend serves as a PDF. The other opens a document with two
 * attachments, runs DownloadService by hand on the intent it receives, and checks both the saved
 * bytes and the file that the completion notification opens.
 */
package vn.veldetra.vanban.den;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import vn.veldetra.Session;
import vn.veldetra.download.DownloadService;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.qlvbdh.ViewActivity;
import vn.veldetra.util.Util;

@RunWith(RobolectricTestRunner.class)
public class VBDenDetailFragmentTest {

    @Before
    public void setUp() {
        // Called only for its effect. These tests never read the Backend directly.
        Session.backend();
    }

    @Test
    public void detailShowsTheFieldsAndItsPdfOpensInTheViewer() {
        MainActivity main = Session.login("chuyenvien", "office-unit.example");
        // For chuyenvien, tab 1 lists documents 3 and 6 in that order, and document 3 is opened.
        Fragment detail = Den.tap(main, Den.expect(Den.list(Den.page(Den.openMenuRow(main, 0), 1)), "3", "6"), "3");
        View view = detail.getView();
        assertEquals("18/TB-UBND", Den.text(view, R.id.so_kh_index));
        assertEquals("Thông báo", Den.text(view, R.id.loai_index));
        assertEquals("Tổng hợp", Den.text(view, R.id.linh_vuc_index));
        // Trimmed because the field's text may carry surrounding whitespace.
        assertEquals("Giao Phòng Tổng hợp chủ trì.", Den.text(view, R.id.butphe_index).trim());

        view.findViewById(R.id.bt_xem_id).performClick();
        // The viewer starts later, so the test waits using peek, which leaves the intent in place
        // for getNextStartedActivity to take.
        Session.waitFor("the viewer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewActivity.class.getName(), viewer.getComponent().getClassName());
        String link = viewer.getStringExtra("linkurl");
        assertTrue(link, link.startsWith("http://office-unit.example/Ajax/ReadFileVBHandler.ashx?file=vbden-1.pdf&secure="));
        // Fetches the link from the Backend to prove it serves a PDF; the secure parameter's value
        // itself is not checked.
        assertTrue(Util.httpGet(link).startsWith("%PDF"));
    }

    @Test
    public void aDocAttachmentDownloadsUnderDownloadAndItsNotificationOpensIt() throws Exception {
        MainActivity main = Session.login("duyetxlc", "office-unit.example");
        Fragment detail = Den.tap(main, Den.expect(Den.list(Den.page(Den.openMenuRow(main, 0), 0)), "2"), "2");
        // Waits for the detail to be filled before tapping the view button.
        Den.text(detail.getView(), R.id.so_kh_index);
        detail.getView().findViewById(R.id.bt_xem_id).performClick();
        shadowOf(getMainLooper()).idle();
        // Here the view button shows a dialog listing the document's two files instead of opening
        // a viewer, and the second file is chosen.
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.listDownloadFile);
        assertEquals(2, files.getCount());
        files.performItemClick(null, 1, 1);

        Context app = RuntimeEnvironment.getApplication();
        Intent start = shadowOf(main).getNextStartedService();
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        // create() runs before handleIntent, so the service's setup is in place before it handles
        // the download.
        Robolectric.buildIntentService(DownloadService.class, start).create().handleIntent();
        shadowOf(getMainLooper()).idle();

        // The file is saved under its display name, and its bytes must match the shipped
        // vbden-2.doc exactly.
        File saved = new File(Environment.getExternalStorageDirectory(), "Download/Công văn 120.doc");
        assertArrayEquals(getClass().getResourceAsStream("/stub/files/vbden-2.doc").readAllBytes(),
                Files.readAllBytes(saved.toPath()));
        Notification done = null;
        // Picks the notification whose custom view's status text reports the finished download. If
        // none matches, done stays null and the next line throws.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            if (((TextView) n.contentView.apply(app, null).findViewById(R.id.status_text)).getText()
                    .toString().equals("Download completed - Công văn 120.doc")) done = n;
        // The notification's content intent points at the saved file's path, so tapping it opens
        // the download.
        assertEquals(saved.getPath(), shadowOf(done.contentIntent).getSavedIntent().getData().getPath());
    }
}
