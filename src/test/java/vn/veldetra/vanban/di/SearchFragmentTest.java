/*
 * Searches outgoing documents as a leader, first by summary text alone, then by status and kind
 * with the summary cleared. The last result is opened in the outgoing detail screen.
 */
package vn.veldetra.vanban.di;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vn.veldetra.Session;
import vn.veldetra.qlvbdh.R;
import vn.veldetra.vanban.VBDiDetailFragment;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @Before
    public void setUp() {
        Session.backend();
    }

    @Test
    public void leaderSearchesOutgoingByStatusSummaryAndKindAndOpensAResult() {
        Fragment search = VBDiFragmentTest.tap(VBDiFragmentTest.open("lanhdao", "office-unit.example"), R.id.bt_search_vbdi);
        ListView result = search.getView().findViewById(R.id.listView_result_search);
        EditText trichYeu = search.getView().findViewById(R.id.trich_yeu_index);
        trichYeu.setText("báo cáo");
        VBDiFragmentTest.tap(search, R.id.bt_search_result);
        // The summary alone gives document 2. The wait polls because results arrive after the tap.
        Session.waitFor("awaiting approval", () -> VBDiFragmentTest.ids(result).equals("2"));
        // "Chờ lãnh đạo duyệt" asks the approval search for status 4
        trichYeu.setText("");
        // The summary was cleared just above, so only status and kind narrow this second search,
        // which gives document 4.
        VBDiFragmentTest.pick(search.getView().<Spinner>findViewById(R.id.status_index), "Chờ lãnh đạo duyệt");
        VBDiFragmentTest.pick(search.getView().<Spinner>findViewById(R.id.loai_index), "Công văn");
        VBDiFragmentTest.tap(search, R.id.bt_search_result);
        Session.waitFor("awaiting another leader", () -> VBDiFragmentTest.ids(result).equals("4"));
        Fragment detail = VBDiFragmentTest.openDoc(result, "4");
        // The result opens VBDiDetailFragment itself, showing the document's summary.
        assertEquals(VBDiDetailFragment.class, detail.getClass());
        assertEquals("Công văn đề nghị mua sắm trang thiết bị", VBDiDetailFragmentTest.text(detail, R.id.trich_yeu_index));
    }
}
