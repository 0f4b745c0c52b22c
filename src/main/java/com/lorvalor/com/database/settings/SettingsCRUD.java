package com.lorvalor.com.database.settings;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.SqlDatabaseHelper;
import com.lorvalor.com.sPOS;

/**
 * Reads and writes named on/off flags in the settings table. A setting counts as on only when its
 * status is the string SETTING_ON.
 */
public class SettingsCRUD {
    public ActionBarActivity activity;
    Cursor cursor;
    String[] elementArray;
    String[] elementArrayTwo;
    int arrayCount = 0;
    int arrayCountTwo = 0;
    public static String SETTING_ON = "1";
    public static String SETTING_OFF = "0";

    public SettingsCRUD(ActionBarActivity _activity){
        this.activity = _activity;
    }

    /**
     * Each table is cleared by its own statement, so an SQLException leaves the earlier tables
     * cleared and skips the rest. The settings table is not cleared here.
     */
    public void clearAll(){
        try{
            //delete all categories
            sPOS.database.execSQL("DELETE FROM "+SqlDatabaseHelper.TBL_CATEGORY);

            //delete all items
            sPOS.database.execSQL("DELETE FROM "+SqlDatabaseHelper.TBL_ITEMS);

            //delete all users
            sPOS.database.execSQL("DELETE FROM "+SqlDatabaseHelper.TBL_USERS);

            //delete all tax configurations
            sPOS.database.execSQL("DELETE FROM "+SqlDatabaseHelper.TBL_TAX);
        }
        catch (SQLException s){
            Log.i("SQL_ERRO", s.getMessage());
        }
    }

    public void clearItemPriceSetting(){

        // Removes only the row for ITEM_PRICE_SETTING. The value is concatenated into the SQL, so
        // any quote inside it would break the statement.
        sPOS.database.execSQL("DELETE FROM "+SqlDatabaseHelper.TBL_SETTINGS+" WHERE "+SqlDatabaseHelper.SETTING_NAME+" ='"+
                ConstantValues.ITEM_PRICE_SETTING+"'");
    }


    /**
     * Add a configuration setting unless one with the same name exists
     * @param _settingName name of the setting
     * @param _settingStatus status of the setting
     */
    public void add(String _settingName,String _settingStatus) {
        //check if record exists
        int settingsCount = sPOS.dbFunctions.count("SELECT app_setting_id FROM " + SqlDatabaseHelper.TBL_SETTINGS + " WHERE " + SqlDatabaseHelper.SETTING_NAME + " ='"+_settingName+"'");
        // The row is inserted only if no row with this name exists, so calling add twice never
        // changes an existing status; use update for that.
        if (settingsCount == 0) {

            ContentValues cv = new ContentValues();
            cv.put(SqlDatabaseHelper.SETTING_NAME, _settingName);
            cv.put(SqlDatabaseHelper.SETTING_STATUS, _settingStatus);

            try {
                sPOS.database.insert(SqlDatabaseHelper.TBL_SETTINGS, null, cv);
            } catch (SQLException s) {
                Log.d("SQL_ERROR_TAX", "ADD_SETTINGS_ERROR :" + s.getMessage());
            }
        }
    }//end add()


    /**
     * Update the status of a configuration setting
     * @param _settingName name of the setting
     * @param _settingStatus new status of the setting
     */
    public void update(String _settingName,String _settingStatus) {
        ContentValues cv = new ContentValues();
        cv.put(SqlDatabaseHelper.SETTING_STATUS,_settingStatus);

        try {
            // The name is trimmed here but not in add, enabled or exists, so a name with
            // surrounding spaces matches in some methods and not in others. A missing name updates
            // no rows and raises no error.
            sPOS.database.update(SqlDatabaseHelper.TBL_SETTINGS, cv, SqlDatabaseHelper.SETTING_NAME + "=?", new String[]{_settingName.trim()});
        } catch (SQLException s) {
            Log.d("SQL_ERROR_TAX", "EDDITING_SETTINGS_ERROR :" + s.getMessage());
        }
    }//end update()

    /**
     * Check if setting is on.
     * @param _settingName name of the setting
     * @return true if the setting exists and is on
     */
    public boolean enabled(String _settingName) {
        int settingsCount = sPOS.dbFunctions.count("SELECT app_setting_id FROM "+SqlDatabaseHelper.TBL_SETTINGS+
                " WHERE "+SqlDatabaseHelper.SETTING_NAME+" ='"+_settingName+"'"
                +" AND "+SqlDatabaseHelper.SETTING_STATUS+" ='"+SETTING_ON+"'");
        // A setting that is missing reads the same as one that is off.
        return  (settingsCount > 0) ? true : false;
    }

    /**
     * Check if setting exists.
     * @param _settingName name of the setting
     * @return true if the setting exists
     */
    public boolean exists(String _settingName) {
        int settingsCount = sPOS.dbFunctions.count("SELECT app_setting_id FROM "+SqlDatabaseHelper.TBL_SETTINGS+
                " WHERE "+SqlDatabaseHelper.SETTING_NAME+" ='"+_settingName+"'");
        return  (settingsCount > 0) ? true : false;
    }
}//end class SettingsCRUD
