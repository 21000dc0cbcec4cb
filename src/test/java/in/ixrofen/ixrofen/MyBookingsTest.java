/*
 * Runs MyBookings under Robolectric against a fresh BackendServer with the user logged in. The
 * seeded orders 1000001 to 1000004 appear as upcoming, ongoing, completed and cancelled. The tab
 * helper selects a tab, waits for its fragment's view and adapter, then binds every item into a
 * new view holder so row texts can be read without layout. Other tests cancel a booking through
 * its two dialogs, open a booking's details, and check that failed or late replies close dialogs
 * and crash nothing.
 */
package in.ixrofen.ixrofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;

import in.ixrofen.backend.BackendServer;
import in.ixrofen.ixrofen.activities.BookingDetailsActivity;
import in.ixrofen.ixrofen.activities.MyBookings;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.fragments.BookingsFragment;
import in.ixrofen.ixrofen.fragments.EventBookingsFragment;
import in.ixrofen.ixrofen.fragments.HistoryFragment;
import in.ixrofen.ixrofen.fragments.RentalBookingsFragment;
import in.ixrofen.ixrofen.fragments.UpcomingBookingsFragment;
import in.ixrofen.ixrofen.network.AppConstants;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The five tabs of my bookings, cancelling an upcoming booking, its details. */
@RunWith(RobolectricTestRunner.class)
public class MyBookingsTest {

    /**
     * A fresh server for each test, so cancelled bookings and posted requests don't leak between
     * tests.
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

    /** Selects the tab and returns the rows its fragment's list binds, each built by its own adapter. */
    private static List<View> tab(MyBookings bookings, int position, Class<? extends Fragment> type, int listId) {
        ((TabLayout) bookings.findViewById(R.id.news_tab)).getTabAt(position).select();
        // A tab's fragment gets its view only after the tab is selected, so the helper waits for
        // one that has a view.
        TestSupport.waitFor("tab " + position, () -> find(bookings, type) != null);
        RecyclerView list = find(bookings, type).getView().findViewById(listId);
        TestSupport.waitFor("the list of tab " + position, () -> list.getAdapter() != null);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Every item is bound by hand with its own view type, so all rows are read even when
            // the RecyclerView has laid none out.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder.itemView);
        }
        return rows;
    }

    private static Fragment find(MyBookings bookings, Class<? extends Fragment> type) {
        for (Fragment f : bookings.getSupportFragmentManager().getFragments()) {
            // Fragments without a view are skipped, because the helper reads the list inside the
            // view; the first match is returned.
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void postEventRequest() throws Exception {
        // Posts straight to the backend, as the request screen would. The base address is the
        // ixrofen.backend system property, the same one the last test changes.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("ixrofen.backend")
                + "/mobile_api/add_event_request.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Customer 1, pickup point 3 and event 1 are the seeded ids, so the events tab gets
            // exactly one row.
            out.write("event_date=15 August 2030&cust_id=1&pp_id=3&eid=1".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void eachTabListsItsBookingsFromTheServer() throws Exception {
        postEventRequest();
        MyBookings bookings = Robolectric.buildActivity(MyBookings.class).setup().get();
        List<View> upcoming = tab(bookings, 0, UpcomingBookingsFragment.class, R.id.rv18);
        assertEquals(1, upcoming.size());
        // Order ids are shown with a leading # before the number.
        assertEquals("#1000001", text(upcoming.get(0), R.id.order_id));
        assertEquals("Banjara Hills Point", text(upcoming.get(0), R.id.pp_name));
        List<View> history = tab(bookings, 1, HistoryFragment.class, R.id.rv18);
        assertEquals(1, history.size());
        assertEquals("#1000002", text(history.get(0), R.id.order_id));
        List<View> completed = tab(bookings, 2, BookingsFragment.class, R.id.rv18);
        assertEquals(1, completed.size());
        assertEquals("#1000003", text(completed.get(0), R.id.order_id));
        // Tab 3 is skipped here; the rental test covers it.
        List<View> events = tab(bookings, 4, EventBookingsFragment.class, R.id.rv_events);
        assertEquals(1, events.size());
        assertEquals("Wedding Shoot", text(events.get(0), R.id.ename));
        // The date keeps the posted text, with a label in front.
        assertEquals("Event Date: 15 August 2030", text(events.get(0), R.id.event_date));
    }

    /** Rental lists every booking, cancelled ones too, each labelled and coloured by its status. */
    @Test
    public void rentalTabLabelsEachBookingByItsStatus() {
        MyBookings bookings = Robolectric.buildActivity(MyBookings.class).setup().get();
        List<View> rental = tab(bookings, 3, RentalBookingsFragment.class, R.id.rv18);
        assertEquals(4, rental.size());
        String[][] expected = {{"#1000004", "Canceled", "#E53935"}, {"#1000003", "Completed", "#43A047"},
                {"#1000002", "Ongoing", "#0D47A1"}, {"#1000001", "Upcoming", "#FF6F00"}};
        for (int i = 0; i < 4; i++) {
            assertEquals(expected[i][0], text(rental.get(i), R.id.order_id));
            TextView status = rental.get(i).findViewById(R.id.status);
            // The order id is the assertion message, so a failure names the row.
            assertEquals(expected[i][0], expected[i][1], status.getText().toString());
            // parseColor turns the hex into the same int form the TextView reports.
            assertEquals(android.graphics.Color.parseColor(expected[i][2]), status.getCurrentTextColor());
        }
    }

    @Test
    public void upcomingBookingCancelledAfterAsking() {
        MyBookings bookings = Robolectric.buildActivity(MyBookings.class).setup().get();
        View row = tab(bookings, 0, UpcomingBookingsFragment.class, R.id.rv18).get(0);
        row.findViewById(R.id.cancel_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer keeps the booking, so the server still has is_canceled at 0.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.waitFor("the question dismissed", () -> !ask.isShowing());
        assertEquals("0", server.booking("1000001").get("is_canceled"));

        row.findViewById(R.id.cancel_button).performClick();
        AlertDialog ask2 = (AlertDialog) ShadowDialog.getLatestDialog();
        ask2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The question is replaced by a new dialog, the confirmation, once the cancel reply comes
        // back.
        TestSupport.waitFor("the booking cancelled", () -> ShadowDialog.getLatestDialog() != ask2);
        assertEquals("1", server.booking("1000001").get("is_canceled"));
        assertEquals("Your booking 1000001 has been canceled.", ShadowToast.getTextOfLatestToast());
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(bookings.isFinishing());
        // Only confirming that second dialog closes MyBookings; until then the screen stays open.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("my bookings closed", bookings::isFinishing);
    }

    /** An upcoming booking's card opens its details, which list the order's products. */
    @Test
    public void upcomingBookingShowsItsProducts() {
        MyBookings bookings = Robolectric.buildActivity(MyBookings.class).setup().get();
        // Tapping the card starts the details activity with an intent; the test then builds that
        // activity from the intent itself.
        tab(bookings, 0, UpcomingBookingsFragment.class, R.id.rv18).get(0).findViewById(R.id.cv_booking).performClick();
        Intent intent = shadowOf(bookings).getNextStartedActivity();
        assertEquals(BookingDetailsActivity.class.getName(), intent.getComponent().getClassName());
        BookingDetailsActivity details = Robolectric.buildActivity(BookingDetailsActivity.class, intent).setup().get();
        RecyclerView list = details.findViewById(R.id.booking_prods);
        TestSupport.waitFor("the products", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // The rupee sign comes from resources, so the expected texts match however the string is
        // defined.
        String rupee = details.getString(R.string.rupee_symbol);
        String[][] products = {{"Canon EOS 1500D", "60", "80"}, {"Tripod Stand", "10", "15"}};
        for (int i = 0; i < 2; i++) {
            // Every product row uses view type 0.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            assertEquals(products[i][0], text(holder.itemView, R.id.prod_title));
            assertEquals("Total Price " + rupee + products[i][1], text(holder.itemView, R.id.prod_price));
            assertEquals("Due Rate " + rupee + products[i][2], text(holder.itemView, R.id.prod_duerate));
        }
    }

    /** The details' progress dialog closes when their request fails. */
    @Test
    public void bookingDetailsDialogClosesWhenTheRequestFails() {
        server.stop();
        // The details screen is built without an intent, so it reads these shared ids instead.
        AppConstants.bookingId = "1";
        AppConstants.orderId = "1000001";
        Robolectric.buildActivity(BookingDetailsActivity.class).setup();
        TestSupport.waitFor("the dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Leaving my bookings before the tabs' replies arrive: the late replies crash nothing. */
    @Test
    public void leavingBeforeTheRepliesArriveCrashesNothing() throws Exception {
        ServerSocket silent = new ServerSocket(0); // answers nothing: each reply fails once it closes
        // Requests made after this point go to the socket that never answers.
        System.setProperty("ixrofen.backend", "http://127.0.0.1:" + silent.getLocalPort());
        AtomicInteger open = new AtomicInteger();
        // Counts requests still open: queued adds one and finished takes one away, so zero means
        // every reply, failures included, has been delivered.
        MyApplication.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                open.incrementAndGet();
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                open.decrementAndGet();
            }
        });
        ActivityController<MyBookings> controller = Robolectric.buildActivity(MyBookings.class).setup();
        MyBookings bookings = controller.get();
        TabLayout tabs = bookings.findViewById(R.id.news_tab);
        TestSupport.waitFor("tab 0", () -> find(bookings, UpcomingBookingsFragment.class) != null);
        // Selecting tabs 2 and 4 starts their fragments, and so their requests, alongside tab 0.
        tabs.getTabAt(2).select();
        TestSupport.waitFor("tab 2", () -> find(bookings, BookingsFragment.class) != null);
        tabs.getTabAt(4).select();
        TestSupport.waitFor("tab 4", () -> find(bookings, EventBookingsFragment.class) != null);
        // The activity and its fragments are destroyed while all three requests are still waiting.
        controller.pause().stop().destroy();
        silent.close();
        // The test passes if every late failure reaches its destroyed fragment without throwing.
        TestSupport.waitFor("the replies delivered", () -> open.get() == 0);
    }
}
