package vn.veldetra.vanban.den;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.veldetra.Session;
import vn.veldetra.firebase.FirebaseModel_data;
import vn.veldetra.qlvbdh.MainActivity;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.stub.Backend;

@RunWith(RobolectricTestRunner.class)
public class VBDenProcessFragmentTest {
    Backend b;

    @Before
    public void setUp() {
        b = Session.backend();
    }

    @Test
    public void processingMovesTheDocumentForTheSenderAndTheChosenPeopleGetIt() throws Exception {
        MainActivity main = Session.login("chuyenvien", "office-unit.example");
        Fragment den = Den.openMenuRow(main, 0);
        View notProcessed = Den.page(den, 1);
        Fragment detail = Den.tap(main, Den.expect(Den.list(notProcessed), "3", "6"), "3");
        Den.text(detail.getView(), R.id.so_kh_index);
        detail.getView().findViewById(R.id.bt_duyet_id).performClick();
        Fragment process = Session.top(main);
        View staff = Den.page(process, 0);
        Den.select(staff, R.id.ddProvinceLever1, 1);
        Den.check(staff, R.id.listAssign_xuly, "Vũ Thị Hoa");
        Den.select(staff, R.id.ddProvince, 1);
        Den.select(staff, R.id.ddProvinceLever1, 0);
        Den.check(staff, R.id.listAssign_xuly, "Đặng Văn Long");
        Den.check(Den.page(process, 1), R.id.listAssign, "Đỗ Văn Giang");
        ((EditText) process.getView().findViewById(R.id.ykien_id)).setText("Đã giao xử lý");
        process.getView().findViewById(R.id.bt_xuly).performClick();

        Session.waitFor("back to the lists", () -> Session.top(main) == den);
        Den.expect(Den.list(notProcessed), "6");
        assertEquals(2, Den.recipient(b, "3", "104").getInt("XU_LY"));
        for (String id : new String[]{"105", "201", "106"}) assertEquals(0, Den.recipient(b, "3", id).getInt("XU_LY"));
        Session.waitFor("the push", () -> b.seed("vbden").optJSONArray("PUSH").length() > 0);
        JSONArray push = b.seed("vbden").getJSONArray("PUSH");
        assertEquals("105", push.getJSONObject(0).getString("macanbo"));
        assertEquals("Đã giao xử lý", push.getJSONObject(0).getString("noidung"));
        String stored = null;
        for (Map.Entry<String, Object> e : FirebaseDatabase.getInstance().values.entrySet())
            if (e.getKey().startsWith("105/")) stored = ((FirebaseModel_data) e.getValue()).getNoidung();
        assertEquals("Đã giao xử lý", stored);
    }
}
