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
import com.lorvalor.com.json.JSONParser;
import com.lorvalor.com.sPOS;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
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

/**
 * Pushes item rows not yet marked synced to the server and marks the rows it sent synced when the
 * reply reports success.
 */
public class ItemDataSync extends IntentService {

    /**
     * Shared across instances. A failed request leaves the earlier stream here for the next read,
     * which fails as the stream is closed; each run starts the JSON text empty.
     */
    static InputStream is = null;
    static JSONObject jObj = null;
    public static String json = "";

    public static String KEY_ITEM = "addItems";
    public static String RESULT = "result";

    public String apiResult;
    public String codes;

    int connection_timeout = 100000;
    int socket_timeout = 100000;
    JSONObject jsonObject = null;
    JSONArray jsonArray = null;
    JSONParser jParser = null;
    HttpParams http_params = new BasicHttpParams();
    Cursor cursor;
    String terminalID;
    /** The rows of the latest data() call, which is the one posted; updateDB() marks only these. */
    JSONArray sentRows;

    public ItemDataSync() {
        super("SalesDataSync");
        jParser = new JSONParser();
    }

    /**
     * Initializes a class constructor and calls the super class constructor.
     **/

    public ItemDataSync(ActionBarActivity mainActivity) {
        super("");
        jParser = new JSONParser();
    }

    /**
     * Execute event on service start
     **/

    @Override
    public void onStart(Intent intent, int startId) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // terminal id sent with the starting intent
            terminalID = (String) bundle.get(ConstantValues.TERMINAL_ID);
        }
        // Read first: super.onStart hands the intent to the worker thread that reads terminalID.
        super.onStart(intent, startId);

    }

    /**
     * Get all records that are not yet synced from the local database
     **/

    public String data() {
        JSONArray itemLists = new JSONArray();
        int indexer = 0;
        try {

            // The item is sent under the id the terminal and the backend both know it by. The order
            // of the selected columns fixes the getString indexes used below: 0 id, 1 name, 2
            // price, 3 category, 4 status, 5 tax, 6 qty.
            cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.ITEM_ID
                            + " , " + SqlDatabaseHelper.ITEM_NAME
                            + " , " + SqlDatabaseHelper.ITEM_PRICE
                            + " , " + SqlDatabaseHelper.ITEM_CATEGORY
                            + " , " + SqlDatabaseHelper.ITEM_STATUS
                            + " , " + SqlDatabaseHelper.ITEM_TAX
                            + " , " + SqlDatabaseHelper.ITEM_QTY
                            + " FROM " + SqlDatabaseHelper.TBL_ITEMS
                            + " WHERE " + SqlDatabaseHelper.ITEM_SYNCED
                            + " =?",
                    new String[]{ConstantValues.NOT_SYNCED});
            if (cursor.moveToFirst()) {
                do {
                    try {
                        JSONObject itemRecords = new JSONObject();
                        // Any null column but the quantity, which items from the backend lack,
                        // throws here; the catch below leaves out that row alone, and updateDB()
                        // leaves it unsynced.
                        itemRecords.put("itemName", cursor.getString(1)
                                .toString().trim());
                        itemRecords.put("itemID", cursor.getString(0)
                                .toString().trim());
                        itemRecords.put("itemPrice", cursor.getString(2)
                                .toString().trim());
                        itemRecords.put("itemCategory", cursor.getString(3)
                                .toString().trim());
                        itemRecords.put("itemStatus", cursor.getString(4)
                                .toString().trim());
                        itemRecords.put("itemTax", cursor.getString(5)
                                .toString().trim());
                        itemRecords.put("itemQty", cursor.isNull(6) ? "" : cursor.getString(6)
                                .toString().trim());
                        itemRecords.put("terminalID", terminalID);

                        // Logs each item name as it is sent, one entry per row.
                        Log.d("API_MSG", cursor.getString(1).toString().trim());
                        itemLists.put(indexer, itemRecords);
                        indexer++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("ERROR_SQL", e.getMessage());
        }
        // If the query threw, cursor is null on the first call or an already used cursor from an
        // earlier one.
        cursor.close();
        sentRows = itemLists;
        return itemLists.toString();
    }

    /**
     * After the push to the server, update all synced items
     **/

    public void updateDB() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SqlDatabaseHelper.ITEM_SYNCED,
                ConstantValues.SYNCED);
        try {
            // Only the rows posted are marked, by id; a row added since stays unsynced for the next
            // upload.
            for (int i = 0; i < sentRows.length(); i++) {
                sPOS.database.update(SqlDatabaseHelper.TBL_ITEMS, contentValues,
                        SqlDatabaseHelper.ITEM_ID + " =?", new String[]{sentRows.optJSONObject(i).optString("itemID")});
            }
        } catch (SQLException e) {

        }
    }

    /**
     * Do the background work
     **/

    @Override
    protected void onHandleIntent(Intent arg0) {
        // No reply yet: a failed request or parse must not reuse an earlier run's.
        json = "";
        jsonObject = null;
        apiResult = "ERROR";

        // Create a post data to server
        try {
            HttpPost POSTMethod = new HttpPost(ConstantValues.BASE_URL
                    + "addItems.php");
            JSONObject jsonObject = new JSONObject();
            try {
                // This value goes into an object that is never sent. The query runs again for the
                // "items" form field below.
                jsonObject.put("name", data());
            } catch (Exception e) {
                Log.d("ERROR_NET", "ERROR0");

            }
            HttpConnectionParams.setConnectionTimeout(http_params,
                    connection_timeout);
            HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
            List<NameValuePair> paramaters = new ArrayList<NameValuePair>(2);
            // This second data() call produces the payload that is actually posted.
            paramaters.add(new BasicNameValuePair("items", data()));
            paramaters.add(new BasicNameValuePair("API_KEY",
                    ConstantValues.API_KEY));
            POSTMethod.setEntity(new UrlEncodedFormEntity(paramaters));

            HttpResponse response = httpClient.execute(POSTMethod);

            // Extract server response
            int statusCode = response.getStatusLine().getStatusCode();
            codes = String.valueOf(statusCode);
            Log.d("HTTP_CODE", codes);

            // Any status other than 504 goes on to read the body, and then the JSON parse decides
            // the outcome.
            if (statusCode == HttpStatus.SC_OK) {

            } else if (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                httpClient.getConnectionManager().shutdown();
                Log.d("ERROR_NET", "ERROR0");
            }

            HttpEntity httpEntity = response.getEntity();
            is = httpEntity.getContent();
        } catch (UnsupportedEncodingException e1) {
            Log.d("ERROR_NET", e1.getMessage());
        } catch (ClientProtocolException e2) {
            Log.d("ERROR_NET", e2.getMessage());
        } catch (IOException e3) {
            Log.d("ERROR_NET", e3.getMessage());
        } catch (Exception e) {
            Log.d("ERROR_NET", e.getMessage());
        }

        // Fetch content values
        try {
            // Decoded as ISO-8859-1. A null or old stream from a failed request is caught below,
            // and the empty json text then fails to parse.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    is, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            json = sb.toString();

        } catch (Exception e) {
            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
        }

        // Confirm if JSON is well versed
        try {
            // If parsing fails, the jsonObject field stays null, as each run starts it.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            Log.d("ERROR_NET", e.getMessage());
        }
        try {
            jObj = jsonObject;
            if (jObj != null) {

                // Get the server record
                jsonArray = jObj.getJSONArray(KEY_ITEM);

                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject c = jsonArray.getJSONObject(i);

                    // Obtain results
                    apiResult = c.getString(RESULT);
                    apiResult = jParser.clean(apiResult);
                }
            }
            // Exit if error
            else {
                apiResult = "ERROR";
            }
        } catch (JSONException e) {
            Log.d("ERROR_NET", e.getMessage());

        }

        // Update DB if succes
        if (apiResult != null && apiResult.equalsIgnoreCase(ConstantValues.API_SUCCESS)) {
            updateDB();
        }
    }
}
