/*
 * Each test logs in as the SMS account through open, which taps the home SMS entry and then a row
 * of the SMS menu. Row 0 is the message editor and row 1 the sent list. The tests drive the
 * editor, the recipient picker, the sent list with its date and keyword search, and a message's
 * detail. They check both the screens and what the stub backend recorded: the messages it keeps
 * under the "sms" seed and the query of its last search request. The main field is set by open and
 * read by the tests afterwards.
 */
package vn.veldetra.sendSms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.veldetra.Session.text;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import vn.veldetra.Session;
import vn.veldetra.bean.ContactSendSms;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;

/** SMS: the menu, composing, choosing recipients and sending, the sent list and its search, a message's detail. */
@RunWith(RobolectricTestRunner.class)
public class SendSMSFragmentTest {
    /**
     * The stub backend for the current test; read for stored messages and for the last search
     * request.
     */
    Backend b;
    /**
     * Set by open, and empty in a test that does not call it.
     */
    MainActivity main;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    /** Logs in as the SMS user, taps the home menu's SMS entry, then the SMS menu's row. */
    View open(int row) {
        main = Session.login("nhantin", "office-unit.example");
        Session.tapHome(main, "MENU_NHANTIN");
        ListView menu = Session.top(main).getView().findViewById(R.id.listview_menu_sms);
        // The row is clicked with no view, using the same number as position and id.
        menu.performItemClick(null, row, row);
        return Session.top(main).getView();
    }

    static void pick(View screen, int field, int year, int month, int day) {
        // The field's tap opens the date picker; months count from zero, and idling the looper
        // runs the chosen date's listener before returning.
        screen.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the sent list has n rows; returns their titles. */
    static List<String> rows(View screen, int n) {
        ListView list = screen.findViewById(R.id.listview_sms_sender);
        Session.waitFor(n + " rows", () -> list.getCount() == n);
        List<String> titles = new ArrayList<>();
        // Session.row gives the view of row i, and each title is read from it.
        for (int i = 0; i < n; i++) titles.add(text(Session.row(list, i), R.id.item_title_sms_sent));
        return titles;
    }

    @Test
    public void menuOpensComposingAndTheSentList() {
        View editor = open(0);
        assertTrue(Session.top(main) instanceof EditorSMSFragment);
        // Cancel returns to the SMS menu, which has two rows.
        editor.findViewById(R.id.btnHuy).performClick();
        ListView menu = Session.top(main).getView().findViewById(R.id.listview_menu_sms);
        assertEquals(2, menu.getCount());
        menu.performItemClick(null, 1, 1);
        assertTrue(Session.top(main) instanceof ManagerSmsSentFragment);
    }

    @Test
    public void composingNeedsTitleAndContentBeforeChoosingRecipients() {
        View editor = open(0);
        // Title and content are checked in that order, so an empty title is reported first.
        editor.findViewById(R.id.btnChooseContact).performClick();
        assertEquals("Tiêu đề tin nhắn không được trống!", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edTitleMessage)).setText(" Họp khẩn ");
        ((EditText) editor.findViewById(R.id.edContentMessage)).setText("  ");
        editor.findViewById(R.id.btnChooseContact).performClick();
        assertEquals("Nội dung tin nhắn không được trống!", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.edContentMessage)).setText("Họp lúc 14h00.");
        editor.findViewById(R.id.btnChooseContact).performClick();
        ContactFragment contacts = (ContactFragment) Session.top(main);
        assertEquals("Họp khẩn", contacts.getArguments().getString("title"));
        assertEquals("Họp lúc 14h00.", contacts.getArguments().getString("message"));
    }

    @Test
    public void sendingToChosenTeamsAndGroupsKeepsTheMessageAndShowsItAsSent() throws Exception {
        View editor = open(0);
        ((EditText) editor.findViewById(R.id.edTitleMessage)).setText("Họp khẩn");
        ((EditText) editor.findViewById(R.id.edContentMessage)).setText("Họp lúc 14h00 tại phòng họp số 2.");
        editor.findViewById(R.id.btnChooseContact).performClick();
        View contacts = Session.top(main).getView();
        ListView list = contacts.findViewById(R.id.lvContact);
        // The team list holds four rows once loaded.
        Session.waitFor("the teams", () -> list.getCount() == 4);
        contacts.findViewById(R.id.btnContactSend).performClick();
        assertEquals("Chưa chọn người nhận!", ShadowToast.getTextOfLatestToast());
        // Choosing the team in row 1 gives the message its PHONG_BAN_ID of 102.
        Session.row(list, 1).findViewById(R.id.layoutGroup).performClick();

        // The group tab is tapped again on each poll until its three groups have arrived;
        // performClick returns true here, so only the count ends the wait.
        Session.waitFor("the groups", () -> contacts.findViewById(R.id.tvChooseGroup).performClick() && list.getCount() == 3);
        assertEquals("Chọn tất cả nhóm", text(contacts, R.id.tvSelectAll));
        // Select all picks the three groups, and tapping row 2 drops the third, which leaves
        // NHOM_ID "1,2".
        contacts.findViewById(R.id.imgSelectAll).performClick();
        Session.row(list, 2).findViewById(R.id.layoutGroup).performClick();
        contacts.findViewById(R.id.btnContactSend).performClick();

        Session.waitFor("the sent list", () -> Session.top(main) instanceof ManagerSmsSentFragment);
        assertEquals("[Họp khẩn]", rows(Session.top(main).getView(), 1).toString());
        JSONArray sent = b.seed("sms").getJSONArray("TIN_NHAN");
        // The last stored message is the one just sent.
        JSONObject m = sent.getJSONObject(sent.length() - 1);
        assertEquals("102 1,2", m.getString("PHONG_BAN_ID") + " " + m.getString("NHOM_ID"));
        // Recipients are named team first, then groups, joined with ", ".
        assertEquals("Phòng Hành chính - Tổ chức, Lãnh đạo UBND tỉnh, Chánh, Phó Chánh Văn phòng", m.getString("NOI_NHAN"));
        assertEquals("Họp lúc 14h00 tại phòng họp số 2.", m.getString("NOI_DUNG"));
    }

    @Test
    public void groupTabChosenBeforeTheListsArriveShowsTheGroups() {
        View editor = open(0);
        ((EditText) editor.findViewById(R.id.edTitleMessage)).setText("Họp khẩn");
        ((EditText) editor.findViewById(R.id.edContentMessage)).setText("Họp lúc 14h00.");
        editor.findViewById(R.id.btnChooseContact).performClick();
        // The contact screen is taken before its lists arrive, so the group tab is chosen while
        // both loads are pending.
        View contacts = Session.topBeforeItsLoads(main, ContactFragment.class).getView();
        contacts.findViewById(R.id.tvChooseGroup).performClick();
        // Once the loads settle, the group tab shows the three groups, not the teams.
        Session.settle(b);
        ListView list = contacts.findViewById(R.id.lvContact);
        assertEquals(3, list.getCount());
        assertEquals("Lãnh đạo UBND tỉnh", ((ContactSendSms) list.getItemAtPosition(0)).name);
    }

    @Test
    public void receivingContactsShowTheirNames() {
        ContactSendSms contact = new ContactSendSms();
        contact.name = "Phòng Hành chính - Tổ chức";
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // The adapter is checked on its own, with no login or backend.
        View row = new ContactsReceiveAdapter(Collections.singletonList(contact), RuntimeEnvironment.getApplication()).getView(0, null, parent);
        assertEquals("Phòng Hành chính - Tổ chức", text(row, R.id.item_name));
    }

    @Test
    public void sentListSearchesByDatesAndKeyword() {
        View sent = open(1);
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DATE, -7);
        // The begin date defaults to seven days before today, shown as dd/MM/yyyy.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(weekAgo.getTime()), text(sent, R.id.tvBeginTime));
        // Month 2 is March, so the search is sent with tuNgay 01/03/2024 and finds two messages.
        pick(sent, R.id.layoutChooseBegin, 2024, 2, 1);
        assertEquals("[Hội nghị trực tuyến, Họp giao ban tuần]", rows(sent, 2).toString());
        assertEquals("01/03/2024", Session.lastRequest(b, "/searchTinNhan.jsp").query.get("tuNgay"));

        ((EditText) sent.findViewById(R.id.edSearch)).setText("giao ban");
        ((EditText) sent.findViewById(R.id.edSearch)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("[Họp giao ban tuần]", rows(sent, 1).toString());

        // an end before the start is refused and the picker comes back
        String end = text(sent, R.id.tvEndTime);
        // Month 1 gives 01/02/2024, which is before the begin date of 01/03/2024.
        pick(sent, R.id.layoutChooseEnd, 2024, 1, 1);
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        // OK closes the refusal, after which the date picker comes back and the end date stays as
        // it was.
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refused.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        assertEquals(end, text(sent, R.id.tvEndTime));

        // Clearing the keyword searches again with an empty tuKhoa, which brings both messages
        // back.
        sent.findViewById(R.id.imgDeleteKey).performClick();
        assertEquals(2, rows(sent, 2).size());
        assertEquals("", Session.lastRequest(b, "/searchTinNhan.jsp").query.get("tuKhoa"));
    }

    @Test
    public void detailShowsTheRecipients() {
        View sent = open(1);
        pick(sent, R.id.layoutChooseBegin, 2024, 2, 1);
        // The list must hold its two rows before one can be tapped; row 1 is the weekly meeting
        // message.
        rows(sent, 2);
        ((ListView) sent.findViewById(R.id.listview_sms_sender)).performItemClick(null, 1, 1);
        View detail = Session.top(main).getView();
        // Recipients load after the detail opens, so the test waits for them to be filled in.
        Session.waitFor("the recipients", () -> text(detail, R.id.tvReceive).length() > 0);
        assertEquals("Lãnh đạo UBND tỉnh, Chánh, Phó Chánh Văn phòng", text(detail, R.id.tvReceive));
        assertEquals("Họp giao ban tuần", text(detail, R.id.tvTitleMessage));
        assertEquals("Mời các đồng chí dự họp giao ban lúc 8h00 thứ Hai tại phòng họp số 1.", text(detail, R.id.tvContentMessage));
    }
}
