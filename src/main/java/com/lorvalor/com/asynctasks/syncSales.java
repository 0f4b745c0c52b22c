/*
 * Uploads completed sales that are still flagged as not synced to the server in the background,
 * then marks those rows synced in the local database. data() reads the matching rows from the
 * shared sPOS database into a JSON array of sale lines. At the same index it stores each row's
 * app_sales_id in jsonItemIDs. doInBackground posts that array, parses the reply, and records the
 * outcome in apiResult and runningSafe. onPostExecute runs on the UI thread and calls updateDB
 * only on a success result, so updateDB depends on jsonItemIDs having been filled by data() during
 * the same run.
 */
package com.lorvalor.com.asynctasks;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.SqlDatabaseHelper;
import com.lorvalor.com.database.items.ItemCRUD;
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

import pos.symatechlabs.com.spos.utilities.NetworkTools;
import pos.symatechlabs.com.spos.utilities.Utilities;

/**
 * The String result is the HTTP status code as text when upload and parsing succeed, otherwise
 * null, so the real outcome is read from apiResult and runningSafe.
 */
public class syncSales extends AsyncTask<String, Integer, String> {

    // Progress Dialog Object
    ProgressDialog progress;

    public ActionBarActivity activity;
    NetworkTools networkTools;
    Utilities utilities;

    /**
     * Starts true and is cleared by every failure path in doInBackground; onPostExecute requires
     * it to still be true before marking any row synced.
     */
    boolean runningSafe = true;

    //KEYS
    public static String KEY_ITEM = "addSales";
    /**
     * Key read from each element of the addSales array in the reply; its cleaned value becomes
     * apiResult.
     */
    public static String RESULT = "result";

    //INTEGER VALUES
    int connection_timeout = 100000;
    /**
     * Both values are in milliseconds as passed to HttpConnectionParams, so 100000 allows 100
     * seconds to connect and 100 seconds between reads.
     */
    int socket_timeout = 100000;
    public static int serviceCompleted = 1;

    String terminalID, terminalUserID;

    JSONObject jsonObject = null;

    /**
     * Filled by data() with one object whose itemIDs key holds the row's app_sales_id, at the same
     * index as the matching sale line; updateDB walks it to flag exactly those rows.
     */
    public JSONArray jsonItemIDs;

    JSONArray jsonArray = null;

    JSONParser jParser = null;

    static InputStream is = null;
    static JSONObject jObj = null;
    public static String json = "";

    public String apiResult,  catName, codes, userID,  catColor, catID, URL;


    HttpParams http_params;

    ItemCRUD itemCRUD;
    Cursor cursor;

    /**
     * The given id is sent as userID on every sale line, separately from the per-row user column
     * that is sent as staffID.
     */
    public syncSales(ActionBarActivity act, String id)
    {
        this.activity = act;
        http_params = new BasicHttpParams();

        jParser = new JSONParser();

        this.userID = id;
        itemCRUD = new ItemCRUD(activity);
        networkTools = new NetworkTools(activity);
        utilities = new Utilities(activity);
    }

    /**
     * Builds the upload payload and, as a side effect, resets and refills jsonItemIDs. It is
     * called while the POST is being built, so it runs on the background thread. If the query
     * itself throws, the outer catch swallows the error and the array built so far is returned,
     * which may be "[]".
     */
    public String data()
    {
        // This local array shadows the static json field; its text form is the return value.
        JSONArray json = new JSONArray();
        jsonItemIDs = new JSONArray();

        try
        {
            int i = 0;

            // The column order in this SELECT fixes the cursor indexes used below: 0 price, 1 qty,
            // 2 tax, 3 name, 4 item id, 5 session, 6 date, 7 time, 8 user (sent as staffID), 9
            // discount, 10 app_sales_id. Rows come newest first.
            String selectQuery = "SELECT "+ SqlDatabaseHelper.SALES_ITEMPRICE+" , "+ SqlDatabaseHelper.SALES_QTY+" , "+ SqlDatabaseHelper.SALES_TAXPERCENTAGES+" , "+ SqlDatabaseHelper.SALES_ITEMNAME+" , "+ SqlDatabaseHelper.SALES_ITEMID+" , "+ SqlDatabaseHelper.SALES_SESSIONID+" , "+ SqlDatabaseHelper.SALES_DATE+" , "+ SqlDatabaseHelper.SALES_TIME+" , "+ SqlDatabaseHelper.SALES_USERID+" , "+ SqlDatabaseHelper.SALES_DISCOUNT+" , app_sales_id FROM " + SqlDatabaseHelper.TBL_SALES +" WHERE "+SqlDatabaseHelper.SALES_STATUS+" =? AND "+SqlDatabaseHelper.SALE_SYNCED+" =? ORDER BY app_sales_id DESC";
            // Only rows whose status is the completed value and whose synced flag is the
            // not-synced value are selected.
            cursor = sPOS.database.rawQuery(selectQuery, new String [] { SalesCRUD.SALES_COMPLETED, ConstantValues.NOT_SYNCED });

            if (cursor.moveToFirst()) {
                do {
                    // Any exception while reading a row skips that row before i is incremented, so
                    // the next row takes the same index and both arrays stay aligned.
                    try {

                        JSONObject manJson = new JSONObject();
                        JSONObject itemIDs = new JSONObject();

                        manJson.put("itemID", cursor.getString(4).toString().trim());
                        manJson.put("itemName", cursor.getString(3).toString().trim());
                        manJson.put("itemTax", cursor.getString(2).toString().trim());
                        manJson.put("itemPrice", cursor.getString(0).toString().trim());
                        manJson.put("itemQty", cursor.getString(1).toString().trim());
                        manJson.put("saleSessionID", cursor.getString(5).toString().trim());
                        manJson.put("saleDate", cursor.getString(6).toString().trim());
                        manJson.put("saleTime", cursor.getString(7).toString().trim());
                        manJson.put("userID", userID);
                        manJson.put("staffID", cursor.getString(8).toString().trim());
                        manJson.put("discount", cursor.getString(9).toString().trim());

                        // The row key is kept apart from the payload so that updateDB can later
                        // target exactly the rows that were sent.
                        itemIDs.put("itemIDs", cursor.getString(10).toString().trim());

                        manJson.put("terminalID", utilities.getUIUD());

                        // Both entries are written at index i: for example, the third kept row
                        // fills slot 2 in jsonItemIDs and slot 2 in json.
                        jsonItemIDs.put(i, itemIDs);

                        json.put(i, manJson);
                        i++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch(Exception e)
        {
        }

        return json.toString();
    }

    /**
     * Runs on the UI thread from onPostExecute and sets the synced flag on each row WHERE
     * app_sales_id equals a stored id. A JSON or SQL failure on one id clears success, but the
     * loop still continues with the rest. As a result, a partial update still shows the SQL error
     * toast. With no stored ids, nothing is updated and the success toast still appears.
     */
    public void updateDB()
    {
        int i;
        boolean success = true;

        for(i = 0; i < jsonItemIDs.length(); i++)
        {
            ContentValues args = new ContentValues();
            args.put(SqlDatabaseHelper.SALE_SYNCED, ConstantValues.SYNCED);

            try {
                JSONObject object = jsonItemIDs.getJSONObject(i);
                sPOS.database.update(SqlDatabaseHelper.TBL_SALES, args, "app_sales_id=" + object.getString("itemIDs"), null);
            } catch (JSONException e) {
                success = false;
            } catch (SQLException e) {
                success = false;
            }
        }

        if(success)
        {
            Toast.makeText(activity, ConstantValues.API_SUCCESS, Toast.LENGTH_LONG).show();
        }
        else
            Toast.makeText(activity, ConstantValues.SQL_ERROR, Toast.LENGTH_LONG).show();
    }

    // Before Execution Starts, Show Progress
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // This dialog is dismissed at the start of onPostExecute.
        progress = ProgressDialog.show(activity, "Working", "Updating Sales Data...");
    }

    // Upload unsynced sales to the server
    @Override
    protected String doInBackground(String... params) {

        // Each failure path below sets apiResult to ERROR, clears runningSafe and returns null, so
        // onPostExecute skips the local update.
        if (runningSafe) {
            // Cancel Running Task Check
            if (!isCancelled()) {
                if (isCancelled()) {
                    publishProgress(3);
                } else {
                    // Build Parameters needed to Send Data Online
                    try {
                        // The random 10-character query value makes every request URL distinct,
                        // and the Cache-Control header is sent alongside it.
                        HttpPost httpPOst = new HttpPost(ConstantValues.BASE_URL + "addSale.php?unused="+utilities.randomString(10)+".tmp");
                        httpPOst.addHeader("Cache-Control", "no-cache");
                        HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                        HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                        DefaultHttpClient httpClient = new DefaultHttpClient(http_params);

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                        // data() is called here, so the database read happens off the UI thread
                        // and jsonItemIDs is refilled for this upload.
                        nameValuePairs.add(new BasicNameValuePair("sale", data()));
                        nameValuePairs.add(new BasicNameValuePair("API_KEY", ConstantValues.API_KEY));
                        httpPOst.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        HttpResponse httpResponse = httpClient.execute(httpPOst);
                        int responseCode = httpResponse.getStatusLine().getStatusCode();
                        // Only a 504 status is treated as a failure here. Any other status,
                        // including other error codes, goes on to body parsing, where a body that
                        // is not JSON fails at the JSONObject step.
                        codes = String.valueOf(responseCode);

                        if (responseCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                            httpClient.getConnectionManager().shutdown();
                            Log.d("ERROR_NET", "ERROR0");
                            apiResult = "ERROR";
                            runningSafe = false;
                            return null;
                        }

                        HttpEntity httpEntity = httpResponse.getEntity();
                        is = httpEntity.getContent();


                    } catch (UnsupportedEncodingException e) {
                        Log.d("ERROR_NET", "ERROR1");
                        apiResult = "ERROR";
                        runningSafe = false;
                        return null;
                    } catch (ClientProtocolException e) {
                        Log.d("ERROR_NET", "ERROR2");
                        apiResult = "ERROR";
                        runningSafe = false;
                        return null;
                    } catch (IOException e) {
                        Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                        apiResult = "ERROR";
                        runningSafe = false;
                        return null;
                    } catch (Exception e) {
                        Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                        apiResult = "ERROR";
                        runningSafe = false;
                        return null;
                    }

                    try {
                        // The body is decoded as ISO-8859-1 through an 8-character buffer, and its
                        // lines are re-joined with newline characters into the static json field.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");
                        }
                        is.close();
                        json = sb.toString();
                    } catch (Exception e) {
                        Log.d("ERROR_NET", "ERROR5");
                        apiResult = "ERROR";
                        runningSafe = false;
                        return null;
                    }

                    try {
                        jsonObject = new JSONObject(json);
                    } catch (JSONException e) {
                        Log.d("ERROR_NET7", e.getMessage());
                        apiResult = "ERROR";
                        runningSafe = false;
                        return null;
                    }
                    // Read the result array from the response
                    try {
                        jObj = jsonObject;
                        if (jObj != null) {
                            // getJSONArray throws if the addSales key is missing or is not an
                            // array, which leads to the catch below.
                            jsonArray = jObj.getJSONArray(KEY_ITEM);
                        }
                        else {
                            apiResult = "ERROR";
                            runningSafe = false;
                            return null;
                        }
                        // If the array has several entries, only the last "result" survives. If it
                        // is empty, apiResult stays "ERROR".
                        apiResult = "ERROR";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            apiResult = c.getString(RESULT);
                            apiResult = jParser.clean(apiResult);
                        }

                        Log.d("apiResult", apiResult);

                    } catch (JSONException e) {
                        apiResult = "ERROR";
                        Log.d("ERROR_NET8", e.getMessage());
                        runningSafe = false;
                        return null;
                    }

                    // When the task is not cancelled, the status text is returned. Otherwise
                    // progress value 3 is published, apiResult becomes ERROR, and the method falls
                    // through to return null.
                    if (!isCancelled()) {
                        return codes;
                    }
                    publishProgress(3);
                    apiResult = "ERROR";
                    runningSafe = false;
                }
            }
        }
        return null;
    }

    // After the upload, mark the sales as synced locally
    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);

        progress.dismiss();

        // Both conditions must hold: apiResult must equal the success constant, ignoring case, and
        // runningSafe must still be true.
        if((apiResult.equalsIgnoreCase(ConstantValues.API_SUCCESS))&&(runningSafe))
        {
            updateDB();
        }

    }
}
