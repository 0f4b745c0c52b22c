/*
 * Base for the POS-level tests, building on AppTest. It registers a store and signs its owner in,
 * and makes Robolectric's Bluetooth adapter report one paired printer. It walks the
 * connect-printer menu through a device list and back, rings up a cash sale and edits the printer
 * settings. Output written to System.out while an action runs is captured, so a printed receipt
 * can be checked column by column with assertRow. Connecting is split into connectRequest and
 * pickPrinter so a test can inspect the request before, or instead of, completing it.
 */
package pos.symatechlabs.com.spos;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvalor.com.bluetooth.DeviceListActivity;

import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import pos.symatechlabs.com.spos.positems.MainActivity;
import pos.symatechlabs.com.spos.settings.POSSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the printer, report and settings tests share: a signed-in POS, a paired printer, a sale. */
public abstract class PosAppTest extends AppTest {

    /**
     * The address the single paired device is created from; pickPrinter checks that the device
     * list row ends with it.
     */
    static final String PRINTER = "00:11:22:33:44:55";

    protected MainActivity openPos() {
        // Every caller gets a fresh store whose owner, PIN 4321, is already signed in to the POS.
        return signIn(registerStore("owner@example.com", "4321"), "4321");
    }

    /** Robolectric's adapter plays the phone's: Bluetooth on or off, one paired printer. */
    protected void pairPrinter(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(on);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(PRINTER)));
    }

    protected ShadowActivity.IntentForResult connectRequest(Activity screen) {
        // Returns whatever the screen started for a result: the device list when Bluetooth is on,
        // or the system's enable request when it is off.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.action_connect_printer));
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    /** Menu "connect printer", pick the printer in the list the screen opens, hand the pick back. */
    protected void connectPrinter(Activity screen, Class<? extends DeviceListActivity> list) {
        pickPrinter(screen, connectRequest(screen), list);
    }

    protected void pickPrinter(Activity screen, ShadowActivity.IntentForResult request, Class<? extends DeviceListActivity> list) {
        assertEquals(list.getName(), request.intent.getComponent().getClassName());
        DeviceListActivity devices = Robolectric.buildActivity(list, request.intent).setup().get();
        assertTrue(devices.getListAdapter().getItem(0).toString().endsWith(PRINTER));
        shadowOf(devices.getListView()).performItemClick(0);
        // The list is built from the same intent the screen sent, and its result is handed back
        // through receiveResult so the screen handles it as if the list had finished.
        shadowOf(screen).receiveResult(request.intent, shadowOf(devices).getResultCode(), shadowOf(devices).getResultIntent());
        assertEquals("Printer Connected", toast());
    }

    /** Sells the first category's item at this position for cash. */
    protected void sell(MainActivity pos, int item) {
        ((ViewGroup) ((ViewGroup) pos.findViewById(R.id.categoryContainerLinearLayout)).getChildAt(0)).getChildAt(0).performClick();
        ((ViewGroup) ((ViewGroup) pos.findViewById(R.id.itemsContainer)).getChildAt(0)).getChildAt(item).performClick();
        // Opens the payment dialog for the cart; the next line completes it without typing any
        // cash.
        click(pos, R.id.totalLayout);
        ShadowDialog.getLatestDialog().findViewById(R.id.completeLinearLayout).performClick();
        // Idling runs the work the completion posts, including the printing, before the caller
        // reads the output.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected POSSettings openSettings(MainActivity pos) {
        pos.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
        return follow(pos, POSSettings.class);
    }

    /** Settings → Printer: flips the switch if asked, types the copies, saves; returns the dialog. */
    protected Dialog printerSettings(POSSettings settings, boolean flip, String sales, String reports) {
        click(settings, R.id.printerContainer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (flip) {
            dialog.findViewById(R.id.printerSwitch).performClick();
        }
        ((TextView) dialog.findViewById(R.id.saleprintTimesEditText)).setText(sales);
        ((TextView) dialog.findViewById(R.id.reportprintTimesEditText)).setText(reports);
        dialog.findViewById(R.id.addRelativeLayout).performClick();
        // Runs posted work so the saved settings apply before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** What the printer driver stand-in prints meanwhile. */
    protected String printed(Runnable action) {
        PrintStream console = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out));
        try {
            action.run();
        } finally {
            // Restored in finally so a failing action leaves System.out as it was for later tests.
            System.setOut(console);
        }
        return out.toString();
    }

    /** The row starting with this name has its quantity and price under "Qty" and "Price". */
    static void assertRow(String printed, String name, String qty, String price) {
        String header = "Item               Qty   Price";
        assertTrue(printed, printed.contains(header));
        // Takes the line that starts with the name; the +1 skips the newline. If the name starts
        // no line, indexOf gives -1 and the first line is checked instead.
        String row = printed.substring(printed.indexOf("\n" + name) + 1).split("\n")[0];
        // Qty is the first space-delimited token at the header's Qty column. Price is everything
        // from the Price column to the line end, e.g. 40.00 for the juice row.
        assertEquals(row, qty, row.substring(header.indexOf("Qty")).split(" ")[0]);
        assertEquals(row, price, row.substring(header.indexOf("Price")));
    }
}
