/*
 * Runs the event-booking screens under Robolectric against a local BackendServer, started for each
 * test with the seeded user logged in. The main path clicks a list row, reads the intent the click
 * started, and builds the next activity from that intent. It then checks what the server stored,
 * the toast, the notification, and that the earlier screens closed. The other tests set the shared
 * AppConstants ids directly or stop the server to exercise refusals and failures.
 */
package in.ixrofen.ixrofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import in.ixrofen.backend.BackendServer;
import in.ixrofen.ixrofen.activities.EventsListActivity;
import in.ixrofen.ixrofen.activities.EventsPickUpPoints;
import in.ixrofen.ixrofen.activities.RequestBookEventActivity;
import in.ixrofen.ixrofen.network.AppConstants;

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

/** The events list, an event's pickup points, the request screen and the request sent. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    /**
     * A fresh server for each test, stopped in tearDown, so rows from one test never show in
     * another.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        TestSupport.logInSeededUser();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks the list row whose text holds the given name and returns the activity it starts. */
    private static <T extends Activity> T open(Activity from, int listId, int nameId, String name, Class<T> next) {
        final ListView list = from.findViewById(listId);
        // Rows arrive from the server asynchronously, so the helper waits until the adapter has at
        // least one row.
        TestSupport.waitFor("the list of " + from.getLocalClassName(),
                () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with no recycled view inflates a new row only to read its name; if several
            // rows match, the last one wins.
            TextView rowName = list.getAdapter().getView(i, null, list).findViewById(nameId);
            if (rowName.getText().toString().equals(name)) {
                row = i;
            }
        }
        assertTrue(name + " listed", row >= 0);
        // No view is passed, so the screen's click listener must work from the position alone.
        list.performItemClick(null, row, row);
        // Robolectric records the started intent without launching it, so the next activity is
        // built from that intent, extras included.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(next.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    private RequestBookEventActivity requestScreen(String event, String pickupPoint) {
        EventsListActivity events = Robolectric.buildActivity(EventsListActivity.class).setup().get();
        EventsPickUpPoints points = open(events, R.id.events_listView, R.id.event_name, event, EventsPickUpPoints.class);
        return open(points, R.id.pickup_listView, R.id.pp_name, pickupPoint, RequestBookEventActivity.class);
    }

    @Test
    public void eventRequestSentFromTheEventsList() {
        RequestBookEventActivity request = requestScreen("Wedding Shoot", "Secunderabad Point");
        TextView eventName = request.findViewById(R.id.event_text);
        TestSupport.waitFor("the event's details", () -> eventName.getText().length() > 0);
        assertEquals("Wedding Shoot", eventName.getText().toString());
        assertEquals("Secunderabad Point", ((TextView) request.findViewById(R.id.pp_name)).getText().toString());
        assertEquals("SD Road, Secunderabad", ((TextView) request.findViewById(R.id.pp_address)).getText().toString());

        request.findViewById(R.id.dateview).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so 7 is August and the field shows 15 August 2030.
        picker.updateDate(2030, 7, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the date set", () -> !picker.isShowing());
        assertEquals("15 August 2030", ((TextView) request.findViewById(R.id.dateview)).getText().toString());

        request.findViewById(R.id.request_button).performClick();
        // The screen finishes only after the server accepts the request, so waiting for that marks
        // the request as done.
        TestSupport.waitFor("the request sent", request::isFinishing);
        List<Map<String, String>> sent = server.rows("event_requests");
        assertEquals(1, sent.size());
        // The seeded ids: customer 1 is the logged-in user, pickup point 3 is the one clicked,
        // event 1 is the one clicked. The date is stored as the displayed text.
        assertEquals("1", sent.get(0).get("cust_id"));
        assertEquals("3", sent.get(0).get("pp_id"));
        assertEquals("1", sent.get(0).get("eid"));
        assertEquals("15 August 2030", sent.get(0).get("event_date"));
        assertEquals("Event request sent successfully!", ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) request.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Lens Point", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // A successful request also closes the two earlier screens, reached through their static
        // instances.
        assertTrue(EventsListActivity.getInstance().isFinishing());
        assertTrue(EventsPickUpPoints.getInstance().isFinishing());
    }

    /** The date is required; a pickup point without the event shows the server's refusals. */
    @Test
    public void requestNeedsADateAndAnOfferingPickupPoint() {
        // Sets the ids the screen reads without going through the lists; in the seeded data event
        // 3 is not offered at pickup point 3.
        AppConstants.selectedEventId = "3";
        AppConstants.selectedPickUpPointId = "3";
        RequestBookEventActivity request = Robolectric.buildActivity(RequestBookEventActivity.class).setup().get();
        TestSupport.waitFor("the details refused",
                () -> "This event is not offered at this pickup point!".equals(ShadowToast.getTextOfLatestToast()));
        // With the date empty the click sends nothing: the latest dialog is still showing and the
        // toast asks for a date.
        request.findViewById(R.id.request_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Please select Event Date.", ShadowToast.getTextOfLatestToast());

        ((TextView) request.findViewById(R.id.dateview)).setText("15 August 2030");
        request.findViewById(R.id.request_button).performClick();
        TestSupport.waitFor("the request refused",
                () -> "Event request not sent!".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses this pair, so no row is stored and the screen stays open for another
        // try.
        assertTrue(server.rows("event_requests").isEmpty());
        assertFalse(request.isFinishing());
    }

    /** With the server gone, the events list and the pickup points close their progress dialogs. */
    @Test
    public void loadingDialogsCloseWhenTheRequestsFail() {
        // The server stops before any screen is built, so every request fails to connect.
        server.stop();
        Robolectric.buildActivity(EventsListActivity.class).setup();
        // The toast count is cumulative, so waiting for 1 and then 2 tells the two failures apart.
        TestSupport.waitFor("the events request failed", () -> ShadowToast.shownToastCount() == 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Robolectric.buildActivity(EventsPickUpPoints.class).setup();
        TestSupport.waitFor("the pickup points request failed", () -> ShadowToast.shownToastCount() == 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
