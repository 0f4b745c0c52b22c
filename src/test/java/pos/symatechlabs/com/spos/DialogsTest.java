/*
 * Checks two dialogs against their layouts on a registration screen built by Robolectric. The
 * message dialog must show the given title and text in its own views and close when its cancel
 * area is clicked. The terminal dialog must inflate a layout that holds an add button.
 */
package pos.symatechlabs.com.spos;

import android.widget.TextView;

import com.lorvalor.com.custom.views.AppMessagesCustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;

import pos.symatechlabs.com.spos.registration.AddTerminalCustomDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J22 the message and terminal dialogs. */
public class DialogsTest extends AppTest {

    @Test
    public void dialogsOpenWithTheirLayoutsAndCancelClosesTheMessage() {
        RegistrationActivity host = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        AppMessagesCustomDialog message = new AppMessagesCustomDialog(host, "Printer", "Connect the printer first");
        message.show();
        assertEquals("Printer", ((TextView) message.findViewById(R.id.dialogTitleTextView)).getText().toString());
        assertEquals("Connect the printer first", ((TextView) message.findViewById(R.id.appMessageTextView)).getText().toString());
        // Clicking the cancel area is expected to dismiss the dialog, so isShowing turns false.
        message.findViewById(R.id.cancelRelativeLayout).performClick();
        assertTrue(!message.isShowing());

        AddTerminalCustomDialog terminal = new AddTerminalCustomDialog(host);
        terminal.show();
        assertNotNull(terminal.findViewById(R.id.addRelativeLayout));
    }
}
