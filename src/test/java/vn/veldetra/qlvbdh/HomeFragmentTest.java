/*
 * Robolectric tests that log in as different accounts against the stub backend and check which
 * home-menu entries each account gets and which screen each entry opens. openEach taps the rows of
 * the home list in order and records the class of the fragment that comes on top. Before going
 * Back it lets that screen's requests settle. It then checks that HomeFragment is on top again, so
 * every tap starts from the home screen. The returned list therefore follows menu order, and the
 * tests compare it with the expected screens.
 */
package vn.veldetra.qlvbdh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.veldetra.Session;
import vn.veldetra.bean.MenuItem;
import vn.veldetra.cddh.CDDHFragment;
import vn.veldetra.lichct.LichCTFragment;
import vn.veldetra.meeting.MeetingSheduleListFragment;
import vn.veldetra.news.NewsFragment;
import vn.veldetra.stub.Backend;
import vn.veldetra.sendSms.SendSMSFragment;
import vn.veldetra.ttdh.TTDHFragment;
import vn.veldetra.vanban.VBFragment;
import vn.veldetra.work.WorkListFragment;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    @Before
    public void setUp() {
        // Called for its effect before each test; the returned backend is not kept here.
        Session.backend();
    }

    /** Taps every entry of the home menu, checks the screen it opens, and goes back. */
    private static List<Class<?>> openEach(MainActivity main) {
        ListView menu = main.findViewById(R.id.listview);
        List<Class<?>> opened = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // No row view is passed, and the id given equals the position.
            menu.performItemClick(null, i, i);
            Fragment top = Session.top(main);
            opened.add(top.getClass());
            // the screen's loads are in before Back, as when a user looks at it
            Session.settle(Backend.startForApp());
            main.onBackPressed();
            // Back only queues the fragment pop, so the main looper is idled before the top is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(Session.top(main) instanceof HomeFragment);
        }
        return opened;
    }

    @Test
    public void leaderSeesDirectivesAndEveryEntryOpensItsArea() {
        MainActivity main = Session.login("lanhdao", "office-unit.example");
        // A leader gets six entries, with directives first and the work schedule last.
        assertEquals(Arrays.asList(CDDHFragment.class, VBFragment.class, TTDHFragment.class, WorkListFragment.class,
                MeetingSheduleListFragment.class, LichCTFragment.class), openEach(main));
    }

    @Test
    public void approverWithDuyetXlc2HasNoTasksOrMeetings() {
        MainActivity main = Session.login("duyetxlc", "office-unit.example");
        // This account gets three entries: no directives, tasks or meetings.
        assertEquals(Arrays.asList(VBFragment.class, TTDHFragment.class, LichCTFragment.class), openEach(main));
    }

    @Test
    public void smsAndNewsEntriesFollowTheirFlags() {
        MainActivity main = Session.login("nhantin", "office-unit.example");
        ListView menu = main.findViewById(R.id.listview);
        // Position 5 is the sixth row, which for the SMS account is the SMS entry.
        menu.performItemClick(null, 5, 5);
        assertTrue(Session.top(main) instanceof SendSMSFragment);

        main = Session.login("bientap", "office-unit.example");
        // The list is looked up again because the second login made a new MainActivity.
        menu = main.findViewById(R.id.listview);
        assertEquals(6, menu.getAdapter().getCount());
        // For the editor account the sixth row is the news item, identified by its nameItem.
        assertEquals("MENU_NEW", ((MenuItem) menu.getAdapter().getItem(5)).nameItem);
        menu.performItemClick(null, 5, 5);
        assertTrue(Session.top(main) instanceof NewsFragment);
    }
}
