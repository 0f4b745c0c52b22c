/*
 * Manages app users in the users table and the logged-in user in the user log table, through the
 * shared sPOS.database handle, while keeping UserActivity's static list in step. add, update and
 * delete each write and then rebuild UserActivity.userID and userName through getUserIDs and
 * getUsers before setting a new CustomUsersAdapter on the list. update and delete act on the row
 * id held in EditUserCustomDialog.USER_ID, which must be set before they are called. Deleting only
 * marks a row USER_DELETED, and every list and password check filters on USER_ACTIVE, so deleted
 * users drop out of both. userLogin writes the log row that userLogged, getUserLoggedID and
 * getUserLoggedName read, and userLogout clears it.
 */
package com.lorvalor.com.database.users;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.custom.views.CustomUsersAdapter;
import com.lorvalor.com.database.SqlDatabaseHelper;
import com.lorvalor.com.sPOS;

import pos.symatechlabs.com.spos.settings.users.EditUserCustomDialog;
import pos.symatechlabs.com.spos.settings.users.UserActivity;

public class UserCRUD {

    /**
     * Selector values for the what argument of getUser; they share names with, but are not, the
     * column names in SqlDatabaseHelper.
     */
    public static int USER_FNAME = 1;
    public static int USER_LNAME = 2;
    public static int USER_TYPE = 3;
    /**
     * Stored status text: active rows appear in lists and count in password checks, and delete
     * writes USER_DELETED instead of removing the row.
     */
    public static String USER_ACTIVE = "1";
    public static String USER_DELETED = "0";
    /**
     * Stored type text: getUsers and getUserIDs list only USERTYPE_NORMAL users, so admins never
     * appear in the users list.
     */
    public static String USERTYPE_ADMIN = "1";
    public static String USERTYPE_NORMAL = "2";
    public ActionBarActivity activity;
    /**
     * Shared by every query method and replaced on each query.
     */
    Cursor cursor;
    int rows = 0;
    int nenoCount = 1;
    /**
     * Result arrays of getUsers and getUserIDs, rebuilt on each call; arrayCount and arrayCountTwo
     * are their fill positions, reset to 0 at the start of each call.
     */
    String[] elementArray;
    String[] elementArrayTwo;
    String[] userArray;
    int arrayCount = 0;
    int arrayCountTwo = 0;
    int userCount = 0;

    /**
     * The activity supplies the context for toasts and for the rebuilt list adapter.
     */
    public UserCRUD(ActionBarActivity activity) {
        this.activity = activity;
    }

    /**
     * A password already held by an active user shows a toast and nothing is written; otherwise
     * the row is inserted as active, setOwnID runs and the list is rebuilt.
     */
    public void add(String userType, String fName, String lName, String eMail, String userPassword) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(SqlDatabaseHelper.USER_STATUS, USER_ACTIVE);
        contentValues.put(SqlDatabaseHelper.USER_TYPE, userType);
        contentValues.put(SqlDatabaseHelper.USER_FNAME, fName);
        contentValues.put(SqlDatabaseHelper.USER_LNAME, lName);
        contentValues.put(SqlDatabaseHelper.USER_EMAIL, eMail);
        contentValues.put(SqlDatabaseHelper.USER_PASSWORD, userPassword);

        if (passwordExists(userPassword) == true) {
            Toast.makeText(activity.getApplicationContext(), ConstantValues.PASSWORD_EXISTS, Toast.LENGTH_LONG).show();
        } else {

            try {
                sPOS.database.insertOrThrow(SqlDatabaseHelper.TBL_USERS, null, contentValues);
                sPOS.dbFunctions.setOwnID(SqlDatabaseHelper.TBL_USERS, SqlDatabaseHelper.USER_ID, "app_user_id");
                //Update users listview
                UserActivity.userID = getUserIDs();
                // IDs and names come from two queries with the same filter and the same
                // app_user_id order, so position i in userID and userName belongs to one user.
                UserActivity.userName = getUsers();
                UserActivity.customAdapter = new CustomUsersAdapter(activity, UserActivity.userName, UserActivity.userID);
                UserActivity.list_view.setAdapter(UserActivity.customAdapter);
                UserActivity.customAdapter.notifyDataSetChanged();
                //Update users listview
                Toast.makeText(activity.getApplicationContext(), ConstantValues.SAVED, Toast.LENGTH_LONG).show();
            } catch (SQLException e) {
                // An SQLException from the insert or from setOwnID shows the SQL error toast and
                // leaves the list as it was.
                Toast.makeText(activity.getApplicationContext(), ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Rewrites the names, email and password of the row whose id is EditUserCustomDialog.USER_ID;
     * status and type keep their values.
     */
    public void update(String fName, String lName, String eMail, String userPassword) {

        ContentValues contentValues = new ContentValues();
        contentValues.put(SqlDatabaseHelper.USER_FNAME, fName);
        contentValues.put(SqlDatabaseHelper.USER_LNAME, lName);
        contentValues.put(SqlDatabaseHelper.USER_EMAIL, eMail);
        contentValues.put(SqlDatabaseHelper.USER_PASSWORD, userPassword);


        // The user's own row keeps its password; only another active user's password is taken.
        if (DatabaseUtils.queryNumEntries(sPOS.database, SqlDatabaseHelper.TBL_USERS, SqlDatabaseHelper.USER_PASSWORD + " =? AND "
                + SqlDatabaseHelper.USER_STATUS + " =? AND app_user_id <> ?", new String[]{userPassword, USER_ACTIVE, EditUserCustomDialog.USER_ID}) > 0) {
            Toast.makeText(activity.getApplicationContext(), ConstantValues.PASSWORD_EXISTS, Toast.LENGTH_LONG).show();
        } else {
            try {
                sPOS.database.update(SqlDatabaseHelper.TBL_USERS, contentValues, "app_user_id=" + EditUserCustomDialog.USER_ID, null);
                //Update users listview
                UserActivity.userID = getUserIDs();
                UserActivity.userName = getUsers();
                UserActivity.customAdapter = new CustomUsersAdapter(activity, UserActivity.userName, UserActivity.userID);
                UserActivity.list_view.setAdapter(UserActivity.customAdapter);
                UserActivity.customAdapter.notifyDataSetChanged();
                //Update users listview
                Toast.makeText(activity.getApplicationContext(), ConstantValues.SAVED, Toast.LENGTH_LONG).show();

            } catch (SQLException e) {
                // Reached on an SQLException from the update or the list rebuild; the error toast
                // replaces the saved one.
                Toast.makeText(activity.getApplicationContext(), ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The row stays with status USER_DELETED, so it leaves the list and its password is free for
     * active users again; AdminCRUD.passwordExists, which ignores status, still counts it.
     */
    public void delete() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SqlDatabaseHelper.USER_STATUS, USER_DELETED);

        try {
            sPOS.database.update(SqlDatabaseHelper.TBL_USERS, contentValues, "app_user_id=" + EditUserCustomDialog.USER_ID, null);
            //Update users listview
            UserActivity.userID = getUserIDs();
            UserActivity.userName = getUsers();
            UserActivity.customAdapter = new CustomUsersAdapter(activity, UserActivity.userName, UserActivity.userID);
            UserActivity.list_view.setAdapter(UserActivity.customAdapter);
            UserActivity.customAdapter.notifyDataSetChanged();
            //Update users listview
            Toast.makeText(activity, ConstantValues.DELETE, Toast.LENGTH_LONG).show();
        } catch (SQLException e) {
            Toast.makeText(activity, ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds display names "first last" for active normal users in app_user_id order; e.g. a first
     * name " Ann " and last name "Lee" give "Ann Lee".
     */
    public String[] getUsers() {

        arrayCount = 0;

        // The size comes from a separate count with the same status and type filter as the query
        // below, so each cursor row has a slot; with no matching users an empty array is returned.
        elementArray = new String[sPOS.dbFunctions.count("SELECT " + SqlDatabaseHelper.USER_FNAME + "  FROM " + SqlDatabaseHelper.TBL_USERS
                + " WHERE " + SqlDatabaseHelper.USER_STATUS + " = '" + USER_ACTIVE + "'  AND "
                + SqlDatabaseHelper.USER_TYPE + " ='" + USERTYPE_NORMAL + "'")];


        try {
            cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.USER_FNAME + " , "
                            + SqlDatabaseHelper.USER_LNAME
                            + " FROM " + SqlDatabaseHelper.TBL_USERS + " WHERE "
                            + SqlDatabaseHelper.USER_STATUS + " = ? AND "
                            + SqlDatabaseHelper.USER_TYPE + " =? ORDER BY app_user_id ASC",
                    new String[]{USER_ACTIVE, USERTYPE_NORMAL});
            if (cursor.moveToFirst()) {
                do {

                    elementArray[arrayCount] = cursor.getString(0).toString().trim() + " " + cursor.getString(1).toString().trim();
                    arrayCount++;

                } while (cursor.moveToNext());

            }

        } catch (Exception e) {
            // Errors are logged and the array is returned as filled so far, with any remaining
            // slots null.
            Log.d("SQL_ERROR", e.getMessage());
        }

        return elementArray;

    }

    /**
     * IDs of active normal users, in the same order as getUsers so that both arrays line up by
     * position.
     */
    public String[] getUserIDs() {
        arrayCountTwo = 0;
        elementArrayTwo = new String[sPOS.dbFunctions.count
                ("SELECT " + SqlDatabaseHelper.USER_FNAME + "  FROM " + SqlDatabaseHelper.TBL_USERS
                        + " WHERE " + SqlDatabaseHelper.USER_STATUS + " = '" + USER_ACTIVE + "'" + " AND "
                        + SqlDatabaseHelper.USER_TYPE + " ='" + USERTYPE_NORMAL + "'")];


        try {
            cursor = sPOS.database.rawQuery("SELECT " + " app_user_id FROM " + SqlDatabaseHelper.TBL_USERS
                            + " WHERE " + SqlDatabaseHelper.USER_STATUS + " = ? AND "
                            + SqlDatabaseHelper.USER_TYPE + " =? ORDER BY app_user_id ASC",
                    new String[]{USER_ACTIVE, USERTYPE_NORMAL});

            if (cursor.moveToFirst()) {
                do {
                    elementArrayTwo[arrayCountTwo] = cursor.getString(0).toString().trim();
                    arrayCountTwo++;
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            Log.d("SQL_ERROR", e.getMessage());
        }

        return elementArrayTwo;
    }

    public String getUser(int what, String id) {
        // Any other what value gives null, as do an id with no row, a null id and a failed query,
        // since each of those ends in the catch or skips the assignment.
        String element = null;

        // 1 = first name, 2 = last name, 3 = user type (see USER_FNAME, USER_LNAME, USER_TYPE)
        // The names are read by the row id the users list hands over, as update and delete take it.
        switch (what) {
            case 1:

                try {
                    // The id is trimmed and its single quotes doubled before it is set between
                    // quotes, e.g. " 7 " becomes '7'.
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.USER_FNAME + " FROM " + SqlDatabaseHelper.TBL_USERS
                            + " WHERE app_user_id = '" + id.trim().replace("'", "''") + "'", null);

                    if (cursor.moveToFirst()) {

                        element = cursor.getString(0).toString().trim();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 2:

                try {
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.USER_LNAME + " FROM " + SqlDatabaseHelper.TBL_USERS
                            + " WHERE app_user_id = '" + id.trim().replace("'", "''") + "'", null);

                    if (cursor.moveToFirst()) {

                        element = cursor.getString(0).toString().trim();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 3:
                try {
                    // This case matches on SqlDatabaseHelper.USER_ID rather than on app_user_id.
                    cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.USER_TYPE
                                    + " FROM " + SqlDatabaseHelper.TBL_USERS
                                    + " WHERE "
                                    + SqlDatabaseHelper.USER_ID + " = '" + id.trim().replace("'", "''") + "'"
                            , null);

                    if (cursor.moveToFirst()) {
                        element = cursor.getString(0).toString().trim();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        return element;
    }



    public boolean passwordExists(String password) {
        // Unlike AdminCRUD.passwordExists, only active rows count, so a deleted user's password
        // can be taken again; single quotes are doubled as in getUser.
        return sPOS.dbFunctions.count("SELECT app_user_id FROM " + SqlDatabaseHelper.TBL_USERS + " WHERE "
                + SqlDatabaseHelper.USER_PASSWORD + " ='" + String.valueOf(password).replace("'", "''") + "' AND "
                + SqlDatabaseHelper.USER_STATUS + " ='" + USER_ACTIVE + "'") > 0;

    }

    /**
     * An unknown password shows a toast and returns false without touching the log; otherwise the
     * log is cleared and one row carrying the matched user's USER_ID is written.
     */
    public boolean userLogin(String password)
    {
        boolean code = false;
        ContentValues contentValues = new ContentValues();
        if(passwordExists(password)) {
            try {
                cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.USER_ID + " FROM " + SqlDatabaseHelper.TBL_USERS
                        + " WHERE " + SqlDatabaseHelper.USER_STATUS + " = ? AND "
                        + SqlDatabaseHelper.USER_PASSWORD + " =? ", new String[]{USER_ACTIVE, password});
                if (cursor.moveToFirst()) {
                    // Each matching row overwrites the same key, so with several matches the last
                    // row's id is kept; add and update refuse duplicate passwords among active
                    // users.
                    do {
                        contentValues.put(SqlDatabaseHelper.USER_LOGGED_ID, cursor.getString(0).toString().trim());
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                Log.d("SQL_ERROR", e.getMessage());
            }
        }
        else
        {
            Toast.makeText(activity.getApplicationContext(),ConstantValues.INVALID_PASSWORD,Toast.LENGTH_LONG).show();
            return code;
        }

        try {
            // Deleting first keeps the log to the one row that getUserLoggedID reads as the
            // current user.
            sPOS.database.delete(SqlDatabaseHelper.TBL_USER_LOG,null,null);
            sPOS.database.insert(SqlDatabaseHelper.TBL_USER_LOG,null,contentValues);
            code = true;
        }
        catch (SQLException e)
        {
            Toast.makeText(activity.getApplicationContext(),ConstantValues.SQL_ERROR,Toast.LENGTH_LONG).show();
            code = false;
        }

        return code;
    }

    /**
     * After a successful delete, userLogged reports false and getUserLoggedID returns null.
     */
    public boolean userLogout()
    {
        boolean code;
        try {
            sPOS.database.delete(SqlDatabaseHelper.TBL_USER_LOG,null,null);
            code = true;
        }
        catch (SQLException e)
        {
            Toast.makeText(activity.getApplicationContext(),ConstantValues.SQL_ERROR,Toast.LENGTH_LONG).show();
            code = false;
        }
        return  code;
    }

    /**
     * Any exception is swallowed, so an error and an empty log both give null.
     */
    public String getUserLoggedID()
    {
        String userID = null;
        try
        {
            cursor = sPOS.database.rawQuery("SELECT "+SqlDatabaseHelper.USER_LOGGED_ID+" FROM "+
                    SqlDatabaseHelper.TBL_USER_LOG,null);

            if(cursor.moveToFirst())
            {
                userID = cursor.getString(0).toString().trim();
            }
        }
        catch (Exception e)
        {

        }

        return userID;
    }

    /**
     * Looks up the first name by USER_ID with the id from the log; null when nobody is logged in,
     * no user matches or the query fails.
     */
    public String getUserLoggedName()
    {
        String userName = null;

        try {
            cursor = sPOS.database.rawQuery(
                    "SELECT "+SqlDatabaseHelper.USER_FNAME+" FROM "+SqlDatabaseHelper.TBL_USERS
                            + " WHERE "+SqlDatabaseHelper.USER_ID+" =? ", new String[]{getUserLoggedID()});
            if(cursor.moveToFirst())
            {
                userName = cursor.getString(0).toString().trim();
            }
        }
        catch (Exception e)
        {
            Log.d("ERROR",e.getMessage());
        }

        return userName;
    }

    public boolean userLogged()
    {
        return sPOS.dbFunctions.count("SELECT app_userlog_id FROM " + SqlDatabaseHelper.TBL_USER_LOG) > 0;
    }


    /**
     * Inserts a staff row with a caller-given id, an empty last name, active status and normal
     * type; unlike add it skips the password check, the list refresh and the toasts, and an
     * SQLException is only logged.
     */
    public void addStaff(String staffID,String staffName,String staffPassword)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SqlDatabaseHelper.USER_ID,staffID);
        contentValues.put(SqlDatabaseHelper.USER_FNAME,staffName);
        contentValues.put(SqlDatabaseHelper.USER_LNAME,"");
        contentValues.put(SqlDatabaseHelper.USER_PASSWORD,staffPassword);
        contentValues.put(SqlDatabaseHelper.USER_STATUS,USER_ACTIVE);
        contentValues.put(SqlDatabaseHelper.USER_TYPE,USERTYPE_NORMAL);

        try
        {
            sPOS.database.insert(SqlDatabaseHelper.TBL_USERS,null,contentValues);

        }
        catch (SQLException e)
        {
            Log.d("SQLERRORSTAFF",e.getMessage());
        }
    }

}
