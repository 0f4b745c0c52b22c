/*
 * Report screen for the day's sales. On creation it asks SaleReportsCRUD for the sub total, net
 * total, sale count and sales list for the date from utilities.getDate(), and formats the money
 * values with a two-decimal US formatter. The menu picks a Bluetooth printer through
 * DeviceListPotraitActivity. The result comes back in onActivityResult, which stores the address
 * in the static BlueToothHandler.SelectedBDAddress and opens it with BluetoothPrintDriver. The
 * print action checks the printer setting, then the connection, then repeats the report once per
 * configured copy.
 */
package pos.symatechlabs.com.spos.reports;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;
import com.lorvalor.com.bluetooth.BlueToothHandler;
import com.lorvalor.com.bluetooth.DeviceListActivity;
import com.lorvalor.com.bluetooth.DeviceListPotraitActivity;
import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.printer.PrinterCRUD;
import com.lorvalor.com.database.salereports.SaleReportsCRUD;
import com.lorvalor.com.database.settings.SettingsCRUD;

import java.text.NumberFormat;
import java.util.Locale;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.utilities.Utilities;

/**
 * <h1>MainActivity</h1>
 * <p>
 * <b>MainActivity class is the report screen of the application. It shows the day's sales
 * totals and sale count and lets the report be printed.</b>
 * </p>
 */
public class MainActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Every total, count and sales listing on this screen is queried by the date returned from
     * utilities.getDate().
     */
    SaleReportsCRUD saleReportsCRUD;

    LinearLayout salesReportContainer;

    TextView subTotal, netTotal, saleCount;

    NumberFormat formatter;

    BlueToothHandler blueToothHandler;

    PrinterCRUD printerCRUD;

    SettingsCRUD settingsCRUD;

    Utilities utilities;

    ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_layout);

        actionBar = getSupportActionBar();

        actionBar.setTitle("Report");

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));

        actionBar.setDisplayHomeAsUpEnabled(true);

        // Locale.US fixes the grouping comma and decimal point whatever the device locale is. With
        // minimum and maximum fraction digits both set to 2, 1234.5 shows as "1,234.50" and 7
        // shows as "7.00".
        formatter = NumberFormat.getInstance(Locale.US);

        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);

        saleReportsCRUD = new SaleReportsCRUD(this);

        blueToothHandler = new BlueToothHandler(this);

        printerCRUD = new PrinterCRUD(this);
        settingsCRUD = new SettingsCRUD(this);

        utilities = new Utilities();

        salesReportContainer = (LinearLayout) findViewById(R.id.salesReportContainer);

        subTotal = (TextView) findViewById(R.id.subTotal);
        netTotal = (TextView) findViewById(R.id.netTotal);
        saleCount = (TextView) findViewById(R.id.saleCount);


        // Each total is formatted first, then prefixed with ConstantValues.KENYA_SHILLING and a
        // space.
        subTotal.setText(ConstantValues.KENYA_SHILLING + " " + formatter.format(saleReportsCRUD.getTotal(SaleReportsCRUD.SUB_TOTAL, utilities.getDate())).toString());
        netTotal.setText(ConstantValues.KENYA_SHILLING + " " + formatter.format(saleReportsCRUD.getTotal(SaleReportsCRUD.NET_TOTAL, utilities.getDate())).toString());

        saleCount.setText(String.valueOf(saleReportsCRUD.saleCount(utilities.getDate())));

        // This getSales overload is handed the container view for the on-screen list. The print
        // action uses the one-argument overload instead.
        saleReportsCRUD.getSales(salesReportContainer, utilities.getDate());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.report_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // res stays true for every id handled in this switch, so those menu events count as
        // consumed. Only unknown ids take super's answer.
        boolean res = true;

        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:
                finish();
                break;

            case R.id.action_connect_printer:

                // If checkBluetoothConnectivity returns true, the device list opens under request
                // code 1, which onActivityResult handles. Otherwise the system enable-Bluetooth
                // prompt is launched under code 2.
                if (blueToothHandler.checkBluetoothConnectivity()) {
                    Intent serverIntent = null;

                    serverIntent = new Intent(this, DeviceListPotraitActivity.class);

                    startActivityForResult(serverIntent, 1);
                } else {
                    // Ask the user to turn Bluetooth on
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, BlueToothHandler.REQUEST_ENABLE_BT);
                }

                break;

            case R.id.action_print_report:

                // Printing needs two checks in this order: the printer setting must be enabled,
                // then a printer must be connected. Each failed check shows its own toast and
                // prints nothing.
                if (settingsCRUD.enabled(ConstantValues.PRINTER_SETTING)) {

                    if (blueToothHandler.isPrinterConnected()) {
                        // getPrintCount for RECEIPT_TYPE_TWO_ sets how many times getSales(date)
                        // runs. A count of 2 runs it twice, and 0 skips the loop entirely.
                        if (printerCRUD.getPrintCount(PrinterCRUD.RECEIPT_TYPE_TWO_) > 0) {
                            for (int i = 0; i < printerCRUD.getPrintCount(PrinterCRUD.RECEIPT_TYPE_TWO_); i++) {
                                saleReportsCRUD.getSales(utilities.getDate());
                            }
                        }
                    } else {
                        Toast.makeText(this, ConstantValues.CONNECT_PRINTER, Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(this, ConstantValues.PRINTER_SETTING_OFF, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                res = super.onOptionsItemSelected(item);
                break;
        }

        return res;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only request code 1, the device picker, is handled here. A result for code 2 from the
        // enable prompt matches no case and does nothing.
        switch (requestCode) {
            case 1:

                if (resultCode == Activity.RESULT_OK) {
                    // Any open driver connection is closed before the chosen printer is opened, so
                    // a previous connection does not stay open.
                    BluetoothPrintDriver.close();

                    // The address goes into a static field, so the chosen printer outlives this
                    // activity and can be read wherever BlueToothHandler is used.
                    BlueToothHandler.SelectedBDAddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

                    boolean printerConnectionResponse = BluetoothPrintDriver.OpenPrinter(BlueToothHandler.SelectedBDAddress);

                    if (printerConnectionResponse) {
                        Toast.makeText(this, "Printer Connected", Toast.LENGTH_LONG).show();

                    } else {
                        // After a failed OpenPrinter the driver is closed again, so the failed
                        // attempt leaves it closed.
                        BluetoothPrintDriver.close();
                        Toast.makeText(this, "Printer Connection Failed", Toast.LENGTH_LONG).show();
                    }
                }
                break;

        }

    }
}
