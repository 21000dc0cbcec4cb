/*
 * Drives the offers screen and the damage-report form through Robolectric, with a local
 * BackendServer that is started before each test and stopped after it. The offers test waits until
 * the coupon list gets an adapter, then renders each row to check its texts. The report tests fill
 * in the form's fields or leave them empty, click the send button, and read the toast, the field
 * errors and the rows the server recorded. The last test stops the server before the offers screen
 * opens, so its request fails, and checks that the loading dialog still closes.
 */
package in.ixrofen.ixrofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import in.ixrofen.backend.BackendServer;
import in.ixrofen.ixrofen.activities.OffersDealsActivity;
import in.ixrofen.ixrofen.activities.ReportsDamageActivity;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Offers and deals, and reporting damage or loss. */
@RunWith(RobolectricTestRunner.class)
public class OffersAndReportTest {

    /**
     * A new server is made for every test, so report rows recorded by one test never appear in the
     * next.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when an assertion failed, so a failing test does not leave the
        // server holding its port.
        server.stop();
    }

    @Test
    public void offersListTheCouponsInForce() {
        OffersDealsActivity offers = Robolectric.buildActivity(OffersDealsActivity.class).setup().get();
        ListView list = offers.findViewById(R.id.coupons_listView);
        // A non-null adapter marks the end of the load, and the test then expects exactly two
        // coupons in force from the server.
        TestSupport.waitFor("the coupons", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        String[][] expected = {{"WELCOME10", "10", "200"}, {"WEEKEND15", "15", "300"}};
        for (int i = 0; i < 2; i++) {
            // Each row is built by asking the adapter for view i with no view to recycle, the same
            // call a ListView makes, so no layout pass is needed to read the row's texts.
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals("Code: " + expected[i][0], ((TextView) row.findViewById(R.id.coupon_code)).getText().toString());
            assertEquals(expected[i][1] + "% Off", ((TextView) row.findViewById(R.id.coupon_per_off)).getText().toString());
            // Only the end of the max-off text is checked, so any label before the amount passes;
            // for the first row the text must end with 200.
            assertTrue(((TextView) row.findViewById(R.id.max_off)).getText().toString().endsWith(expected[i][2]));
            assertEquals("Expiry Date: 2099-12-31", ((TextView) row.findViewById(R.id.valid_till)).getText().toString());
        }
    }

    @Test
    public void damageReportSentAndConfirmed() {
        ReportsDamageActivity report = Robolectric.buildActivity(ReportsDamageActivity.class).setup().get();
        ((EditText) report.findViewById(R.id.name_report)).setText("Ravi Kumar");
        ((EditText) report.findViewById(R.id.phone_no)).setText("9876543210");
        ((EditText) report.findViewById(R.id.order_id)).setText("1000003");
        ((EditText) report.findViewById(R.id.message)).setText("The lens cap was lost.");
        // The activity finishing after the server answers is what shows the report went through,
        // which is why the wait checks isFinishing.
        report.findViewById(R.id.report_damage_btn).performClick();
        TestSupport.waitFor("the report sent", report::isFinishing);
        assertEquals("Report submited Successfully!", ShadowToast.getTextOfLatestToast());
        // The server keeps each received report as a map of posted fields, and the keys name, mob,
        // ordid and msg are the ones the form's values must arrive under.
        List<Map<String, String>> sent = server.rows("damage_reports");
        assertEquals(1, sent.size());
        assertEquals("Ravi Kumar", sent.get(0).get("name"));
        assertEquals("9876543210", sent.get(0).get("mob"));
        assertEquals("1000003", sent.get(0).get("ordid"));
        assertEquals("The lens cap was lost.", sent.get(0).get("msg"));
    }

    /** Each empty field, in the form's order, is marked and named, and nothing is sent. */
    @Test
    public void damageReportChecksEachField() {
        ReportsDamageActivity report = Robolectric.buildActivity(ReportsDamageActivity.class).setup().get();
        int[] fields = {R.id.name_report, R.id.phone_no, R.id.order_id, R.id.message};
        String[] toasts = {"Please Enter your Name!", "Please Enter Phone Number!", "Please Enter Order ID!",
                "Please Write Details!"};
        String[] values = {"Ravi Kumar", "9876543210", "1000003"};
        // Each pass clicks while field i is still empty and the fields before it are filled, so
        // the check must stop at the first empty field in form order: on pass 0 all four are empty
        // and only the name is marked.
        for (int i = 0; i < fields.length; i++) {
            report.findViewById(R.id.report_damage_btn).performClick();
            EditText field = report.findViewById(fields[i]);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertTrue(field.getError() != null);
            // Later fields must still have no error, which shows that one click marks only one
            // field.
            for (int j = i + 1; j < fields.length; j++) {
                assertNull(((EditText) report.findViewById(fields[j])).getError());
            }
            // The message field is never filled, so the last click still fails on it and the form
            // is never complete.
            if (i < values.length) {
                field.setText(values[i]);
            }
        }
        // A condition that is true at once just runs the main looper a single time, letting any
        // queued work finish before the server's rows are read.
        TestSupport.waitFor("idle", () -> true);
        assertTrue(server.rows("damage_reports").isEmpty());
        assertFalse(report.isFinishing());
    }

    @Test
    public void offersLoadingDialogClosesWhenTheRequestFails() {
        // Stopping the server before the activity starts makes its coupon request fail.
        server.stop();
        Robolectric.buildActivity(OffersDealsActivity.class).setup();
        // The dialog is taken right after setup, while the activity has just shown it and before
        // the failed request comes back.
        Dialog loading = ShadowDialog.getLatestDialog();
        TestSupport.waitFor("the loading dialog closed", () -> !loading.isShowing());
    }
}
