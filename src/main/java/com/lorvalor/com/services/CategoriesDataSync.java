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
 * Pushes every category row not yet marked synced to the server in one POST, and marks them synced
 * only when the server's reply says so.
 */
public class CategoriesDataSync extends IntentService {

    /**
     * Static fields are shared by every instance. A leftover stream from an earlier run can be read
     * again if this run's request fails before replacing it; it is closed, so the read fails.
     */
    static InputStream is = null;
    static JSONObject jObj = null;
    /**
     * Holds the last response body. Each run starts it empty, so a request that throws before
     * reading leaves nothing to parse.
     */
    public static String json = "";
    public static String KEY_ITEM = "addCategories";
    public static String RESULT = "result";

    public String apiResult;
    public String codes;

    // Initialize auxiliary variables and global variables
    int connection_timeout = 100000; // connection timeout
    int socket_timeout = 100000; // Socket timeout
    JSONObject jsonObject = null;
    JSONArray jsonArray = null;
    JSONParser jParser = null;
    HttpParams http_params = new BasicHttpParams();
    Cursor cursor;
    String terminalID;
    /** The rows of the latest data() call, which is the one posted; updateDB() marks only these. */
    JSONArray sentRows;

    // Service constructor
    public CategoriesDataSync() {
        super("SalesDataSync");
        jParser = new JSONParser();
    }

    // Call super class constructor.
    public CategoriesDataSync(ActionBarActivity mainActivity) {
        super("");
        jParser = new JSONParser();
    }

    /**
     * Event once service is started.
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
     * Convert database data to a JSON Array
     **/

    public String data() {
        JSONArray itemLists = new JSONArray();
        int indexer = 0;
        try {
            // The category is sent under the id the terminal and the backend both know it by.
            cursor = sPOS.database.rawQuery("SELECT " + SqlDatabaseHelper.CATEGORY_ID
                            + " , " + SqlDatabaseHelper.CATEGORY_STATUS
                            + " , " + SqlDatabaseHelper.CATEGORY_NAME
                            + " , " + SqlDatabaseHelper.CATEGORY_COLORCODE
                            + " FROM " + SqlDatabaseHelper.TBL_CATEGORY
                            + " WHERE " + SqlDatabaseHelper.CATEGORY_SYNCED
                            + " =?",
                    new String[]{ConstantValues.NOT_SYNCED});
            if (cursor.moveToFirst()) {
                do {
                    try {
                        JSONObject itemRecords = new JSONObject();
                        // A null in any selected column makes toString throw a
                        // NullPointerException; the catch below leaves out that row alone, and
                        // updateDB() leaves it unsynced.
                        itemRecords.put("categoryID", cursor.getString(0).toString()
                                .trim());
                        itemRecords.put("categoryStatus",
                                cursor.getString(1).toString().trim());
                        itemRecords.put("categoryName",
                                cursor.getString(2).toString().trim());
                        itemRecords.put("categoryColorCode",
                                cursor.getString(3).toString().trim());
                        itemRecords.put("terminalID", terminalID);
                        // indexer rises only after a successful put, so a row that fails leaves
                        // no gap in the array.
                        itemLists.put(indexer, itemRecords);
                        indexer++;
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.d("ERROR_SQL", String.valueOf(e.getMessage()));
        }
        // If rawQuery threw, cursor still holds the previous call's cursor, or null on the first
        // call, and close() fails or repeats.
        cursor.close();
        sentRows = itemLists;
        return itemLists.toString();
    }

    /**
     * After the push to the server, update all synced items
     **/

    public void updateDB() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SqlDatabaseHelper.CATEGORY_SYNCED,
                ConstantValues.SYNCED);
        try {
            // Only the rows posted are marked, by id; a row added since stays unsynced for the next
            // upload.
            for (int i = 0; i < sentRows.length(); i++) {
                sPOS.database.update(SqlDatabaseHelper.TBL_CATEGORY, contentValues,
                        SqlDatabaseHelper.CATEGORY_ID + " =?", new String[]{sentRows.optJSONObject(i).optString("categoryID")});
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

        // Post the request
        try {
            HttpPost POSTMethod = new HttpPost(ConstantValues.BASE_URL
                    + "addCategories.php");
            JSONObject jsonObject = new JSONObject();
            try {
                // This result is never sent; the form field below calls data() a second time and
                // runs the query again.
                jsonObject.put("categories", data());
            } catch (Exception e) {
                Log.d("ERROR_NET", "ERROR0");

            }

            // Set connection parameters
            HttpConnectionParams.setConnectionTimeout(http_params,
                    connection_timeout);
            HttpConnectionParams.setSoTimeout(http_params, socket_timeout);

            DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
            // identify the request arguments.
            List<NameValuePair> paramaters = new ArrayList<NameValuePair>(2);

            // The second query is what the server receives. Rows that change between the two calls
            // appear only in this one.
            paramaters.add(new BasicNameValuePair("categories", data()));
            paramaters.add(new BasicNameValuePair("API_KEY",
                    ConstantValues.API_KEY));

            POSTMethod.setEntity(new UrlEncodedFormEntity(paramaters));

            // server response to be caught
            HttpResponse response = httpClient.execute(POSTMethod);

            // Check response http code

            int statusCode = response.getStatusLine().getStatusCode();
            codes = String.valueOf(statusCode);
            Log.d("HTTP_CODE", codes);
            // Only 504 gets special handling; 200 and every other status fall through to reading
            // the body.
            if (statusCode == HttpStatus.SC_OK) {

            } else if (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                // The body is still read after shutdown, and that read can fail. It is the same
                // path as any other failed read, so the flag update is skipped.
                httpClient.getConnectionManager().shutdown();
                Log.d("ERROR_NET", "ERROR0");
            }

            // Try to fetch content
            HttpEntity httpEntity = response.getEntity();

            is = httpEntity.getContent();
        } catch (UnsupportedEncodingException e1) {
            Log.d("ERROR_NET", e1.getMessage());
        } catch (ClientProtocolException e2) {
            Log.d("ERROR_NET", e2.getMessage());
        } catch (IOException e3) {
            Log.d("ERROR_NET", e3.getMessage());

            // Catch exceptions such as timeouts etc.
        } catch (Exception e) {
            Log.d("ERROR_NET", e.getMessage());
        }

        // Acquire retrieved json values
        try {
            // The body is decoded as ISO-8859-1, so multi-byte UTF-8 text in the reply arrives as
            // separate Latin-1 characters. If the request failed, is may be null or an old stream,
            // and the catch below absorbs the error.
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

        // Confirm if retrieved succussfully
        try {
            // On a parse failure jsonObject stays null, as each run starts it, so apiResult is ERROR.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            Log.d("ERROR_NET", e.getMessage());
        }
        try {
            jObj = jsonObject;

            // Specify key and values
            if (jObj != null) {
                // Expected reply shape is {"addCategories":[{"result":...}, ...]}. Only the last
                // element's result is kept.
                jsonArray = jObj.getJSONArray(KEY_ITEM);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);

                    // Get Values

                    apiResult = c.getString(RESULT);

                    apiResult = jParser.clean(apiResult);
                }
            }
            // error if JSON objectisnt picked
            else {
                apiResult = "ERROR";
            }
        } catch (JSONException e) {
            Log.d("ERROR_NET", e.getMessage());

        }

        // Update DB if successful
        if (apiResult != null && apiResult.equalsIgnoreCase(ConstantValues.API_SUCCESS)) {
            updateDB();
        }
    }
}
