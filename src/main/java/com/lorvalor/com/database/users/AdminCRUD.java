/*
 * Keeps the admin-side records of the app's SQLite store through the shared sPOS.database handle
 * and the sPOS.dbFunctions helper. It checks for an admin user and a terminal, adds users,
 * replaces the terminal record, and passes the store header of a receipt to BluetoothPrintDriver.
 * The terminal and sync tables are used as one-row tables: setTerminal and completeSync delete all
 * rows before inserting, and the readers take the first row. Sync state follows the order
 * startSync, then completeSync, then isSyncComplete. Every query method assigns the one cursor
 * field, so each call replaces the cursor left by the last.
 */
package com.lorvalor.com.database.users;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;
import android.widget.Toast;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;
import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.SqlDatabaseHelper;
import com.lorvalor.com.sPOS;

public class AdminCRUD {
    /**
     * Shared by getStore, getUserID, getStoreName and getStoreID; each query reassigns it.
     */
    Cursor cursor;
    /**
     * Used only to show the duplicate-password toast in add.
     */
    public android.content.Context context;

    public AdminCRUD(Context context){
        this.context = context;
    }

    public boolean adminExists()
    {
        // True when the count returned for users of type USERTYPE_ADMIN ("1") is above zero;
        // status is not filtered, so a user marked deleted still counts.
        return sPOS.dbFunctions.count("SELECT app_user_id FROM " + SqlDatabaseHelper.TBL_USERS + " WHERE "
                + SqlDatabaseHelper.USER_TYPE + " ='" + UserCRUD.USERTYPE_ADMIN + "' ") > 0;
    }

    public boolean terminalExists()
    {
        // Only the row count matters, so this turns true once setTerminal has left any row in the
        // terminal table.
        return sPOS.dbFunctions.count("SELECT " + SqlDatabaseHelper.TERMINAL_NAME + " FROM " + SqlDatabaseHelper.TBL_TERMINAL) > 0;
    }


    /**
     * Returns true only when the password is new and both the insert and setOwnID finish without
     * SQLException; a taken password shows a toast and returns false with nothing written.
     */
    public boolean add(String userType,String fName,String lName,String eMail,String userPassword)
    {

        boolean code = false;
        ContentValues contentValues = new ContentValues();
        contentValues.put(SqlDatabaseHelper.USER_STATUS,UserCRUD.USER_ACTIVE);
        contentValues.put(SqlDatabaseHelper.USER_TYPE,userType);
        contentValues.put(SqlDatabaseHelper.USER_FNAME,fName);
        contentValues.put(SqlDatabaseHelper.USER_LNAME,lName);
        contentValues.put(SqlDatabaseHelper.USER_EMAIL,eMail);
        contentValues.put(SqlDatabaseHelper.USER_PASSWORD,userPassword);

        // Unlike UserCRUD.add, this check spans every user row whatever its status.
        if(passwordExists(userPassword)==true)
        {
            Toast.makeText(context,ConstantValues.PASSWORD_EXISTS,Toast.LENGTH_LONG).show();
        }
        else {

            try {
                sPOS.database.insertOrThrow(SqlDatabaseHelper.TBL_USERS, null, contentValues);
                // Runs only after the insert has succeeded; if it throws, code stays false
                // although the row is already written.
                sPOS.dbFunctions.setOwnID(SqlDatabaseHelper.TBL_USERS, SqlDatabaseHelper.USER_ID, "app_user_id");
                code = true;
            } catch (SQLException e) {
                code = false;
            }
        }

        return code;
    }


    /**
     * Replaces the terminal record with one row built from the arguments; when the delete
     * succeeds, the table holds just this row afterward.
     */
    public boolean setTerminal(String userID,String storeName,String pBox,String VAT,String PIN, String Location)
    {
        boolean code = false;
        try {
            sPOS.database.execSQL("DELETE FROM "+SqlDatabaseHelper.TBL_TERMINAL);
        }
        catch (SQLException e)
        {
            // A failed delete is only logged and the insert still runs, which can leave more than
            // one terminal row.
            Log.i("SQL_ERRO",e.getMessage());
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put(SqlDatabaseHelper.TERMINAL_NAME,storeName);
        contentValues.put(SqlDatabaseHelper.TERMINAL_USERID, userID);
        contentValues.put(SqlDatabaseHelper.TERMINAL_PBOX, pBox);
        contentValues.put(SqlDatabaseHelper.TERMINAL_VAT, VAT);
        contentValues.put(SqlDatabaseHelper.TERMINAL_PIN,PIN);
        contentValues.put(SqlDatabaseHelper.TERMINAL_LOCATION,Location);

            try {
                sPOS.database.insertOrThrow(SqlDatabaseHelper.TBL_TERMINAL, null, contentValues);

                code = true;
            } catch (SQLException e) {
                code = false;
            }


        // The result reflects only the insert, not the delete.
        return code;

    }

    /**
     * Passes the terminal's store details to BluetoothPrintDriver as a receipt header. Columns
     * arrive as 0 name, 1 P.O. Box, 2 VAT, 3 PIN, 4 location, but are sent as name, location, P.O.
     * Box, VAT, PIN.
     */
    public void getStore()
    {
        try
        {
            cursor = sPOS.database.rawQuery("SELECT "+SqlDatabaseHelper.TERMINAL_NAME
                    + " , "+SqlDatabaseHelper.TERMINAL_PBOX
                    + " , "+SqlDatabaseHelper.TERMINAL_VAT
                    + " , "+SqlDatabaseHelper.TERMINAL_PIN
                    + " , "+SqlDatabaseHelper.TERMINAL_LOCATION
                    +"  FROM "+ SqlDatabaseHelper.TBL_TERMINAL,null);
            if(cursor.moveToFirst())
            {
                do{
                    // Align mode '1' covers the header block and is set back to '0' after its
                    // closing blank line, so text passed afterwards uses mode '0'.
                    BluetoothPrintDriver.AddAlignMode((byte)'1');
                    BluetoothPrintDriver.ImportData(cursor.getString(0).toString().trim());
                    BluetoothPrintDriver.ImportData("\n");

                    // Optional fields are skipped when blank after trimming or when they hold the
                    // text "null" in any case; e.g. a PIN of "  " or "NULL" sends no PIN line,
                    // while "A123" sends "PIN: A123". The store name is always sent.
                    if(!cursor.getString(4).toString().trim().equalsIgnoreCase("null") && cursor.getString(4).toString().trim().length()>0) {
                        BluetoothPrintDriver.ImportData(cursor.getString(4).toString().trim());
                        BluetoothPrintDriver.ImportData("\n");
                    }

                    if(!cursor.getString(1).toString().trim().equalsIgnoreCase("null") && cursor.getString(1).toString().trim().length()>0) {
                        BluetoothPrintDriver.ImportData("P.O. Box: "+cursor.getString(1).toString().trim());
                        BluetoothPrintDriver.ImportData("\n");
                    }
                    if(!cursor.getString(2).toString().trim().equalsIgnoreCase("null") && cursor.getString(2).toString().trim().length()>0) {
                        BluetoothPrintDriver.ImportData("VAT #: "+cursor.getString(2).toString().trim());
                        BluetoothPrintDriver.ImportData("\n");
                    }
                    if(!cursor.getString(3).toString().trim().equalsIgnoreCase("null") && cursor.getString(3).toString().trim().length()>0) {
                        BluetoothPrintDriver.ImportData("PIN: "+cursor.getString(3).toString().trim());
                        BluetoothPrintDriver.ImportData("\n");
                    }
                    BluetoothPrintDriver.ImportData("\n");
                    BluetoothPrintDriver.AddAlignMode((byte)'0');

                }while (cursor.moveToNext());

            }

        }
        catch (Exception e)
        {
            Log.d("SQL_ERROR",e.getMessage());
        }
        // Placed after the try, so it is reached both after the loop and after a caught exception.
        cursor.close();
    }

    /**
     * Returns the trimmed TERMINAL_USERID of the first terminal row, or null when the table is
     * empty or the query fails.
     */
    public String getUserID()
    {
        String userID = null;
        try
        {
            cursor = sPOS.database.rawQuery("SELECT "+SqlDatabaseHelper.TERMINAL_USERID+" FROM "+SqlDatabaseHelper.TBL_TERMINAL,null);
            if(cursor.moveToFirst())
            {
                return cursor.getString(0).toString().trim();
            }

        }
        catch (Exception e)
        {
            Log.d("SQL_ERROR",e.getMessage());
            return userID;
        }
        cursor.close();

        return userID;
    }

    public boolean passwordExists(String password)
    {
        // Counts users of any status with this password. Single quotes are doubled so the value
        // stays one SQL string, e.g. ab'c becomes 'ab''c'; String.valueOf turns a null password
        // into the text "null".
        return sPOS.dbFunctions.count("SELECT app_user_id FROM " + SqlDatabaseHelper.TBL_USERS + " WHERE "
                +SqlDatabaseHelper.USER_PASSWORD+" ='"+String.valueOf(password).replace("'", "''")+"' ") > 0;

    }

    /**
     * Takes the first name of the first admin-type user as the store name; null when no admin
     * exists or the query fails.
     */
    public String getStoreName()
    {
        String name = null;

        try
        {
            cursor = sPOS.database.rawQuery(
                    "SELECT "+SqlDatabaseHelper.USER_FNAME+" FROM "+SqlDatabaseHelper.TBL_USERS+ " WHERE "+SqlDatabaseHelper.USER_TYPE
                            +" = ?",new String[]{UserCRUD.USERTYPE_ADMIN});

            if(cursor.moveToFirst())
            {
                return cursor.getString(0).toString().trim();
            }

        }
        catch (Exception e)
        {
            Log.d("SQL_ERROR",e.getMessage());
            return name;
        }
        cursor.close();
        return name;
    }

    /**
     * Same result rules as getStoreName(), but the name comes from the terminal record that
     * setTerminal stores.
     */
    public String getStoreName(int appWeb)
    {
        String name = null;

        try
        {
            cursor = sPOS.database.rawQuery(
                    "SELECT "+SqlDatabaseHelper.TERMINAL_NAME+" FROM "+SqlDatabaseHelper.TBL_TERMINAL,null);

            if(cursor.moveToFirst())
            {
                return cursor.getString(0).toString().trim();
            }
        }
        catch (Exception e)
        {
            Log.d("SQL_ERROR",e.getMessage());
            return name;
        }
        cursor.close();

        return name;
    }

    /**
     * Same query as getUserID: the trimmed TERMINAL_USERID of the first terminal row, or null.
     */
    public String getStoreID()
    {
        String ID = null;
        try
        {
            cursor = sPOS.database.rawQuery("SELECT "+SqlDatabaseHelper.TERMINAL_USERID+" FROM "+SqlDatabaseHelper.TBL_TERMINAL,null);

            if(cursor.moveToFirst())
            {
                return cursor.getString(0).toString().trim();
            }

        }
        catch (Exception e)
        {
            Log.d("SQL_ERROR",e.getMessage());
            return ID;
        }

        cursor.close();
        return ID;
    }

    /**
     * Empties the sync table so that isSyncComplete reports false until completeSync writes a row;
     * a failed delete is only logged.
     */
    public void startSync()
    {
        try {
            sPOS.database.execSQL("DELETE FROM "+SqlDatabaseHelper.TBL_SYNC);
        }
        catch (SQLException e)
        {
            Log.i("SQL_ERRO",e.getMessage());
        }
    }

    /**
     * Clears the sync table, then inserts one row holding syncStatus; returns true when that
     * insert does not throw.
     */
    public boolean completeSync(String syncStatus)
    {
        try {
            sPOS.database.execSQL("DELETE FROM "+SqlDatabaseHelper.TBL_SYNC);
        }
        catch (SQLException e)
        {
            Log.i("SQL_ERRO",e.getMessage());
        }

        boolean code = false;
        ContentValues contentValues = new ContentValues();
        contentValues.put(SqlDatabaseHelper.SYNC_COMPLETE, syncStatus);

        try {
            sPOS.database.insertOrThrow(SqlDatabaseHelper.TBL_SYNC, null, contentValues);
            code = true;
        } catch (SQLException e) {
            code = false;
        }

        return code;

    }

    public boolean isSyncComplete()
    {
        // Only the presence of a row is checked, not its SYNC_COMPLETE value, so any status passed
        // to completeSync makes this true.
        return sPOS.dbFunctions.count("SELECT app_sync_id FROM " + SqlDatabaseHelper.TBL_SYNC) > 0;
    }
}
