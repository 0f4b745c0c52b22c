/*
 * Opens the daily report from the POS after two cash sales and checks its totals. It also checks
 * the number of copies printed under the printer settings. Printing must be refused without a
 * connected printer or with printing switched off.
 */
package pos.symatechlabs.com.spos;

import android.view.ViewGroup;

import com.lorvalor.com.bluetooth.DeviceListPotraitActivity;
import com.lorvalor.com.constants.ConstantValues;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import pos.symatechlabs.com.spos.reports.MainActivity;

import static org.junit.Assert.assertEquals;

/** J14 the daily report. */
public class ReportTest extends PosAppTest {

    /**
     * One menu item is reused for every print request.
     */
    private final RoboMenuItem print = new RoboMenuItem(R.id.action_print_report);

    private MainActivity openReport(pos.symatechlabs.com.spos.positems.MainActivity pos) {
        pos.onOptionsItemSelected(new RoboMenuItem(R.id.action_report));
        return follow(pos, MainActivity.class);
    }

    @Test
    public void reportShowsTodaysSalesAndPrintsTheSetCopies() {
        var pos = openPos();
        printerSettings(openSettings(pos), false, "1", "2");
        sell(pos, 0);
        sell(pos, 1);
        MainActivity report = openReport(pos);
        assertEquals("Ksh 95.00", text(report.findViewById(R.id.subTotal)));
        // The two sales come to 95.00 before tax; the net 112.10 adds 17.10, which is 18% of 95.
        assertEquals("Ksh 112.10", text(report.findViewById(R.id.netTotal)));
        assertEquals("2", text(report.findViewById(R.id.saleCount)));
        assertEquals(2, ((ViewGroup) report.findViewById(R.id.salesReportContainer)).getChildCount());

        pairPrinter(true);
        connectPrinter(report, DeviceListPotraitActivity.class);
        String out = printed(() -> report.onOptionsItemSelected(print));
        // Two copies print the heading twice, and splitting on it gives three pieces.
        assertEquals(3, out.split("Daily Sales Report").length);
        assertRow(out, "Minute Maid 500m", "1", "Ksh 64.90");
    }

    @Test
    public void printRefusedWithoutAPrinterOrWithPrintingOff() {
        var pos = openPos();
        openReport(pos).onOptionsItemSelected(print);
        assertEquals(ConstantValues.CONNECT_PRINTER, toast());

        printerSettings(openSettings(pos), true, "1", "1");
        pairPrinter(true);
        MainActivity report = openReport(pos);
        connectPrinter(report, DeviceListPotraitActivity.class);
        // The switch flipped in settings turned printing off, so nothing reaches the output.
        assertEquals("", printed(() -> report.onOptionsItemSelected(print)));
        assertEquals(ConstantValues.PRINTER_SETTING_OFF, toast());
    }
}
