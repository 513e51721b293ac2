package vn.veldetra.vanban.den;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.veldetra.Session;
import vn.veldetra.pager.TabPagerAdapter;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;
import vn.veldetra.vanban.VanBan;

/** Steps shared by the incoming-document tests. */
final class Den {
    private Den() {
    }

    /** Home menu "Văn bản", then the document menu's row. */
    static Fragment openMenuRow(MainActivity main, int row) {
        return Session.openMenuRow(main, "MENU_VANBAN", row);
    }

    /** The page shown under tab i of a pager (tabs of VBDenFragment, pickers of the action screens). */
    static View page(Fragment screen, int i) {
        ViewPager pager = screen.getView().findViewById(R.id.pager);
        pager.setCurrentItem(i);
        shadowOf(getMainLooper()).idle();
        return ((TabPagerAdapter) pager.getAdapter()).getItem(i).getView();
    }

    /** Waits until the list shows exactly these documents (MA_CONG_VAN). */
    static ListView expect(ListView list, String... codes) {
        Session.waitFor("documents " + Arrays.toString(codes), () -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < list.getCount(); i++) shown.add(((VanBan) list.getItemAtPosition(i)).maCongVan);
            return shown.equals(Arrays.asList(codes));
        });
        return list;
    }

    static ListView list(View page) {
        return page.findViewById(R.id.listview);
    }

    /** Taps the row of the document, as the user does, and returns the screen it opens. */
    static Fragment tap(MainActivity main, ListView list, String code) {
        for (int i = 0; i < list.getCount(); i++)
            if (((VanBan) list.getItemAtPosition(i)).maCongVan.equals(code)) list.performItemClick(null, i, i);
        return Session.top(main);
    }

    /** Waits for a text view to be filled (a detail field). */
    static String text(View screen, int id) {
        TextView view = screen.findViewById(id);
        Session.waitFor("text of " + view, () -> view.getText().length() > 0);
        return view.getText().toString();
    }

    /** Picks an item of a spinner-like view once it has loaded. */
    static void select(View root, int id, int position) {
        AdapterView<?> view = root.findViewById(id);
        Session.waitFor("items of " + view, () -> view.getCount() > position);
        view.setSelection(position);
        shadowOf(getMainLooper()).idle();
    }

    /** Ticks the checkbox of the row showing this name in a picker list. */
    static void check(View root, int listId, String name) {
        Session.check(root.findViewById(listId), name);
    }

    /** The stand-in's row of a recipient of the document, or null. */
    static JSONObject recipient(Backend b, String code, String staff) throws Exception {
        synchronized (b) {
            JSONArray rows = b.seed("vbden").getJSONArray("XU_LY");
            for (int i = 0; i < rows.length(); i++)
                if (rows.getJSONObject(i).getString("MA_CONG_VAN").equals(code)
                        && rows.getJSONObject(i).getString("MA_CAN_BO").equals(staff)) return rows.getJSONObject(i);
            return null;
        }
    }

    static JSONObject document(Backend b, String code) throws Exception {
        synchronized (b) {
            return Backend.where(b.seed("vbden").getJSONArray("VAN_BAN_DEN"), "MA_CONG_VAN", code).get(0);
        }
    }
}
