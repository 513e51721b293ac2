/*
 * Drives the profile screen reached from MainActivity's options menu: showing the profile and its
 * photo, editing it, and logging out. openProfile waits for the name field to be filled, and photo
 * waits for the image. photo then reads the file name from the last /getfile.jsp request, so the
 * tests can tell which stored picture was shown. The edit test answers the gallery pick through a
 * fake content cursor and checks both the upload kept by the backend and the profile shown
 * afterwards. The logout test checks the stored access token and what the next login screen does.
 */
package vn.veldetra.qlvbdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.veldetra.Session;
import vn.veldetra.stub.Backend;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Backend b;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** "Thông tin cá nhân" in the options menu, once the profile has come. */
    private static ProfileFragment openProfile(MainActivity main) {
        shadowOf(main).clickMenuItem(1);
        ProfileFragment profile = (ProfileFragment) Session.top(main);
        // The profile is filled in asynchronously, so a non-empty full name marks it as loaded.
        Session.waitFor("the profile", () -> text(profile, R.id.txtFullName).length() > 0);
        return profile;
    }

    private static String text(Fragment f, int id) {
        return Session.text(f.getView(), id);
    }

    /** Waits for the photo, and tells which name it was asked for by. */
    private String photo(ProfileFragment profile) {
        ImageView img = profile.getView().findViewById(R.id.imgUserInfor);
        Session.waitFor("the photo", () -> img.getDrawable() != null);
        // The image alone does not show which file was fetched; the query parameter of the last
        // file request does.
        return Uri.parse(Session.lastRequest(b, "/getfile.jsp").url).getQueryParameter("name");
    }

    @Test
    public void menuShowsTheProfileWithItsPhoto() {
        ProfileFragment profile = openProfile(Session.login("lanhdao", "office-unit.example"));
        // Shown values carry a " : " prefix.
        assertEquals(" : Nguyễn Văn An", text(profile, R.id.txtFullName));
        assertEquals(" : Văn phòng UBND tỉnh Hà Giang", text(profile, R.id.txtDonVi));
        assertEquals(" : Chánh Văn phòng", text(profile, R.id.txtChucVu));
        assertEquals(" : Tày", text(profile, R.id.txtDanToc));
        assertEquals(" : Có", text(profile, R.id.txtDangVien));
        assertEquals("avatar-101.png", photo(profile));
    }

    @Test
    public void editSavesTheFieldsListsDateAndPhoto() throws Exception {
        MainActivity main = Session.login("chuyenvien", "office-unit.example");
        // In the profile this button opens the edit form, which then comes on top.
        openProfile(main).getView().findViewById(R.id.btnUpdateUserInfor).performClick();
        View v = Session.top(main).getView();
        Spinner danToc = v.findViewById(R.id.ddDanToc), trinhDo = v.findViewById(R.id.ddTrinhDo);
        // Both lists load asynchronously: three ethnic groups and two education levels.
        Session.waitFor("the lists", () -> danToc.getCount() == 3 && trinhDo.getCount() == 2);
        assertEquals("Kinh", danToc.getSelectedItem().toString());
        // Index 1 in each list becomes Tày and Thạc sĩ, as the profile later shows.
        danToc.setSelection(1);
        trinhDo.setSelection(1);
        ((EditText) v.findViewById(R.id.txtEmail_update)).setText("cuong@example.vn");
        v.findViewById(R.id.txtNgaySinh_update).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 6 is July; the profile later shows
        // 31-07-1988.
        picker.updateDate(1988, 6, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date listener queued by the OK click before the test goes on.
        shadowOf(getMainLooper()).idle();

        // the gallery answers with a picture on disk
        File png = new File(tmp.getRoot(), "anh the.png");
        try (InputStream in = getClass().getResourceAsStream("/stub/files/avatar-101.png")) {
            // The copied picture has a space in its name, which the upload path and the later
            // photo request keep as is.
            Files.copy(in, png.toPath());
        }
        v.findViewById(R.id.imgUser_Update).performClick();
        // The photo tap starts a pick for a result; its intent is kept so that a result can be
        // delivered to it.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri uri = Uri.parse("content://gallery.example/images/7");
        // first a picture kept in the cloud, with no file on the device
        String[] path = {null};
        // The cursor always has a first row, maps any column to index 0 and returns the current
        // path.
        shadowOf(main.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int i) { return path[0]; }
            public void close() { }
        });
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // With a null path the pick is rejected with the generic error toast.
        assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        // The same content URI now resolves to the real file, and the pick is repeated.
        path[0] = png.getPath();
        v.findViewById(R.id.imgUser_Update).performClick();
        pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // On the edit form the same button id saves.
        v.findViewById(R.id.btnUpdateUserInfor).performClick();
        Session.waitFor("saved", () -> ShadowToast.showedToast(main.getString(R.string.save_success)));
        synchronized (b) {
            // The upload is kept under photo/, then the unit, the user id (104 for this account)
            // and the file name.
            assertNotNull(b.files.get("photo/office-unit.example/104/anh the.png"));
        }

        main.onBackPressed();
        // the profile's form opens again with what was saved
        Session.top(main).getView().findViewById(R.id.btnUpdateUserInfor).performClick();
        assertEquals("cuong@example.vn", text(Session.top(main), R.id.txtEmail_update));
        // Lets the tasks the reopened form started finish before leaving it.
        Session.afterStartedTasks();
        main.onBackPressed();
        // The profile is opened from the menu again, so it shows what the backend now holds.
        ProfileFragment profile = openProfile(main);
        assertEquals(" : Tày", text(profile, R.id.txtDanToc));
        assertEquals(" : Thạc sĩ", text(profile, R.id.txtTrinhDo));
        assertEquals(" : cuong@example.vn", text(profile, R.id.txtEmail));
        assertEquals(" : 31-07-1988", text(profile, R.id.txtNgaySinh));
        assertEquals("anh the.png", photo(profile));
    }

    @Test
    public void logoutAsksAndOnlyYesEndsTheSessionAndForgetsTheRememberedLogin() {
        LoginActivity login = Session.startLogin();
        ((CheckBox) login.findViewById(R.id.checkboxRememberLogin)).setChecked(true);
        Session.fillAndLogin(login, "02", "office-unit.example", "lanhdao", "123456");
        Session.waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        MainActivity main = Session.startMain(shadowOf(login).getNextStartedActivity());
        // Mode 0 is MODE_PRIVATE; the token is written here so that the test can see whether
        // logout clears it.
        SharedPreferences prefs = main.getSharedPreferences("mySharedPre", 0);
        prefs.edit().putString("accessToken", "t1").commit();
        shadowOf(main).clickMenuItem(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(main.isFinishing());
        assertEquals("t1", prefs.getString("accessToken", null));

        shadowOf(main).clickMenuItem(2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The session ends asynchronously after Yes, so the test polls for the activity to finish.
        Session.waitFor("the end of the session", main::isFinishing);
        assertNull(prefs.getString("accessToken", null));
        // the login screen shows its form in place of MainActivity, and so does the next start
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // With the remembered login forgotten, the next login screen shows its form and starts
        // nothing by itself.
        Session.afterStartedTasks();
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_login).getVisibility());
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
