/*
 * Printer setup screen. It checks Bluetooth connectivity on creation and opens DeviceListActivity
 * from the connect button. The print button builds a sample receipt through BluetoothPrintDriver's
 * static calls in a fixed order: Begin, header and underline data, item rows, line feeds, excute,
 * then ClearData. The menu handles home and an add-category item, which shows
 * AddCategoryCustomDialog sized like the other settings dialogs.
 */
package pos.symatechlabs.com.spos.settings.bluetooth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;
import com.lorvalor.com.bluetooth.BlueToothHandler;
import com.lorvalor.com.bluetooth.DeviceListActivity;
import com.lorvalor.com.bluetooth.PrintedTextHandler;
import com.lorvalor.com.constants.ConstantValues;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.settings.categories.AddCategoryCustomDialog;

/**
 * <h1>Bluetooth Activity</h1>
 *
 * <p>
 * The {@link BluetoothActivity} class allows you to originate bluetooth connection to your peripheral
 * devices e.g printer and to print an example receipt on it
 * </p>
 *
 * @see BluetoothPrintDriver
 */
public class BluetoothActivity extends ActionBarActivity implements View.OnClickListener {

    // Message types
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    // Key names
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    // Intent request codes
    public static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    /**
     * These request codes are passed to startActivityForResult. The connect button uses
     * REQUEST_CONNECT_DEVICE_SECURE, which is 1.
     */
    public static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;

    /**
     * The printer picked on this screen; it is also put in the static
     * BlueToothHandler.SelectedBDAddress, as the POS and report screens do.
     */
    public String SelectedBDAddress;
    Button printButton, connectButton;
    BlueToothHandler blueToothHandler;
    PrintedTextHandler printedTextHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bluetooth_activity_layout);

        getSupportActionBar().setTitle(R.string.setup_printer);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));

        printButton = (Button) findViewById(R.id.printButton);

        connectButton = (Button) findViewById(R.id.connectButton);

        blueToothHandler = new BlueToothHandler(this);

        printedTextHandler = new PrintedTextHandler();

        // checkConnectivity runs once, at creation, on the handler built with this activity.
        blueToothHandler.checkConnectivity();

        printButton.setOnClickListener(this);

        connectButton.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.printButton:

                // Begin comes first, and every ImportData, SetUnderline and LF call below follows
                // it. Excute and then ClearData close the sequence, so the next tap starts from an
                // empty buffer.
                BluetoothPrintDriver.Begin();


                BluetoothPrintDriver.ImportData("Item               Qty   Price");
                // Underline is set to 2 for the line-break data that follows, then set back to 0
                // before the item rows.
                BluetoothPrintDriver.SetUnderline((byte) 2);
                BluetoothPrintDriver.ImportData("\r");
                BluetoothPrintDriver.ImportData("\n");
                BluetoothPrintDriver.ImportData("\n");
                BluetoothPrintDriver.SetUnderline((byte) 0);

                // Each sample row passes the item text, quantity and price to formatString as
                // columns 1, 2 and 3, matching the "Item Qty Price" header. The columns are joined
                // with "   " and " *".
                BluetoothPrintDriver.ImportData(printedTextHandler.formatString(1, "There are operating systems that ") + "   " + printedTextHandler.formatString(2, "10000000") + " *" + printedTextHandler.formatString(3, "10000"));
                BluetoothPrintDriver.ImportData("\n");
                BluetoothPrintDriver.ImportData(printedTextHandler.formatString(1, "Different operating systems use different combinations") + "   " + printedTextHandler.formatString(2, "10000") + " *" + printedTextHandler.formatString(3, "100000000000000"));
                BluetoothPrintDriver.ImportData("\n");
                // Two line feeds after the last row push the printed text clear of the printer
                // before the job runs.
                BluetoothPrintDriver.LF();
                BluetoothPrintDriver.LF();


                // Execute print and clear data immediately after completion
                BluetoothPrintDriver.excute();
                BluetoothPrintDriver.ClearData();
                break;

            case R.id.connectButton:

                // The picked device comes back through the REQUEST_CONNECT_DEVICE_SECURE request
                // code.
                Intent serverIntent = new Intent(this, DeviceListActivity.class);

                startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_SECURE);
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The printer picked in DeviceListActivity is opened through the driver.
        if (requestCode == REQUEST_CONNECT_DEVICE_SECURE && resultCode == Activity.RESULT_OK) {
            BluetoothPrintDriver.close();
            SelectedBDAddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
            BlueToothHandler.SelectedBDAddress = SelectedBDAddress;
            if (BluetoothPrintDriver.OpenPrinter(SelectedBDAddress)) {
                Toast.makeText(this, "Printer Connected", Toast.LENGTH_LONG).show();
            } else {
                BluetoothPrintDriver.close();
                Toast.makeText(this, "Printer Connection Failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            // The add-category dialog follows the same sizing pattern: 80% of screen width,
            // wrap-content height, applied after show(), and a transparent background.
            case R.id.action_add_category:
                AddCategoryCustomDialog alert = new AddCategoryCustomDialog(this);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

                DisplayMetrics metrics = getResources().getDisplayMetrics();

                lp.copyFrom(alert.getWindow().getAttributes());

                lp.width = (int) (metrics.widthPixels * 0.80);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                alert.show();

                alert.getWindow().setAttributes(lp);

                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                break;

        }
        // Every item, home and add-category included, falls through to super, and super's result
        // is returned.
        return super.onOptionsItemSelected(item);
    }


}
