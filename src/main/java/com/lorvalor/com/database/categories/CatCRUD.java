/*
 * Keeps product categories in the shared SQLite database at sPOS.database. Every insert, edit or
 * deletion marks the row NOT_SYNCED, and deletion sets the status column to "0" instead of
 * removing the row. The UI-facing add, update and delete reload CategoryActivity's static ID and
 * name arrays, install a new list adapter and show a toast. When the network is reachable they
 * also start the CategoriesDataSync service with the terminal ID. update and delete act on the row
 * named by EditCategoryCustomDialog.CAT_ID, so that field must be set before either is called.
 */
package com.lorvalor.com.database.categories;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.custom.views.CustomCategoriesAdapter;
import com.lorvalor.com.database.SqlDatabaseHelper;
import com.lorvalor.com.sPOS;
import com.lorvalor.com.services.CategoriesDataSync;

import pos.symatechlabs.com.spos.settings.categories.CategoryActivity;
import pos.symatechlabs.com.spos.settings.categories.EditCategoryCustomDialog;
import pos.symatechlabs.com.spos.utilities.NetworkTools;
import pos.symatechlabs.com.spos.utilities.Utilities;

public class CatCRUD {

    /**
     * Shared by every query method; each one reassigns it and closes it before returning normally,
     * so it carries nothing from one call to the next.
     */
    Cursor cursor;
    /**
     * Holds the array last built by getCategories, and elementArrayTwo the one from
     * getCategoryIDs; each call allocates a fresh array and returns it itself, so earlier results
     * held by callers stay untouched.
     */
    String[] elementArray;
    String[] elementArrayTwo;
    int rows = 0;
    int nenoCount = 1;
    /**
     * Write positions into the two arrays, reset to 0 at the start of each fill.
     */
    int arrayCount = 0;
    int arrayCountTwo = 0;
    public ActionBarActivity activity;
    /**
     * These values match the switch cases in getCategory: 1 selects the name column and 2 the
     * colour code.
     */
    public static int CAT_NAME = 1;
    public static int CAT_COLOR_CODE = 2;
    NetworkTools networkTools;
    Utilities utilities;

    // Constructor
    public CatCRUD(ActionBarActivity activity) {
        this.activity = activity;
        // Used for the connectivity check and the terminal ID that go with each sync request.
        networkTools = new NetworkTools(this.activity);
        utilities = new Utilities(this.activity);

    }

    /**
     * Inserts an active category, then refreshes the category list on screen and requests a sync.
     */
    public void add(final String catName, final String catColorCode) {

        final ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.CATEGORY_NAME, catName);
        values.put(SqlDatabaseHelper.CATEGORY_COLORCODE, catColorCode);
        values.put(SqlDatabaseHelper.CATEGORY_STATUS, "1");
        values.put(SqlDatabaseHelper.CATEGORY_SYNCED, ConstantValues.NOT_SYNCED);

        try {
            sPOS.database.insert(SqlDatabaseHelper.TBL_CATEGORY, null, values);
            // Called only after the insert has run, so it can act on the row just added; an
            // SQLException from the insert skips this and the refresh.
            sPOS.dbFunctions.setOwnID(SqlDatabaseHelper.TBL_CATEGORY, SqlDatabaseHelper.CATEGORY_ID, "app_category_id");

            // Both arrays are read with the same status filter and ascending ID order, so index i
            // in each describes the same category, which is how the adapter pairs them.
            CategoryActivity.itemID = getCategoryIDs();
            CategoryActivity.itemName = getCategories();

            // A new adapter is built from the fresh arrays, so the list shows the new row.
            CategoryActivity.customAdapter = new CustomCategoriesAdapter(activity, CategoryActivity.itemName,
                    CategoryActivity.itemID);
            CategoryActivity.list_view.setAdapter(CategoryActivity.customAdapter);
            CategoryActivity.customAdapter.notifyDataSetChanged();
            Toast.makeText(activity.getApplicationContext(), ConstantValues.SAVED, Toast.LENGTH_LONG).show();

            // Offline, nothing is sent and the row keeps its NOT_SYNCED flag.
            if(networkTools.checkConnectivity()){
                Intent i = new Intent(activity, CategoriesDataSync.class);
                i.putExtra(ConstantValues.TERMINAL_ID, utilities.getUIUD());
                activity.startService(i);
            }


        } catch (SQLException e) {
            Toast.makeText(activity.getApplicationContext(), ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Inserts a row with a caller-supplied ID and does no list refresh, ID assignment or sync
     * request; an SQLException is swallowed without any message.
     */
    public void add(String catName, String catColorCode, String catID) {

        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.CATEGORY_NAME, catName);
        values.put(SqlDatabaseHelper.CATEGORY_COLORCODE, catColorCode);
        values.put(SqlDatabaseHelper.CATEGORY_ID, catID);
        values.put(SqlDatabaseHelper.CATEGORY_STATUS, "1");
        values.put(SqlDatabaseHelper.CATEGORY_SYNCED, ConstantValues.NOT_SYNCED);

        try {
            sPOS.database.insert(SqlDatabaseHelper.TBL_CATEGORY, null, values);

        }
        catch (SQLException e) {

        }

    }

    /**
     * Same insert, ID step and sync request as the first overload but without touching the screen;
     * preLoad only selects this overload and its value is never read.
     */
    public void add(final String catName, final String catColorCode, int preLoad)
    {
        final ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.CATEGORY_NAME, catName);
        values.put(SqlDatabaseHelper.CATEGORY_COLORCODE, catColorCode);
        values.put(SqlDatabaseHelper.CATEGORY_STATUS, "1");
        values.put(SqlDatabaseHelper.CATEGORY_SYNCED, ConstantValues.NOT_SYNCED);

        try {
            sPOS.database.insert(SqlDatabaseHelper.TBL_CATEGORY, null, values);
            sPOS.dbFunctions.setOwnID(SqlDatabaseHelper.TBL_CATEGORY, SqlDatabaseHelper.CATEGORY_ID, "app_category_id");
            if(networkTools.checkConnectivity()){
                Intent i = new Intent(activity, CategoriesDataSync.class);
                i.putExtra(ConstantValues.TERMINAL_ID, utilities.getUIUD());
                activity.startService(i);
            }

        } catch (SQLException e) {

            Log.d("SQL_ERROR", e.getMessage());
        }

    }

    /**
     * Also writes status "1", so editing a category that was deleted makes it active again.
     */
    public void update(final String catName, final String catColorCode)
    {
        final  ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.CATEGORY_NAME, catName);
        values.put(SqlDatabaseHelper.CATEGORY_COLORCODE, catColorCode);
        values.put(SqlDatabaseHelper.CATEGORY_STATUS, "1");
        values.put(SqlDatabaseHelper.CATEGORY_SYNCED, ConstantValues.NOT_SYNCED);

        try {

            // If no row has the ID in CAT_ID, nothing changes, yet the list is still rebuilt and
            // the saved toast still shows.
            sPOS.database.update(SqlDatabaseHelper.TBL_CATEGORY, values, SqlDatabaseHelper.CATEGORY_ID + "=?", new String[]{EditCategoryCustomDialog.CAT_ID});

            CategoryActivity.itemID = getCategoryIDs();
            CategoryActivity.itemName = getCategories();

            CategoryActivity.customAdapter = new CustomCategoriesAdapter(activity, CategoryActivity.itemName,
                    CategoryActivity.itemID);
            CategoryActivity.list_view.setAdapter(CategoryActivity.customAdapter);
            CategoryActivity.customAdapter.notifyDataSetChanged();
            Toast.makeText(activity.getApplicationContext(), ConstantValues.SAVED, Toast.LENGTH_LONG).show();

            if(networkTools.checkConnectivity()){
                Intent i = new Intent(activity, CategoriesDataSync.class);
                i.putExtra(ConstantValues.TERMINAL_ID, utilities.getUIUD());
                activity.startService(i);
            }

        } catch (SQLException e) {

            Toast.makeText(activity.getApplicationContext(), ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Deletes by flag: the row stays in the table with status "0" and is marked for sync.
     */
    public void delete()
    {

        ContentValues values = new ContentValues();

        values.put(SqlDatabaseHelper.CATEGORY_STATUS, "0");
        values.put(SqlDatabaseHelper.CATEGORY_SYNCED, ConstantValues.NOT_SYNCED);

        try {
            // Status "0" drops the row from getCategories, getCategoryIDs and count, but
            // getCategory and getID still find it because they don't filter by status.
            sPOS.database.update(SqlDatabaseHelper.TBL_CATEGORY, values, SqlDatabaseHelper.CATEGORY_ID + "=?", new String[]{EditCategoryCustomDialog.CAT_ID});

            CategoryActivity.itemID = getCategoryIDs();
            CategoryActivity.itemName = getCategories();

            CategoryActivity.customAdapter = new CustomCategoriesAdapter(activity, CategoryActivity.itemName,
                    CategoryActivity.itemID);
            CategoryActivity.list_view.setAdapter(CategoryActivity.customAdapter);
            CategoryActivity.customAdapter.notifyDataSetChanged();
            Toast.makeText(activity.getApplicationContext(), ConstantValues.DELETE, Toast.LENGTH_LONG).show();

            if(networkTools.checkConnectivity()){
                Intent i = new Intent(activity, CategoriesDataSync.class);
                i.putExtra(ConstantValues.TERMINAL_ID, utilities.getUIUD());
                activity.startService(i);
            }

        } catch (SQLException e) {

            Toast.makeText(activity.getApplicationContext(), ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Returns the trimmed names of active categories in ascending ID order.
     */
    public String[] getCategories() {

        arrayCount = 0;
        // The array length comes from a separate count of active rows; with three active rows it
        // has length 3 and is filled at positions 0, 1, 2, and with none it is empty and the loop
        // never runs.
        elementArray = new String[sPOS.dbFunctions.count("SELECT " + SqlDatabaseHelper.CATEGORY_NAME + "  FROM " + SqlDatabaseHelper.TBL_CATEGORY + " WHERE " + SqlDatabaseHelper.CATEGORY_STATUS + " = '"
                + 1 + "' ")];

        try {

            // The ID column is selected too, but only column 0, the name, is copied.
            cursor = sPOS.database.rawQuery(
                    "SELECT " + SqlDatabaseHelper.CATEGORY_NAME + " , " + SqlDatabaseHelper.CATEGORY_ID + " FROM " + SqlDatabaseHelper.TBL_CATEGORY + " WHERE "
                            + SqlDatabaseHelper.CATEGORY_STATUS + " = ? ORDER BY " + SqlDatabaseHelper.CATEGORY_ID + " ASC", new String[]{"1"});
            if (cursor.moveToFirst()) {
                do {

                    elementArray[arrayCount] = cursor.getString(0).toString().trim();
                    arrayCount++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            // Any failure while reading, including an index past the counted length, ends here and
            // returns the array as filled so far.
            Log.d("SQL_ERROR", e.getMessage());
        }
        return elementArray;
    }

    /**
     * Returns the trimmed IDs of active categories, in the same order as getCategories.
     */
    public String [] getCategoryIDs(){
        arrayCountTwo = 0;

        elementArrayTwo = new String[sPOS.dbFunctions.count("SELECT " + SqlDatabaseHelper.CATEGORY_NAME + "  FROM " + SqlDatabaseHelper.TBL_CATEGORY + " WHERE " + SqlDatabaseHelper.CATEGORY_STATUS + " = '"
                + 1 + "' ")];

        try {
            cursor = sPOS.database.rawQuery("SELECT  " + SqlDatabaseHelper.CATEGORY_ID + " FROM " + SqlDatabaseHelper.TBL_CATEGORY
                    + " WHERE " + SqlDatabaseHelper.CATEGORY_STATUS + " = ? ORDER BY " + SqlDatabaseHelper.CATEGORY_ID + " ASC", new String[]{"1"});
            if (cursor.moveToFirst()) {
                do {
                    elementArrayTwo[arrayCountTwo] = cursor.getString(0).toString().trim();
                    arrayCountTwo++;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Log.d("SQL_ERROR", e.getMessage());
        }
        return elementArrayTwo;
    }

    /**
     * Looks up one column of the row with this ID, whatever its status; catReturn values other
     * than 1 or 2 return null without a query.
     */
    public String getCategory(int catReturn, String id) {
        String value = null;

        switch (catReturn) {

            case 1:

                try {
                    // The ID is trimmed before matching; a null id throws inside the try, so the
                    // stack trace is printed and null is returned.
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.CATEGORY_NAME + " FROM " + SqlDatabaseHelper.TBL_CATEGORY + " WHERE "
                            + SqlDatabaseHelper.CATEGORY_ID + " = ?", new String[]{id.trim()});

                    if (cursor.moveToFirst()) {
                        value = cursor.getString(0).toString().trim();
                    }
                    cursor.close();
                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;

            case 2:
                try {
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.CATEGORY_COLORCODE + " FROM " + SqlDatabaseHelper.TBL_CATEGORY + " WHERE "
                            + SqlDatabaseHelper.CATEGORY_ID + " = ?", new String[]{id.trim()});

                    if (cursor.moveToFirst()) {
                        // The stored colour code is the signed packed colour; a missing row
                        // leaves the result null.
                        value = cursor.getString(0).toString().trim();
                    }
                    cursor.close();
                } catch (Exception e) {

                    e.printStackTrace();
                }
                break;
            default:
                break;

        }

        return value;
    }

    /**
     * Returns the ID of the first row whose name matches exactly, active or deleted.
     */
    public String getID(String catName) {
        // A blank name returns null without a query; a null name throws NullPointerException,
        // since this check is outside any try.
        if (catName.trim().length() > 0) {
            cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.CATEGORY_ID + " FROM " + SqlDatabaseHelper.TBL_CATEGORY + " WHERE "
                    + SqlDatabaseHelper.CATEGORY_NAME + " = ?  ", new String[]{catName});

            // With no ORDER BY, if several rows share the name, which ID comes back depends on the
            // order the database returns them in.
            String id = cursor.moveToFirst() ? cursor.getString(0).toString().trim() : null;
            cursor.close();
            return id;

        }

        return null;
    }

    /**
     * Counts only active rows, the same filter that sizes the arrays in getCategories and
     * getCategoryIDs.
     */
    public int count() {
        return sPOS.dbFunctions.count("SELECT "+ SqlDatabaseHelper.CATEGORY_ID+"  FROM "+ SqlDatabaseHelper.TBL_CATEGORY+" WHERE "+ SqlDatabaseHelper.CATEGORY_STATUS+" ='1'");
    }

}
