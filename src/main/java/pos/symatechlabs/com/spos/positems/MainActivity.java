/*
 * Runs the point-of-sale screen. On create it checks the login, builds the database helpers,
 * starts a sale session and passes the category names and IDs to PosItemsView, which fills the
 * category strip and the item container. The cart lives in SalesCRUD and in public static fields
 * (views, arrays, transactionType) that other classes can read and write. Tapping the tax or total
 * row opens CompletePaymentCustomDialog for the cart total plus tax. The options menu launches
 * reports, settings, printer pairing, data sync and sign-out, and onStart rebuilds the categories
 * each time the screen becomes visible.
 */
package pos.symatechlabs.com.spos.positems;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;
import com.lorvalor.com.asynctasks.getCategories;
import com.lorvalor.com.asynctasks.syncSales;
import com.lorvalor.com.bluetooth.BlueToothHandler;
import com.lorvalor.com.bluetooth.DeviceListActivity;
import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.categories.CatCRUD;
import com.lorvalor.com.database.items.ItemCRUD;
import com.lorvalor.com.database.sales.SalesCRUD;
import com.lorvalor.com.database.users.AdminCRUD;
import com.lorvalor.com.database.users.UserCRUD;
import com.lorvalor.com.spos.views.positems.PosItemsView;

import java.text.NumberFormat;
import java.util.Locale;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.formutils.FormUtils;
import pos.symatechlabs.com.spos.settings.POSSettings;
import pos.symatechlabs.com.spos.utilities.NetworkTools;

public class MainActivity extends ActionBarActivity implements View.OnClickListener{
    //Sales PosItems Setup
    PosItemsView posItemsView;
    /**
     * Category names and IDs from two separate CatCRUD calls, always passed together to setView,
     * which pairs them by position.
     */
    public static String[] catName;
    public static String[] catID;
    LinearLayout categoryContainerLinearLayout,taxLayout,totalLayout;
    /**
     * The static view fields are overwritten in onCreate, so they refer to the views of the most
     * recently created instance.
     */
    public static LinearLayout itemsOnSaleContainer=null;
    public static LinearLayout itemsContainer=null;
    public static LinearLayout emptyitemsContainer=null;
    AboutCustomDialog aboutCustomDialog;
    public static String[] itemName;
    public static String[] itemID;
    public static String[] itemPrice;
    int counterValue = 0;
    public LayoutInflater inflator;
    public static SalesCRUD salesCRUD;
    Intent intent;
    ItemCRUD itemCRUD;
    CatCRUD catCRUD;
    CompletePaymentCustomDialog completePaymentCustomDialog;
    ChooseReportDateCustomDialog chooseReportDateCustomDialog;
    /**
     * Empty until the MPESA dialog sets it to "2" just before it starts the payment request.
     */
    public static String transactionType ="";
    NetworkTools networkTools;
    public static TextView subTotalTextView;
    public static TextView totalTextView;
    public static TextView taxTextView;
    NumberFormat formatter;
    ActionBar actionBar;
    FormUtils formUtils;
    UserCRUD userCRUD;
    AdminCRUD adminCRUD;
    BlueToothHandler blueToothHandler;
    /**
     * The same fields are reassigned every time a dialog is sized, so they only hold the values
     * from the last dialog shown.
     */
    WindowManager.LayoutParams lp;
    DisplayMetrics metrics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, or those calls return null.
        setContentView(R.layout.pos_items);
        actionBar = getSupportActionBar();
        actionBar.setTitle("sPOS");
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));

        formUtils = new FormUtils(MainActivity.this);
        userCRUD = new UserCRUD(MainActivity.this);
        adminCRUD = new AdminCRUD(MainActivity.this);
        networkTools = new NetworkTools(MainActivity.this);
        blueToothHandler = new BlueToothHandler(MainActivity.this);

        // When userCRUD reports no logged-in user, this starts the top-level MainActivity and
        // finishes this screen; nothing here returns early, so the rest of the setup still runs.
        if(userCRUD.userLogged() !=true){
            startActivity(new Intent(MainActivity.this, pos.symatechlabs.com.spos.MainActivity.class));
            finish();
        }

        lp = new WindowManager.LayoutParams();
        metrics = getResources().getDisplayMetrics();

        categoryContainerLinearLayout = (LinearLayout) findViewById(R.id.categoryContainerLinearLayout);
        itemsOnSaleContainer = (LinearLayout) findViewById(R.id.itemsOnSaleContainer);
        itemsContainer = (LinearLayout) findViewById(R.id.itemsContainer);
        emptyitemsContainer = (LinearLayout) findViewById(R.id.emptyitemsContainer);

        taxLayout = (LinearLayout) findViewById(R.id.taxLayout);
        totalLayout = (LinearLayout) findViewById(R.id.totalLayout);
        //set click listeners
        taxLayout.setOnClickListener(this);
        totalLayout.setOnClickListener(this);

        // Fixed to US grouping with exactly two decimals, so 1234.5 formats as "1,234.50".
        formatter = NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);

        totalTextView = (TextView) findViewById(R.id.totalTextView);
        taxTextView = (TextView) findViewById(R.id.taxTextView);
        subTotalTextView = (TextView) findViewById(R.id.subTotalTextView);

        itemCRUD = new ItemCRUD(MainActivity.this);
        catCRUD = new CatCRUD(MainActivity.this);
        // salesCRUD must exist before generateSessionID is called on it below.
        salesCRUD = new SalesCRUD(MainActivity.this);

        //Generate a session ID for the Sale
        salesCRUD.generateSessionID();

        catID = catCRUD.getCategoryIDs();
        catName = catCRUD.getCategories();

        //start getting items
        posItemsView = new PosItemsView(MainActivity.this);

        // The view is built only when at least one category exists; with none, the container stays
        // empty and a toast explains why.
        if (catCRUD.count() > 0){
            posItemsView.setView(catName, catID, categoryContainerLinearLayout, itemsContainer);
        }
        else{
            Toast.makeText(MainActivity.this, ConstantValues.NO_CATEGORY_AVAILABLE, Toast.LENGTH_LONG).show();
        }

        // The empty-items placeholder starts out visible, before anything is added to the sale.
        emptyitemsContainer.setVisibility(View.VISIBLE);
        inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Shows a zero total with the currency prefix until items are added.
        totalTextView.setText(" Total : " + ConstantValues.KENYA_SHILLING + " " + "0.00");
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.pos_user_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as handled; only the default branch passes the decision to
        // the superclass.
        boolean ret = true;

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Home is consumed but does nothing.
                break;

            case R.id.action_report:
                startActivity(new Intent(MainActivity.this, pos.symatechlabs.com.spos.reports.MainActivity.class));
                break;

            case R.id.action_settings:
                startActivity(new Intent(MainActivity.this, POSSettings.class));
                break;

            case R.id.action_connect_printer:
                // With Bluetooth available, DeviceListActivity opens under request code 1, which
                // onActivityResult handles. Otherwise the system prompt to turn Bluetooth on opens
                // under code 2, which onActivityResult has no case for, so the user must tap
                // connect again after enabling it.
                if(blueToothHandler.checkBluetoothConnectivity() == true){
                    // Launch the DeviceListActivity to see devices and do scan
                    Intent serverIntent = new Intent(MainActivity.this, DeviceListActivity.class);
                    startActivityForResult(serverIntent, 1);

                }
                else{
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, BlueToothHandler.REQUEST_ENABLE_BT);
                }
                break;

            case R.id.action_sync:
                // The category download starts only when connected, and it is given the admin user
                // ID.
                if (networkTools.checkConnectivity() == true) {
                    new getCategories(MainActivity.this , adminCRUD.getUserID()).execute();
                } else {
                    Toast.makeText(MainActivity.this, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.action_sync_sales:

                // Sales sync needs at least one unsynced sale and a connection; with zero unsynced
                // sales the user is told the terminal is up to date, and no network check is made.
                if (salesCRUD.unSyncedCount() > 0){
                    if(networkTools.checkConnectivity() == true){
                        new syncSales(MainActivity.this , adminCRUD.getUserID()).execute();

                    } else {
                        Toast.makeText(MainActivity.this, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();
                    }
                }
                else{
                    Toast.makeText(MainActivity.this, ConstantValues.TERMINAL_UP_TO_DATE, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.action_signout:

                // Navigation happens only if userLogout returns true, and this screen then closes;
                // on false the user stays on this screen.
                if(userCRUD.userLogout() == true){
                    startActivity(new Intent(MainActivity.this, pos.symatechlabs.com.spos.MainActivity.class));
                    finish();
                }
                break;

            case R.id.action_about:
                aboutCustomDialog = new AboutCustomDialog(MainActivity.this);

                lp = new WindowManager.LayoutParams();
                metrics = getResources().getDisplayMetrics();

                lp.copyFrom(aboutCustomDialog.getWindow().getAttributes());
                // The dialog is 80% of the screen width, so a 1080-pixel screen gives 864 pixels.
                lp.width = (int) ((metrics.widthPixels) * 0.80);
                lp.height  =  WindowManager.LayoutParams.WRAP_CONTENT;;
                // The attributes are applied after show() so the sizing lands on the dialog window
                // once it is shown.
                aboutCustomDialog.show();
                aboutCustomDialog.getWindow().setAttributes(lp);
                // A transparent background lets the dialog's own layout set its visible shape.
                aboutCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                break;

            case R.id.action_share:
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "Get sPOS and start managing your sales for Free at the Play Store : https://download.example/app");
                intent.putExtra(Intent.EXTRA_SUBJECT, "sPOS.");
                startActivity(Intent.createChooser(intent, "Share App via"));
                break;

            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }

        return ret;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Categories are re-read from the database every time the activity becomes visible, so
        // changes to the category table appear on return.
        catID = catCRUD.getCategoryIDs();
        catName = catCRUD.getCategories();

        //start getting items
        posItemsView = new PosItemsView(MainActivity.this);
        // The old category views are cleared so that setView starts from an empty container. On
        // first launch this replaces the view that onCreate built, and unlike onCreate there is no
        // check for zero categories.
        categoryContainerLinearLayout.removeAllViews();
        posItemsView.setView(catName, catID, categoryContainerLinearLayout, itemsContainer);
        inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.taxLayout:
                //check whether the total is > 0
                if(salesCRUD.cartTotal()> 0) {
                    completePaymentCustomDialog = new CompletePaymentCustomDialog(MainActivity.this, (salesCRUD.cartTotal()+salesCRUD.taxCalculation()));

                    lp = new WindowManager.LayoutParams();
                    metrics = getResources().getDisplayMetrics();

                    lp.copyFrom(completePaymentCustomDialog.getWindow().getAttributes());
                    // Payment dialogs are half the screen width, so a 1080-pixel screen gives 540
                    // pixels.
                    lp.width = (int) ((metrics.widthPixels) * 0.50);
                    lp.height  =  WindowManager.LayoutParams.WRAP_CONTENT;
                    completePaymentCustomDialog.show();
                    completePaymentCustomDialog.getWindow().setAttributes(lp);
                    completePaymentCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                break;

            case R.id.totalLayout:
                //check whether the total is > 0
                if(salesCRUD.cartTotal()> 0){
                    completePaymentCustomDialog = new CompletePaymentCustomDialog(MainActivity.this, (salesCRUD.cartTotal()+salesCRUD.taxCalculation()));

                    lp = new WindowManager.LayoutParams();
                    metrics = getResources().getDisplayMetrics();

                    lp.copyFrom(completePaymentCustomDialog.getWindow().getAttributes());
                    lp.width = (int) ((metrics.widthPixels) * 0.50);
                    lp.height  =  WindowManager.LayoutParams.WRAP_CONTENT;
                    completePaymentCustomDialog.show();
                    completePaymentCustomDialog.getWindow().setAttributes(lp);
                    completePaymentCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                break;

            default:
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1, the device picker, is handled; every other result is ignored.
        switch(requestCode) {
            case 1:
                // When DeviceListActivity returns with a device address
                if (resultCode == Activity.RESULT_OK) {
                    // Any open printer connection is closed before connecting to the newly chosen
                    // address.
                    BluetoothPrintDriver.close();
                    // The address is stored in a static field on BlueToothHandler, where other
                    // code can find the selected printer.
                    BlueToothHandler.SelectedBDAddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

                    // Attempt to connect to the device
                    if(BluetoothPrintDriver.OpenPrinter(BlueToothHandler.SelectedBDAddress) == false){

                        BluetoothPrintDriver.close();
                        Toast.makeText(MainActivity.this, "Printer Connection Failed", Toast.LENGTH_LONG).show();

                    }
                    else{
                        Toast.makeText(MainActivity.this, "Printer Connected", Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode)
        {
            // Consuming the back key keeps the user on the sales screen; every other key goes to
            // the default handling.
            case KeyEvent.KEYCODE_BACK:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
