/*
 * Stores and reads tax definitions in the TBL_TAX table of the shared sPOS.database and moves them
 * between that table and several dialogs. The three numbered tax slots are written from, and
 * loaded into, static fields of TaxCustomDialog, matched by TAX_NUMBER values "1" to "3". Item
 * dialogs work with taxes by ID instead: getTaxes builds a tappable list that records picks in the
 * static selectedTaxID, and getTax and loadTax turn such ID lists back into names or percentages.
 * Every query method assigns the single cursor field and closes it before returning.
 */
package com.lorvalor.com.database.tax;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.SqlDatabaseHelper;
import com.lorvalor.com.sPOS;

import java.util.Arrays;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.formutils.FormUtils;
import pos.symatechlabs.com.spos.settings.items.AddItemCustomDialog;
import pos.symatechlabs.com.spos.settings.items.EditItemCustomDialog;
import pos.symatechlabs.com.spos.settings.tax.TaxCustomDialog;

public class TaxCRUD {
    public ActionBarActivity activity;
    FormUtils formUtils;

    /**
     * Each insert or update helper overwrites this flag and nothing else resets it, so after add()
     * it reflects only the last write.
     */
    boolean success = false;

    String[] elementArrayTwo;
    Cursor cursor;
    int arrayCountTwo = 0;

    public static  int TAX_ONE = 1;
    public static  int TAX_TWO = 2;
    public static  int TAX_THREE = 3;

    /**
     * Select which item dialog loadTax writes into: ADD_TAX targets AddItemCustomDialog and
     * EDIT_TAX targets EditItemCustomDialog.
     */
    public static int ADD_TAX = 1;
    public static int EDIT_TAX = 2;

    //tax types
    public static int TAX_NAME = 1;
    /**
     * getTax(String,int) switches on the literal values 1 and 2, which match TAX_NAME for names
     * and TAX_PERCENTAGES for percentages.
     */
    public static int TAX_PERCENTAGES = 2;

    /**
     * Static selection shared by every TaxCRUD: a list of tax IDs, each followed by a comma, such
     * as "2,5,". getTaxes changes it on taps but never clears it.
     */
    public static String selectedTaxID = "";
    String taxNames = "";
    String taxPercentages = "";
    /**
     * Static result of loadTax, holding the last list of joined names it built.
     */
    public static String selectedTaxName = "";

    public TaxCRUD(ActionBarActivity _activity){
        activity = _activity;
        formUtils = new FormUtils(activity);
    }

    public void add() {

        // Handles slots 1, 2 and 3 in turn; for each one it counts rows with that TAX_NUMBER, then
        // updates the existing row or inserts a new one from the matching pair of TaxCustomDialog
        // fields.
        for (int i = 0; i <= 3;i++) {
            if (i == 0) {
                int taxCount = sPOS.dbFunctions.count("SELECT app_tax_id FROM " + SqlDatabaseHelper.TBL_TAX + " WHERE " + SqlDatabaseHelper.TAX_NUMBER + " = '1'");

                if (taxCount > 0) {
                    // Passes name, slot number and rate in that order, which matches both the
                    // update and the three-argument add signatures.
                    update(TaxCustomDialog.taxNameEditText.getText().toString().trim(), "1", TaxCustomDialog.taxRateEditText.getText().toString().trim());
                } else {
                    add(TaxCustomDialog.taxNameEditText.getText().toString().trim(), "1", TaxCustomDialog.taxRateEditText.getText().toString().trim());
                }
            }
            else if (i == 1) {
                int taxCount = sPOS.dbFunctions.count("SELECT app_tax_id FROM " + SqlDatabaseHelper.TBL_TAX + " WHERE " + SqlDatabaseHelper.TAX_NUMBER + " = '2'");

                if (taxCount > 0) {
                    update(TaxCustomDialog.taxNameEditText2.getText().toString().trim(), "2", TaxCustomDialog.taxRateEditText2.getText().toString().trim());
                } else {
                    add(TaxCustomDialog.taxNameEditText2.getText().toString().trim(), "2", TaxCustomDialog.taxRateEditText2.getText().toString().trim());
                }
            }
            else if (i == 2) {
                int taxCount = sPOS.dbFunctions.count("SELECT app_tax_id FROM " + SqlDatabaseHelper.TBL_TAX + " WHERE " + SqlDatabaseHelper.TAX_NUMBER + " = '3'");

                if (taxCount > 0) {
                    update(TaxCustomDialog.taxNameEditText3.getText().toString().trim(), "3", TaxCustomDialog.taxRateEditText3.getText().toString().trim());
                } else {
                    add(TaxCustomDialog.taxNameEditText3.getText().toString().trim(),"3",TaxCustomDialog.taxRateEditText3.getText().toString().trim());
                }
            }
        }

        // Because each helper overwrites success, whether the toast appears depends only on the
        // last write, the one for slot 3.
        if (success) {
            Toast.makeText(activity, ConstantValues.SAVED, Toast.LENGTH_LONG).show();
        }
    }//end add()


    /**
     * Save tax details
     */
    public void add(String _taxName,String _taxNumber,String _taxPercentage) {
            ContentValues cv = new ContentValues();
            cv.put(SqlDatabaseHelper.TAX_NAME, _taxName);
            cv.put(SqlDatabaseHelper.TAX_NUMBER, _taxNumber);
            cv.put(SqlDatabaseHelper.TAX_PERCENTAGE, _taxPercentage);

            try {
                sPOS.database.insert(SqlDatabaseHelper.TBL_TAX, null, cv);
                // After the insert, dbFunctions.setOwnID is called with the table, its TAX_ID
                // column and the "app_tax_id" column; success is set only if neither call throws.
                sPOS.dbFunctions.setOwnID(SqlDatabaseHelper.TBL_TAX, SqlDatabaseHelper.TAX_ID, "app_tax_id");
                success = true;
            } catch (SQLException s) {
                success = false;
            }
    }//end add()


    public void update(String _taxName,String _taxNumber,String _taxPercentage) {

        ContentValues cv = new ContentValues();
        cv.put(SqlDatabaseHelper.TAX_NAME, _taxName);
        cv.put(SqlDatabaseHelper.TAX_NUMBER, _taxNumber);
        cv.put(SqlDatabaseHelper.TAX_PERCENTAGE, _taxPercentage);

        try {
            // The slot number is placed directly into the WHERE clause, so every row with that
            // TAX_NUMBER gets the new name and rate, and the number itself is rewritten unchanged.
            sPOS.database.update(SqlDatabaseHelper.TBL_TAX, cv, SqlDatabaseHelper.TAX_NUMBER + " = " + _taxNumber, null);
            success = true;
        } catch (SQLException s) {
            success = false;
        }
    }//end update()


    /**
     * Save tax details with a given tax ID
     */
    public void add(String _taxID,String _taxName,String _taxPercentage,int _webAPI) {

            // Inserts a row with an ID supplied by the caller and does not set TAX_NUMBER; an
            // insert failure is swallowed without a log.
            ContentValues cv = new ContentValues();
            cv.put(SqlDatabaseHelper.TAX_ID,_taxID);
            cv.put(SqlDatabaseHelper.TAX_NAME, _taxName);
            cv.put(SqlDatabaseHelper.TAX_PERCENTAGE, _taxPercentage);

            try {
                sPOS.database.insert(SqlDatabaseHelper.TBL_TAX, null, cv);
            } catch (SQLException s) { }
    }//end add()


    /**
     * Load tax details
     * @param _TaxID
     */
    public Double getTax(String _TaxID) {
        Double tax = 0.0;

        try {
            cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.TAX_PERCENTAGE + "  FROM " + SqlDatabaseHelper.TBL_TAX + " WHERE " + SqlDatabaseHelper.TAX_ID + " = ?",
                    new String[]{_TaxID});

            // Returns the first percentage among the matching rows that parses as a double and
            // stops there; rows that fail to parse are skipped. For example, rows "x" and "7.5"
            // give 7.5, and 0.0 is returned when no row matches or none parses.
            if (cursor.moveToFirst()) {
                do {
                    try {
                        tax =  Double.parseDouble((cursor.getString(0).toString().trim()));
                        break;
                    }
                    catch(NumberFormatException n){}

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("SQL_ERROR", e.getMessage());
        }
        cursor.close();
        return tax;
    }//end getTax()

    /**
     * Load tax details
     * @param _TaxID
     */
    public String getTax(String _TaxID,int _requestType) {

        switch (_requestType){
            case 1 :
                // Example: "4,7," splits into "4" and "7", because split drops the trailing empty
                // part. Each ID is looked up, giving the name for 4, " , ", the name for 7, " , ",
                // with the trailing separator kept; an ID with no row adds nothing, and blank
                // parts such as the gap in "4, ,7" are skipped by the length check.
                String[] elementArray = _TaxID.split(",");
                // Reset on each call because the result is built in an instance field.
                taxNames = "";
                for (int i = 0; i < elementArray.length; i++) {
                    if (elementArray[i].trim().length() > 0) {

                        try {
                            cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.TAX_NAME + "  FROM " + SqlDatabaseHelper.TBL_TAX + " WHERE " + SqlDatabaseHelper.TAX_ID + " = ?",
                                    new String[]{elementArray[i].trim()});

                            if (cursor.moveToFirst()) {
                                do {
                                    try {
                                        taxNames = taxNames + cursor.getString(0).toString().trim() + " , ";
                                    } catch (NumberFormatException n) {
                                    }
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception e) {
                            Log.d("SQL_ERROR", e.getMessage());
                        }
                        cursor.close();
                    }
                }
                return taxNames;
            case 2:
                // Same lookup as case 1 but reading percentages, so "4,7," yields the two rates,
                // each followed by " , ".
                String[] elementArrayTwo = _TaxID.split(",");
                taxPercentages = "";
                for (int i = 0; i < elementArrayTwo.length; i++) {
                    if (elementArrayTwo[i].trim().length() > 0) {

                        try {
                            cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.TAX_PERCENTAGE + "  FROM " + SqlDatabaseHelper.TBL_TAX + " WHERE " + SqlDatabaseHelper.TAX_ID + " = ?",
                                    new String[]{elementArrayTwo[i].trim()});

                            if (cursor.moveToFirst()) {
                                do {
                                    try {
                                        taxPercentages = taxPercentages + cursor.getString(0).toString().trim() + " , ";
                                    } catch (NumberFormatException n) {
                                    }
                                } while (cursor.moveToNext());
                            }
                        } catch (Exception e) {
                            Log.d("SQL_ERROR", e.getMessage());
                        }
                        cursor.close();
                    }
                }
                return taxPercentages;
            // Any other request type returns null rather than an empty string.
            default: return null;
        }

    }//end getTax()


    /**
     * Load tax details
     */
    public void getTax(int _taxMode) {

        // The cases have no break, so control falls through: mode 1 loads slots 1, 2 and 3, mode 2
        // loads slots 2 and 3, mode 3 loads only slot 3, and any other value loads nothing.
        switch (_taxMode){
            case 1:{
                //loading configured  Tax Group 1
                try {
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.TAX_NAME + " , " + SqlDatabaseHelper.TAX_PERCENTAGE + "  FROM " + SqlDatabaseHelper.TBL_TAX + " WHERE " + SqlDatabaseHelper.TAX_NUMBER + " = ?",
                            new String[]{"1"});

                    if (cursor.moveToFirst()) {
                        // The static TaxCustomDialog fields are written directly, so the dialog's
                        // views must exist before this call. If several rows share a slot number,
                        // each one overwrites the fields and the last row's values remain.
                        do {
                            TaxCustomDialog.taxNameEditText.setText(cursor.getString(0).toString().trim());
                            TaxCustomDialog.taxRateEditText.setText(cursor.getString(1).toString().trim());
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    Log.d("SQL_ERROR", e.getMessage());
                }
                cursor.close();
            }
            case 2:{
                //loading configured  Tax Group 2
                try {
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.TAX_NAME + " , " + SqlDatabaseHelper.TAX_PERCENTAGE + "  FROM " + SqlDatabaseHelper.TBL_TAX + " WHERE " + SqlDatabaseHelper.TAX_NUMBER + " = ?",
                            new String[]{"2"});

                    if (cursor.moveToFirst()) {
                        do {
                            TaxCustomDialog.taxNameEditText2.setText(cursor.getString(0).toString().trim());
                            TaxCustomDialog.taxRateEditText2.setText(cursor.getString(1).toString().trim());
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    Log.d("SQL_ERROR", e.getMessage());
                }
                cursor.close();
            }
            case 3:{
                //loading configured  Tax Group 3
                try {
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.TAX_NAME + " , " + SqlDatabaseHelper.TAX_PERCENTAGE + "  FROM " + SqlDatabaseHelper.TBL_TAX + " WHERE "
                                    + SqlDatabaseHelper.TAX_NUMBER + " = ?", new String[]{"3"});
                    if (cursor.moveToFirst()) {
                        do {
                            TaxCustomDialog.taxNameEditText3.setText(cursor.getString(0).toString().trim());
                            TaxCustomDialog.taxRateEditText3.setText(cursor.getString(1).toString().trim());
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    Log.d("SQL_ERROR", e.getMessage());
                }
                cursor.close();
            }
        }
    }//end getTax()


    /**
     * Load taxes
     */
    public void getTaxes(View _taxView,LinearLayout _container,LayoutInflater _layoutInflater) {
        try {
            cursor = sPOS.database.rawQuery(
                    "SELECT  " + SqlDatabaseHelper.TAX_ID + " , " + SqlDatabaseHelper.TAX_NAME + " , " + SqlDatabaseHelper.TAX_PERCENTAGE + "  FROM " + SqlDatabaseHelper.TBL_TAX
                    , null);

            if (cursor.moveToFirst()) {
                do {
                    // One row view is inflated per tax; the hidden taxID view keeps the bare ID
                    // for the click handler, while taxName shows "name : rate%".
                    View taxView = _layoutInflater.inflate(R.layout.tax_inflator, null);
                    final TextView taxID = (TextView) taxView.findViewById(R.id.taxID);
                    final TextView taxName = (TextView) taxView.findViewById(R.id.taxName);
                    final ImageView checkedImageView = (ImageView) taxView.findViewById(R.id.checkedImageView);

                    taxID.setText(cursor.getString(0).toString().trim());
                    taxName.setText(cursor.getString(1).toString().trim() + " : " + cursor.getString(2).toString().trim() + "%");

                    // Rows with a blank name or rate are not added to the container, although the
                    // click listener below is still attached to them.
                    if(cursor.getString(1).toString().trim().length() > 0 && cursor.getString(2).toString().trim().length() > 0){
                        _container.addView(taxView);
                    }

                    taxView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TextView _taxID = (TextView) view.findViewById(R.id.taxID);
                            // Tapping toggles the check mark and keeps selectedTaxID in step:
                            // hiding the mark removes the ID and showing it appends "id,". For
                            // example, tapping 5 when the list is "2,5," gives ",2,5,", then
                            // ",2,", then "2,". A mark that is INVISIBLE matches neither branch.
                            if (checkedImageView.getVisibility() == View.VISIBLE) {
                                checkedImageView.setVisibility(View.GONE);
                                // Only the whole "id," segment goes: removing "1" leaves "11,".
                                selectedTaxID = ("," + selectedTaxID).replace("," + _taxID.getText().toString().trim() + ",", ",").substring(1);
                            } else if (checkedImageView.getVisibility() == View.GONE) {
                                checkedImageView.setVisibility(View.VISIBLE);
                                // Splitting "2,5," gives "2" and "5", so an ID that is already in
                                // the static list, for instance from an earlier call, is not
                                // appended twice.
                                String[] selectedArray = selectedTaxID.split(",");
                                if (!Arrays.asList(selectedArray).contains(_taxID.getText().toString().trim())) {
                                    selectedTaxID = selectedTaxID + _taxID.getText().toString().trim() + ",";
                                }
                            }
                        }
                    });
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("SQL_ERROR", e.getMessage());
        }
        cursor.close();
    }//end getTaxes()


    /**
     * Load the IDs of active categories, sorted by category name
     */
    public String[] getItemIDs() {
        // Reset so each call fills the array from index 0.
        arrayCountTwo = 0;
        // The array is sized from a count of active categories (CATEGORY_STATUS '1') taken before
        // the ID query; when there are none, an empty array is returned.
        elementArrayTwo = new String[sPOS.dbFunctions.count("SELECT " + SqlDatabaseHelper.CATEGORY_NAME + "  FROM " + SqlDatabaseHelper.TBL_CATEGORY + " WHERE " + SqlDatabaseHelper.CATEGORY_STATUS + " = '1' ")];

        try {
            // Although it sits in this class, this reads the category table and returns IDs
            // ordered by category name, ignoring case.
            cursor = sPOS.database.rawQuery("SELECT  app_category_id FROM " + SqlDatabaseHelper.TBL_CATEGORY + " WHERE " + SqlDatabaseHelper.CATEGORY_STATUS + " = ? ORDER BY "
                            + SqlDatabaseHelper.CATEGORY_NAME + " COLLATE NOCASE ASC",
                    new String[]{"1"});

            if (cursor.moveToFirst()) {
                do {
                    elementArrayTwo[arrayCountTwo] = cursor.getString(0).toString().trim();
                    arrayCountTwo++;
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.d("SQL_ERROR", e.getMessage());
        }
        cursor.close();
        return elementArrayTwo;
    }//end getItemIDs()


    /**
     * Show the names of the given taxes in the add or edit item dialog
     * @param _mTaxArray tax IDs
     * @param _tableID ADD_TAX or EDIT_TAX
     */
    public void loadTax(String[] _mTaxArray, int _tableID) {
        // Clears the target dialog's tax field first, so an empty array leaves the field blank.
        if(_tableID == ADD_TAX){
              AddItemCustomDialog.itemTaxEditText.setText("");
        }else if(_tableID == EDIT_TAX){
              EditItemCustomDialog.itemTaxEditText.setText("");
        }

        selectedTaxName = "";
        Log.d("ARRAY ",Arrays.toString(_mTaxArray));
        // Builds selectedTaxName from the names joined by commas, with no comma after the entry at
        // the last index: ["3","8"] gives the name for 3, a comma, then the name for 8.
        for (int i = 0; i < _mTaxArray.length; i++) {
            if (_mTaxArray[i] != "") {
                try {
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.TAX_NAME + "  FROM " + SqlDatabaseHelper.TBL_TAX + " WHERE  " + SqlDatabaseHelper.TAX_ID + "  = ?",
                            new String[]{_mTaxArray[i]});

                    if (cursor.moveToFirst()) {
                        do {
                            if (_mTaxArray.length - 1 == i) {
                                selectedTaxName = selectedTaxName + cursor.getString(0).toString().trim();
                            } else {
                                selectedTaxName = selectedTaxName+cursor.getString(0).toString().trim()+",";
                            }
                         }while (cursor.moveToNext());
                    }
                }catch (Exception e){
                    Log.d("SQL_ERROR", e.getMessage());
                }
                cursor.close();
            }
        }
        // The joined names are written only when the array is non-empty; a table ID other than
        // ADD_TAX or EDIT_TAX writes to neither dialog.
        if(_mTaxArray.length > 0 && _tableID == ADD_TAX){
            AddItemCustomDialog.itemTaxEditText.setText(selectedTaxName);
        }else if(_mTaxArray.length > 0 && _tableID == EDIT_TAX){
            EditItemCustomDialog.itemTaxEditText.setText(selectedTaxName);
        }
    }



}
