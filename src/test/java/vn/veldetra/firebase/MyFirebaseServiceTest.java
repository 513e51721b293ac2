/*
 * Checks how push tokens and push messages are handled, using the backend returned by Session.
 * After a login, the device token must appear in the profile seed's TOKEN object under a
 * domain:user key, and onTokenRefresh must write it there again. With no user set, a refresh only
 * shows the message toast and stores nothing. An incoming message must post a notification whose
 * tap intent, started as MainActivity, shows the fragment that matches the message title. Every
 * read of the seed goes through tokens(), which locks the backend object.
 */
package vn.veldetra.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import vn.veldetra.Session;
import vn.veldetra.bean.User;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.stub.Backend;
import vn.veldetra.vanban.VBDenFragment;
import vn.veldetra.work.WorkListFragment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseServiceTest {
    private Backend b;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /**
     * Returns the profile seed's TOKEN object, whose keys the tests expect in the form
     * domain:user, for example unit-a.example:202.
     */
    private JSONObject tokens() {
        synchronized (b) {
            return b.seed("profile").optJSONObject("TOKEN");
        }
    }

    @Test
    public void tokenIsKeptForTheUserAfterTheLoginAndANewToken() {
        Session.login("chuyenvien", "unit-a.example");
        String token = FirebaseInstanceId.getInstance().getToken();
        // The token is read once before the wait, and the wait polls until the login has stored
        // that same value under the user's key.
        Session.waitFor("the token", () -> token.equals(tokens().optString("unit-a.example:202")));
        // The entry is removed under the same lock, so the next wait can pass only if
        // onTokenRefresh stores the token again.
        synchronized (b) {
            tokens().remove("unit-a.example:202");
        }
        Robolectric.setupService(MyFirebaseIDService.class).onTokenRefresh();
        Session.waitFor("the new token", () -> token.equals(tokens().optString("unit-a.example:202")));
    }

    @Test
    public void tokenBeforeAnyLoginIsRefusedWithTheMessage() {
        // a fresh install: nobody has logged in
        User.getInstance().ID = null;
        // Both fields of the shared User singleton are cleared before the refresh, so the refresh
        // runs as if nobody has logged in.
        User.getInstance().domain = null;
        Robolectric.setupService(MyFirebaseIDService.class).onTokenRefresh();
        Session.waitFor("the message", () -> ShadowToast.showedToast("Không tìm thấy đơn vị quản trị!!!"));
        // Zero entries shows that the refused refresh wrote nothing to the TOKEN object.
        assertEquals(0, tokens().length());
    }

    @Test
    public void messageNotifiesAndItsTapShowsTheScreenOfItsTitle() {
        Session.login("lanhdao", "office-unit.example");
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("Văn bản đến", "Có văn bản mới"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Both messages are read back as notification id 0, so the second one is expected to
        // replace the first rather than add a new one.
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Có văn bản mới", n.extras.getString(Notification.EXTRA_TEXT));
        // The pending intent's saved intent is started as a new MainActivity, so the test sees the
        // screen that a tap on the notification would open.
        MainActivity main = Session.startMain(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(Session.top(main) instanceof VBDenFragment);

        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage("Công việc", "Có công việc mới"));
        main = Session.startMain(shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent());
        assertTrue(Session.top(main) instanceof WorkListFragment);
    }
}
