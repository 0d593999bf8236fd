/*
 * Runs the company square under Robolectric against a local test backend. The unfiltered list
 * loads first, a search with no hits shows the retry row, and an empty search brings the companies
 * back as company rows. Each company's status label is checked for its text and colour, and
 * tapping a company opens a dialog whose message includes its credit code.
 */
package com.jaldevo.contact.gov.cosquare;

import static com.jaldevo.contact.gov.Screens.row;
import static com.jaldevo.contact.gov.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.jaldevo.backend.BackendServer;
import com.jaldevo.contact.gov.R;
import com.jaldevo.contact.gov.Screens;
import com.jaldevo.testing.Backend;
import com.jaldevo.testing.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The company square (the home tab's search icon), on the stand-in's companies. */
@RunWith(RobolectricTestRunner.class)
public class CoSquareActivityTest {

    /**
     * Started before each test and stopped in tearDown.
     */
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Host.installProviders();
        backend = Backend.start();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void listsCompaniesWithStatusColoursAfterAnEmptySearch() {
        CoSquareActivity square = Robolectric.buildActivity(CoSquareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CoSquareActivity.class)).setup().get();
        // Waits for the first page from the backend before searching, so the search does not race
        // the initial load.
        text(square, "杭州旧城贸易有限公司");
        EditText search = square.findViewById(R.id.search_company_act_et);
        search.setText("不存在");
        square.findViewById(R.id.search_company_act_btn).performClick();
        text(square, "暂无数据，点击重试");

        // once a search finds companies again they show as companies, not as the empty row
        search.setText("");
        // An empty keyword is sent as a search rather than rejected, and it lists every company
        // again.
        square.findViewById(R.id.search_company_act_btn).performClick();
        TextView closed = row(square, "杭州旧城贸易有限公司").findViewById(R.id.contact_frg_company_type);
        assertEquals("注销", closed.getText().toString());
        // Colours are compared as ints from Color.parseColor: the closed company's label is
        // expected in grey and the open one's in green.
        assertEquals(Color.parseColor("#666666"), closed.getCurrentTextColor());
        TextView open = row(square, "杭州云帆科技有限公司").findViewById(R.id.contact_frg_company_type);
        assertEquals(Color.parseColor("#0FC590"), open.getCurrentTextColor());
        // shows does not wait, so it checks the screen as laid out by the row lookups just above.
        assertTrue(!Screens.shows(square, "暂无数据，点击重试"));

        row(square, "杭州云帆科技有限公司").performClick();
        // The dialog is read right after the tap, so it is expected to open at once with the
        // company's code in its message.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.panter_dialog_message))
                .getText().toString().contains("91330100MA2CFY1001"));
    }
}
