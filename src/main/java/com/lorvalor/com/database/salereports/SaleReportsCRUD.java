/*
 * Builds a daily sales report from the completed rows of the sales table for one date. The report
 * is either shown as rows in an on-screen layout or passed as text to a Bluetooth printer driver.
 * Each sale line's amount is price times quantity minus discount, plus that base times the sum of
 * its comma-separated tax percentages divided by 100. getTotal adds these up for the date, either
 * without tax (subtotal) or with tax (net total), and saleCount counts sessions. The cursor,
 * taxArray and running-total fields are shared scratch state that every query method overwrites,
 * so the printed report ends its own loop and closes its cursor before it calls getTotal.
 */
package com.lorvalor.com.database.salereports;

import android.database.Cursor;
import android.graphics.Color;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;
import com.lorvalor.com.bluetooth.PrintedTextHandler;
import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.SqlDatabaseHelper;
import com.lorvalor.com.database.items.ItemCRUD;
import com.lorvalor.com.database.sales.SalesCRUD;
import com.lorvalor.com.database.settings.SettingsCRUD;
import com.lorvalor.com.database.tax.TaxCRUD;
import com.lorvalor.com.database.users.AdminCRUD;
import com.lorvalor.com.sPOS;

import java.text.NumberFormat;
import java.util.Locale;

import pos.symatechlabs.com.spos.utilities.Utilities;

/**
 * Every report method writes the same cursor, tax array and total fields, so two calls running at
 * once on one instance would mix their values.
 */
public class SaleReportsCRUD {

    /*SUBTOTAL */
    public static int SUB_TOTAL=1;
    /*NET TOTAL (including tax) */
    public static int NET_TOTAL=2;


    /* Activity*/
    public ActionBarActivity activity;

    /*CURSOR */
    Cursor cursor;
    /* Total & net total */
    double total = 0.00, netTotal = 0.00, taxTotal = 0.00, realTotal;
    /*LINEAR LAYOUT */
    LinearLayout itemSaleContainer;
    int itemNameMaxLines = 1;
    /*Number formattter to format amount to 2 decimal places */
    Utilities util = new Utilities();
    /**
     * Set up in the constructor for US grouping with exactly two decimals, so 1234.5 prints as
     * 1,234.50.
     */
    NumberFormat formatter;

    /*Database helpers */
    ItemCRUD itemCRUD;
    AdminCRUD adminCRUD;
    TaxCRUD taxCRUD;
    SettingsCRUD settingsCRUD;

    /* Printer text handler*/
    PrintedTextHandler printedTextHandler;

    /* string array from sales table */
    String[] taxArray;



    /**
     * Constructor, used to initialize class as an object
     * @param activity
     */
    public SaleReportsCRUD(ActionBarActivity activity){

        // All queries in this class go through the static sPOS.database, not through these
        // helpers. Of the helpers, only adminCRUD (for the store name) and printedTextHandler are
        // used by the methods shown.
        this.activity=activity;
        itemCRUD=new ItemCRUD(activity);
        taxCRUD=new TaxCRUD(activity);
        settingsCRUD=new SettingsCRUD(activity);
        formatter =NumberFormat.getInstance(Locale.US);
        // Setting both the minimum and maximum to 2 pads 7 to 7.00 and rounds 3.456 to 3.46.
        formatter.setMaximumFractionDigits(2);
        formatter.setMinimumFractionDigits(2);
        util =new Utilities();
        printedTextHandler=new PrintedTextHandler();
        adminCRUD=new AdminCRUD(activity);

    }

    /* Get number of sales done by passing the date of sale
    * @param date
    * @return int
    * */
    public  int  saleCount(String date){

     // GROUP BY session id folds all completed rows of one session into a single result row.
     // getCount therefore gives the number of distinct sessions, not sale lines, and a date with
     // no completed rows gives 0.
     Cursor countCursor = sPOS.database.rawQuery("SELECT app_sales_id  FROM " + SqlDatabaseHelper.TBL_SALES + " WHERE " +
             SqlDatabaseHelper.SALES_DATE + " = ?" +
             " AND " + SqlDatabaseHelper.SALES_STATUS + " = ? " +
             "GROUP BY " + SqlDatabaseHelper.SALES_SESSIONID,
             new String[]{date, SalesCRUD.SALES_COMPLETED});
     // The finally block closes the cursor after getCount has produced the return value, whether
     // the method exits normally or by an exception.
     try {
         return countCursor.getCount();
     } finally {
         countCursor.close();
     }

    }

    /**
     * Calculate total amount for sale  for the  date
     * Passing in the value for type of total  wanted - int
     * used constants from this class
     * @param total
     * @return Double
     */
    public Double getTotal(int total,String date) {

        // The cases match the literals that SUB_TOTAL and NET_TOTAL hold. Both cases return
        // directly, so only another selector value reaches the end of the method.
        switch (total){

            /* Subtotal */
            case 1:

                // Reset because realTotal is an instance field that earlier calls leave holding
                // their last value.
                realTotal = 0.00;

                try {

                    // Columns come back as price, qty and discount at indexes 0, 1 and 2. Each is
                    // read as text and parsed, so the stored values must be numeric strings.
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.SALES_ITEMPRICE + " , " + SqlDatabaseHelper.SALES_QTY + " , " + SqlDatabaseHelper.SALES_DISCOUNT +
                            " FROM " + SqlDatabaseHelper.TBL_SALES +
                            " WHERE " + SqlDatabaseHelper.SALES_DATE +" =? AND " + SqlDatabaseHelper.SALES_STATUS + " =?", new String[]{date,SalesCRUD.SALES_COMPLETED});
                    if (cursor.moveToFirst()) {
                        do {
                            try {

                                // Each row adds price times qty minus discount; for example, 50 x
                                // 3 - 5 adds 145.
                                realTotal = realTotal + ((Double.parseDouble(cursor.getString(0).toString().trim()) *
                                        Double.parseDouble(cursor.getString(1).toString().trim())) - Double.parseDouble(cursor.getString(2).toString().trim()));


                            } catch (NumberFormatException ex) {

                                // A line with a non-numeric price, qty or discount stops the sum
                                // at the rows already read.
                                cursor.close();
                                return realTotal;

                            }


                        } while (cursor.moveToNext());
                    }
                }catch(Exception e){

                    // Other exceptions, such as a null column whose toString fails, are only
                    // logged. The loop stops, and realTotal as summed so far is returned after the
                    // close below.
                    Log.d("SQL_ERROR ",e.getMessage());
                }

                cursor.close();

                return realTotal;



            /* Net total including tax */
            case 2:

                // In this case netTotal adds up tax amounts and realTotal adds up pre-tax amounts,
                // and the method returns their sum.
                realTotal=0.00;
                netTotal=0.00;
                // taxTotal holds the summed percentage for the current row only.
                taxTotal=0.00;

                try{

                    // Index 2 is the tax percentage list and index 3 the discount, so the discount
                    // index differs from the subtotal query.
                    cursor=sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.SALES_ITEMPRICE + " , " + SqlDatabaseHelper.SALES_QTY + " , " +
                                    SqlDatabaseHelper.SALES_TAXPERCENTAGES + " , " + SqlDatabaseHelper.SALES_DISCOUNT + " FROM " + SqlDatabaseHelper.TBL_SALES + " WHERE " +SqlDatabaseHelper.SALES_DATE + " = ? AND "+ SqlDatabaseHelper.SALES_STATUS+" =?", new String[]{date,SalesCRUD.SALES_COMPLETED});
                    if (cursor.moveToFirst()) {
                        do {
                            try {

                                //get taxis separted by comma ( , ) first..So now we split it by comma

                                taxArray=cursor.getString(2).toString().trim().split(",");

                                if(taxArray.length>0){

                                    for(int i=0;i<taxArray.length;i++){

                                        // Entries that are blank or equal
                                        // ConstantValues.EMPTY_FIELD (ignoring case) are skipped,
                                        // so a row with no real tax entry gets 0% and adds nothing
                                        // to netTotal.
                                        if(taxArray[i].trim().length()>0 && !taxArray[i].trim().equalsIgnoreCase(ConstantValues.EMPTY_FIELD)){

                                            // Percentages add up, so a list of 16 and 2 gives 18.
                                            taxTotal=taxTotal+Double.parseDouble(taxArray[i]);

                                        }

                                    }
                                }
                                // The row's tax is its pre-tax amount times the summed percentage
                                // over 100. Price 100, qty 2, discount 10 and taxes 16,2 give 190
                                // x 0.18 = 34.2.
                                netTotal = netTotal +((Double.parseDouble(cursor.getString(0).toString().trim()) *
                                        Double.parseDouble(cursor.getString(1).toString().trim()))-Double.parseDouble(cursor.getString(3).toString().trim()))* (taxTotal / 100);
                                                                // The same row adds its pre-tax 190 here, so it
                                                                // contributes 224.2 to the value returned.
                                                                realTotal=realTotal+ ((Double.parseDouble(cursor.getString(0).toString().trim()) *
                                        Double.parseDouble(cursor.getString(1).toString().trim()))-Double.parseDouble(cursor.getString(3).toString().trim()));

                              // Cleared so the next row's percentages do not add onto this one's.
                              taxTotal=0.00;

                            } catch (NumberFormatException ex) {
                                Log.d("sss",ex.getMessage());
                                // A line with a non-numeric price, qty, tax or discount ends the
                                // loop early and returns the net total of the rows already read.
                                cursor.close();
                                return netTotal + realTotal;

                            }


                        } while (cursor.moveToNext());
                    }
                }catch(Exception e){

                    Log.d("SQL_ERROR ",e.getMessage());
                }

                cursor.close();

                // The second plus is a unary plus and leaves the value as it is; the result is the
                // pre-tax sum plus the tax sum.
                return netTotal+ +realTotal;




        }

        // Reached only for a selector other than 1 or 2.
        return 0.00;

    }


    /**
     * Adds a row (name, quantity, amount including tax) for every
     * completed sale of the date to the given layout
     * @param salesReportContainer
     */
    public void getSales(LinearLayout salesReportContainer,String date) {

        // Width 0 with weight 1 lets the three text views split each row equally against the row's
        // weight sum of 3.
        LinearLayout.LayoutParams itemsParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT); //for sale containers
        LinearLayout.LayoutParams llparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT); //for complete layout;

        itemsParams.weight = 1;
        // Puts 10 pixels of margin above and below each row.
        llparams.setMargins(0, 10, 0, 10);

        try {

            // Here netTotal holds one row's pre-tax amount and realTotal that row's tax, the
            // reverse of getTotal's net case.
            realTotal = 0.00;
            netTotal = 0.00;
            taxTotal = 0.00;

            // Rows come highest app_sales_id first. Column 3 is the item name and column 4 the
            // discount.
            cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.SALES_ITEMPRICE + " , " + SqlDatabaseHelper.SALES_QTY + " , " +
                            SqlDatabaseHelper.SALES_TAXPERCENTAGES + " , " + SqlDatabaseHelper.SALES_ITEMNAME + " , " + SqlDatabaseHelper.SALES_DISCOUNT +
                            " FROM " + SqlDatabaseHelper.TBL_SALES +
                            " WHERE " + SqlDatabaseHelper.SALES_DATE + " = ? "+
                            " AND " + SqlDatabaseHelper.SALES_STATUS + " =? ORDER BY app_sales_id DESC",
                    new String[]{date,SalesCRUD.SALES_COMPLETED});
            if (cursor.moveToFirst()) {
                do {

                    // New views are created for every row because an Android view can have only
                    // one parent.
                    TextView itemName = new TextView(activity);
                    TextView itemQty = new TextView(activity);
                    TextView itemAmount = new TextView(activity);

                    itemName.setTextSize(15);
                    itemQty.setTextSize(15);
                    itemAmount.setTextSize(15);

                    itemName.setTextColor(Color.BLACK);
                    itemQty.setTextColor(Color.BLACK);
                    itemAmount.setTextColor(Color.BLACK);

                    itemName.setLayoutParams(itemsParams);
                    itemQty.setLayoutParams(itemsParams);
                    itemQty.setGravity(Gravity.CENTER);
                    itemName.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    itemAmount.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    itemAmount.setLayoutParams(itemsParams);

                    // A fresh container is made for each row; the itemSaleContainer field only
                    // ever refers to the latest one.
                    itemSaleContainer = new LinearLayout(activity);
                    itemSaleContainer.removeAllViews();
                    itemSaleContainer.setLayoutParams(llparams);
                    itemSaleContainer.setWeightSum(3f);
                    itemSaleContainer.setOrientation(LinearLayout.HORIZONTAL);
                    itemSaleContainer.setPadding(5, 0, 5, 0);

                    itemName.setText(cursor.getString(3).toString().trim());
                    itemQty.setText(cursor.getString(1).toString().trim());
                    // The tax list is parsed the same way as in getTotal, skipping blank and
                    // EMPTY_FIELD entries.
                    taxArray = cursor.getString(2).toString().trim().split(",");

                    if (taxArray.length > 0) {
                        for (int i = 0; i < taxArray.length; i++) {
                            if (taxArray[i].trim().length() > 0 && !taxArray[i].trim()
                                    .equalsIgnoreCase(ConstantValues.EMPTY_FIELD)) {
                                taxTotal = taxTotal + Double.parseDouble(taxArray[i]);
                            }
                        }
                    }
                    // Tax only. For example, price 100, qty 2, discount 10 and 16% give 30.4.
                    realTotal = ((Double.parseDouble(cursor.getString(0).toString().trim()) *
                            Double.parseDouble(cursor.getString(1).toString().trim())) -
                            Double.parseDouble(cursor.getString(4).toString().trim())) * (taxTotal / 100);

                    // Assigned, not accumulated, so each row shows only its own amount.
                    netTotal = (Double.parseDouble(cursor.getString(0).toString().trim()) *
                            Double.parseDouble(cursor.getString(1).toString().trim())) -
                            Double.parseDouble(cursor.getString(4).toString().trim());

                    // Shows pre-tax plus tax after the currency label; the example above displays
                    // 220.40.
                    itemAmount.setText(ConstantValues.KENYA_SHILLING + " " +
                            formatter.format(netTotal + realTotal).toString());

                    itemSaleContainer.addView(itemName);
                    itemSaleContainer.addView(itemQty);
                    itemSaleContainer.addView(itemAmount);
                    // Rows are appended in query order below anything already in the container.
                    salesReportContainer.addView(itemSaleContainer);
                    // Cleared so the next row's percentages start from zero.
                    taxTotal=0.00;

                } while (cursor.moveToNext());
            }

        }catch(Exception e){

            // An exception on any row is logged and ends the loop, and rows already added stay in
            // the layout.
            Log.d("SQL_ERROR ",e.getMessage());
        }

        cursor.close();
    }

    /**
     * Prints version of the report: it uses the same per-row amount rule as the layout overload,
     * then adds the date's subtotal, net total and sale count, and finally the app and company
     * footer.
     */
    public void getSales(String date){


        // Text is passed to the driver in a fixed order: header, one line per sale, totals,
        // footer, then the two LF calls, excute and ClearData.
        BluetoothPrintDriver.Begin();

        BluetoothPrintDriver.ImportData("\n");

        // The store name is printed in upper case on the first text line.
        BluetoothPrintDriver.ImportData(adminCRUD.getStoreName(1).toUpperCase());

        BluetoothPrintDriver.ImportData("\n");


        BluetoothPrintDriver.ImportData("Daily Sales Report");

        BluetoothPrintDriver.ImportData("\n");

        BluetoothPrintDriver.ImportData("DATE :"+date);
        BluetoothPrintDriver.ImportData("\n");
        BluetoothPrintDriver.ImportData("\n");

        // Column titles for the per-sale lines that follow.
        BluetoothPrintDriver.ImportData("Item               Qty   Price");

        try {

            realTotal = 0.00;
            netTotal = 0.00;
            taxTotal = 0.00;

            cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.SALES_ITEMPRICE + " , " + SqlDatabaseHelper.SALES_QTY + " , " +
                            SqlDatabaseHelper.SALES_TAXPERCENTAGES + " , " + SqlDatabaseHelper.SALES_ITEMNAME + " , " + SqlDatabaseHelper.SALES_DISCOUNT +
                            " FROM " + SqlDatabaseHelper.TBL_SALES +
                            " WHERE " + SqlDatabaseHelper.SALES_DATE + " = ?  "+
                            " AND " + SqlDatabaseHelper.SALES_STATUS + " =? ORDER BY app_sales_id DESC",
                    new String[]{date,SalesCRUD.SALES_COMPLETED});

            if (cursor.moveToFirst()) {
                do {

                    // Each row's tax list is summed the same way as in the layout overload.
                    taxArray = cursor.getString(2).toString().trim().split(",");

                    if (taxArray.length > 0) {
                        for (int i = 0; i < taxArray.length; i++) {
                            if (taxArray[i].trim().length() > 0 && !taxArray[i].trim()
                                    .equalsIgnoreCase(ConstantValues.EMPTY_FIELD)) {
                                taxTotal = taxTotal + Double.parseDouble(taxArray[i]);
                            }
                        }
                    }
                    // Tax only for this row; netTotal below is its pre-tax amount.
                    realTotal = ((Double.parseDouble(cursor.getString(0).toString().trim()) *
                            Double.parseDouble(cursor.getString(1).toString().trim())) -
                            Double.parseDouble(cursor.getString(4).toString().trim())) * (taxTotal / 100);

                    netTotal = (Double.parseDouble(cursor.getString(0).toString().trim()) *
                            Double.parseDouble(cursor.getString(1).toString().trim())) -
                            Double.parseDouble(cursor.getString(4).toString().trim());

                    // The name, quantity and formatted amount with tax are handed to
                    // printedTextHandler as three separate strings.
                    printedTextHandler.print(cursor.getString(3).toString().trim(),
                            cursor.getString(1).toString().trim()
                            ,ConstantValues.KENYA_SHILLING + " " +
                            formatter.format(netTotal + realTotal).toString()
                                    );
                    Log.d("This",cursor.getString(3).toString().trim());
                    // Cleared so the next row's percentages start from zero.
                    taxTotal=0.00;

                } while (cursor.moveToNext());
            }

        }catch(Exception e){

            // An exception stops the item lines early, but the totals and footer below are still
            // printed.
            Log.d("SQL_ERROR ",e.getMessage());
        }

        // Closed before getTotal runs below, because getTotal reassigns the same cursor field and
        // resets the totals.
        cursor.close();

        BluetoothPrintDriver.ImportData("\n");
        BluetoothPrintDriver.ImportData("\n");
        // Each getTotal call runs a fresh query for the same date, so these figures do not depend
        // on what the loop above managed to print.
        BluetoothPrintDriver.ImportData("Sub Total : "+ConstantValues.KENYA_SHILLING+" "+
        formatter.format(getTotal(SUB_TOTAL,date)).toString());
        BluetoothPrintDriver.ImportData("\n");
        BluetoothPrintDriver.ImportData("Net Total : " + ConstantValues.KENYA_SHILLING + " " +
                formatter.format(getTotal(NET_TOTAL,date)).toString());
        BluetoothPrintDriver.ImportData("\n");
        // Counts distinct sessions, which can be fewer than the item lines printed above.
        BluetoothPrintDriver.ImportData("Sales Count : " + String.valueOf(saleCount(date)));

        /*Company info*/
        BluetoothPrintDriver.ImportData("\n");
        BluetoothPrintDriver.ImportData("\n");
        // The footer text comes from ConstantValues.
        BluetoothPrintDriver.ImportData(ConstantValues.APP_NAME + " " + ConstantValues.APP_VER);
        BluetoothPrintDriver.ImportData("\n");
        BluetoothPrintDriver.ImportData("DEVELOPED BY : " + ConstantValues.COMPANY_NAME);
        BluetoothPrintDriver.ImportData("\n");
        BluetoothPrintDriver.ImportData("WEBSITE : " + ConstantValues.COMPANY_WEBSITE);
        BluetoothPrintDriver.ImportData("\n");
        BluetoothPrintDriver.ImportData("EMAIL : " + ConstantValues.COMPANY_EMAIL);
        BluetoothPrintDriver.ImportData("\n");
        BluetoothPrintDriver.ImportData("\n");

        // Two line feeds end the text before excute is called, and ClearData is the last driver
        // call of the report.
        BluetoothPrintDriver.LF();
        BluetoothPrintDriver.LF();
        BluetoothPrintDriver.excute();
        BluetoothPrintDriver.ClearData();


    }


}
