/*
 * Keeps the item rows of a SQLite table in step with the item screens and the sync service. Each
 * write sets the row's synced flag to NOT_SYNCED. When the device has connectivity, a write also
 * starts the ItemDataSync service with the terminal id. The add, update and delete paths used by
 * the item screen rebuild ItemActivity's three parallel lists (ids, names, prices) and a fresh
 * adapter from the table, then show a toast. Reads use status '1' as the active filter and ORDER
 * BY name, case-insensitive, so index i in each returned array refers to the same row. Callers
 * must set ItemActivity.CAT_ID or EditItemCustomDialog.ITEM_ID before the methods that read them.
 */
package com.lorvalor.com.database.items;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.custom.views.CustomItemsAdapter;
import com.lorvalor.com.database.SqlDatabaseHelper;
import com.lorvalor.com.database.settings.SettingsCRUD;
import com.lorvalor.com.sPOS;
import com.lorvalor.com.services.ItemDataSync;

import pos.symatechlabs.com.spos.settings.items.EditItemCustomDialog;
import pos.symatechlabs.com.spos.settings.items.ItemActivity;
import pos.symatechlabs.com.spos.utilities.NetworkTools;
import pos.symatechlabs.com.spos.utilities.Utilities;

/**
 * This class handles all item inserts, update, retrieval and deletion
 */
public class ItemCRUD {

    /**
     * One cursor is shared by every query method; each method opens it, reads it, then closes it
     * before returning, so calls must not overlap.
     */
    Cursor cursor;
    public ActionBarActivity activity;

    /**
     * Scratch arrays filled by the list queries. Each call allocates a new array, so an array
     * returned earlier is not overwritten by a later call; the second pair belongs only to
     * getItemIDs.
     */
    String[] elementArray, elementArrayTwo;
    /**
     * Next free slot in the matching array, reset to 0 at the start of each query.
     */
    int arrayCount = 0, arrayCountTwo = 0;

    /**
     * Column selectors passed to getItems and getItem: getItems handles 0 to 2 and getItem handles
     * 1 to 4. These are not final, so changing one would make it point at a different case.
     */
    public static int ITEM_ID = 0, ITEM_NAME = 1, ITEM_PRICE = 2, ITEM_TAX = 3, ITEM_QTY = 4;

    SettingsCRUD settingsCRUD;
    NetworkTools networkTools;
    Utilities utilities;

    /**
     * All three helpers receive the activity, so an ItemCRUD is tied to one screen and its
     * lifetime.
     */
    public ItemCRUD(ActionBarActivity activity){
        this.activity = activity;

        settingsCRUD = new SettingsCRUD(this.activity);
        networkTools = new NetworkTools(activity);
        utilities = new Utilities(this.activity);
    }

    /**
     * Adds an item to the category currently open in ItemActivity and then refreshes that screen's
     * list. The price and quantity are cleaned of all spaces, so " 1 200 " is stored as "1200".
     * The status is set to "1" so the read queries can see the row.
     */
    public void add(String item_name, String item_price, String item_qty, String item_tax) {

        // This call sits outside the try block, so it runs even when the insert that follows
        // fails.
        settingsCRUD.add(ConstantValues.TAXES_SETTING,SettingsCRUD.SETTING_ON);
        ContentValues values;
        values = new ContentValues();
        values.put(SqlDatabaseHelper.ITEM_CATEGORY,ItemActivity.CAT_ID);
        values.put(SqlDatabaseHelper.ITEM_NAME, item_name);
        values.put(SqlDatabaseHelper.ITEM_PRICE, item_price.trim().replace(" ",""));
        values.put(SqlDatabaseHelper.ITEM_QTY, item_qty.trim().replace(" ",""));
        values.put(SqlDatabaseHelper.ITEM_TAX, item_tax);
        values.put(SqlDatabaseHelper.ITEM_STATUS,"1");
        values.put(SqlDatabaseHelper.ITEM_SYNCED,ConstantValues.NOT_SYNCED);

        // insertOrThrow turns a failed insert into the SQLException caught below, so no saved
        // message is shown for it.
        try {
            sPOS.database.insertOrThrow(SqlDatabaseHelper.TBL_ITEMS, null, values);
            // Runs only after a successful insert, since insertOrThrow would have jumped to the
            // catch block.
            sPOS.dbFunctions.setOwnID(SqlDatabaseHelper.TBL_ITEMS, SqlDatabaseHelper.ITEM_ID, "app_item_id");

            // Re-reads the ids, names and prices with the same filter and order, so the new
            // adapter's three arrays line up by position.
            ItemActivity.itemID = getItems(ITEM_ID);
            ItemActivity.itemName = getItems(ITEM_NAME);
            ItemActivity.itemPrice = getItems(ITEM_PRICE);

            ItemActivity.customAdapter = new CustomItemsAdapter(activity,ItemActivity.itemName, ItemActivity.itemID, ItemActivity.itemPrice);
            ItemActivity.list_view.setAdapter(ItemActivity.customAdapter);
            ItemActivity.customAdapter.notifyDataSetChanged();

            // When there is no connectivity the row keeps its NOT_SYNCED flag and no service is
            // started.
            if (networkTools.checkConnectivity()){
                Intent itemsServiceIntent = new Intent(activity,ItemDataSync.class);
                itemsServiceIntent.putExtra(ConstantValues.TERMINAL_ID,utilities.getUIUD());
                activity.startService(itemsServiceIntent);
            }

            Toast.makeText(activity.getApplicationContext(), ConstantValues.SAVED, Toast.LENGTH_LONG).show();
        }catch (SQLException e){
            Toast.makeText(activity.getApplicationContext(), ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Variant for callers that supply the category explicitly. It does not touch ItemActivity's
     * list or show a toast, and on error it only logs.
     */
    public void add(String item_cata, String item_name, String item_price, String item_qty, String item_tax) {

        settingsCRUD.add(ConstantValues.TAXES_SETTING,SettingsCRUD.SETTING_ON);
        ContentValues values;
        values = new ContentValues();
        values.put(SqlDatabaseHelper.ITEM_CATEGORY, item_cata);
        values.put(SqlDatabaseHelper.ITEM_NAME, item_name);
        values.put(SqlDatabaseHelper.ITEM_PRICE, item_price.trim().replace(" ",""));
        values.put(SqlDatabaseHelper.ITEM_QTY, item_qty.trim().replace(" ",""));
        values.put(SqlDatabaseHelper.ITEM_TAX, item_tax);
        values.put(SqlDatabaseHelper.ITEM_STATUS,"1");
        values.put(SqlDatabaseHelper.ITEM_SYNCED,ConstantValues.NOT_SYNCED);

        try {
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so setOwnID and the
            // sync start below still run when the row was not written.
            sPOS.database.insert(SqlDatabaseHelper.TBL_ITEMS, null, values);
            sPOS.dbFunctions.setOwnID(SqlDatabaseHelper.TBL_ITEMS, SqlDatabaseHelper.ITEM_ID, "app_item_id");

            if (networkTools.checkConnectivity()){
                Intent itemsServiceIntent = new Intent(activity,ItemDataSync.class);
                itemsServiceIntent.putExtra(ConstantValues.TERMINAL_ID,utilities.getUIUD());
                activity.startService(itemsServiceIntent);
            }

        }catch (SQLException e){
            Log.d("SQL_ERROR",e.getMessage());
        }
    }

    /**
     * Stores an item that arrives with its own id, keeping that id instead of letting the table
     * assign one. No quantity column is written, and price and tax are stored as given, without
     * trimming.
     */
    public void add(String item_id, String category_id, String item_name, String item_price, String item_tax, int webAPI) {

        settingsCRUD.add(ConstantValues.TAXES_SETTING,SettingsCRUD.SETTING_ON);

        // The id is compared ignoring case, so "null", "NULL" and similar text values are skipped
        // and nothing is written. The taxes setting above has already been applied by then.
        if (!item_id.equalsIgnoreCase("null")){

            ContentValues values = new ContentValues();

            values.put(SqlDatabaseHelper.ITEM_CATEGORY, category_id);
            values.put(SqlDatabaseHelper.ITEM_ID, item_id);
            values.put(SqlDatabaseHelper.ITEM_NAME, item_name);
            values.put(SqlDatabaseHelper.ITEM_PRICE, item_price);
            values.put(SqlDatabaseHelper.ITEM_TAX, item_tax);
            values.put(SqlDatabaseHelper.ITEM_STATUS, "1");
            values.put(SqlDatabaseHelper.ITEM_SYNCED, ConstantValues.NOT_SYNCED);

            try {
                sPOS.database.insert(SqlDatabaseHelper.TBL_ITEMS, null, values);
            }catch (SQLException e){
                Log.d("SQL_ERROR",e.getMessage());
            }
        }
    }

    /**
     * Updates the item whose id is held in EditItemCustomDialog.ITEM_ID, so the edit dialog must
     * set it first. The category and status are left unchanged.
     */
    public void update(String item_name, String item_price, String item_qty, String item_tax) {

        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.ITEM_NAME, item_name);
        values.put(SqlDatabaseHelper.ITEM_PRICE, item_price.trim().replace(" ",""));
        values.put(SqlDatabaseHelper.ITEM_QTY, item_qty.trim().replace(" ",""));
        values.put(SqlDatabaseHelper.ITEM_SYNCED,ConstantValues.NOT_SYNCED);

        // A blank or whitespace-only tax is stored as a single space. getItem(3, id) trims the
        // value, so it later reads back as "".
        if (item_tax.trim().length() > 0) {
            values.put(SqlDatabaseHelper.ITEM_TAX, item_tax);
        }else{
            values.put(SqlDatabaseHelper.ITEM_TAX, " ");
        }

        try {
            // The id is bound as a parameter. If no row matches, update changes nothing and the
            // refresh and "saved" toast still follow.
            sPOS.database.update(SqlDatabaseHelper.TBL_ITEMS, values, SqlDatabaseHelper.ITEM_ID + "=?", new String[]{EditItemCustomDialog.ITEM_ID});

            ItemActivity.itemID = getItems(ITEM_ID);
            ItemActivity.itemName = getItems(ITEM_NAME);
            ItemActivity.itemPrice = getItems(ITEM_PRICE);

            ItemActivity.customAdapter = new CustomItemsAdapter(activity,ItemActivity.itemName, ItemActivity.itemID, ItemActivity.itemPrice);
            ItemActivity.list_view.setAdapter(ItemActivity.customAdapter);
            ItemActivity.customAdapter.notifyDataSetChanged();

            if (networkTools.checkConnectivity()) {
                Intent itemsServiceIntent = new Intent(activity,ItemDataSync.class);
                itemsServiceIntent.putExtra(ConstantValues.TERMINAL_ID,utilities.getUIUD());
                activity.startService(itemsServiceIntent);
            }

            Toast.makeText(activity.getApplicationContext(), ConstantValues.SAVED, Toast.LENGTH_LONG).show();
        }catch (SQLException e){
            Toast.makeText(activity.getApplicationContext(), ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Soft delete of the item in EditItemCustomDialog.ITEM_ID. The row stays in the table with
     * status "0", and every read here filters on status '1', so it vanishes from all lists. It is
     * still marked NOT_SYNCED so the sync service can send the change.
     */
    public void delete() {

        ContentValues values = new ContentValues();
        values.put(SqlDatabaseHelper.ITEM_STATUS, "0");
        values.put(SqlDatabaseHelper.ITEM_SYNCED,ConstantValues.NOT_SYNCED);

        try {
            sPOS.database.update(SqlDatabaseHelper.TBL_ITEMS, values, SqlDatabaseHelper.ITEM_ID + "=?", new String[]{EditItemCustomDialog.ITEM_ID});

            ItemActivity.itemID = getItems(ITEM_ID);
            ItemActivity.itemName = getItems(ITEM_NAME);
            ItemActivity.itemPrice = getItems(ITEM_PRICE);

            ItemActivity.customAdapter = new CustomItemsAdapter(activity,ItemActivity.itemName, ItemActivity.itemID, ItemActivity.itemPrice);
            ItemActivity.list_view.setAdapter(ItemActivity.customAdapter);
            ItemActivity.customAdapter.notifyDataSetChanged();

            if (networkTools.checkConnectivity()) {
                Intent itemsServiceIntent = new Intent(activity,ItemDataSync.class);
                itemsServiceIntent.putExtra(ConstantValues.TERMINAL_ID,utilities.getUIUD());
                activity.startService(itemsServiceIntent);
            }

            Toast.makeText(activity.getApplicationContext(), ConstantValues.DELETE, Toast.LENGTH_LONG).show();
        }catch (SQLException e){
            Toast.makeText(activity.getApplicationContext(), ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts active items in ItemActivity.CAT_ID. getItems uses this count to size the id array
     * before filling it.
     */
    public int count(){
        return sPOS.dbFunctions.count("SELECT "+SqlDatabaseHelper.ITEM_ID
                +"  FROM "+SqlDatabaseHelper.TBL_ITEMS
                +" WHERE " +SqlDatabaseHelper.ITEM_CATEGORY+" = '"+ItemActivity.CAT_ID+"' AND "+SqlDatabaseHelper.ITEM_STATUS+" ='1'");
    }

    /**
     * Returns one column for the active items of ItemActivity.CAT_ID: 0 for ids, 1 for names, 2
     * for prices with the currency suffix. Each case sizes the array with a count that uses the
     * same WHERE clause as its query, so every slot gets one row. With no rows it returns an empty
     * array; other codes return null.
     */
    public String[] getItems(int action) {

        switch (action) {

            case 0: {

                arrayCount = 0;
                elementArray = new String[count()];

                try {

                    // Sorting by name ignoring case is the shared order that keeps this array
                    // aligned with the names and prices arrays.
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.ITEM_ID + " FROM " + SqlDatabaseHelper.TBL_ITEMS
                            + " WHERE "+SqlDatabaseHelper.ITEM_CATEGORY+" = ? AND "+SqlDatabaseHelper.ITEM_STATUS+" = '1' ORDER BY " + SqlDatabaseHelper.ITEM_NAME+" COLLATE NOCASE ASC", new String[]{ItemActivity.CAT_ID});

                    if (cursor.moveToFirst()) {
                        do {
                            // Values are trimmed, so ids with stray spaces in the table still
                            // match later lookups by id.
                            elementArray[arrayCount] = cursor.getString(0).toString().trim();
                            arrayCount++;
                        } while (cursor.moveToNext());
                    }

                }catch (Exception e){

                    Log.d("SQL_ERROR",e.getMessage());
                }

                cursor.close();
                return elementArray;
            }

            case 1: {

                arrayCount = 0;
                // The count selects a different column but uses the same filter, so it gives the
                // same number of rows as the id query.
                elementArray = new String[sPOS.dbFunctions.count("SELECT "+SqlDatabaseHelper.ITEM_NAME
                        +"  FROM "+SqlDatabaseHelper.TBL_ITEMS
                        +" WHERE " +SqlDatabaseHelper.ITEM_CATEGORY+" = '"+ItemActivity.CAT_ID+"' AND "+SqlDatabaseHelper.ITEM_STATUS+" ='1'")];

                try {

                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.ITEM_NAME + " FROM " + SqlDatabaseHelper.TBL_ITEMS
                            + " WHERE "+SqlDatabaseHelper.ITEM_CATEGORY+" = ? AND "+SqlDatabaseHelper.ITEM_STATUS+" = '1' ORDER BY " + SqlDatabaseHelper.ITEM_NAME+" COLLATE NOCASE ASC", new String[]{ItemActivity.CAT_ID});

                    if (cursor.moveToFirst()) {
                        do {
                            elementArray[arrayCount] = cursor.getString(0).toString().trim();
                            arrayCount++;
                        } while (cursor.moveToNext());
                    }

                }catch (Exception e){

                    Log.d("SQL_ERROR",e.getMessage());
                }

                cursor.close();
                return elementArray;
            }

            case 2:
            {
                arrayCount = 0;
                elementArray = new String[sPOS.dbFunctions.count("SELECT "+SqlDatabaseHelper.ITEM_PRICE
                        +"  FROM "+SqlDatabaseHelper.TBL_ITEMS
                        +" WHERE " +SqlDatabaseHelper.ITEM_CATEGORY+" = '"+ItemActivity.CAT_ID+"' AND "+SqlDatabaseHelper.ITEM_STATUS+" ='1'")];

                try {

                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.ITEM_PRICE + " FROM " + SqlDatabaseHelper.TBL_ITEMS
                            + " WHERE "+SqlDatabaseHelper.ITEM_CATEGORY+" = ? AND "+SqlDatabaseHelper.ITEM_STATUS+" = '1' ORDER BY " + SqlDatabaseHelper.ITEM_NAME+" COLLATE NOCASE ASC", new String[]{ItemActivity.CAT_ID});

                    if (cursor.moveToFirst()) {
                        do {
                            // Prices are returned as display text, for example "250" becomes "250
                            // " followed by ConstantValues.KENYA_SHILLING, so callers needing a
                            // number should use getItem(2, id).
                            elementArray[arrayCount] = cursor.getString(0).toString().trim()+" "+ConstantValues.KENYA_SHILLING;
                            arrayCount++;
                        } while (cursor.moveToNext());
                    }

                }catch (Exception e){

                    Log.d("SQL_ERROR",e.getMessage());
                }

                cursor.close();
                return elementArray;
            }

            default:return null;
        }
    }

    /**
     * Same three columns as getItems but across every category, still filtered to status '1' and
     * ordered by name. The point-of-sale list therefore shows all active items, and the three
     * arrays line up by index.
     */
    public String[] getPOSItems(int which){

        switch (which){

            case 0:
                arrayCount = 0;
                // Sized from a count with the same status filter as the query below, so the array
                // holds exactly the returned ids.
                elementArray = new String[sPOS.dbFunctions.count("SELECT "+SqlDatabaseHelper.ITEM_ID
                        +"  FROM "+SqlDatabaseHelper.TBL_ITEMS
                        +" WHERE "+SqlDatabaseHelper.ITEM_STATUS+" ='1'")];
                try {

                    cursor = sPOS.database.rawQuery("SELECT "+SqlDatabaseHelper.ITEM_ID
                            +" FROM "+SqlDatabaseHelper.TBL_ITEMS
                            +" WHERE "+SqlDatabaseHelper.ITEM_STATUS+" = '1' ORDER BY "+SqlDatabaseHelper.ITEM_NAME+" COLLATE NOCASE ASC",null);
                    if (cursor.moveToFirst()){
                        do {
                            elementArray[arrayCount] = cursor.getString(0).toString().trim();
                            arrayCount++;
                        } while (cursor.moveToNext());
                    }

                }catch (Exception e){
                    Log.d("SQL_ERROR",e.getMessage());
                }
                cursor.close();
                return elementArray;

            case 1:
                arrayCount = 0;
                elementArray = new String[sPOS.dbFunctions.count("SELECT "+SqlDatabaseHelper.ITEM_NAME
                        +"  FROM "+SqlDatabaseHelper.TBL_ITEMS
                        +" WHERE "+SqlDatabaseHelper.ITEM_STATUS+" ='1'")];
                try {

                    cursor = sPOS.database.rawQuery("SELECT "+SqlDatabaseHelper.ITEM_NAME
                            +" FROM "+SqlDatabaseHelper.TBL_ITEMS
                            +" WHERE "+SqlDatabaseHelper.ITEM_STATUS+" = '1' ORDER BY "+SqlDatabaseHelper.ITEM_NAME+" COLLATE NOCASE ASC",null);
                    if (cursor.moveToFirst()){
                        do {
                            elementArray[arrayCount] = cursor.getString(0).toString().trim();
                            arrayCount++;
                        } while (cursor.moveToNext());
                    }

                }catch (Exception e){
                    Log.d("SQL_ERROR",e.getMessage());
                }
                cursor.close();
                return elementArray;

            // Price case: the count selects names, not prices, but it uses the same WHERE clause
            // as the price query, so the array length matches its row count.
            case 2:
                arrayCount = 0;
                elementArray = new String[sPOS.dbFunctions.count("SELECT "+SqlDatabaseHelper.ITEM_NAME
                        +"  FROM "+SqlDatabaseHelper.TBL_ITEMS
                        +" WHERE "+SqlDatabaseHelper.ITEM_STATUS+" ='1'")];
                try {

                    cursor = sPOS.database.rawQuery("SELECT "+SqlDatabaseHelper.ITEM_PRICE
                            +" FROM "+SqlDatabaseHelper.TBL_ITEMS
                            +" WHERE "+SqlDatabaseHelper.ITEM_STATUS+" = '1' ORDER BY "+SqlDatabaseHelper.ITEM_NAME+" COLLATE NOCASE ASC",null);
                    if (cursor.moveToFirst()){
                        do {
                            // Same display form as getItems case 2: trimmed price, a space, then
                            // the currency constant.
                            elementArray[arrayCount] = cursor.getString(0).toString().trim()+" "+ConstantValues.KENYA_SHILLING;
                            arrayCount++;
                        } while (cursor.moveToNext());
                    }

                }catch (Exception e){
                    Log.d("SQL_ERROR",e.getMessage());
                }
                cursor.close();
                return elementArray;

            default:return null;
        }
    }

    /**
     * Looks up a single column of one item by id, whatever its status, so soft-deleted items can
     * still be read. Selectors 1 to 4 give name, price, tax and quantity, trimmed. It returns null
     * when no row matches, or when the query throws, after logging the error.
     */
    public String getItem(int which, String itemID){

        switch (which){

            case 1:
                String name = null;

                try {
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.ITEM_NAME + " FROM " + SqlDatabaseHelper.TBL_ITEMS
                            + " WHERE " + SqlDatabaseHelper.ITEM_ID + " = ?", new String[]{itemID});

                    // Ids are unique per row, so only the first row is read.
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(0).toString().trim();
                    }
                }catch (Exception e){
                    Log.d("SQL_ERROR",e.getMessage());
                    return null;
                }

                cursor.close();
                return name;

            case 2:
                String price = null;

                try {
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.ITEM_PRICE + " FROM " + SqlDatabaseHelper.TBL_ITEMS
                            + " WHERE " + SqlDatabaseHelper.ITEM_ID + " = ?", new String[]{itemID});

                    if (cursor.moveToFirst()) {
                        price = cursor.getString(0).toString().trim();
                    }
                }catch (Exception e){
                    Log.d("SQL_ERROR",e.getMessage());
                    return null;
                }

                cursor.close();
                return price;

            case 3:

                String tax = null;

                try {
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.ITEM_TAX + " FROM " + SqlDatabaseHelper.TBL_ITEMS
                            + " WHERE " + SqlDatabaseHelper.ITEM_ID + " = ?", new String[]{itemID});

                    if (cursor.moveToFirst()) {
                        // A tax stored as a single space by update comes back here as an empty
                        // string.
                        tax = cursor.getString(0).toString().trim();
                    }
                }catch (Exception e){
                    Log.d("SQL_ERROR",e.getMessage());
                    return null;
                }

                cursor.close();
                return tax;

            case 4:

                String qty = null;

                try {
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.ITEM_QTY + " FROM " + SqlDatabaseHelper.TBL_ITEMS
                            + " WHERE " + SqlDatabaseHelper.ITEM_ID + " = ?", new String[]{itemID});

                    if (cursor.moveToFirst()) {
                        qty = cursor.getString(0).toString().trim();
                    }
                }catch (Exception e){
                    Log.d("SQL_ERROR",e.getMessage());
                    return null;
                }

                cursor.close();
                return qty;

            // Selectors outside 1 to 4 return null.
            default:
                cursor.close();
                return null;

        }
    }

    /**
     * Despite the name, returns the CATEGORY_ID of each active category, ordered by category name
     * ignoring case. It fills elementArrayTwo and arrayCountTwo, so calling it does not reset the
     * counter that getItems and getPOSItems use.
     */
    public String[] getItemIDs() {
        arrayCountTwo = 0;
        // The array is sized by counting active category names; the query below uses the same
        // status filter, so one slot exists per returned id.
        elementArrayTwo = new String[sPOS.dbFunctions.count("SELECT "+SqlDatabaseHelper.CATEGORY_NAME+"  FROM "+SqlDatabaseHelper.TBL_CATEGORY+" WHERE "+SqlDatabaseHelper.CATEGORY_STATUS+" = '1' ")];

        try {
            // Status "1" is bound as a parameter here, while the count above writes it inline;
            // both filter on the same value.
            cursor = sPOS.database.rawQuery("SELECT  "+SqlDatabaseHelper.CATEGORY_ID+" FROM "+SqlDatabaseHelper.TBL_CATEGORY + " WHERE " + SqlDatabaseHelper.CATEGORY_STATUS + " = ? ORDER BY " + SqlDatabaseHelper.CATEGORY_NAME + " COLLATE NOCASE ASC", new String[]{"1"});

            if (cursor.moveToFirst()) {
                do {
                    elementArrayTwo[arrayCountTwo] = cursor.getString(0).toString().trim();
                    arrayCountTwo++;
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("SQL_ERROR",e.getMessage());
        }

        cursor.close();
        return elementArrayTwo;
    }

}
