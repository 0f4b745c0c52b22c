/*
 * Drives the introduction screen two ways. Pressing done on a terminal with no stored terminal row
 * must start registration. A terminal row written through AdminCRUD before the screen starts must
 * send it to the PIN pad and finish it.
 */
package pos.symatechlabs.com.spos;

import android.content.Intent;
import android.os.Looper;

import com.lorvalor.com.database.users.AdminCRUD;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the introduction slides lead to registration, or to the PIN pad on a set-up terminal. */
public class IntroTest extends AppTest {

    @Test
    public void doneOnTheLastSlideOpensRegistration() {
        sPOSIntro intro = Robolectric.buildActivity(sPOSIntro.class).setup().get();
        // The done handler is called directly with a null view, without paging through the slides.
        intro.onDonePressed(null);
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(RegistrationActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aStoredTerminalOpensThePinPad() {
        new AdminCRUD(RuntimeEnvironment.getApplication()).setTerminal("1", "Shop", "", "", "", "");
        sPOSIntro intro = Robolectric.buildActivity(sPOSIntro.class).setup().get();
        // Idles the main looper so work posted during startup runs before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
