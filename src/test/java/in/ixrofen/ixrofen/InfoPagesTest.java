/*
 * Tests the static info pages, the support call button and CameraCustomizedActivity under
 * Robolectric, with no backend running. Each info page loads a fixed address into the WebView with
 * id webView1, with JavaScript on, and closes on back. The support screen starts a call only once
 * CALL_PHONE is granted. The last test drives each page's WebViewClient directly to check that its
 * progress dialog closes in any event order.
 */
package in.ixrofen.ixrofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.LinearLayout;

import in.ixrofen.ixrofen.activities.AboutUs;
import in.ixrofen.ixrofen.activities.CameraCustomizedActivity;
import in.ixrofen.ixrofen.activities.FAQActivity;
import in.ixrofen.ixrofen.activities.PrivacyPolicyActivity;
import in.ixrofen.ixrofen.activities.SupportActivity;
import in.ixrofen.ixrofen.activities.TermsAndCondition;
import in.ixrofen.ixrofen.d.DatabaseHelper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The About us, FAQ, privacy policy and terms pages, support, and CameraCustomizedActivity. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {

    /**
     * Checks the address the page asked the WebView to load, not any content, since nothing is
     * fetched here.
     */
    private static void loadsAndLeaves(Class<? extends Activity> page, String url) {
        Activity activity = Robolectric.buildActivity(page).setup().get();
        WebView web = activity.findViewById(R.id.webView1);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(page.getSimpleName() + " left", activity.isFinishing());
    }

    @Test
    public void infoPagesLoadAndBackLeavesThem() {
        loadsAndLeaves(AboutUs.class, "http://rentals.example/admin/privacy_policy/aboutus.php");
        loadsAndLeaves(FAQActivity.class, "http://pages.example/privacy_policy/faq.php");
        loadsAndLeaves(PrivacyPolicyActivity.class, "http://rentals.example/admin/privacy_policy/privacy_policy.php");
        // The terms page is opened with one order already in the local database; the pages before
        // it run with none.
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertOrder("ORD1", "1-1-30 10:00", "1-1-30 14:00", "1", "1");
        loadsAndLeaves(TermsAndCondition.class, "http://rentals.example/admin/privacy_policy/terms_conditions.html");
    }

    @Test
    public void supportCallsCustomerCareOnlyWithThePermission() {
        Application app = RuntimeEnvironment.getApplication();
        SupportActivity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // Without the permission, a click starts nothing and shows no toast.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        support.findViewById(R.id.call_customer).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // All three views of the call row must start the same call.
        int[] views = {R.id.call_customer, R.id.call_cust_txt, R.id.linear_call};
        for (int id : views) {
            support.findViewById(id).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only its own click.
            Intent call = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals(Uri.parse("tel:+910000000000"), call.getData());
        }
        assertEquals("Calling...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraCustomizedShowsItsScreen() {
        CameraCustomizedActivity screen = Robolectric.buildActivity(CameraCustomizedActivity.class).setup().get();
        // The screen's first child under the content root is a LinearLayout whose first view is
        // the heading text.
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Customize your camera", ((TextView) root.getChildAt(0)).getText().toString());
    }

    /** A page that finishes before any of its resources loads stays open, and its dialog still closes. */
    @Test
    public void infoPagesFinishedBeforeAnyResourceStayOpen() {
        new DatabaseHelper(RuntimeEnvironment.getApplication()).insertOrder("ORD1", "1-1-30 10:00", "1-1-30 14:00", "1", "1");
        for (Class<? extends Activity> page : Arrays.asList(AboutUs.class, FAQActivity.class,
                PrivacyPolicyActivity.class, TermsAndCondition.class)) {
            Activity activity = Robolectric.buildActivity(page).setup().get();
            WebView web = activity.findViewById(R.id.webView1);
            WebViewClient client = shadowOf(web).getWebViewClient();
            // Page finished before any resource loaded: the activity must neither finish nor fail
            // on a dialog that was never shown.
            client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            assertFalse(activity.isFinishing());
            // Loading a resource shows the progress dialog; the next page-finished call must close
            // it.
            client.onLoadResource(web, shadowOf(web).getLastLoadedUrl());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
            assertFalse(page.getSimpleName() + " dialog closed", ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
