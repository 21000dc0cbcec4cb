/*
 * Walks each account job through the real screens against a local BackendServer that is started
 * fresh for every test. Small helpers type into fields, click and capture the toast shown at once,
 * wait for later toasts, and follow Robolectric's record of started intents to build the next
 * activity from the intent that was really sent. After each step the tests check three places
 * together: the server's rows, the app's local user row read through DatabaseHelper, and the
 * SessionManager login state. Sign-in to the menu is shared through signedInMenu, which the logout
 * and profile tests build on.
 */
package in.ixrofen.ixrofen.account;

import static in.ixrofen.ixrofen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import in.ixrofen.backend.BackendServer;
import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.TestSupport;
import in.ixrofen.ixrofen.activities.*;
import in.ixrofen.ixrofen.d.DatabaseHelper;
import in.ixrofen.ixrofen.d.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, sign up (also with Google and Facebook), sign in, forgot password, logout and profile, each from its start through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Each test gets its own server, so users, codes and passwords changed by one test are gone in
     * the next.
     */
    private BackendServer server;

    @Before
    public void start() throws Exception {
        server = TestSupport.startBackend();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup takes the activity through its start-up callbacks, so its views exist and can be
        // clicked as soon as it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits for the activity to start the next one, checks its class and opens it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // Peeking leaves the intent queued, so the get below takes that same intent; the class
        // check makes a wrong screen fail here and not at a later step.
        waitFor(type.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The activity is built from the intent that was really started, so any extras set by the
        // previous screen reach it.
        return open(type, intent);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view and returns the toast it shows at once. */
    private static String click(Activity a, int id) {
        // Resetting first means a null return shows the click raised no toast, instead of
        // returning one left over from an earlier step.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // Only toasts shown during the click itself are seen here; toasts that depend on a server
        // answer come later and need waitToast.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void waitToast(String text) {
        // Only the latest toast is compared, so the expected text must be the last one shown by
        // the time the check runs.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static HashMap<String, String> storedUser() {
        // An empty map here means no user is stored locally, which the sign-out checks rely on.
        return new DatabaseHelper(RuntimeEnvironment.getApplication()).getUser();
    }

    private static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /**
     * All five fields are set on every call, so values from an earlier call never carry into the
     * next check.
     */
    private static String signUp(SignUpActivity s, String name, String mobile, String email, String pw, String cpw) {
        type(s, R.id.username2, name);
        type(s, R.id.contact2, mobile);
        type(s, R.id.email2, email);
        type(s, R.id.password2, pw);
        type(s, R.id.cpassword2, cpw);
        return click(s, R.id.sign_up_btn);
    }

    private static SignUpActivity openSignUp() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.sign_up_btn).performClick();
        return next(main, SignUpActivity.class);
    }

    private static SignInActivity openSignIn() {
        MainActivity main = open(MainActivity.class, null);
        main.findViewById(R.id.sign_in_btn).performClick();
        return next(main, SignInActivity.class);
    }

    private static String signIn(SignInActivity s, String mobile, String password) {
        type(s, R.id.contact2, mobile);
        type(s, R.id.password2, password);
        return click(s, R.id.sign_up_btn);
    }

    private void assertSignedIn(String mobile, String name) {
        assertTrue(session().isLoggedIn());
        assertEquals(name, storedUser().get("name"));
        assertEquals(mobile, storedUser().get("mobile"));
        // The stored uid must equal the server's id for that mobile, which shows the local row was
        // filled from the server's answer and not from the form.
        assertEquals(server.user(mobile).get("id"), storedUser().get("uid"));
    }

    /** Signs the seeded user in and opens the main menu (the drawer) by Home's start button. */
    private static ActivityController<CameraOrEventActivity> signedInMenu() {
        SignInActivity s = openSignIn();
        signIn(s, "9876543210", "secret123");
        HomeScreenActivity home = next(s, HomeScreenActivity.class);
        home.findViewById(R.id.start_fab).performClick();
        // The start button opens the menu at once, so the intent is taken without a wait.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(CameraOrEventActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is returned instead of the activity, so the profile test can pause and
        // resume the menu later.
        return Robolectric.buildActivity(CameraOrEventActivity.class, intent).setup();
    }

    private static void drawer(CameraOrEventActivity menu, int item) {
        NavigationView nav = menu.findViewById(R.id.nav_view);
        // performIdentifierAction runs the item's action as a tap on the drawer entry would,
        // without opening the drawer first.
        nav.getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void startOffersSignInAndUpOrGoesHomeWhenLoggedIn() {
        // With no session, MainActivity stays open and shows its sign-in and sign-up buttons.
        MainActivity first = open(MainActivity.class, null);
        assertFalse(first.isFinishing());
        assertTrue(first.findViewById(R.id.sign_in_btn).isShown());
        first.findViewById(R.id.sign_up_btn).performClick();
        SignUpActivity up = next(first, SignUpActivity.class);
        up.findViewById(R.id.back_btn).performClick();
        MainActivity back = next(up, MainActivity.class);
        back.findViewById(R.id.sign_in_btn).performClick();
        next(back, SignInActivity.class);

        // Once a session exists, a newly opened MainActivity must finish itself at once and start
        // the home screen.
        session().createLoginSession("1", "Ravi Kumar", "9876543210", "ravi@example.com");
        MainActivity main = open(MainActivity.class, null);
        assertTrue(main.isFinishing());
        next(main, HomeScreenActivity.class);
    }

    @Test
    public void signUpChecksThenSmsCode() {
        SignUpActivity s = openSignUp();
        // Each call breaks exactly one value, so each toast names a single check; a 9-digit and an
        // 11-digit mobile both give the length toast.
        assertEquals("Please Enter your Name!", signUp(s, "", "9123456780", "asha@example.com", "pw1234", "pw1234"));
        assertEquals("Please Enter your Mobile!", signUp(s, "Asha", "", "asha@example.com", "pw1234", "pw1234"));
        assertEquals("Please Enter your Email!", signUp(s, "Asha", "9123456780", "", "pw1234", "pw1234"));
        assertEquals("Please Enter your Password!", signUp(s, "Asha", "9123456780", "a@b.co", "", "pw1234"));
        assertEquals("Please Confirm your Password!", signUp(s, "Asha", "9123456780", "a@b.co", "pw1234", ""));
        assertEquals("Enter Valid Email!", signUp(s, "Asha", "9123456780", "asha@", "pw1234", "pw1234"));
        assertEquals("Password not Matched!!", signUp(s, "Asha", "9123456780", "a@b.co", "pw1234", "pw12345"));
        String tenDigits = "Please enter your 10 Digit Mobile Number!";
        assertEquals(tenDigits, signUp(s, "Asha", "912345678", "a@b.co", "pw1234", "pw1234"));
        assertEquals(tenDigits, signUp(s, "Asha", "91234567801", "a@b.co", "pw1234", "pw1234"));
        // None of the refused attempts may reach the server or open the next screen.
        assertNull(server.user("9123456780"));
        assertNull(shadowOf(s).peekNextStartedActivity());

        signUp(s, "Asha Rao", "9123456780", "asha@example.com", "pw1234", "pw1234");
        OtpActivity otp = next(s, OtpActivity.class);
        // The real code is read from the server's record for this mobile.
        String code = server.lastCode("9123456780");
        // The wrong code is made to differ from the real one: 1001 when the code is 1000,
        // otherwise 1000.
        type(otp, R.id.otp_input, code.equals("1000") ? "1001" : "1000");
        click(otp, R.id.verify_otp_btn);
        waitToast("Invalid verification code!");
        assertFalse(session().isLoggedIn());
        // A refused code must leave no session and no stored user.
        assertTrue(storedUser().isEmpty());

        type(otp, R.id.otp_input, code);
        click(otp, R.id.verify_otp_btn);
        next(otp, HomeScreenActivity.class);
        assertSignedIn("9123456780", "Asha Rao");
        assertEquals("asha@example.com", storedUser().get("email"));
        // The server must mark the user verified only after the right code is accepted.
        assertEquals("1", server.user("9123456780").get("verified"));
    }

    /** Clicks the sign-in button, answers the sign-in screen with the extras (none: cancelled). */
    private static void socialSignIn(SignUpActivity s, int button, Map<String, String> extras) {
        s.findViewById(button).performClick();
        // The button starts the sign-in screen for a result. Robolectric keeps that start in the
        // plain started list as well, so it is drained there too, or next() would later take it
        // for the following screen.
        ShadowActivity.IntentForResult asked = shadowOf(s).getNextStartedActivityForResult();
        shadowOf(s).getNextStartedActivity();
        Intent answer = new Intent();
        for (Map.Entry<String, String> e : extras.entrySet())
            answer.putExtra(e.getKey(), e.getValue());
        // An empty map is answered as RESULT_CANCELED, and any extras as RESULT_OK carrying them.
        shadowOf(s).receiveResult(asked.intent, extras.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                answer);
    }

    private void socialSignUp(int button, Map<String, String> account, String idKey, String idValue) {
        SignUpActivity s = openSignUp();
        // The user count before the attempt lets the new row be found by index, since it must be
        // added at position users.
        int users = server.rows("users").size();
        socialSignIn(s, button, new HashMap<>());
        // Running the looper once lets any work queued by the cancelled result finish before the
        // checks that nothing happened.
        waitFor("idle", () -> true);
        assertNull(shadowOf(s).peekNextStartedActivity());
        assertFalse(session().isLoggedIn());
        assertTrue(storedUser().isEmpty());
        assertEquals(users, server.rows("users").size());

        // The same screen is reused for the real answer, so a cancel must leave it open and
        // usable.
        socialSignIn(s, button, account);
        next(s, HomeScreenActivity.class);
        assertEquals(users + 1, server.rows("users").size());
        Map<String, String> u = server.rows("users").get(users);
        // The account id is stored under a column that depends on the provider, google_id or
        // fb_id, which the caller passes in.
        assertEquals(idValue, u.get(idKey));
        assertEquals("Meera Iyer", u.get("name"));
        assertEquals("meera@example.com", u.get("email"));
        assertTrue(session().isLoggedIn());
        assertEquals(u.get("id"), storedUser().get("uid"));
        assertEquals("Meera Iyer", storedUser().get("name"));
        assertEquals("meera@example.com", storedUser().get("email"));
    }

    @Test
    public void signUpWithGoogle() {
        Map<String, String> account = new HashMap<>();
        account.put("id", "g-4711");
        account.put("displayName", "Meera Iyer");
        account.put("email", "meera@example.com");
        socialSignUp(R.id.google_btn, account, "google_id", "g-4711");
    }

    @Test
    public void signUpWithFacebook() {
        Map<String, String> account = new HashMap<>();
        account.put("id", "fb-815");
        // First and last name arrive separately here, and the server row's name must be the two
        // joined by one space.
        account.put("first_name", "Meera");
        account.put("last_name", "Iyer");
        account.put("email", "meera@example.com");
        socialSignUp(R.id.facebook_btn, account, "fb_id", "fb-815");
    }

    @Test
    public void signIn() {
        SignInActivity s = openSignIn();
        assertEquals("Please Enter your Mobile!", signIn(s, "", "secret123"));
        assertEquals("Please Enter your Password!", signIn(s, "9876543210", ""));
        assertEquals("Please enter your 10 Digit Mobile Number!", signIn(s, "987654321", "secret123"));
        assertEquals("Please enter your 10 Digit Mobile Number!", signIn(s, "98765432101", "secret123"));
        // A wrong password is known only after the server answers, so its toast is awaited instead
        // of being taken from the click.
        signIn(s, "9876543210", "wrong");
        waitToast("Incorrect password!");
        assertFalse(session().isLoggedIn());
        assertNull(shadowOf(s).peekNextStartedActivity());

        signIn(s, "9876543210", "secret123");
        next(s, HomeScreenActivity.class);
        assertSignedIn("9876543210", "Ravi Kumar");
        // The address fields are not on the sign-in form, so they can only come from the server's
        // answer.
        assertEquals("12 MG Road", storedUser().get("address"));
        assertEquals("Hyderabad", storedUser().get("city"));
        assertEquals("Telangana", storedUser().get("state"));
        assertEquals("500001", storedUser().get("zip"));
    }

    @Test
    public void forgotPassword() {
        SignInActivity s = openSignIn();
        s.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity f = next(s, ForgetPasswordActivity.class);
        // This number is not on the server, so the request is refused and no next screen is
        // opened.
        type(f, R.id.mobile_no, "9000000099");
        click(f, R.id.send_otp_btn);
        waitToast("This number is not Registered with Sample App.");
        assertNull(shadowOf(f).peekNextStartedActivity());

        type(f, R.id.mobile_no, "9876543210");
        click(f, R.id.send_otp_btn);
        OtpChangePassword c = next(f, OtpChangePassword.class);
        // No otp extra may be handed to the next screen, so the code is checked only through the
        // server.
        assertNull(c.getIntent().getStringExtra("otp"));
        String code = server.lastCode("9876543210");
        type(c, R.id.otp_input, code.equals("1000") ? "1001" : "1000");
        type(c, R.id.new_password, "fresh456");
        type(c, R.id.confirm_password, "fresh456");
        click(c, R.id.change_password_btn);
        waitToast("Invalid OTP!");
        // A rejected code leaves the server's password unchanged.
        assertEquals("secret123", server.user("9876543210").get("password"));

        type(c, R.id.otp_input, code);
        // The mismatch toast comes straight from the click, so matching is checked before any
        // request is sent.
        type(c, R.id.confirm_password, "fresh457");
        assertEquals("Password not Matched!!", click(c, R.id.change_password_btn));
        type(c, R.id.confirm_password, "fresh456");
        click(c, R.id.change_password_btn);
        SignInActivity again = next(c, SignInActivity.class);
        assertEquals("fresh456", server.user("9876543210").get("password"));
        // After the change, the old password must fail and the new one must succeed.
        signIn(again, "9876543210", "secret123");
        waitToast("Incorrect password!");
        signIn(again, "9876543210", "fresh456");
        next(again, HomeScreenActivity.class);
        assertSignedIn("9876543210", "Ravi Kumar");
    }

    @Test
    public void serverRefusalsAndFailuresLeaveTheUserSignedOut() {
        SignUpActivity up = openSignUp();
        // This mobile already exists on the server, so sign-up is refused and the existing row
        // keeps its name.
        signUp(up, "Someone", "9876543210", "someone@example.com", "pw1234", "pw1234");
        waitToast("This mobile number is already registered!");
        // The progress bar must be hidden again after a refusal.
        assertEquals(View.GONE, up.findViewById(R.id.progressBar).getVisibility());
        assertNull(shadowOf(up).peekNextStartedActivity());
        assertEquals("Ravi Kumar", server.user("9876543210").get("name"));

        SignInActivity in = openSignIn();
        signIn(in, "9000000099", "secret123");
        waitToast("This mobile number is not registered!");
        // With the server stopped, the request fails without any answer; the bar shows during the
        // request and must hide once the failure comes back.
        server.stop();
        signIn(in, "9876543210", "secret123");
        assertEquals(View.VISIBLE, in.findViewById(R.id.progressBar).getVisibility());
        waitFor("failure shown", () -> in.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertNull(shadowOf(in).peekNextStartedActivity());
        assertFalse(session().isLoggedIn());
        assertTrue(storedUser().isEmpty());

        in.findViewById(R.id.forget_password).performClick();
        ForgetPasswordActivity f = next(in, ForgetPasswordActivity.class);
        type(f, R.id.mobile_no, "9876543210");
        click(f, R.id.send_otp_btn);
        // The send request shows a dialog, and it must close when the request fails.
        waitFor("failure shown", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void logoutFromTheDrawer() {
        CameraOrEventActivity menu = signedInMenu().get();
        assertEquals("Ravi Kumar", text(menu, R.id.name_txt));
        // Logout must finish the menu, clear both the session and the stored user, and start
        // MainActivity, which then stays open because no one is logged in.
        drawer(menu, R.id.nav_logout);
        assertTrue(menu.isFinishing());
        assertFalse(session().isLoggedIn());
        assertTrue(storedUser().isEmpty());
        MainActivity main = next(menu, MainActivity.class);
        assertFalse(main.isFinishing());
        assertTrue(main.findViewById(R.id.sign_in_btn).isShown());
    }

    @Test
    public void profileShownEditedAndSaved() {
        ActivityController<CameraOrEventActivity> menuCtl = signedInMenu();
        CameraOrEventActivity menu = menuCtl.get();
        drawer(menu, R.id.nav_profile);
        // The profile screen is started from the drawer, so the test waits until its intent is
        // queued.
        waitFor("profile", () -> shadowOf(menu).peekNextStartedActivity() != null);
        ActivityController<ProfileActivity> profileCtl =
                Robolectric.buildActivity(ProfileActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
        ProfileActivity profile = profileCtl.get();
        assertEquals("Ravi Kumar", text(profile, R.id.profile_name));
        assertEquals("9876543210", text(profile, R.id.profile_mobile));
        assertEquals("ravi@example.com", text(profile, R.id.profile_email));
        assertEquals("12 MG Road", text(profile, R.id.profile_address));
        assertEquals("Hyderabad", text(profile, R.id.profile_city));
        assertEquals("Telangana", text(profile, R.id.profile_state));
        assertEquals("500001", text(profile, R.id.profile_zip));

        profile.findViewById(R.id.edit_profile_btn).performClick();
        EditProfileActivity edit = next(profile, EditProfileActivity.class);
        assertEquals("Ravi Kumar", text(edit, R.id.edit_name));
        // Each pass empties one field, expects that field's own toast from the click, then puts
        // the old text back so the next pass has a single empty field; city and state are not
        // checked here.
        int[] fields = {R.id.edit_name, R.id.edit_phone, R.id.edit_email, R.id.edit_address, R.id.edit_zip};
        String[] toasts = {"Name", "Mobile", "Email", "Address", "Zip"};
        for (int i = 0; i < fields.length; i++) {
            String kept = text(edit, fields[i]);
            type(edit, fields[i], "");
            assertEquals("Please Enter your " + toasts[i] + "!", click(edit, R.id.update_profile_btn));
            type(edit, fields[i], kept);
        }
        // None of the refused saves may reach the server.
        assertEquals("Ravi Kumar", server.user("9876543210").get("name"));

        type(edit, R.id.edit_name, "Ravi K");
        type(edit, R.id.edit_address, "7 Park Lane");
        type(edit, R.id.edit_zip, "500034");
        click(edit, R.id.update_profile_btn);
        // The edit screen finishes only after the save; then the server row and the stored user
        // both hold the new values, and fields left alone, such as city, keep theirs.
        waitFor("edit screen closed", edit::isFinishing);
        Map<String, String> u = server.user("9876543210");
        assertEquals("Ravi K", u.get("name"));
        assertEquals("7 Park Lane", u.get("address"));
        assertEquals("500034", u.get("zip"));
        assertEquals("Ravi K", storedUser().get("name"));
        assertEquals("7 Park Lane", storedUser().get("address"));
        assertEquals("Hyderabad", storedUser().get("city"));

        // The profile is paused and resumed, not recreated, so it must read the stored user again
        // on resume for the new values to show; the menu is held to the same rule below.
        profileCtl.pause().resume();
        assertEquals("Ravi K", text(profile, R.id.profile_name));
        assertEquals("7 Park Lane", text(profile, R.id.profile_address));
        assertEquals("500034", text(profile, R.id.profile_zip));
        menuCtl.pause().resume();
        assertEquals("Ravi K", text(menu, R.id.name_txt));
        assertEquals("9876543210", text(menu, R.id.mobile_txt));
    }
}
