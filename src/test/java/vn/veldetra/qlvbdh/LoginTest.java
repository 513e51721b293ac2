/*
 * Tests the login screen against the stub backend: the province and unit spinners, a right and a
 * wrong password, an empty field, a refused permission, and a remembered login that signs in by
 * itself on the next start. Unit lists and login answers arrive asynchronously, so the tests poll
 * with Session.waitFor rather than assert at once. One test edits the backend's seed data under
 * the backend's lock before logging in.
 */
package vn.veldetra.qlvbdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vn.veldetra.Session;
import vn.veldetra.bean.DonVi;
import vn.veldetra.bean.User;
import vn.veldetra.stub.Backend;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The stub backend for the current test, set fresh in setUp; its seed data can be edited
     * before a login.
     */
    private Backend b;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    private static String text(int id) {
        // Expected messages are read from the app's resources so that the assertions follow the
        // same strings the screen uses.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void startShowsProvincesAndAProvinceLoadsItsUnits() {
        LoginActivity login = Session.startLogin();
        Spinner province = login.findViewById(R.id.spinnerProvince);
        Spinner domain = login.findViewById(R.id.spinnerDomain);
        assertEquals(2, province.getCount());
        // Units load after start; the first province, Hà Giang, has two.
        Session.waitFor("units of Hà Giang", () -> domain.getCount() == 2);
        // Choosing the second province reloads the unit spinner, which then holds one unit.
        province.setSelection(1);
        Session.waitFor("units of Tuyên Quang", () -> domain.getCount() == 1);
        assertEquals("unit-b.example", ((DonVi) domain.getItemAtPosition(0)).code);
    }

    @Test
    public void rightPasswordOpensTheHomeMenu() throws Exception {
        // this unit's server sends no signing type
        synchronized (b) {
            // Drops the signing type from staff 101's seed row; the assertion below still expects
            // GOV, so the login fills that value itself when the server sends none.
            Backend.where(b.seed().getJSONArray("CAN_BO"), "MA_CAN_BO", "101").get(0).remove("MOBILE_PKI_TYPE");
        }
        MainActivity main = Session.login("lanhdao", "office-unit.example");
        assertTrue(Session.top(main) instanceof HomeFragment);
        ListView menu = main.findViewById(R.id.listview);
        assertEquals(6, menu.getAdapter().getCount());
        assertEquals("101", User.getInstance().ID);
        // The office unit's account is flagged as belonging to Hà Giang.
        assertTrue(User.getInstance().isHaGiang);
        assertEquals("GOV", User.getInstance().MOBILE_PKI_TYPE);
    }

    @Test
    public void dismissedPermissionDialogShowsTheRefusal() {
        LoginActivity login = Session.startLogin();
        // Empty permission and result arrays, as when the dialog is dismissed without an answer.
        login.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals(text(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsTheCodesMessageAndStays() {
        LoginActivity login = Session.startLogin();
        Session.fillAndLogin(login, "02", "office-unit.example", "lanhdao", "sai");
        Session.waitFor("the error", () -> ShadowToast.showedToast(text(R.string.msg_err1)));
        // No activity was started, so the user stays on the login screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldShowsTheCodesMessage() {
        LoginActivity login = Session.startLogin();
        Session.fillAndLogin(login, "02", "office-unit.example", "lanhdao", "");
        // This message is checked as literal text, not as a resource.
        assertEquals("Vui lòng nhập dữ liệu đầu vào", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rememberedLoginLogsInByItselfAtTheNextStart() {
        LoginActivity login = Session.startLogin();
        ((CheckBox) login.findViewById(R.id.checkboxRememberLogin)).setChecked(true);
        Session.fillAndLogin(login, "02", "unit-a.example", "chuyenvien", "123456");
        // The first login must reach MainActivity with remembering on before a second start can
        // log in by itself.
        Session.waitFor("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);

        // Clears the first login's start, so the wait below can only succeed through the new
        // activity's own automatic login.
        shadowOf(login).clearNextStartedActivities();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Session.waitFor("the automatic login", () -> shadowOf(again).peekNextStartedActivity() != null);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertNotNull(Session.startMain(next));
        // User 202 and unit-a are the remembered credentials, so the automatic login used them.
        assertEquals("202", User.getInstance().ID);
        assertEquals("unit-a.example", User.getInstance().domain);
    }
}
