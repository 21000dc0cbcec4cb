/*
 * Drives the rental screens through Robolectric against a backend that is started fresh for each
 * test and stopped after it. The tests cover the home map, the main menu, choosing a camera,
 * dates, pickup point and accessories, pricing and submitting an order, and paying through the web
 * screen. Screens are chained the way the app chains them: the intent a click started is taken
 * from the shadow activity and used to build the next activity. State passes between screens
 * through the DatabaseHelper store, SessionManager and the static AppConstants fields, which must
 * be set before AccessoriesActivity is built without an intent. Results that arrive asynchronously
 * are polled with waitFor instead of being asserted at once.
 */
package in.ixrofen.ixrofen.rental;

import static in.ixrofen.ixrofen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;

import in.ixrofen.backend.BackendServer;
import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.TestSupport;
import in.ixrofen.ixrofen.activities.AboutUs;
import in.ixrofen.ixrofen.activities.AccessoriesActivity;
import in.ixrofen.ixrofen.activities.CameraActivity;
import in.ixrofen.ixrofen.activities.CameraOrEventActivity;
import in.ixrofen.ixrofen.activities.CameraPickUpPoints;
import in.ixrofen.ixrofen.activities.EventsListActivity;
import in.ixrofen.ixrofen.activities.FAQActivity;
import in.ixrofen.ixrofen.activities.HomeScreenActivity;
import in.ixrofen.ixrofen.activities.MyBookings;
import in.ixrofen.ixrofen.activities.OffersDealsActivity;
import in.ixrofen.ixrofen.activities.OrderDetails;
import in.ixrofen.ixrofen.activities.PrivacyPolicyActivity;
import in.ixrofen.ixrofen.activities.ProfileActivity;
import in.ixrofen.ixrofen.activities.ReportsDamageActivity;
import in.ixrofen.ixrofen.activities.SupportActivity;
import in.ixrofen.ixrofen.activities.TermsAndCondition;
import in.ixrofen.ixrofen.d.DatabaseHelper;
import in.ixrofen.ixrofen.d.SessionManager;
import in.ixrofen.ixrofen.model.Product;
import in.ixrofen.ixrofen.network.AppConstants;
import in.ixrofen.ixrofen.payment.WebViewActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Home, main menu, renting a camera, the order and paying, each run from its start. */
@RunWith(RobolectricTestRunner.class)
public class RentalJobsTest {

    /**
     * One hour in milliseconds. It is used both to build order times and to check the dates the
     * range picker hands on.
     */
    private static final long HOUR = 3600000L;

    /**
     * A new server is started before each test and stopped after it, so stopping it inside a test
     * only makes that test's later requests fail.
     */
    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Gathers the markers of the map fragment with the given id. The list is filled inside the
     * getMapAsync callback, so its contents depend on that callback having run by the time the
     * always-true waitFor returns. Callers poll this inside waitFor, because markers added by a
     * later response only appear on a later call.
     */
    private static List<Marker> markers(Activity activity, int mapId) {
        final List<Marker> markers = new ArrayList<>();
        SupportMapFragment fragment = (SupportMapFragment) ((FragmentActivity) activity)
                .getSupportFragmentManager().findFragmentById(mapId);
        fragment.getMapAsync(map -> markers.addAll(map.getMarkers()));
        waitFor("the map", () -> true);
        return markers;
    }

    /**
     * Returns the class name of the next activity that the given one started, or null if there is
     * none. Robolectric removes each intent as it is read, so every click is followed by exactly
     * one call, and a target seen twice in a row is still caught twice.
     */
    private static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void homeShowsPickupPointsAndStartOpensTheMainMenu() {
        TestSupport.logInSeededUser();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // The markers come from an asynchronous request, so their count is polled before the
        // titles, the snippet and the first marker's position are checked.
        waitFor("pickup point markers", () -> markers(home, R.id.map).size() == 3);
        List<String> titles = new ArrayList<>();
        for (Marker m : markers(home, R.id.map))
            titles.add(m.getTitle());
        assertEquals("[Banjara Hills Point, Madhapur Point, Secunderabad Point]", titles.toString());
        assertEquals("Address: Road No. 1, Banjara Hills, Hyderabad", markers(home, R.id.map).get(0).getSnippet());
        assertEquals(17.4126, markers(home, R.id.map).get(0).getPosition().latitude, 1e-9);
        // Both the start button and the other floating button open the main menu, and home stays
        // open after each click.
        home.findViewById(R.id.start_fab).performClick();
        assertEquals(CameraOrEventActivity.class.getName(), next(home));
        home.findViewById(R.id.fab_fn).performClick();
        assertEquals(CameraOrEventActivity.class.getName(), next(home));
        assertTrue(!home.isFinishing());

        // Once the session is marked logged out, a home screen built through setup is already
        // finishing by the time setup returns.
        new SessionManager(app).setLoggedIn(false);
        ActivityController<HomeScreenActivity> again = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void mainMenuShowsTheUserAndOpensEachScreen() {
        TestSupport.logInSeededUser();
        CameraOrEventActivity menu = Robolectric.buildActivity(CameraOrEventActivity.class).setup().get();
        NavigationView nav = menu.findViewById(R.id.nav_view);
        View header = nav.getHeaderView(0);
        ImageView image = header.findViewById(R.id.userImageView);
        // Glide sets this tag when it takes the view as a load target, so the tag's presence shows
        // that the profile image request was made.
        waitFor("the profile image", () -> image.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag) != null);
        assertEquals("Ravi Kumar", text(header, R.id.name_txt));
        assertEquals("9876543210", text(header, R.id.mobile_txt));
        // The error mark sits in the profile item's action view and stays invisible while the
        // seeded user has every field filled.
        View mark = nav.getMenu().findItem(R.id.nav_profile).getActionView().findViewById(R.id.profile_error);
        assertEquals(View.INVISIBLE, mark.getVisibility());

        // Menu items and the screens they open are paired by index, so both arrays must keep the
        // same order and length.
        int[] items = {R.id.nav_bookings, R.id.nav_offers_deals, R.id.nav_report_damage, R.id.nav_profile,
                R.id.nav_privacy, R.id.nav_about_us, R.id.nav_support, R.id.nav_faq};
        Class<?>[] screens = {MyBookings.class, OffersDealsActivity.class, ReportsDamageActivity.class,
                ProfileActivity.class, PrivacyPolicyActivity.class, AboutUs.class, SupportActivity.class, FAQActivity.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), next(menu));
        }
        // Invite starts a plain-text send intent whose text ends with a query naming the app's
        // package.
        nav.getMenu().performIdentifierAction(R.id.nav_invite, 0);
        Intent share = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=in.ixrofen.ixrofen"));
        menu.findViewById(R.id.cv11).performClick();
        assertEquals(CameraActivity.class.getName(), next(menu));
        menu.findViewById(R.id.cv12).performClick();
        assertEquals(EventsListActivity.class.getName(), next(menu));

        // a stored user without address and city: the profile is marked incomplete
        new DatabaseHelper(app).deleteUser();
        // The user is deleted and inserted again rather than updated, because updateUser does not
        // touch the city and so cannot set it to null.
        new DatabaseHelper(app).insertUser("1", "Ravi Kumar", "9876543210", "ravi@example.com", null, null,
                "Telangana", "500001");
        CameraOrEventActivity other = Robolectric.buildActivity(CameraOrEventActivity.class).setup().get();
        assertEquals(View.VISIBLE, ((NavigationView) other.findViewById(R.id.nav_view)).getMenu()
                .findItem(R.id.nav_profile).getActionView().findViewById(R.id.profile_error).getVisibility());

        // the image request fails: its dialog closes
        server.stop();
        Robolectric.buildActivity(CameraOrEventActivity.class).setup();
        // The latest dialog here is the loading dialog of this third menu screen. The wait passes
        // once the failed image request has dismissed it.
        waitFor("the failed request's dialog closed", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Performs an item click with a freshly built row view for the position, passing the position
     * as the id as well. Listeners that read the view, the position or the id therefore all see
     * matching values.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Idles the main looper before the click so that a dialog posted by the previous action is
     * showing and is the latest one. It idles again after so that the button's effects (toasts,
     * started activities, store writes) have run before the caller checks them. The cast means the
     * latest dialog must be an AppCompat AlertDialog.
     */
    private static void clickDialog(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a down event and an up event 50 ms apart to the parent, at the view's centre. getX and
     * getY are in the parent's coordinates, which is why the events go to the parent. For example,
     * a child at x 0 that is 200 wide receives the touch at x 100.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getX() + view.getWidth() / 2f, y = view.getY() + view.getHeight() / 2f;
        ViewGroup parent = (ViewGroup) view.getParent();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void rentingACameraGoesFromTheListToTheAccessories() throws Exception {
        TestSupport.logInSeededUser();
        CameraOrEventActivity menu = Robolectric.buildActivity(CameraOrEventActivity.class).setup().get();
        menu.findViewById(R.id.cv11).performClick();
        CameraActivity cameras = Robolectric.buildActivity(CameraActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        ListView cameraList = cameras.findViewById(R.id.camera_listView);
        // The backend serves three cameras, and the first row shows the model and its count label.
        waitFor("the cameras", () -> cameraList.getAdapter() != null && cameraList.getAdapter().getCount() == 3);
        View row = cameraList.getAdapter().getView(0, null, cameraList);
        assertEquals("Canon EOS 1500D", text(row, R.id.headL1));
        assertEquals("3+", text(row, R.id.camera_count));
        click(cameraList, 0);

        // the range picker: both dates two days on, over the seeded booking of the camera at point 1
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The +1 day buttons are found by their label anywhere in the picker's view tree, because
        // the picker is an AlertDialog with its own layout.
        List<Button> plusDay = new ArrayList<>();
        collectButtons(picker.getWindow().getDecorView(), "+1 day", plusDay);
        for (Button b : plusDay) {
            b.performClick();
            b.performClick();
        }
        // The picker's OK is a button of a platform AlertDialog. The confirmation that follows is
        // an AppCompat dialog, which is why clickDialog handles it.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent toPoints = shadowOf(cameras).getNextStartedActivity();
        SimpleDateFormat fmt = new SimpleDateFormat("d-M-y HH:mm", Locale.getDefault());
        long from = fmt.parse(toPoints.getStringExtra("from")).getTime();
        // The start is expected about 49 hours from now, two days plus one hour, with two minutes
        // of slack for the time the test takes. The end is expected exactly five hours after the
        // start. For example, starting at 10:00 on day 1 gives a start near 11:00 on day 3 and an
        // end at 16:00.
        assertTrue(Math.abs(from - System.currentTimeMillis() - 49 * HOUR) < 120000);
        assertEquals(from + 5 * HOUR, fmt.parse(toPoints.getStringExtra("to")).getTime());

        CameraPickUpPoints points = Robolectric.buildActivity(CameraPickUpPoints.class, toPoints).setup().get();
        ListView pointList = points.findViewById(R.id.pickup_listView);
        waitFor("the pickup points", () -> pointList.getAdapter() != null && pointList.getAdapter().getCount() == 2);
        // Point 1 holds the seeded booking over these dates, so clicking it only shows a toast and
        // starts nothing. Point 2 goes on to the accessories.
        click(pointList, 0);
        assertEquals("Booked for selected Dates!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(points).getNextStartedActivity());
        click(pointList, 1);

        ActivityController<AccessoriesActivity> controller = Robolectric.buildActivity(AccessoriesActivity.class,
                shadowOf(points).getNextStartedActivity()).setup();
        AccessoriesActivity acc = controller.get();
        ListView accList = acc.findViewById(R.id.accesories_list);
        // The accessory list and the product name come from separate requests, so both are awaited
        // in one condition.
        waitFor("the product and its accessories", () -> accList.getAdapter() != null
                && accList.getAdapter().getCount() == 3 && text(acc, R.id.prod_name).equals("Canon EOS 1500D"));
        assertEquals("Madhapur Point", text(acc, R.id.pickup_point_name));
        RecyclerView types = acc.findViewById(R.id.recyclerViewAcceType);
        // Type items are reached through touch events, so they need a laid-out position and size
        // before they are tapped.
        waitFor("the types laid out", () -> types.getChildCount() > 0);
        tap(types.getChildAt(0)); // Lenses
        waitFor("the lenses", () -> accList.getAdapter().getCount() == 1);
        assertEquals("Nikon 70-300mm Lens", ((TextView) accList.getAdapter().getView(0, null, accList)
                .findViewById(R.id.acceName)).getText().toString());
        click(accList, 0);
        // Confirming the add writes the lens to the local store, and the next button is visible
        // afterwards.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Nikon 70-300mm Lens Added!", ShadowToast.getTextOfLatestToast());
        View nextFab = acc.findViewById(R.id.fab_next);
        assertEquals(View.VISIBLE, nextFab.getVisibility());
        DatabaseHelper store = new DatabaseHelper(app);
        // The store now holds camera 1 and then accessory 17, and the order row records pickup
        // point 2.
        assertEquals("[1 cam, 17 acce]", products(store));
        assertEquals("2", store.getOrder().get("pp_id"));

        nextFab.performClick();
        assertEquals(OrderDetails.class.getName(), next(acc));
        // The toolbar's skip item leads to the same order screen as the next button.
        shadowOf(acc).clickMenuItem(R.id.skip);
        assertEquals(OrderDetails.class.getName(), next(acc));
        // Back asks whether to drop the order. The negative answer keeps the screen and both
        // stored products. The positive answer finishes the screen and empties both the order and
        // the products.
        acc.onBackPressed();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!acc.isFinishing());
        assertEquals(2, store.getProducts().size());
        acc.onBackPressed();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(acc.isFinishing());
        assertTrue(store.getOrder().isEmpty());
        assertEquals(0, store.getProducts().size());
    }

    /**
     * Renders the stored products as id and type pairs, in store order, so they can be compared as
     * one string.
     */
    private static String products(DatabaseHelper store) {
        List<String> list = new ArrayList<>();
        for (Product p : store.getProducts())
            list.add(p.getProductId() + " " + p.getProductType());
        return list.toString();
    }

    /**
     * Walks the view tree depth first and adds, in layout order, every Button whose text equals
     * the label exactly.
     */
    private static void collectButtons(View view, String text, List<Button> into) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text))
            into.add((Button) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectButtons(((ViewGroup) view).getChildAt(i), text, into);
    }

    /**
     * The symbol is read from the app's resources so that the price assertions follow whatever the
     * resource holds.
     */
    private String rupee() {
        return app.getString(R.string.rupee_symbol);
    }

    /**
     * Searches the whole window's view tree, so views outside the content layout are found too.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the id is absent.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // An order of camera 1 at point 2 (product 102) for four hours three days on, with a spare battery,
    // made as CameraPickUpPoints hands it on and AccessoriesActivity stores it; OrderDetails is built
    // from the next button's intent.
    private ActivityController<OrderDetails> startOrder() {
        SimpleDateFormat fmt = new SimpleDateFormat("d-M-y HH:mm", Locale.getDefault());
        // The current time is cut down to the whole hour and 72 hours are added, so the order
        // starts on the hour three days on. For example, at 10:37 the order runs from 10:00 to
        // 14:00 three days later, four hours in all.
        long from = (System.currentTimeMillis() / HOUR + 72) * HOUR;
        // AccessoriesActivity reads these static fields when it is built without an intent, so
        // they must be set before it is built.
        AppConstants.camId = "1";
        AppConstants.pickupPointId = "2";
        AppConstants.productId = "102";
        AppConstants.fromDate = fmt.format(new Date(from));
        AppConstants.toDate = fmt.format(new Date(from + 4 * HOUR));
        AccessoriesActivity acc = Robolectric.buildActivity(AccessoriesActivity.class).setup().get();
        ListView accList = acc.findViewById(R.id.accesories_list);
        waitFor("the accessories", () -> accList.getAdapter() != null && accList.getAdapter().getCount() == 3);
        click(accList, 0); // Spare Battery, 5 an hour
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        acc.findViewById(R.id.fab_next).performClick();
        ActivityController<OrderDetails> controller = Robolectric.buildActivity(OrderDetails.class,
                shadowOf(acc).getNextStartedActivity()).setup();
        OrderDetails order = controller.get();
        // The camera at 60 an hour and the battery at 5 an hour over four hours come to 240 + 20 =
        // 260.
        waitFor("the grand total", () -> text(order, R.id.grand_total).equals(rupee() + "260.0"));
        return controller;
    }

    // Ticks the terms screen's checkbox and comes back to the order
    private void acceptTerms(ActivityController<OrderDetails> controller) {
        controller.get().findViewById(R.id.terms_link).performClick();
        TermsAndCondition terms = Robolectric.buildActivity(TermsAndCondition.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        terms.findViewById(R.id.read_checkbox).performClick();
        // Pausing and resuming the order screen lets it pick up the tick stored by the terms
        // screen. That tick then shows in the checkbox and in the order row's terms field.
        controller.pause().resume();
    }

    /**
     * The wait passes as soon as the latest toast matches, so each call must expect a message
     * different from the toast shown last.
     */
    private void coupon(OrderDetails order, String code, String toast) {
        ((EditText) order.findViewById(R.id.coupon_code_txt)).setText(code);
        order.findViewById(R.id.apply_cc).performClick();
        waitFor("the coupon's answer", () -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void orderDetailsPricesTheOrderAndSubmitsIt() {
        TestSupport.logInSeededUser();
        ActivityController<OrderDetails> controller = startOrder();
        OrderDetails order = controller.get();
        String orderId = new DatabaseHelper(app).getOrder().get("order_id");
        // The order screen's own map shows only the chosen pickup point.
        waitFor("the pickup point's marker", () -> markers(order, R.id.map_pp).size() == 1);
        assertEquals("Madhapur Point", markers(order, R.id.map_pp).get(0).getTitle());
        assertEquals("Hours:\n4", text(order, R.id.hours_txt));
        ListView items = order.findViewById(R.id.order_list);
        // Rows are built straight from the adapter: row 0 is the camera and row 1 is the battery.
        View cam = items.getAdapter().getView(0, null, items), battery = items.getAdapter().getView(1, null, items);
        assertEquals("Canon EOS 1500D", text(cam, R.id.prod_title));
        assertEquals("Price:" + rupee() + "60 per hour", text(cam, R.id.prod_price));
        // 240 is 60 an hour for four hours, and the battery's 20 is 5 an hour for four hours.
        assertEquals(rupee() + "240", text(cam, R.id.total_cost));
        assertEquals("Spare Battery", text(battery, R.id.prod_title));
        assertEquals(rupee() + "20", text(battery, R.id.total_cost));

        CheckBox ticked = order.findViewById(R.id.terms_main_checkbox);
        assertTrue(!ticked.isChecked());
        // Submitting before the terms are ticked only shows a toast.
        order.findViewById(R.id.submit_order).performClick();
        assertEquals("Please read and accept Our Terms and Conditions!", ShadowToast.getTextOfLatestToast());
        acceptTerms(controller);
        assertEquals("1", new DatabaseHelper(app).getOrder().get("terms"));
        assertTrue(ticked.isChecked());

        // Each code draws its own message, so no wait can pass on the previous toast.
        coupon(order, "", "please enter coupon code!");
        coupon(order, "NOSUCH", "This Coupon code is not Available!");
        coupon(order, "SUMMER20", "This Coupon is Expired!");
        coupon(order, "FLASH50", "Exeeds the Coupon Used Limit!");
        ((EditText) order.findViewById(R.id.coupon_code_txt)).setText("WELCOME10");
        order.findViewById(R.id.apply_cc).performClick();
        waitFor("the discount", () -> order.findViewById(R.id.coupon_applied_linear).getVisibility() == View.VISIBLE);
        // A discount of 26 on 260 is a tenth, which leaves 234.
        assertEquals("-" + rupee() + "26", text(order, R.id.disc_amount_txtview));
        assertEquals(rupee() + "234", text(order, R.id.grand_total));

        order.findViewById(R.id.submit_order).performClick();
        waitFor("the order booked", () -> order.isFinishing());
        assertEquals("Order booked successfully! Order ID: " + orderId, ShadowToast.getTextOfLatestToast());
        Map<String, String> booking = server.booking(orderId);
        // The booking records the discounted price, coupon 1 and pickup point 2. It also records
        // the camera and accessory ids joined by commas, their types in the same order, and
        // customer 1.
        assertEquals("234|1|2|1,16|cam,acce|1", booking.get("price") + "|" + booking.get("coupon_id") + "|"
                + booking.get("pp_id") + "|" + booking.get("ids") + "|" + booking.get("types") + "|" + booking.get("cust_id"));
        assertEquals(AppConstants.fromDate, booking.get("f_date"));
        // A submitted order clears the local order and its products.
        assertTrue(new DatabaseHelper(app).getOrder().isEmpty());
        assertEquals(0, new DatabaseHelper(app).getProducts().size());
    }

    // Keeps what the payment screen posts; Robolectric's WebView drops a post
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The fields are static so the test can read them after the activity posts. Only a test
         * that uses them resets them.
         */
        static String url;
        static byte[] posted;

        /**
         * Replaces postUrl only in tests that name this shadow in their Config.
         */
        @Implementation
        protected void postUrl(String url, byte[] postData) {
            PostingWebView.url = url;
            posted = postData;
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void payNowBooksWithTheChargeAndPostsTheAmountToTheGateway() throws Exception {
        // Cleared first so the wait below cannot pass on a value left from an earlier test.
        PostingWebView.posted = null;
        TestSupport.logInSeededUser();
        ActivityController<OrderDetails> controller = startOrder();
        OrderDetails order = controller.get();
        String orderId = new DatabaseHelper(app).getOrder().get("order_id");
        acceptTerms(controller);
        order.findViewById(R.id.pay_now).performClick();
        androidx.appcompat.app.AlertDialog charge = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation names the 1.25% charge that is added to the total.
        assertTrue(text(charge.getWindow().getDecorView(), android.R.id.message).contains("1.25%"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent pay = shadowOf(order).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), pay.getComponent().getClassName());
        // 260 with the 1.25% charge is 260 × 1.0125 = 263.25. The billing fields match the stored
        // user, and the country is India.
        assertEquals("263.25|" + orderId + "|INR|Ravi Kumar|9876543210|ravi@example.com|12 MG Road|Hyderabad|Telangana|India",
                String.join("|", pay.getStringExtra("amount"), pay.getStringExtra("order_id"), pay.getStringExtra("currency"),
                        pay.getStringExtra("billing_name"), pay.getStringExtra("billing_tel"), pay.getStringExtra("billing_email"),
                        pay.getStringExtra("billing_address"), pay.getStringExtra("billing_city"),
                        pay.getStringExtra("billing_state"), pay.getStringExtra("billing_country")));
        // The booking with the charged price is made when paying starts, before the web screen
        // posts anything.
        waitFor("the order booked", () -> server.booking(orderId) != null);
        assertEquals("263.25", server.booking(orderId).get("price"));

        Robolectric.buildActivity(WebViewActivity.class, pay).setup();
        waitFor("the transaction posted", () -> PostingWebView.posted != null);
        assertTrue(PostingWebView.url.startsWith("https://secure.payment.example/transaction/"));
        // The form is URL-encoded, so the space in the name arrives as a plus.
        String form = new String(PostingWebView.posted, StandardCharsets.UTF_8);
        assertTrue(form, form.contains("order_id=" + orderId + "&") && form.contains("billing_name=Ravi+Kumar&"));
        // the page the gateway stand-in answers to that post
        HttpURLConnection post = (HttpURLConnection) new URL(PostingWebView.url.replaceFirst("^https://[^/]+",
                "http://127.0.0.1:" + server.getPort())).openConnection();
        // The host is swapped for the local backend's address and port so the captured bytes can
        // be posted again over plain HTTP. The returned HTML escapes the ampersand and shows the
        // amount, the currency and an unpaid status.
        post.setDoOutput(true);
        post.getOutputStream().write(PostingWebView.posted);
        String page = new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(page, page.contains("amount=263.25&amp;currency=INR") && page.contains("status: unpaid"));
    }

    // A coupon holds for the order it was applied to, not for the next one
    @Test
    public void aCouponIsNotCarriedToTheNextOrder() {
        SessionManager session = new SessionManager(app);
        // Before any order the session holds no coupon and no coupon id.
        assertTrue(!session.isCouponApplied());
        assertEquals(null, session.getCouponDetails().get("coupon_id"));
        TestSupport.logInSeededUser();
        ActivityController<OrderDetails> first = startOrder();
        acceptTerms(first);
        ((EditText) first.get().findViewById(R.id.coupon_code_txt)).setText("WEEKEND15");
        first.get().findViewById(R.id.apply_cc).performClick();
        // The applied coupon is recorded in the session, which is the state the next order must
        // not inherit.
        waitFor("the coupon", () -> session.isCouponApplied());
        assertEquals("4", session.getCouponDetails().get("coupon_id"));
        String firstId = new DatabaseHelper(app).getOrder().get("order_id");
        first.get().findViewById(R.id.submit_order).performClick();
        waitFor("the first order booked", () -> first.get().isFinishing());
        // WEEKEND15 takes 39 off 260, so the order is booked at 221 under coupon 4.
        assertEquals("221|4", server.booking(firstId).get("price") + "|" + server.booking(firstId).get("coupon_id"));

        ActivityController<OrderDetails> second = startOrder();
        String secondId = new DatabaseHelper(app).getOrder().get("order_id");
        // By the time the second OrderDetails is up, the session's coupon flag has been cleared.
        assertTrue(!session.isCouponApplied());
        acceptTerms(second);
        second.get().findViewById(R.id.submit_order).performClick();
        waitFor("the second order booked", () -> second.get().isFinishing());
        // Without a coupon the full 260.0 is booked, with coupon id 0.
        assertEquals("260.0|0", server.booking(secondId).get("price") + "|" + server.booking(secondId).get("coupon_id"));
    }

    // A product the server doesn't know: the screen stays and its accessories are offered
    @Test
    public void accessoriesAreOfferedWhenTheProductIsUnknown() {
        AppConstants.camId = "1";
        AppConstants.pickupPointId = "2";
        AppConstants.productId = "999";
        // The activity is built without an intent, so it reads the product from AppConstants, and
        // the backend has no product 999.
        AccessoriesActivity acc = Robolectric.buildActivity(AccessoriesActivity.class).setup().get();
        // The loading dialog is captured right after setup so the wait can see that same dialog
        // close.
        Dialog loading = ShadowDialog.getLatestDialog();
        ListView accList = acc.findViewById(R.id.accesories_list);
        waitFor("the accessories", () -> !loading.isShowing() && accList.getAdapter() != null
                && accList.getAdapter().getCount() == 3);
        // For an unknown product the name falls back to a generic label, while the three
        // accessories still load.
        assertEquals("Camera", text(acc, R.id.prod_name));
        click(accList, 0);
        // The add dialog appears through the main looper, so the looper is idled before the
        // dialog's message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Add Spare Battery to your Order?\n\nPrice: " + rupee() + " 5\nDue Rate: " + rupee() + " 10",
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }

    // A failed request closes its loading dialog, and Pay Now without a price asks to reconnect
    @Test
    public void loadingDialogsCloseWhenRequestsFail() {
        TestSupport.logInSeededUser();
        server.stop();
        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        // The toast count adds up across the whole test, and this first toast marks the failure of
        // the pickup point request.
        waitFor("the pickup points' failure", () -> ShadowToast.shownToastCount() == 1);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());

        DatabaseHelper store = new DatabaseHelper(app);
        // An order with the terms accepted and one camera is written straight to the store, so
        // OrderDetails has something to load without going through the accessories.
        store.insertOrder("ORD1", "1-1-2030 10:00", "1-1-2030 14:00", "2", "1");
        store.insertProduct("ORD1", "1", "cam");
        store.updateOrderTerms("1", "ORD1");
        OrderDetails order = Robolectric.buildActivity(OrderDetails.class).setup().get();
        // The count of 3 includes the home screen's toast, so the order screen's failed requests
        // have shown two more.
        waitFor("the order's requests failing", () -> ShadowToast.shownToastCount() == 3);
        for (Dialog d : ShadowDialog.getShownDialogs())
            assertTrue(!d.isShowing());
        // With no price loaded, confirming the charge only shows the network failure toast and
        // leaves the screen open.
        order.findViewById(R.id.pay_now).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.failed_connect_network), ShadowToast.getTextOfLatestToast());
        assertTrue(!order.isFinishing());

        // the camera list, the pickup points and the accessories
        AppConstants.camId = "1";
        AppConstants.pickupPointId = "2";
        AppConstants.productId = "102";
        // CameraPickUpPoints takes its range from the from and to extras, in the same d-M-y HH:mm
        // form used by the other tests.
        Intent range = new Intent(app, CameraPickUpPoints.class).putExtra("from", "1-1-2030 10:00")
                .putExtra("to", "1-1-2030 15:00");
        ActivityController<?>[] screens = {Robolectric.buildActivity(CameraActivity.class),
                Robolectric.buildActivity(CameraPickUpPoints.class, range), Robolectric.buildActivity(AccessoriesActivity.class)};
        // Each of the three screens starts a request that fails. Every dialog shown in the test,
        // these loading dialogs included, must end up closed.
        for (ActivityController<?> screen : screens)
            screen.setup();
        for (Dialog loading : ShadowDialog.getShownDialogs())
            waitFor("the loading dialog closed", () -> !loading.isShowing());
    }

    /**
     * Builds a GPS-provider fix with only latitude and longitude set.
     */
    private static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    // The device's position shows on the home map while the screen lives, and no longer reaches it after
    @Test
    public void homeShowsTheCurrentPositionUntilDestroyed() {
        TestSupport.logInSeededUser();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        HomeScreenActivity home = controller.get();
        waitFor("pickup point markers", () -> markers(home, R.id.map).size() == 3);
        List<GoogleMap> map = new ArrayList<>();
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::add);
        ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The fix adds a fourth marker, after the three pickup points, titled as the current
        // position.
        gps.simulateLocation(location(17.44, 78.38));
        waitFor("the current position", () -> map.get(0).getMarkers().size() == 4);
        assertEquals("Current Position", map.get(0).getMarkers().get(3).getTitle());
        // After destroy, a new fix must not reach the map, so the position marker keeps the
        // earlier latitude.
        controller.pause().stop().destroy();
        gps.simulateLocation(location(17.5, 78.5));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(17.44, map.get(0).getMarkers().get(3).getPosition().latitude, 1e-9);
    }

    // The charged amount is rounded to two decimals: 221 with the 1.25% charge is 223.76
    @Test
    public void payNowRoundsTheAmountToTwoDecimals() {
        TestSupport.logInSeededUser();
        ActivityController<OrderDetails> controller = startOrder();
        OrderDetails order = controller.get();
        String orderId = new DatabaseHelper(app).getOrder().get("order_id");
        acceptTerms(controller);
        ((EditText) order.findViewById(R.id.coupon_code_txt)).setText("WEEKEND15");
        order.findViewById(R.id.apply_cc).performClick();
        // WEEKEND15 takes 15% off 260: 260 − 39 = 221.
        waitFor("the discount", () -> text(order, R.id.grand_total).equals(rupee() + "221"));
        order.findViewById(R.id.pay_now).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The unrounded figure is 223.7625, and both the amount sent to the gateway and the booked
        // price carry only the two-decimal form.
        assertEquals("223.76", shadowOf(order).getNextStartedActivity().getStringExtra("amount"));
        waitFor("the order booked", () -> server.booking(orderId) != null);
        assertEquals("223.76", server.booking(orderId).get("price"));
    }
}
