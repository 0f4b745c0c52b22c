/*
 * Keeps the open sale's cart as rows of the sales table in the local SQLite database, scoped by
 * the static sessionID, and redraws the cart and its totals on the main screen from those rows.
 * Items enter through cartHandler and add as rows with quantity 1, ongoing status, not synced and
 * discount "0". update and delete change the current session's rows and then redraw through
 * cartLayout, which fills the subtotal, tax and total text views from cartTotal and
 * taxCalculation. completeSale marks the session completed and caches formatted totals in fields,
 * and printReceipt reads those fields, so it must run after them. It then prints receipts if
 * printing is enabled, starts a new session, and starts the sync service when a connection is
 * available.
 */
package com.lorvalor.com.database.sales;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;
import com.lorvalor.com.bluetooth.BlueToothHandler;
import com.lorvalor.com.bluetooth.PrintedTextHandler;
import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.SqlDatabaseHelper;
import com.lorvalor.com.database.items.ItemCRUD;
import com.lorvalor.com.database.printer.PrinterCRUD;
import com.lorvalor.com.database.settings.SettingsCRUD;
import com.lorvalor.com.database.tax.TaxCRUD;
import com.lorvalor.com.database.users.AdminCRUD;
import com.lorvalor.com.database.users.UserCRUD;
import com.lorvalor.com.sPOS;
import com.lorvalor.com.services.SalesDataSync;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.UUID;

import pos.symatechlabs.com.spos.positems.MainActivity;
import pos.symatechlabs.com.spos.settings.items.ItemActivity;
import pos.symatechlabs.com.spos.utilities.NetworkTools;
import pos.symatechlabs.com.spos.utilities.Utilities;

public class SalesCRUD {
    /**
     * Replaced by a new pair of containers for every cart row in cartLayout, so after a redraw
     * these fields hold the last row's containers.
     */
    LinearLayout salesContainer, qtyContainer;
    public ActionBarActivity activity;
    /**
     * Values stored in the status column: "1" while a line is in the open cart, "2" once
     * completeSale has closed the session.
     */
    public static String SALES_COMPLETED = "2", SALES_ONGOING = "1";
    /**
     * Static, so it is shared by every SalesCRUD instance. Every session-scoped query and the add
     * call in cartHandler use it, and add trims it, so generateSessionID has to run before the
     * first item is added.
     */
    public static String sessionID;
    /**
     * One shared cursor that each query method overwrites. cartLayout closes it before calling
     * cartTotal, because cartTotal and taxCalculation assign a new cursor to this field.
     */
    Cursor cursor;
    ItemCRUD itemCRUD;
    TaxCRUD taxCRUD;
    String[] taxArray;
    /**
     * total holds the line total of the row cartLayout is drawing. realTotal and discountTotal are
     * rebuilt from zero on each cartTotal run, and netTotal on each taxCalculation run.
     * completeSale reads discountTotal right after a cartTotal call.
     */
    double total = 0, realTotal, netTotal, discountTotal;
    /**
     * Formatted currency strings that completeSale writes before printing and printReceipt writes
     * onto each copy.
     */
    public static String totalAmount, subTotal, taxTotal;
    /**
     * Number of lines the item name may take in a cart row before it is cut off with an ellipsis.
     */
    int itemNameMaxLines = 1;
    SettingsCRUD settingsCRUD;
    /**
     * Running sum of quantity times unit price over the printed lines, reset at the start of each
     * printReceipt call.
     */
    double totalPrint;
    String finalPriceS;
    /**
     * US-locale number format fixed at two decimals, with grouping, for example 1234.5 becomes
     * "1,234.50".
     */
    NumberFormat formatter;
    public String date, time;
    /**
     * Formatted total discount for the receipt, set in completeSale from discountTotal.
     */
    public String discountAmount;
    /**
     * discount builds up the item's stored discount inside update. itemPrice holds that item's
     * stored price times quantity, not a catalog price.
     */
    double discount = 0, itemPrice = 0;
    /**
     * Replaced in the constructor. The separate utilities field, built with the activity, supplies
     * the device id for session ids and sync.
     */
    Utilities util = new Utilities();
    UserCRUD userCRUD;
    PrintedTextHandler printedTextHandler;
    BlueToothHandler blueToothHandler;
    AdminCRUD adminCRUD;
    PrinterCRUD printerCRUD;
    NetworkTools networkTools;
    EditCartItemCustomDialog editCartItemCustomDialog;
    Utilities utilities;

    /**
     * Builds every helper against the given activity, which is also used for the cart views, the
     * edit dialog and starting the sync service.
     */
    public SalesCRUD(ActionBarActivity activity) {
        this.activity = activity;
        itemCRUD = new ItemCRUD(this.activity);
        taxCRUD = new TaxCRUD(this.activity);
        settingsCRUD = new SettingsCRUD(this.activity);
        formatter = NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        util = new Utilities();
        userCRUD = new UserCRUD(this.activity);
        printedTextHandler = new PrintedTextHandler();
        blueToothHandler = new BlueToothHandler(this.activity);
        adminCRUD = new AdminCRUD(this.activity);
        printerCRUD = new PrinterCRUD(this.activity);
        networkTools = new NetworkTools(this.activity);
        utilities = new Utilities(this.activity);
    }

    /**
     * Counts rows whose session column equals ItemActivity.CAT_ID and whose ITEM_STATUS column is
     * '1'. Both values are written into the SQL text in quotes.
     */
    public int count() {
        return sPOS.dbFunctions.count("SELECT app_sales_id  FROM " + SqlDatabaseHelper.TBL_SALES
                + " WHERE " + SqlDatabaseHelper.SALES_SESSIONID
                + " = '" + ItemActivity.CAT_ID + "' AND "
                + SqlDatabaseHelper.ITEM_STATUS + " ='1'");
    }
    /**
     * The query groups the unsynced rows by session, so it returns one result row per session that
     * still has unsynced lines.
     */
    public int syncCount() {
        return sPOS.dbFunctions.count("SELECT app_sales_id  FROM "
                + SqlDatabaseHelper.TBL_SALES
                + " WHERE " + SqlDatabaseHelper.SALE_SYNCED + " ='"
                + ConstantValues.NOT_SYNCED + "'" + " GROUP BY "
                + SqlDatabaseHelper.SALES_SESSIONID
        );
    }
    /**
     * Same filter as syncCount but without grouping, so each unsynced sale line is a result row.
     */
    public int unSyncedCount() {
        return sPOS.dbFunctions.count("SELECT app_sales_id  FROM "
                + SqlDatabaseHelper.TBL_SALES
                + " WHERE " + SqlDatabaseHelper.SALE_SYNCED + " ='"
                + ConstantValues.NOT_SYNCED + "'"
        );
    }

    /**
     * Joins a random UUID, the device id from utilities, and the last four digits of the current
     * time in seconds. For example, a seconds value ending in 4567 adds "4567".
     */
    public void generateSessionID() {
        Long tsLong = System.currentTimeMillis() / 1000;
        String ts = tsLong.toString();
        sessionID = UUID.randomUUID().toString()
                + utilities.getUIUD()
                + ts.substring(ts.length() - 4);
    }

    /**
     * Inserts one new line for the item and never checks for an existing row of that item. The tax
     * name and percentages are copied from the tax table when the row is inserted, so the row
     * keeps them as they were at that moment.
     */
    public void add(String sessionID, String itemID, String itemName, String itemPrice, String itemTax, String date, String time) {
        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.SALES_SESSIONID, sessionID.trim());
        values.put(SqlDatabaseHelper.SALES_ITEMID, itemID.trim());
        values.put(SqlDatabaseHelper.SALES_ITEMNAME, itemName);
        values.put(SqlDatabaseHelper.SALES_ITEMPRICE, itemPrice.trim());
        values.put(SqlDatabaseHelper.SALES_ITEMTAX, itemTax);
        // itemTax is the tax column value from the catalog item, and taxCalculation later splits
        // it on commas.
        values.put(SqlDatabaseHelper.SALES_TAXNAME, taxCRUD.getTax(itemTax, TaxCRUD.TAX_NAME));
        values.put(SqlDatabaseHelper.SALES_TAXPERCENTAGES, taxCRUD.getTax(itemTax, TaxCRUD.TAX_PERCENTAGES));
        values.put(SqlDatabaseHelper.SALES_DATE, date);
        values.put(SqlDatabaseHelper.SALES_TIME, time);
        values.put(SqlDatabaseHelper.SALES_USERID, userCRUD.getUserLoggedID());
        values.put(SqlDatabaseHelper.SALES_QTY, "1");
        values.put(SqlDatabaseHelper.SALES_STATUS, SALES_ONGOING);
        values.put(SqlDatabaseHelper.SALE_SYNCED, ConstantValues.NOT_SYNCED);
        values.put(SqlDatabaseHelper.SALES_DISCOUNT, "0");
        try {
            // SQLiteDatabase.insert reports most failures by returning -1 rather than throwing,
            // and that result is not checked, so a failed insert leaves the cart unchanged without
            // notice.
            sPOS.database.insert(SqlDatabaseHelper.TBL_SALES, null, values);
        } catch (SQLException e) {

        }
    }

    /**
     * Reads the catalog price of the item from the items table, not from the cart. Returns "0"
     * when there is no such item or the read fails, including a null price, which throws in
     * toString and is caught.
     */
    public String getItemPrice(String itemID) {
        String returnResult = "0";
        try {
            cursor = sPOS.database.rawQuery(
                    "SELECT " + SqlDatabaseHelper.ITEM_PRICE + " FROM "
                            + SqlDatabaseHelper.TBL_ITEMS + " WHERE "
                            + SqlDatabaseHelper.ITEM_ID + " =? ",
                    new String[]{itemID});
            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                returnResult = cursor.getString(0).toString();
            }
        } catch (Exception e) {
            Log.d("SQL_ERRORp ", e.getMessage());
            returnResult = "0";
        }

        return returnResult;
    }

    /**
     * Returns price * qty for the item in the current session, or 0 when missing or not a
     * number; decimal prices count with their fraction.
     */
    public double getItemRealPrice(String itemID) {
        double returnValue = 0;
        try {
            cursor = sPOS.database.rawQuery(
                    "SELECT " + SqlDatabaseHelper.SALES_ITEMPRICE + " , "
                            + SqlDatabaseHelper.SALES_QTY
                            + " FROM " + SqlDatabaseHelper.TBL_SALES + " WHERE "
                            + SqlDatabaseHelper.SALES_ITEMID + " =?  AND "
                            + SqlDatabaseHelper.SALES_SESSIONID + " = ?",
                    new String[]{itemID, sessionID});

            if (cursor.moveToFirst()) {
                double fp = Double.parseDouble(cursor.getString(0).toString());
                double qty = Double.parseDouble(cursor.getString(1).toString());
                returnValue = fp * qty;
            }
            cursor.close();
        } catch (Exception e) {
            Log.d("SQL_ERRORp ", e.getMessage());
        }
        return returnValue;
    }

    /**
     * Returns the stored discount text of the item's first row in the current session, and "0"
     * when there is no row or the query fails.
     */
    public String getDiscountAmount(String itemID) {
        String returnResult = "0";
        try {
            cursor = sPOS.database.rawQuery(
                    "SELECT " + SqlDatabaseHelper.SALES_DISCOUNT + " FROM " + SqlDatabaseHelper.TBL_SALES +
                            " WHERE " + SqlDatabaseHelper.SALES_ITEMID + " =? AND " +
                            SqlDatabaseHelper.SALES_SESSIONID + " =? ", new String[]{itemID, sessionID});
            if (cursor.moveToFirst()) {
                returnResult = cursor.getString(0).toString();
            }
            cursor.close();

        } catch (Exception e) {

        }
        return returnResult;
    }

    /**
     * In selling-price mode, the discount argument is a new unit price, applied only when it
     * parses and is above zero. Otherwise it is an amount added to the stored discount. A
     * non-blank qty replaces the quantity. All of the item's rows in the session are updated, and
     * then the cart is redrawn.
     */
    public void update(String itemID, String qty, String discount, LinearLayout salesLayout) {
        ContentValues values = new ContentValues();
        // Date and time are moved to the moment of the edit and the status is set back to ongoing.
        values.put(SqlDatabaseHelper.SALES_DATE, util.getDate());
        values.put(SqlDatabaseHelper.SALES_TIME, util.getTime());
        values.put(SqlDatabaseHelper.SALES_STATUS, SALES_ONGOING);
        // The discount limit is based on the stored price and quantity from before this call. A
        // new qty given in the same call is written later and does not change the limit.
        itemPrice = getItemRealPrice(itemID);
        // In this mode the discount column is not written, so an existing discount is kept.
        if (settingsCRUD.enabled(ConstantValues.SETTING_SELLING_PRICE)) {
            try {
                // Text that does not parse, or a value of zero or below, leaves the price
                // unchanged.
                if (Double.parseDouble(discount) > 0) {
                    values.put(SqlDatabaseHelper.SALES_ITEMPRICE, discount);
                }
            } catch (Exception e) {

            }
        } else {
            try {
                // The earlier discount is read back as text and falls back to 0 if it does not
                // parse.
                this.discount = Double.parseDouble(getDiscountAmount(itemID));
            } catch (Exception e) {
                this.discount = 0;
            }
            // A blank discount skips this step. Non-numeric text passes this check, and the parse
            // below then throws a NumberFormatException that update does not catch.
            if (discount.trim().length() > 0 && discount != null) {
                // Example: line 300 with 50 already off accepts a further discount below 250,
                // keeping the total discount below 300; an equal or larger value is ignored.
                if (Double.parseDouble(discount) < (itemPrice - this.discount)) {
                    this.discount = this.discount + Double.parseDouble(discount);
                    // Rounds half-up to cents and drops trailing zeros. For example, 50 + 12.345
                    // is stored as "62.35" and 50 + 10 as "60", so an untouched discount stays
                    // exactly "0", the text that cartLayout and cartTotal test for.
                    values.put(SqlDatabaseHelper.SALES_DISCOUNT, BigDecimal.valueOf(this.discount).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
                } else {

                    Log.d("EXceuting", "HERE");
                }

            }
        }
        // A blank qty keeps the current quantity. The text is stored as given, and the total
        // methods later parse it.
        if (qty.trim().length() > 0) {
            values.put(SqlDatabaseHelper.SALES_QTY, qty);
        }
        try {
            // Update errors are only logged. The cart is redrawn from whatever the table holds.
            sPOS.database.update(SqlDatabaseHelper.TBL_SALES, values, SqlDatabaseHelper.SALES_ITEMID + "=? and "
                    + SqlDatabaseHelper.SALES_SESSIONID + "=?", new String[]{itemID, sessionID});
        } catch (SQLException e) {
            Log.d("ERROR", e.getMessage());
        }
        // The redraw also recomputes the subtotal, tax and total labels.
        cartLayout(salesLayout);
    }

    /**
     * Deletes every row of the item in the current session, whatever its status, then redraws. A
     * delete error is ignored.
     */
    public void delete(String itemID, LinearLayout salesLayout) {
        try {
            sPOS.database.delete(SqlDatabaseHelper.TBL_SALES, SqlDatabaseHelper.SALES_ITEMID + "=? and "
                            + SqlDatabaseHelper.SALES_SESSIONID + " =?",
                    new String[]{itemID, sessionID});
        } catch (SQLException e) {

        }
        cartLayout(salesLayout);
    }

    /**
     * Looks up the item's tax column in the catalog and adds a row with today's date and time.
     * Each call adds a row even if the item is already in the cart.
     */
    public void cartHandler(String itemID, String itemName, String itemPrice, LinearLayout salesLayout) {
        add(sessionID, itemID, itemName, itemPrice, itemCRUD.getItem(ItemCRUD.ITEM_TAX, itemID), util.getDate(), util.getTime());
        cartLayout(salesLayout);
    }


    /**
     * Rebuilds the whole cart view from the table. Each ongoing item in the session gets a
     * separator, a horizontal row with the name and line total, and a container with the quantity.
     * Tapping either row opens the edit dialog for that item. The method ends by setting the three
     * total labels.
     */
    public void cartLayout(LinearLayout salesLayout) {

        LinearLayout.LayoutParams salesLinearLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams txNameParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams txSeparator = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams txPriceParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Width is 0 on both views, so the weights decide it. With the weight sum of 3 set on each
        // row, the name gets about 43% and the price about 57%.
        txNameParams.weight = 1.3f;
        txPriceParams.weight = 1.7f;
        txSeparator.weight = 3;


        txNameParams.gravity = Gravity.CENTER_VERTICAL;
        salesLinearLayoutParams.setMargins(0, 5, 0, 5);

        // These first containers are cleared and then replaced inside the loop. Clearing
        // salesLayout drops the views of the previous draw.
        salesContainer = new LinearLayout(activity);
        qtyContainer = new LinearLayout(activity);

        // remove all views
        salesContainer.removeAllViews();
        qtyContainer.removeAllViews();
        salesLayout.removeAllViews();

        try {
            // GROUP BY item id shows an item once even when it has several rows, with the values
            // taken from one of those rows. DESC on app_sales_id puts the most recently added
            // items at the top.
            cursor = sPOS.database.rawQuery("SELECT " +
                            SqlDatabaseHelper.SALES_ITEMNAME + " , " +
                            SqlDatabaseHelper.SALES_ITEMPRICE + " , " +
                            SqlDatabaseHelper.SALES_QTY + " , " +
                            SqlDatabaseHelper.SALES_ITEMID + " , " +
                            SqlDatabaseHelper.SALES_DISCOUNT +
                            " FROM " + SqlDatabaseHelper.TBL_SALES +
                            " WHERE " + SqlDatabaseHelper.SALES_SESSIONID + " =? AND " +
                            SqlDatabaseHelper.SALES_STATUS + " =? " +
                            " GROUP BY " + SqlDatabaseHelper.SALES_ITEMID +
                            " ORDER BY app_sales_id DESC",
                    new String[]{sessionID, SALES_ONGOING});
            if (cursor.moveToFirst()) {
                do {
                    // itemname and itemid are hidden copies placed in the quantity container, so
                    // its click listener reads the name and id from views of its own row. itemID_
                    // is hidden and added straight to salesLayout.
                    final TextView itemName_ = new TextView(activity);
                    final TextView itemname = new TextView(activity);
                    final TextView itemPrice_ = new TextView(activity);
                    final TextView itemQty_ = new TextView(activity);
                    final TextView itemID_ = new TextView(activity);
                    final TextView itemid = new TextView(activity);

                    itemName_.setTextColor(Color.parseColor("#000000"));
                    itemPrice_.setTextColor(Color.parseColor("#212121"));
                    itemQty_.setTextColor(Color.parseColor("#cad36f"));

                    itemName_.setLayoutParams(txNameParams);
                    itemPrice_.setLayoutParams(txPriceParams);

                    itemName_.setTextSize(17);
                    itemPrice_.setTextSize(15);
                    itemQty_.setTextSize(17);
                    itemName_.setPadding(12, 0, 0, 0);
                    itemQty_.setPadding(12, 0, 0, 0);

                    itemName_.setTypeface(null, Typeface.BOLD);
                    itemPrice_.setTypeface(null, Typeface.BOLD);
                    itemQty_.setTypeface(null, Typeface.BOLD);

                    // Column order follows the SELECT: 0 name, 1 price, 2 qty, 3 item id, 4
                    // discount. A null value throws here, and the outer catch stops the loop with
                    // the rows drawn so far kept.
                    itemName_.setText(cursor.getString(0).toString().trim());
                    itemQty_.setText(cursor.getString(2).toString().trim());
                    itemID_.setText(cursor.getString(3).toString().trim());
                    itemname.setText(cursor.getString(0).toString().trim());
                    itemid.setText(cursor.getString(3).toString().trim());

                    itemID_.setVisibility(View.GONE);
                    itemname.setVisibility(View.GONE);
                    itemid.setVisibility(View.GONE);

                    itemName_.setEllipsize(TextUtils.TruncateAt.END);
                    itemName_.setLines(itemNameMaxLines);

                    // Each row gets fresh containers, so each row's views have a parent of their
                    // own.
                    salesContainer = new LinearLayout(activity);
                    qtyContainer = new LinearLayout(activity);

                    salesContainer.removeAllViews();
                    qtyContainer.removeAllViews();

                    salesContainer.setWeightSum(3);

                    salesContainer.setOrientation(LinearLayout.HORIZONTAL);


                    salesContainer.addView(itemName_);
                    salesContainer.addView(itemPrice_);

                    qtyContainer.addView(itemid);
                    qtyContainer.addView(itemname);
                    salesLayout.addView(itemID_);
                    qtyContainer.addView(itemQty_);

                    salesContainer.setLayoutParams(salesLinearLayoutParams);


                    Log.d("S_NAME", cursor.getString(0).toString());
                    Log.d("S_PRICE", cursor.getString(1).toString());
                    Log.d("S_QTY", cursor.getString(2).toString());
                    Log.d("S_ITEMID", cursor.getString(3).toString());
                    Log.d("S_DISCOUNT", cursor.getString(4).toString());
                    // In selling-price mode the line total is price times quantity. Otherwise the
                    // stored discount is taken off unless its text is exactly "0". For example,
                    // price 120, qty 3 and discount "30" give 330.00.
                    if (settingsCRUD.enabled(ConstantValues.SETTING_SELLING_PRICE)) {
                        total = Double.valueOf(String.format(Locale.US, "%.2f",
                                (Double.valueOf(cursor.getString(1).toString().trim()) * Double.valueOf(cursor.getString(2).toString().trim()))));
                    } else {

                        // Text such as "0.0" fails this test, but subtracting it gives the same
                        // result.
                        if (!cursor.getString(4).toString().trim().equalsIgnoreCase("0")) {
                            total = Double.valueOf(String.format(Locale.US, "%.2f", (
                                    Double.valueOf(cursor.getString(1).toString().trim())
                                            * Double.valueOf(cursor.getString(2).toString().trim())
                                            - Double.valueOf(cursor.getString(4).toString().trim()))));
                        } else {
                            total = Double.valueOf(String.format(Locale.US, "%.2f",
                                    (Double.valueOf(cursor.getString(1).toString().trim())) * Double.valueOf(cursor
                                            .getString(2).toString().trim())));
                        }
                    }

                    // Shown with the shared formatter, for example 1330 as "1,330.00".
                    itemPrice_.setText(formatter.format(total).toString());

                    itemPrice_.setGravity(Gravity.RIGHT);

                    // A 2-pixel grey line drawn above each cart row.
                    TextView txSeparator_ = new TextView(activity);
                    txSeparator_.setHeight(2);
                    txSeparator_.setPadding(0, 15, 0, 15);
                    txSeparator_.setLayoutParams(txSeparator);
                    txSeparator_.setBackgroundColor(Color.parseColor("#e8e5e5"));
                    salesLayout.addView(txSeparator_);
                    salesLayout.addView(salesContainer);
                    salesLayout.addView(qtyContainer);
                    // Both listeners open the same dialog for this row's item and set its width to
                    // half the screen width, for example 640 px on a 1280 px wide display. The
                    // attributes are applied after show().
                    qtyContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            editCartItemCustomDialog = new EditCartItemCustomDialog(activity, itemid.getText().toString().trim(), itemname.getText().toString().trim());
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                            lp.copyFrom(editCartItemCustomDialog.getWindow().getAttributes());
                            // The same width rule as the quantity listener.
                            lp.width = (int) ((metrics.widthPixels * 0.50));
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            editCartItemCustomDialog.show();
                            editCartItemCustomDialog.getWindow().setAttributes(lp);
                            editCartItemCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                    });
                    salesContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            editCartItemCustomDialog = new EditCartItemCustomDialog(activity, itemID_.getText().toString().trim(), itemName_.getText().toString().trim());
                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                            lp.copyFrom(editCartItemCustomDialog.getWindow().getAttributes());
                            lp.width = (int) ((metrics.widthPixels * 0.50));
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            editCartItemCustomDialog.show();
                            editCartItemCustomDialog.getWindow().setAttributes(lp);
                            editCartItemCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }
                    });
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("SQL_ERRORs", e.getMessage());
        }

        // Closed here, before cartTotal and taxCalculation, because they replace the shared
        // cursor.
        cursor.close();

        // The subtotal is net of discounts and the tax is added on top. The total line calls
        // cartTotal and taxCalculation a second time, so each runs twice per redraw.
        MainActivity.subTotalTextView.setText(ConstantValues.KENYA_SHILLING + " " + formatter.format(cartTotal()).toString());
        MainActivity.taxTextView.setText(ConstantValues.KENYA_SHILLING + " " + formatter.format(taxCalculation()).toString());
        MainActivity.totalTextView.setText(" Total : " + ConstantValues.KENYA_SHILLING + " " + formatter.format((cartTotal() + taxCalculation())).toString());
    }

    /**
     * Sums price times quantity minus discount over every ongoing row of the session, without the
     * grouping cartLayout uses. For example, rows (100, 2, "0") and (50, 1, "10") give 200 + 40 =
     * 240, with discountTotal 10.
     */
    public Double cartTotal() {
        realTotal = 0;
        discountTotal = 0;
        try {
            cursor = sPOS.database.rawQuery(
                    "SELECT " + SqlDatabaseHelper.SALES_ITEMPRICE + " , "
                            + SqlDatabaseHelper.SALES_QTY + " , "
                            + SqlDatabaseHelper.SALES_DISCOUNT + " FROM "
                            + SqlDatabaseHelper.TBL_SALES + " WHERE "
                            + SqlDatabaseHelper.SALES_SESSIONID + " =? AND "
                            + SqlDatabaseHelper.SALES_STATUS + " =?",
                    new String[]{sessionID, SALES_ONGOING});
            if (cursor.moveToFirst()) {
                do {
                    try {
                        // The discount is subtracted whenever its text is not exactly "0". The
                        // settings mode is not checked here.
                        if (!cursor.getString(2).toString().trim().equalsIgnoreCase("0")) {
                            realTotal = realTotal + ((Double.parseDouble(cursor.getString(0).toString().trim()) * Double.parseDouble(cursor.getString(1).toString().trim())) - Double.parseDouble(cursor.getString(2).toString().trim()));
                        } else {
                            realTotal = realTotal + (Double.parseDouble(cursor.getString(0).toString().trim()) * Double.parseDouble(cursor.getString(1).toString().trim()));

                        }
                        // discountTotal keeps the sum for completeSale, which formats it for the
                        // receipt.
                        discountTotal = discountTotal + Double.parseDouble(cursor.getString(2).toString().trim());

                    } catch (NumberFormatException nfe) {
                        // A line that does not parse ends the sum early and returns the total of
                        // the rows read before it.
                        return realTotal;
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("SQL_ERROR ", e.getMessage());
        }
        cursor.close();
        return realTotal;
    }


    /**
     * With taxes enabled, each ongoing row's tax column is a comma-separated list of tax ids, and
     * every id adds its percentage of the discounted line total. For example, price 100, qty 2,
     * discount "20" and taxes at 16% and 2% give 180 × 0.16 + 180 × 0.02 = 32.40. With taxes
     * disabled the result is 0.00.
     */
    public Double taxCalculation() {
        netTotal = 0;
        if (settingsCRUD.enabled(ConstantValues.TAXES_SETTING)) {
            try {
                cursor = sPOS.database.rawQuery(
                        "SELECT " + SqlDatabaseHelper.SALES_ITEMPRICE + " , "
                                + SqlDatabaseHelper.SALES_ITEMTAX + " , "
                                + SqlDatabaseHelper.SALES_QTY + " , "
                                + SqlDatabaseHelper.SALES_DISCOUNT + " FROM "
                                + SqlDatabaseHelper.TBL_SALES + " WHERE "
                                + SqlDatabaseHelper.SALES_SESSIONID + " =? AND "
                                + SqlDatabaseHelper.SALES_STATUS + " =? ",
                        new String[]{sessionID, SALES_ONGOING});
                if (cursor.moveToFirst()) {
                    do {
                        try {
                            // A single id gives a one-element array, so a row with one tax is
                            // taxed once.
                            taxArray = cursor.getString(1).toString().trim().split(",");
                            for (int i = 0; i < taxArray.length; i++) {
                                // As in cartTotal, any discount text other than "0" is subtracted
                                // before the rate is applied.
                                if (!cursor.getString(3).toString().trim().equalsIgnoreCase("0")) {
                                    netTotal = netTotal +
                                            ((Double.parseDouble(cursor.getString(0).toString().trim()) *
                                                    Double.parseDouble(cursor.getString(2).toString().trim())
                                                    - Double.parseDouble(cursor.getString(3).toString().trim())) *
                                                    (taxCRUD.getTax(taxArray[i].trim()) / 100.0));
                                } else {
                                    netTotal = netTotal +
                                            ((Double.parseDouble(cursor.getString(0).toString().trim()) *
                                                    Double.parseDouble(cursor.getString(2).toString().trim())) *
                                                    (taxCRUD.getTax(taxArray[i].trim()) / 100.0));
                                }
                            }

                        } catch (NumberFormatException nfe) {
                            // A value that does not parse drops the tax of the whole cart to 0.00,
                            // not just that row's.
                            return 0.00;
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.d("SQL_ERROR ", e.getMessage());
            }
            cursor.close();
            // Rounds via a formatted string, in the US locale so that Double.valueOf can read
            // it back whatever the device's decimal mark.
            return Double.valueOf(String.format(Locale.US, "%.2f", netTotal));
        } else {
            // netTotal was reset above, so this branch gives 0.0.
            return Double.valueOf(String.format(Locale.US, "%.2f", netTotal));
        }
    }

    /**
     * True when at least one ongoing row of the current session has the item. The session and item
     * id are written into the SQL text in quotes.
     */
    public boolean existsInCart(String itemID) {
        int itemCount = sPOS.dbFunctions.count("SELECT " + SqlDatabaseHelper.SALES_ITEMID +
                " FROM " + SqlDatabaseHelper.TBL_SALES + " WHERE " + SqlDatabaseHelper.SALES_SESSIONID +
                " = '" + sessionID
                + "' AND " + SqlDatabaseHelper.SALES_ITEMID + " = '" + itemID + "' AND "
                + SqlDatabaseHelper.SALES_STATUS + " = '" + SALES_ONGOING + "'");
        if (itemCount > 0) {

            return true;
        } else {

            return false;
        }
    }

    /**
     * The order of steps matters. Totals are cached while the rows are still ongoing, because
     * cartTotal and taxCalculation read only ongoing rows. Printing reads the completed rows of
     * sessionID, so it must come before generateSessionID. Only an SQLException makes the result
     * false.
     */
    public boolean completeSale() {
        boolean returnResult = true;
        try {

            ContentValues values = new ContentValues();
            // Every row of the session is marked completed, whatever its status, and given the
            // transaction type held on MainActivity.
            values.put(SqlDatabaseHelper.SALES_STATUS, SALES_COMPLETED);
            values.put(SqlDatabaseHelper.TRANSACTION_TYPE, MainActivity.transactionType);
            // With taxes disabled, the tax name and percentage columns of the completed rows are
            // blanked.
            if (!settingsCRUD.enabled(ConstantValues.TAXES_SETTING)) {
                values.put(SqlDatabaseHelper.SALES_TAXNAME, ConstantValues.EMPTY_FIELD);
                values.put(SqlDatabaseHelper.SALES_TAXPERCENTAGES, ConstantValues.EMPTY_FIELD);
            }
            // Computed before the status update below, since afterwards both methods would find no
            // ongoing rows and return 0.
            subTotal = ConstantValues.KENYA_SHILLING + " " + formatter.format(cartTotal()).toString();
            taxTotal = ConstantValues.KENYA_SHILLING + " " + formatter.format(taxCalculation()).toString();
            totalAmount = ConstantValues.KENYA_SHILLING + " " + formatter.format((cartTotal() + taxCalculation())).toString();
            discountAmount = ConstantValues.KENYA_SHILLING + " " + formatter.format(discountTotal).toString();

            // From here the session has no ongoing rows, so the cart methods see an empty cart.
            sPOS.database.update(SqlDatabaseHelper.TBL_SALES, values, SqlDatabaseHelper.SALES_SESSIONID + "=?",
                    new String[]{sessionID});
            // This filter has no session condition, so it removes ongoing rows of every session,
            // not just the current one.
            sPOS.database.delete(SqlDatabaseHelper.TBL_SALES, SqlDatabaseHelper.SALES_STATUS + " =? ",
                    new String[]{SALES_ONGOING});
            time = util.getTime();
            date = util.getDate();

            // One receipt is printed per configured copy. getPrintCount is called again on each
            // pass of the loop.
            if (settingsCRUD.enabled(ConstantValues.PRINTER_SETTING)) {
                for (int i = 0; i < printerCRUD.getPrintCount(PrinterCRUD.RECEIPT_TYPE_ONE_); i++) {
                    printReceipt();
                }
            }
            // A new session starts, and the labels below are recomputed for it. An empty session
            // yields 0.00 for both.
            generateSessionID();
            MainActivity.itemsOnSaleContainer.removeAllViews();
            MainActivity.totalTextView
                    .setText(" Total : " + ConstantValues.KENYA_SHILLING
                            + " 0.00");

            // Recomputed for the new session rather than set to a fixed text.
            MainActivity.taxTextView
                    .setText(ConstantValues.KENYA_SHILLING
                            + " "
                            + formatter
                            .format(taxCalculation())
                            .toString());
            MainActivity.subTotalTextView
                    .setText(ConstantValues.KENYA_SHILLING
                            + " "
                            + formatter
                            .format(cartTotal())
                            .toString());
            // The sync service gets the device id as the terminal id and the store id from
            // adminCRUD, and is started only when a connection is detected.
            if (networkTools.checkConnectivity()) {
                Intent salesServiceIntent = new Intent(activity, SalesDataSync.class);
                salesServiceIntent.putExtra(ConstantValues.TERMINAL_ID, utilities.getUIUD());
                salesServiceIntent.putExtra(ConstantValues.TERMINAL_USERID, adminCRUD.getStoreID());
                activity.startService(salesServiceIntent);
            }
        } catch (SQLException e) {
            returnResult = false;
        }
        return returnResult;
    }

    /**
     * Writes one receipt through BluetoothPrintDriver, from Begin to excute and ClearData. It
     * reads the date, time and formatted totals cached by completeSale and the completed lines of
     * the current session. Any exception while building the receipt is ignored.
     */
    public void printReceipt() {
        totalPrint = 0;
        try {
            BluetoothPrintDriver.Begin();

            BluetoothPrintDriver.ImportData("\n");
            adminCRUD.getStore();
            // date and time are set in completeSale just before printing, so every copy of one
            // sale shows the same stamp.
            BluetoothPrintDriver.ImportData("Date :"+date+" Time :"+time);
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.ImportData("Item               Qty   Price");
            try {
                cursor = sPOS.database.rawQuery(
                        "SELECT " + SqlDatabaseHelper.SALES_ITEMNAME + " , "
                                + SqlDatabaseHelper.SALES_QTY + " , "
                                + SqlDatabaseHelper.SALES_ITEMPRICE + " FROM "
                                + SqlDatabaseHelper.TBL_SALES + " WHERE "
                                + SqlDatabaseHelper.SALES_SESSIONID + " =? AND "
                                + SqlDatabaseHelper.SALES_STATUS + " =? ",
                        new String[]{sessionID, SALES_COMPLETED});
                if (cursor.moveToFirst()) {
                    do {
                        printedTextHandler
                                .print(cursor.getString(0).toString()
                                                .trim(), cursor
                                        .getString(1).toString()
                                        .trim(), formatter
                                        .format(Double
                                                        .parseDouble(cursor
                                                                .getString(2)
                                                                .toString()
                                                                .trim()))
                                        .toString());
                        // AMOUNT is the undiscounted sum of quantity times unit price, for example
                        // 3 × 120 = 360. The discount and tax lines follow it, and the cached
                        // totals are printed below them.
                        totalPrint = totalPrint + (Double.parseDouble(cursor.getString(1).toString().trim()) * Double.parseDouble(cursor.getString(2).toString().trim()));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.d("SQL_ERROR ", e.getMessage());
            }
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.ImportData("\n");
            // The currency name is printed in upper case on this line.
            BluetoothPrintDriver.ImportData("AMOUNT    : " + ConstantValues.KENYA_SHILLING.toUpperCase() + " " + formatter.format(totalPrint).toString());
            BluetoothPrintDriver.ImportData("\n");
            // The discount and tax lines are left out when their cached text equals the currency
            // followed by " 0.00".
            if (!discountAmount.toUpperCase().equalsIgnoreCase((ConstantValues.KENYA_SHILLING + " 0.00"))) {
                BluetoothPrintDriver.ImportData("DISCOUNT  : " + discountAmount.toUpperCase());
            }
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.ImportData("SUB TOTAL : " + subTotal.toUpperCase());
            BluetoothPrintDriver.ImportData("\n");
            if (!taxTotal.toUpperCase().equalsIgnoreCase((ConstantValues.KENYA_SHILLING + " 0.00"))) {

                BluetoothPrintDriver.ImportData("TAX       : " + taxTotal.toUpperCase());
            }
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.ImportData("TOTAL     : " + totalAmount.toUpperCase());
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.ImportData("You were Served By : " + userCRUD.getUserLoggedName());
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.ImportData(ConstantValues.APP_NAME + " " + ConstantValues.APP_VER);
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.ImportData("DEVELOPED BY : " + ConstantValues.COMPANY_NAME);
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.ImportData("WEBSITE : " + ConstantValues.COMPANY_WEBSITE);
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.ImportData("EMAIL : " + ConstantValues.COMPANY_EMAIL);
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.ImportData("\n");
            BluetoothPrintDriver.LF();
            BluetoothPrintDriver.LF();
            BluetoothPrintDriver.excute();
            BluetoothPrintDriver.ClearData();


        } catch (Exception e) {
        }
        cursor.close();
    }


}
