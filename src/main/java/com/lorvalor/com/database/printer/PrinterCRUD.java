/*
 * Stores and reads how many copies to print for two receipt types, kept in one printer table keyed
 * by receipt type. The no-argument add reads counts typed into the static EditTexts of
 * PrinterCustomDialog, then either updates the existing row or inserts one for each type.
 * getPrinterSetting copies stored counts back into those same EditTexts, and getPrintCount returns
 * a count as an int. The shared success flag records the latest insert or update and decides
 * whether the save toast appears. The dialog's EditTexts must exist before getPrinterSetting or
 * the no-argument add runs.
 */
package com.lorvalor.com.database.printer;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.SqlDatabaseHelper;
import com.lorvalor.com.sPOS;

import pos.symatechlabs.com.spos.formutils.FormUtils;
import pos.symatechlabs.com.spos.settings.printer.PrinterCustomDialog;

public class PrinterCRUD {

    /**
     * Receipt types are stored as these strings; the int constants below hold the same numbers,
     * matching the case labels in getPrintCount and getPrinterSetting.
     */
    public static String RECEIPT_TYPE_ONE = "1";
    public static String RECEIPT_TYPE_TWO = "2";

    public static String RECEIPT_TYPE_ONE_NAME = "Sales Receipt";
    public static String RECEIPT_TYPE_TWO_NAME = "Report Receipt";

    public static int RECEIPT_TYPE_ONE_ = 1;
    public static int RECEIPT_TYPE_TWO_ = 2;

    public static String selectedTaxID="";
    public static String selectedTaxName = "";

    Cursor cursor;

    FormUtils formUtils;

    public ActionBarActivity activity;

    String [] elementArrayTwo;

    /**
     * printCount is scratch space for the no-argument add; getPrintCount declares its own local of
     * the same name and leaves this field alone.
     */
    int arrayCountTwo = 0,printCount = 0;

    /**
     * Every add and update call overwrites this, so after the no-argument add it holds the outcome
     * of the report-receipt write made last.
     */
    boolean success = false;

    String taxNames = "",taxPercentages="";



    public PrinterCRUD(ActionBarActivity activity){
        this.activity = activity;
        formUtils = new FormUtils(activity);
    }

    /**
     * Inserts without checking for an existing row of the same type; the no-argument add makes
     * that check before calling here.
     */
    public void add(String receiptName, String receiptType, String numberOfReceipts){
        ContentValues cv = new ContentValues();
        cv.put(SqlDatabaseHelper.RECEIPT_NAME,receiptName);
        cv.put(SqlDatabaseHelper.RECEIPT_TYPE,receiptType);
        cv.put(SqlDatabaseHelper.RECEIPT_COUNT,numberOfReceipts);

        try{

            sPOS.database.insert(SqlDatabaseHelper.TBL_PRINTER, null, cv);
            success = true;

        }catch(SQLException e){
            success = false;
        }


    }


    /**
     * receiptType is both written and used as the WHERE key, so the row for that type is rewritten
     * in place and its type cannot change through this method.
     */
    public void update(String receiptName, String receiptType, String numberOfReceipts){
        ContentValues cv = new ContentValues();
        cv.put(SqlDatabaseHelper.RECEIPT_NAME, receiptName);
        cv.put(SqlDatabaseHelper.RECEIPT_TYPE,receiptType);
        cv.put(SqlDatabaseHelper.RECEIPT_COUNT, numberOfReceipts);

        try{

            sPOS.database.update(SqlDatabaseHelper.TBL_PRINTER, cv,SqlDatabaseHelper.RECEIPT_TYPE+" = ?", new String[]{receiptType});
            success = true;

        }catch(SQLException e){
            success = false;
        }

    }

    // Case 1 falls through so both receipt settings are loaded
    public void getPrinterSetting(int receiptType){
        // A receiptType other than 1 or 2 matches no case and leaves the dialog untouched. If
        // several rows share a type, the loop leaves the last row's count in the field.
        switch(receiptType){
            case 1:
                try{
                    cursor = sPOS.database.rawQuery("SELECT "+SqlDatabaseHelper.RECEIPT_COUNT+"  FROM "+SqlDatabaseHelper.TBL_PRINTER+ " WHERE "+SqlDatabaseHelper.RECEIPT_TYPE+" = ?",new String[]{RECEIPT_TYPE_ONE});
                    if(cursor.moveToFirst()){
                        do{
                            PrinterCustomDialog.saleprintTimesEditText.setText(cursor.getString(0).toString().trim());
                        }while(cursor.moveToNext());
                    }
                }catch(Exception ex){
                    Log.d("SQL_ERROR", ex.getMessage());
                }
                cursor.close();
            case 2:
                try{
                    cursor = sPOS.database.rawQuery("SELECT "+SqlDatabaseHelper.RECEIPT_COUNT+"  FROM "+SqlDatabaseHelper.TBL_PRINTER+ " WHERE "+SqlDatabaseHelper.RECEIPT_TYPE+" = ?",new String[]{RECEIPT_TYPE_TWO});
                    if(cursor.moveToFirst()){
                        do{
                            PrinterCustomDialog.reportprintTimesEditText.setText(cursor.getString(0).toString().trim());
                        }while(cursor.moveToNext());
                    }
                }catch(Exception ex){
                    Log.d("SQL_ERROR", ex.getMessage());
                }
                cursor.close();
                break;
        }
    }

    /**
     * Reads only the first matching row. Returns 0 when no row exists, when the stored text is not
     * an integer, when the query throws, or when receiptType is neither 1 nor 2.
     */
    public int getPrintCount(int receiptType){
        int printCount=0;
        switch(receiptType){
            case 1:
                try{
                    cursor = sPOS.database.rawQuery("SELECT "+SqlDatabaseHelper.RECEIPT_COUNT+"  FROM "+SqlDatabaseHelper.TBL_PRINTER+ " WHERE "+SqlDatabaseHelper.RECEIPT_TYPE+" = ?",new String[]{RECEIPT_TYPE_ONE});
                    if(cursor.moveToFirst()){
                        try {
                            printCount = Integer.parseInt(cursor.getString(0).toString().trim());
                        }catch (NumberFormatException nfe){
                        }
                        cursor.close();
                        // This break leaves the whole switch, skipping the close below the try
                        // block because the cursor was just closed.
                        break;
                    }
                }catch(Exception ex){
                    Log.d("SQL_ERROR", ex.getMessage());
                    break;
                }
                cursor.close();
                break;
            case 2:
                try{
                    cursor = sPOS.database.rawQuery("SELECT "+SqlDatabaseHelper.RECEIPT_COUNT+"  FROM "+SqlDatabaseHelper.TBL_PRINTER+ " WHERE "+SqlDatabaseHelper.RECEIPT_TYPE+" = ?",new String[]{RECEIPT_TYPE_TWO});
                    if(cursor.moveToFirst()){
                        try {
                            printCount = Integer.parseInt(cursor.getString(0).toString().trim());
                        }catch (NumberFormatException nfe){
                        }
                        cursor.close();
                        break;
                    }
                }catch(Exception ex){
                    Log.d("SQL_ERROR", ex.getMessage());
                    break;
                }
                cursor.close();
                break;
        }
        return printCount;
    }




    public void add(){
        // Runs the sales receipt when i is 0 and the report receipt when i is 1; the pass with i
        // equal to 2 matches neither branch and does nothing.
        for (int i = 0; i <= 2; i++) {

            if (i == 0) {
                // An existing row for the type chooses update over insert, so a type that already
                // has a row is rewritten instead of gaining another.
                if (sPOS.dbFunctions.count("SELECT app_printer_id FROM "+SqlDatabaseHelper.TBL_PRINTER+" WHERE "+SqlDatabaseHelper.RECEIPT_TYPE+" = '"+RECEIPT_TYPE_ONE+"'")>0){
                    try {
                        // The parse only checks the input. For a positive value the trimmed text
                        // itself is stored, so " 03 " stores "03", while 0, a negative number or
                        // non-numeric text stores "1".
                        printCount = Integer.parseInt(PrinterCustomDialog.saleprintTimesEditText.getText().toString().trim());
                    }catch(NumberFormatException nfe){
                        printCount = 0;
                    }
                    if(printCount>0) {

                        update(RECEIPT_TYPE_ONE_NAME, RECEIPT_TYPE_ONE, PrinterCustomDialog.saleprintTimesEditText.getText().toString().trim());
                    }else{

                        update( RECEIPT_TYPE_ONE_NAME, RECEIPT_TYPE_ONE, "1");

                    }
                    printCount = 0;

                } else {
                    try {
                        printCount = Integer.parseInt(PrinterCustomDialog.saleprintTimesEditText.getText().toString().trim());
                    }catch(NumberFormatException nfe){
                        printCount = 0;
                    }

                    if(printCount>0) {
                        add(RECEIPT_TYPE_ONE_NAME, RECEIPT_TYPE_ONE, PrinterCustomDialog.saleprintTimesEditText.getText().toString().trim());
                    }else{
                        add(RECEIPT_TYPE_ONE_NAME, RECEIPT_TYPE_ONE, "1");
                    }
                    printCount = 0;

                }

            } else if (i == 1) {
                // Same flow as the first pass, but reading the report EditText and keying on
                // receipt type two.
                if (sPOS.dbFunctions.count("SELECT app_printer_id FROM "+SqlDatabaseHelper.TBL_PRINTER+" WHERE "+SqlDatabaseHelper.RECEIPT_TYPE+" = '"+RECEIPT_TYPE_TWO+"'")>0){
                    try {
                        printCount = Integer.parseInt(PrinterCustomDialog.reportprintTimesEditText.getText().toString().trim());
                    }catch(NumberFormatException nfe){
                        printCount = 0;
                    }
                    if(printCount>0){
                        update(RECEIPT_TYPE_TWO_NAME, RECEIPT_TYPE_TWO, PrinterCustomDialog.reportprintTimesEditText.getText().toString().trim());
                    }else{
                        update( RECEIPT_TYPE_TWO_NAME, RECEIPT_TYPE_TWO, "1");
                    }
                    printCount = 0;

                } else {
                    try {
                        printCount = Integer.parseInt(PrinterCustomDialog.reportprintTimesEditText.getText().toString().trim());
                    }catch(NumberFormatException nfe){
                        printCount = 0;
                    }

                    if(printCount>0) {
                        add(RECEIPT_TYPE_TWO_NAME, RECEIPT_TYPE_TWO, PrinterCustomDialog.reportprintTimesEditText.getText().toString().trim());
                    }else{
                        add(RECEIPT_TYPE_TWO_NAME, RECEIPT_TYPE_TWO, "1");
                    }
                    printCount = 0;
                }
            }
        }


        // success here reflects only the report-receipt write from the second pass, since that
        // call set it last.
        if(success){
            Toast.makeText(activity,ConstantValues.SAVED,Toast.LENGTH_LONG).show();
        }
    }
}
