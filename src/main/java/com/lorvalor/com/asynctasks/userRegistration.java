/*
 * Registers a new store with the backend and, when the backend accepts it, sets this terminal up
 * locally. onPreExecute shows a progress dialog on the UI thread. doInBackground then posts the
 * store's details and the API key as a form. It keeps the result and user id from the JSON reply
 * in fields. onPostExecute reads those fields back on the UI thread, closes the dialog and picks
 * one of three outcomes from the result string. A task instance runs once, so the fields never
 * carry values from an earlier call.
 */
package com.lorvalor.com.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.onStartPreLoad.OnStartPreLoad;
import com.lorvalor.com.database.users.AdminCRUD;
import com.lorvalor.com.database.users.UserCRUD;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTask that registers a store with the backend from this terminal. On "SUCCESS" the owner is
 * stored as the admin user, the default catalogue is seeded and getUserDetails stores the terminal
 * and opens the PIN screen.
 */
public class userRegistration extends AsyncTask<String, Integer, String> {

    /**
     * Used as the key of the array read from the JSON reply.
     */
    public static String KEY_ITEM = "userRegistration";

    ProgressDialog progress;
    public ActionBarActivity activity;
    /**
     * HttpConnectionParams takes milliseconds, so both limits are 100 seconds.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;
    public String storeName, email, phone, password, terminalID;
    public String resultSet, userID;
    AdminCRUD adminCRUD;

    public userRegistration(ActionBarActivity activity, String storeName, String email, String phone,
                            String password, String terminalID) {
        this.activity = activity;
        this.storeName = storeName;
        this.email = email;
        this.phone = phone;
        this.password = password;
        this.terminalID = terminalID;
        // Built here from the activity so that onPostExecute can store the admin at once.
        adminCRUD = new AdminCRUD(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Stays up until onPostExecute dismisses it, whatever the outcome.
        progress = ProgressDialog.show(activity, "Working", "...");
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            HttpParams http_params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
            HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
            HttpPost httpPost = new HttpPost(ConstantValues.BASE_URL + "userRegistration.php");

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("storeName", storeName));
            nameValuePairs.add(new BasicNameValuePair("email", email));
            nameValuePairs.add(new BasicNameValuePair("phone", phone));
            nameValuePairs.add(new BasicNameValuePair("password", password));
            nameValuePairs.add(new BasicNameValuePair("terminalID", terminalID));
            nameValuePairs.add(new BasicNameValuePair("API_KEY", ConstantValues.API_KEY));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            // The body must be a JSON object with an array under "userRegistration". A body that
            // is not JSON, or has no such key, throws and ends in the catch below.
            JSONArray jsonArray = new JSONObject(EntityUtils.toString(httpResponse.getEntity())).getJSONArray(KEY_ITEM);
            // Each element overwrites both fields, so the last one wins. An empty array leaves
            // resultSet null, which is returned as "Error". An element without "userID" throws,
            // even when it has a result.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);
                resultSet = c.getString("result");
                userID = c.getString("userID");
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into the text "null" before it is logged.
            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
            return "Error";
        }
        return resultSet == null ? "Error" : resultSet;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progress.dismiss();

        // Every failure from doInBackground, whether from the network or a malformed reply, shows
        // the same internet message.
        if (result.equalsIgnoreCase("Error")) {
            Toast.makeText(activity, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();
        } else if (result.equalsIgnoreCase(ConstantValues.API_SUCCESS)) {
            // The steps run in this order: store the owner as admin with the registration
            // password, seed the default data, then fetch details with the userID from the reply.
            adminCRUD.add(UserCRUD.USERTYPE_ADMIN, storeName, "", email, password);
            new OnStartPreLoad(activity).preLoad();
            new getUserDetails(activity, userID).execute();
        } else {
            Toast.makeText(activity, "That e-mail is already registered", Toast.LENGTH_LONG).show();
        }
    }
}
