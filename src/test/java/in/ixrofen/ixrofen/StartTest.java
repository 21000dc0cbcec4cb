/*
 * Checks the launch path: the splash screen must show its logo, and later start MainActivity,
 * which is found through Robolectric's record of the intents the splash started.
 */
package in.ixrofen.ixrofen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import in.ixrofen.ixrofen.activities.MainActivity;
import in.ixrofen.ixrofen.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the launcher shows its splash, then opens MainActivity after its delay. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainActivityAfterItsDelay() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.logo_up));
        // Peeking leaves the intent queued, so the get below still takes that same intent.
        TestSupport.waitFor("the splash to open the next screen",
                () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("nothing opened after the splash", next);
        // The class name is compared so that any other screen started after the splash fails the
        // test.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
