/*
 * Covers printer connection from three places: the POS, the report screen and the Bluetooth setup
 * screen. With Bluetooth on, a picked printer receives the sale receipt or the setup screen's test
 * page. With it off, each place asks the system to enable Bluetooth.
 */
package pos.symatechlabs.com.spos;

import android.bluetooth.BluetoothAdapter;

import com.lorvalor.com.bluetooth.DeviceListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import pos.symatechlabs.com.spos.reports.MainActivity;
import pos.symatechlabs.com.spos.settings.bluetooth.BluetoothActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J13 connect a printer, J21 the printer test page. */
public class PrinterTest extends PosAppTest {

    @Test
    public void printerConnectedFromThePosPrintsTheSalesReceipt() {
        var pos = openPos();
        pairPrinter(true);
        connectPrinter(pos, DeviceListActivity.class);
        assertRow(printed(() -> sell(pos, 0)), "Fresh Juice", "1", "40.00");
    }

    @Test
    public void testPagePrintsItsSampleRows() {
        pairPrinter(true);
        var setup = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        click(setup, R.id.connectButton);
        // The setup screen starts the device list from its connect button rather than a menu, so
        // the request is read straight from the shadow.
        pickPrinter(setup, shadowOf(setup).getNextStartedActivityForResult(), DeviceListActivity.class);
        assertRow(printed(() -> click(setup, R.id.printButton)), "There are operat", "1000", "10000");
    }

    @Test
    public void withBluetoothOffTheSystemIsAskedToTurnItOn() {
        var pos = openPos();
        pairPrinter(false);
        assertEnableRequest(connectRequest(pos));
        pos.onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        assertEnableRequest(connectRequest(follow(pos, MainActivity.class)));
        var setup = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        // The setup screen asks on its own when it opens, with no click.
        assertEnableRequest(shadowOf(setup).getNextStartedActivityForResult());
    }

    private void assertEnableRequest(ShadowActivity.IntentForResult request) {
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // Each of the three screens uses request code 2 for the enable request.
        assertEquals(2, request.requestCode);
    }
}
