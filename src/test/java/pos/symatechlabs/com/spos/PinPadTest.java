package pos.symatechlabs.com.spos;

import org.junit.Test;

import static com.lorvalor.com.constants.ConstantValues.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J4: the PIN pad builds the code from its keys and signs a staff member in to the POS. */
public class PinPadTest extends AppTest {

    @Test
    public void digitsBuildTheCodeCancelClearsItAndLoginOpensThePos() {
        MainActivity pad = registerStore("owner@example.com", "4321");
        typePin(pad, "907");
        assertEquals("907", pad.passwordTextView.getText().toString());
        click(pad, R.id.cancelLinearLayout);
        assertEquals("", pad.passwordTextView.getText().toString());

        pos.symatechlabs.com.spos.positems.MainActivity pos = signIn(pad, "4321");
        assertFalse(pos.isFinishing());
        // The POS sends no one back to the pad: the signed-in user is logged.
        assertNull(shadowOf(pos).getNextStartedActivity());
    }

    @Test
    public void anEmptyOrWrongCodeDoesNotSignIn() {
        MainActivity pad = registerStore("owner@example.com", "4321");
        click(pad, R.id.loginLinearLayout);
        assertEquals(FILL_IN_ALL_FIELDS, toast());
        typePin(pad, "1111");
        click(pad, R.id.loginLinearLayout);
        assertEquals(INVALID_PASSWORD, toast());
        assertNull(shadowOf(pad).getNextStartedActivity());
    }
}
