/*
 * Opens and creates the app's local SQLite database, holding table and column names as static
 * strings along with the CREATE TABLE statements built from them. getInstance hands out one shared
 * helper bound to the application context. On first open, onCreate runs all ten CREATE statements.
 * When the stored version is lower than DB_VER, onUpgrade adds the terminal detail columns and the
 * sales transaction type column. Every column other than the autoincrement keys is TEXT, so
 * prices, quantities and flags are stored as strings.
 */
package com.lorvalor.com.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SqlDatabaseHelper extends SQLiteOpenHelper{

	// Static instance of database helper.
	public static SqlDatabaseHelper sInstance;
	/**
	 * File name of the database; changing it makes the helper open a different, new file.
	 */
	public static String DB_NAME="spos.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on devices whose database has a lower
	 * stored version.
	 */
	public static int DB_VER=8;

	public static String TBL_SYNC="tbl_sync";
	public static String TBL_USERS="tbl_users";
	public static String TBL_USER_LOG="tbl_user_log";
	public static String TBL_ITEMS="tbl_items";
	public static String TBL_CATEGORY="tbl_categories";
	public static String TBL_TAX="tbl_acts";
	public static String TBL_SETTINGS="tbl_settings";
	public static String TBL_SALES="tbl_sales";
	public static String TBL_PRINTER="tbl_printer";
	public static String TBL_TERMINAL="tbl_terminal";


	// SYNC TABLE
	public static String SYNC_COMPLETE="sync_complete";

	//USERS TABLE
	public static String USER_STATUS="user_status";
	public static String USER_TYPE="user_type";
	public static String USER_FNAME="user_fname";
	public static String USER_LNAME="user_lname";
	public static String USER_EMAIL="user_email";
	public static String USER_PASSWORD="user_password";
	/**
	 * A TEXT id kept beside the autoincrement app_user_id key of the users table; nothing in the
	 * table definition makes it unique.
	 */
	public static String USER_ID="user_id";
	public static String USER_LOGGED_ID="user_logged_id";

	// CATEGORY
	public static String CATEGORY_NAME="category_name";
	public static String CATEGORY_COLORCODE="category_colorcode";
	public static String CATEGORY_STATUS="category_status";
	public static String CATEGORY_SYNCED="category_synced";
	public static String CATEGORY_ID="cat_id";

	// ITEMS
	public static String ITEM_CATEGORY="item_category";
	public static String ITEM_ID="item_id";
	public static String ITEM_NAME="item_name";
	public static String ITEM_PRICE="item_price";
	public static String ITEM_QTY="item_qty";
	public static String ITEM_TAX="item_tax";
	public static String ITEM_STATUS="item_status";
	public static String ITEM_SYNCED="item_synced";

	//TAX
	public static String TAX_NAME="tax_name";
	public static String TAX_PERCENTAGE="tax_percentage";
	public static String TAX_NUMBER="tax_number";
	public static String TAX_ID="tax_id";

	// SALES
	public static String SALES_SESSIONID="sales_sessionid";
	public static String SALES_STATUS="sales_status";
	public static String SALES_ITEMNAME="sales_itemname";
	public static String SALES_ITEMID="sales_itemid";
	public static String SALES_ITEMPRICE="sales_itemprice";
	public static String SALES_DISCOUNT="sales_discount";
	public static String SALES_ITEMTAX="sales_itemtax";
	public static String SALES_TAXNAME="sales_taxnames";
	public static String SALES_TAXPERCENTAGES="sales_taxpercentages";
	public static String SALES_DATE="sales_date";
	public static String SALES_TIME="sales_time";
	public static String SALES_USERID="sales_userid";
	public static String SALES_QTY="sales_qty";
	public static String SALE_SYNCED="sale_synced";
	public static String TRANSACTION_TYPE="transaction_type";

	//SETTINGS TABLE
	public static String SETTING_NAME="setting_name";
	public static String SETTING_STATUS="setting_status";

	// PRINTER TABLE
	public static String RECEIPT_NAME="receipt_name";
	public static String RECEIPT_TYPE="receipt_type";
	public static String RECEIPT_COUNT="receipt_count";

	// TERMINAL TABLE
	public static String TERMINAL_NAME="terminal_name";
	public static String TERMINAL_USERID="terminal_userid";
	public static String TERMINAL_PBOX="terminal_pbox";
	public static String TERMINAL_VAT="terminal_vat";
	public static String TERMINAL_PIN="terminal_pin";
	public static String TERMINAL_LOCATION="terminal_location";


	//TABLE ELEMENTS

	public static String CREATE_TBL_SYNC="CREATE TABLE "+TBL_SYNC+" (app_sync_id INTEGER PRIMARY KEY AUTOINCREMENT , "+SYNC_COMPLETE+" TEXT )";
	/**
	 * Each CREATE statement gives its table an app_..._id INTEGER PRIMARY KEY AUTOINCREMENT column
	 * named by a literal, with no constant declared for it; all other columns are TEXT.
	 */
	public static String CREATE_TBL_USERS="CREATE TABLE "+TBL_USERS+" (app_user_id INTEGER PRIMARY KEY AUTOINCREMENT , "+USER_STATUS+" TEXT , "+
			USER_TYPE+" TEXT , "+USER_FNAME+" TEXT , "+USER_LNAME+" TEXT , "+USER_EMAIL+" TEXT , "+USER_PASSWORD+" TEXT , "+USER_ID+" TEXT )";
	public static String CREATE_TBL_LOG="CREATE TABLE "+TBL_USER_LOG+" (app_userlog_id INTEGER PRIMARY KEY AUTOINCREMENT , "+
			USER_LOGGED_ID+" TEXT )";

	public static String CREATE_TBL_ITEMS="CREATE TABLE "+TBL_ITEMS+" (app_item_id INTEGER PRIMARY KEY AUTOINCREMENT , "+
			ITEM_CATEGORY+" TEXT , "+ITEM_NAME+" TEXT , "+ITEM_PRICE+" TEXT , "+ITEM_QTY+" TEXT , "+
			ITEM_TAX+" TEXT , "+ITEM_STATUS+" TEXT , "+ITEM_SYNCED+" TEXT , "+ITEM_ID+" TEXT )";
	public static String CREATE_TBL_CATEGORY="CREATE TABLE "+TBL_CATEGORY+" ( app_category_id INTEGER PRIMARY KEY AUTOINCREMENT , "+
	CATEGORY_NAME+" TEXT , "+CATEGORY_COLORCODE+" TEXT , "+CATEGORY_STATUS+" TEXT , "+CATEGORY_SYNCED+" TEXT  , "+CATEGORY_ID+" TEXT )";
	public static String CREATE_TBL_TAX="CREATE TABLE "+TBL_TAX+" (app_tax_id INTEGER PRIMARY KEY AUTOINCREMENT , "+
	TAX_NAME+" TEXT , "+TAX_PERCENTAGE+" TEXT  , "+TAX_NUMBER+" TEXT  , "+TAX_ID+" TEXT )";
	public static String CREATE_TBL_SETTINGS="CREATE TABLE "+TBL_SETTINGS+" (app_setting_id INTEGER PRIMARY KEY AUTOINCREMENT , "+
	SETTING_NAME+" TEXT , "+SETTING_STATUS+" TEXT )";
	public static String CREATE_TBL_PRINTER_SETTINGS="CREATE TABLE "+TBL_PRINTER+" (app_printer_id INTEGER PRIMARY KEY AUTOINCREMENT , "+
	RECEIPT_NAME+" TEXT , "+RECEIPT_TYPE+" TEXT , "+RECEIPT_COUNT+" TEXT)";
	public static String CREATE_TBL_SALES="CREATE TABLE "+TBL_SALES+" ( app_sales_id INTEGER PRIMARY KEY AUTOINCREMENT , "+
	SALES_SESSIONID+" TEXT , "+SALES_STATUS+" TEXT , "+SALES_ITEMID+" TEXT , "+SALES_ITEMNAME+" TEXT , "+SALES_ITEMPRICE+" TEXT , "+SALES_DISCOUNT+" TEXT , "+
	SALES_ITEMTAX+" TEXT , "+SALES_TAXPERCENTAGES+" TEXT , "+SALES_TAXNAME+" TEXT , "+SALES_DATE+" TEXT , "+
	SALES_TIME+" TEXT , "+SALES_USERID+" TEXT , "+SALES_QTY+" TEXT , "+SALE_SYNCED+" TEXT , "+TRANSACTION_TYPE+" TEXT )";
	/**
	 * The four terminal detail columns use DEFAULT null, the same definition onUpgrade uses when
	 * it adds them, so fresh and upgraded terminal tables end up with matching columns.
	 */
	public static String CREATE_TBL_TERMINAL="CREATE TABLE "+TBL_TERMINAL+" (app_terminal_id INTEGER PRIMARY KEY AUTOINCREMENT , "+
	TERMINAL_NAME+" TEXT , "+
	TERMINAL_USERID+" TEXT , "+TERMINAL_LOCATION+" TEXT DEFAULT null , "+TERMINAL_PBOX+" TEXT DEFAULT null , "+TERMINAL_PIN+" TEXT DEFAULT null , "+TERMINAL_VAT+" TEXT DEFAULT null )";

	/**
	 * Public, so callers can bypass getInstance and build extra helpers for the same file.
	 */
	public SqlDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VER);
	}

	/**
	 * Synchronized so that two threads calling this for the first time cannot both create a
	 * helper; later calls return the stored helper and ignore the context passed in.
	 */
	public static synchronized SqlDatabaseHelper getInstance(Context context) {

		// Use the application context, which will ensure that you
		// don't accidentally leak an Activity's context.
		if (sInstance == null) {
			sInstance = new SqlDatabaseHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase sql) {
		// All CREATE statements share one try block: if one throws SQLException, the tables after
		// it in this list are not created and only the message is logged.
		try{
			sql.execSQL(CREATE_TBL_SYNC);
			// None of these tables declares foreign keys, so the order only decides which tables
			// exist if a statement fails.
			sql.execSQL(CREATE_TBL_TAX);
			sql.execSQL(CREATE_TBL_ITEMS);
			sql.execSQL(CREATE_TBL_CATEGORY);
			sql.execSQL(CREATE_TBL_SETTINGS);
			sql.execSQL(CREATE_TBL_PRINTER_SETTINGS);
			sql.execSQL(CREATE_TBL_SALES);
			sql.execSQL(CREATE_TBL_USERS);
			sql.execSQL(CREATE_TBL_LOG);
			sql.execSQL(CREATE_TBL_TERMINAL);
		}catch(SQLException e){
			Log.d("SQL_ERROR_ONCREATE",e.getMessage().toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sql, int oldVersion, int newVersion) {

		// The same five ALTER statements run for any upgrade, whatever oldVersion was; nothing
		// checks which columns already exist.
		if(newVersion > oldVersion)
		{
			// Each ALTER sits in its own try block, so a failing one is logged and the next still
			// runs. For example, on a terminal table that already has terminal_location, SQLite
			// rejects this statement with a duplicate column error.
			String ALTER_TBL="ALTER TABLE "+TBL_TERMINAL+" ADD COLUMN "+TERMINAL_LOCATION+" TEXT DEFAULT null";
			try{ sql.execSQL(ALTER_TBL);
			}catch(SQLException e){Log.d("SQL_ERROR_ONCREATE",e.getMessage().toString());}
			ALTER_TBL="ALTER TABLE "+TBL_TERMINAL+" ADD COLUMN "+TERMINAL_PBOX+" TEXT DEFAULT null";
			try{ sql.execSQL(ALTER_TBL);
			}catch(SQLException e){Log.d("SQL_ERROR_ONCREATE",e.getMessage().toString());}
			ALTER_TBL="ALTER TABLE "+TBL_TERMINAL+" ADD COLUMN "+TERMINAL_PIN+" TEXT DEFAULT null";
			try{ sql.execSQL(ALTER_TBL);Log.d("ssssss","wwwww");
			}catch(SQLException e){Log.d("SQL_ERROR_ONCREATE",e.getMessage().toString());}
			ALTER_TBL="ALTER TABLE "+TBL_TERMINAL+" ADD COLUMN "+TERMINAL_VAT+" TEXT DEFAULT null";
			try{ sql.execSQL(ALTER_TBL);Log.d("ssssss","wwwww");
			}catch(SQLException e){Log.d("SQL_ERROR_ONCREATE",e.getMessage().toString());}


			// The sales table gets transaction_type in its own try block, so a failure on any
			// terminal column above does not stop it.
			ALTER_TBL="ALTER TABLE "+TBL_SALES+" ADD COLUMN "+TRANSACTION_TYPE+" TEXT DEFAULT null";
			try{ sql.execSQL(ALTER_TBL);
			}catch(SQLException e){Log.d("SQL_ERROR_ONCREATE",e.getMessage().toString());}

		}
	}
}
