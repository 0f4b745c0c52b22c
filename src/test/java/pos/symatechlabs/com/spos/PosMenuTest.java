/*
 * Checks the POS menu. Signing out goes to the PIN pad and finishes the POS, and a POS started
 * without a sign-in redirects to the pad and finishes. The about dialog and the share chooser
 * carry the app's name, version, company and share text.
 */
package pos.symatechlabs.com.spos;

import android.content.Intent;
import android.view.ViewGroup;

import com.lorvalor.com.constants.ConstantValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11 sign out, J12 about and share, from the POS menu. */
public class PosMenuTest extends PosAppTest {

    @Test
    public void signOutOpensThePinPadAndThePosThenNeedsIt() {
        var pos = openPos();
        pos.onOptionsItemSelected(new RoboMenuItem(R.id.action_signout));
        MainActivity pad = follow(pos, MainActivity.class);
        // Neither POS stays behind the pad, where back or a closed pad would reach it unsigned.
        assertTrue(pos.isFinishing());
        // A fresh POS of the same class, created after sign-out without any sign-in.
        var unsigned = Robolectric.buildActivity(pos.getClass()).setup().get();
        follow(unsigned, MainActivity.class);
        assertTrue(unsigned.isFinishing());
        assertFalse(signIn(pad, "4321").isFinishing());
    }

    @Test
    public void aboutShowsAppAndCompanyAndShareOffersTheText() {
        var pos = openPos();
        pos.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        // The about dialog's content view wraps one group whose first two children are the
        // name-and-version line and the company line.
        ViewGroup lines = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(ConstantValues.APP_NAME + " " + ConstantValues.APP_VER, text(lines.getChildAt(0)));
        assertEquals(ConstantValues.COMPANY_NAME, text(lines.getChildAt(1)));

        pos.onOptionsItemSelected(new RoboMenuItem(R.id.action_share));
        Intent chooser = shadowOf(pos).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as its EXTRA_INTENT, and the text is read from
        // that.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Get sPOS"));
    }
}
