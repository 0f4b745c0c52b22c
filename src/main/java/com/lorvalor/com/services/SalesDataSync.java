/*
 * Uploads completed sale rows not yet marked synced and, when the server reports success, marks
 * those rows synced. onStart takes the terminal and user ids from the starting intent;
 * onHandleIntent sets serviceCompleted to 0, lets data() turn the matching rows into a JSON array,
 * posts it with the API key, and reads the result from the reply's "addSales" array. data() also
 * fills jsonItemIDs with each row's app_sales_id at the same index as its record, and updateDB()
 * marks exactly those rows, but only while serviceCompleted is 0. onDestroy sets the flag back to
 * 1.
 */
package com.lorvalor.com.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.SqlDatabaseHelper;
import com.lorvalor.com.database.sales.SalesCRUD;
import com.lorvalor.com.json.JSONParser;
import com.lorvalor.com.sPOS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pos.symatechlabs.com.spos.utilities.Utilities;

public class SalesDataSync extends IntentService {

    /**
     * Static, so it is shared by every instance; it is set only after a response arrives, and the
     * read below runs only when that step did not break out.
     */
    static InputStream is = null;
    static JSONObject jObj = null;
    /**
     * Holds the last response body; it is parsed only after this run's read succeeded, since a
     * failed read breaks first.
     */
    public static String json = "";

    // tags into the api

    public static String KEY_ITEM = "addSales";
    /**
     * Key read from each element of the "addSales" array; its value decides success.
     */
    public static String RESULT = "result";

    /**
     * Starts each run as "ERROR" and is compared with API_SUCCESS ignoring case, so only a
     * confirmed reply leads to updateDB().
     */
    public String apiResult;
    /**
     * The HTTP status of the last response, as text, for example "200".
     */
    public String codes;

    /**
     * Both timeouts are in milliseconds for HttpConnectionParams, so 100000 gives 100 seconds to
     * connect and 100 seconds between reads.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;

    /**
     * Assigned by the parse in onHandleIntent; the local of the same name declared inside the
     * request block hides it only there.
     */
    JSONObject jsonObject = null;
    JSONArray jsonArray = null;
    JSONParser jParser = null;
    HttpParams http_params = new BasicHttpParams();
    Cursor cursor;
    Utilities utilities;
    /**
     * One object per sent row, {"itemIDs": app_sales_id}, at the same index as that row's record
     * in the posted array; rebuilt on every data() call.
     */
    public JSONArray jsonItemIDs;
    String terminalID;
    /**
     * Sent as userID with every record, while staffID comes from the row's own user column.
     */
    String terminalUserID;


    // Service initializer
    public SalesDataSync() {
        // Names the worker thread on which onHandleIntent runs.
        super("SalesDataSync");
        jParser = new JSONParser();
    }

    // Call super class constructor.
    public SalesDataSync(ActionBarActivity mainActivity) {
        super("");
        jParser = new JSONParser();
    }

    // 1 when idle, 0 while a sync is running
    public static int serviceCompleted = 1;

    /**
     * Fired when service starts
     **/

    @Override
    public void onStart(Intent intent, int startId) {
        // Without extras the ids keep their earlier values, null on a new instance, and org.json
        // then leaves userID and terminalID out of each record.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // terminal and user ids sent with the starting intent
            terminalID = (String) bundle.get(ConstantValues.TERMINAL_ID);
            terminalUserID = (String) bundle.get(ConstantValues.TERMINAL_USERID);
        }
        // Read first: super.onStart hands the intent to the worker thread that reads the ids.
        super.onStart(intent, startId);
    }

    /**
     * Fired when service terminates
     **/
    @Override
    public void onDestroy() {
        // After the run ends the flag returns to 1, and updateDB() does nothing while it is 1.
        super.onDestroy();
        serviceCompleted = 1; // reset value
        Log.d("SalesSynctwo", Integer.toString(serviceCompleted));
    }

    /** Reads unsynced completed sales from the local database and converts them to JSON **/

    public String data() {
        // Fresh arrays on each call, so the second call in onHandleIntent replaces the ids
        // gathered by the first.
        JSONArray salesReturn = new JSONArray();
        jsonItemIDs = new JSONArray();
        int indexer = 0;
        try {
            // create a cursor to obtain the results
            cursor = sPOS.database.rawQuery("SELECT "
                            + SqlDatabaseHelper.SALES_ITEMPRICE + " , "
                            + SqlDatabaseHelper.SALES_QTY + " , "
                            + SqlDatabaseHelper.SALES_TAXPERCENTAGES + " , "
                            + SqlDatabaseHelper.SALES_ITEMNAME + " , "
                            + SqlDatabaseHelper.SALES_ITEMID + " , "
                            + SqlDatabaseHelper.SALES_SESSIONID + " , "
                            + SqlDatabaseHelper.SALES_DATE + " , "
                            + SqlDatabaseHelper.SALES_TIME + " , "
                            + SqlDatabaseHelper.SALES_USERID + " , "
                            + SqlDatabaseHelper.SALES_DISCOUNT + " , "
                            + "app_sales_id" + " , "
                            + SqlDatabaseHelper.TRANSACTION_TYPE
                            + " FROM " + SqlDatabaseHelper.TBL_SALES
                            + " WHERE " + SqlDatabaseHelper.SALES_STATUS
                            + " =? AND " + SqlDatabaseHelper.SALE_SYNCED
                            + " =? ORDER BY app_sales_id DESC",
                    new String[]{SalesCRUD.SALES_COMPLETED,
                            ConstantValues.NOT_SYNCED});
            // With no matching rows the method returns "[]" and jsonItemIDs stays empty, so a
            // later updateDB() updates nothing.
            if (cursor.moveToFirst()) {
                do {
                    try {
                        JSONObject salesRecords = new JSONObject();
                        JSONObject salesItemIDS = new JSONObject();
                        // Indexes follow the SELECT order: 0 price, 1 qty, 2 tax, 3 name, 4 item
                        // id, 5 session, 6 date, 7 time, 8 user, 9 discount, 10 app_sales_id, 11
                        // transaction type.
                        salesRecords.put("itemID", cursor.getString(4).toString()
                                .trim());
                        salesRecords.put("itemName", cursor.getString(3).toString()
                                .trim());
                        salesRecords.put("itemTax", cursor.getString(2).toString()
                                .trim());
                        salesRecords.put("itemPrice", cursor.getString(0)
                                .toString().trim());
                        salesRecords.put("itemQty", cursor.getString(1).toString()
                                .trim());
                        salesRecords.put("saleSessionID", cursor.getString(5)
                                .toString().trim());
                        salesRecords.put("saleDate", cursor.getString(6).toString()
                                .trim());
                        salesRecords.put("saleTime", cursor.getString(7).toString()
                                .trim());
                        salesRecords.put("userID", terminalUserID);
                        salesRecords.put("staffID", cursor.getString(8).toString()
                                .trim());
                        salesRecords.put("discount", cursor.getString(9).toString()
                                .trim());
                        salesRecords.put("transactionType", cursor.getString(11)
                                .toString().trim());
                        // The app_sales_id goes only to jsonItemIDs, not into the posted record.
                        salesItemIDS.put("itemIDs", cursor.getString(10)
                                .toString().trim());
                        salesRecords.put("terminalID", terminalID);
                        // Both arrays are filled at the same indexer, and it rises only after both
                        // puts, so index i names one row in each.
                        jsonItemIDs.put(indexer, salesItemIDS);

                        salesReturn.put(indexer, salesRecords);
                        indexer++;
                    } catch (Exception e) {
                        // A row with a null column is left out alone and stays unsynced.
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
            // If the query or cursor throws, the empty catch skips this close and the method
            // returns whatever was built so far.
            cursor.close();
        } catch (Exception e) {
        }
        // Rows come newest first by app_sales_id, for example [{"itemID":"7","itemQty":"2",...}].
        return salesReturn.toString();
    }

    /**
     * Method called to update the sqlite database once sync is complete.
     **/

    public void updateDB() {
        // Acts only during a run, when onHandleIntent has set the flag to 0.
        if (serviceCompleted == 0) {
            for (int a = 0; a < jsonItemIDs.length(); a++) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(SqlDatabaseHelper.SALE_SYNCED,
                        ConstantValues.SYNCED);
                try {
                    // This local hides the static jObj inside the loop.
                    JSONObject jObj = jsonItemIDs.getJSONObject(a);
                    // The WHERE clause is built from the stored id, for example "app_sales_id=42",
                    // with no bound arguments; each row's errors are caught alone, so one failing
                    // row leaves the rest to be marked.
                    sPOS.database.update(SqlDatabaseHelper.TBL_SALES,
                            contentValues,
                            ("app_sales_id=" + jObj.getString("itemIDs")),
                            null);
                } catch (JSONException e) {

                } catch (SQLException s) {
                }
            }
        }
    }

    /**
     * Do the background work
     **/

    @Override
    protected void onHandleIntent(Intent arg0) {
        // mark the sync as running
        serviceCompleted = 0;
        // Supplies the random string that makes each request's query string differ.
        utilities = new Utilities();
        apiResult = "ERROR"; // error until the server confirms
        Log.d("SalesSyncone", Integer.toString(serviceCompleted));
        // One pass builds the request and runs data() twice; every path out of it breaks, so the
        // loop never repeats.
        for (; ; ) {
            // ends on the server's answer or on an error
            try {
                // The query becomes "unused=" plus 10 random characters and ".tmp", which together
                // with the no-cache header below gives each request a fresh URL.
                HttpPost POSTMethod = new HttpPost(ConstantValues.BASE_URL
                        + "addSale.php?unused=" + utilities.randomString(10)
                        + ".tmp");
                JSONObject jsonObject = new JSONObject();
                POSTMethod.addHeader("Cache-Control", "no-cache");
                try {
                    jsonObject.put("sale", data());
                } catch (Exception e) {
                    Log.d("ERROR_NET1", "ERROR0");
                    apiResult = "ERROR";
                    // Leaves the loop with apiResult "ERROR", so nothing is marked synced.
                    break;
                }
                // Define connection data.
                HttpConnectionParams.setConnectionTimeout(http_params,
                        connection_timeout);
                // Timeouts are set on the shared params before each client is built from them.
                HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                DefaultHttpClient httpClient = new DefaultHttpClient(
                        http_params);
                List<NameValuePair> paramaters = new ArrayList<NameValuePair>(
                        2);
                // This call's rows are the ones posted, and its jsonItemIDs are the ones
                // updateDB() marks.
                paramaters.add(new BasicNameValuePair("sale", data()));
                paramaters.add(new BasicNameValuePair("API_KEY",
                        ConstantValues.API_KEY));
                // The two pairs are form-encoded as the request body.
                POSTMethod.setEntity(new UrlEncodedFormEntity(paramaters));
                HttpResponse response = httpClient.execute(POSTMethod);
                int statusCode = response.getStatusLine().getStatusCode();
                codes = String.valueOf(statusCode);
                Log.d("HTTP_CODE", codes);
                // Every status other than 504, 200 included, goes on to read the body; only 504
                // ends the run here.
                if (statusCode == HttpStatus.SC_OK) {
                    // do nothing
                } else if (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                    // Releases the client's connections before leaving the loop.
                    httpClient.getConnectionManager().shutdown();
                    Log.d("ERROR_NET", "ERROR0");
                    Log.d("HTTP_CODE", Integer.toString(statusCode));
                    apiResult = "ERROR";
                    break;
                }
                Log.d("HTTP_CODE2", Integer.toString(statusCode));
                is = response.getEntity().getContent();
            } catch (UnsupportedEncodingException e1) {
                Log.d("ERROR_NET2", e1.getMessage());
                apiResult = "ERROR";
                break;
            } catch (ClientProtocolException e2) {
                Log.d("ERROR_NET3", e2.getMessage());
                apiResult = "ERROR";
                break;
            } catch (IOException e3) {
                Log.d("ERROR_NET4", e3.getMessage());
                apiResult = "ERROR";
                break;
            } catch (Exception e) {
                Log.d("ERROR_NET5", e.getMessage());
                apiResult = "ERROR";
                break;
            }
            try {
                // The body is decoded as ISO-8859-1 and each line gets "\n" back; the stream is
                // closed only after the whole body is read.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(is, "iso-8859-1"), 8);

                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();
                json = sb.toString();
            } catch (Exception e) {
                Log.d("ERROR_NET6", e.getMessage());
                apiResult = "ERROR";
                break;
            }
            try {
                // A parse failure ends the run, so a stale reply is never reused here.
                jsonObject = new JSONObject(json);
            } catch (JSONException e) {
                Log.d("ERROR_NET7", e.getMessage());
                apiResult = "ERROR";
                break;
            }
            try {
                jObj = jsonObject;
                if (jObj != null) {
                    // A missing "addSales" key or a value that is not an array throws, is caught
                    // below with apiResult "ERROR", and the loop then ends without updateDB().
                    jsonArray = jObj.getJSONArray(KEY_ITEM);

                    // The result of the last element wins. With an empty array, apiResult stays
                    // "ERROR".
                    for (int b = 0; b < jsonArray.length(); b++) {
                        JSONObject c = jsonArray.getJSONObject(b);

                        apiResult = c.getString(RESULT);
                        apiResult = jParser.clean(apiResult);
                    }
                    // Any reply other than success ends the sync; the rows stay unsynced and go
                    // with the next upload.
                    if (!apiResult
                            .equalsIgnoreCase(ConstantValues.API_SUCCESS)) {
                        break;
                    }
                    // Runs while serviceCompleted is still 0, before onDestroy resets it, so the
                    // guard in updateDB() passes.
                    updateDB();
                } else {
                    apiResult = "ERROR";
                }
            } catch (JSONException e) {
                apiResult = "ERROR";
                Log.d("ERROR_NET8", e.getMessage());
            }
            // Reached after a success, a missing object or a JSON error. A non-success reply breaks
            // out before.
            break; // connection ends
        }

    }
}
