/*
 * Sends the entered email and password, together with a terminal number and name taken from
 * Utilities, to the login endpoint in the background, then acts on the reply on the UI thread.
 * doInBackground returns "Error" on any network, read or JSON failure. Otherwise it fills
 * resultSet and the user fields from the userLogin array and returns the HTTP status text.
 * onPostExecute then shows a connection error toast or an invalid-credentials toast. On success it
 * saves the terminal details through AdminCRUD and, if connectivity is available, starts
 * getCategories with the returned userID; any other resultSet value gets no response.
 */
package com.lorvalor.com.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.printer.PrinterCRUD;
import com.lorvalor.com.database.settings.SettingsCRUD;
import com.lorvalor.com.database.users.AdminCRUD;
import com.lorvalor.com.database.users.UserCRUD;
import com.lorvalor.com.json.JSONParser;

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
 * The String result is "Error", the HTTP status code as text, or null.
 */
public class userLogin extends AsyncTask<String, Integer, String> {

    // Progress Dialog Object
    ProgressDialog progress;

    public ActionBarActivity activity;
    NetworkTools networkTools;
    Utilities utilities;

    //KEYS
    public static String KEY_ITEM = "userLogin";

    //INTEGER VALUES
    int connection_timeout = 100000;
    /**
     * Both timeouts are in milliseconds, so each allows 100 seconds.
     */
    int socket_timeout = 100000;

    JSONObject jsonObject = null;

    JSONArray jsonArray = null;

    JSONParser jParser = null;

    static InputStream is = null;
    static JSONObject jObj = null;
    public static String json = "";

    public String email_, password_,  terminalID, URL;

    /**
     * These fields are filled from the response array; resultSet stays null when the array is
     * empty.
     */
    public String codes, name, email, password, resultSet, userID, userName, userPBox, userPIN, userVAT, userLocation;

    HttpParams http_params;

    UserCRUD userCRUD;
    AdminCRUD adminCRUD;
    PrinterCRUD printerCRUD;
    SettingsCRUD settingsCRUD;

    /**
     * The credentials are held in email_ and password_ until doInBackground posts them.
     */
    public userLogin(ActionBarActivity act, String email, String password)
    {
        this.activity = act;
        http_params = new BasicHttpParams();
        jParser = new JSONParser();

        this.email_ = email;
        this.password_ = password;

        userCRUD = new UserCRUD(activity);
        adminCRUD = new AdminCRUD(activity);
        printerCRUD = new PrinterCRUD(activity);
        settingsCRUD = new SettingsCRUD(activity);
        networkTools = new NetworkTools(activity);
        utilities = new Utilities(activity);
    }

    // Before Execution Starts, Show Progress
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // This dialog is dismissed at the start of onPostExecute.
        progress = ProgressDialog.show(activity, "Working", "...");
    }

    // Log the user in online
    @Override
    protected String doInBackground(String... params) {

        // Cancel Running Task Check
        if (!isCancelled()) {
            // Cancel Running Task Check
            if (!isCancelled()) {
                if (isCancelled()) {
                    publishProgress(3);
                } else {
                    // Build Parameters needed to Send Data Online
                    try {
                        HttpPost httpPOst = new HttpPost(ConstantValues.BASE_URL + "userLogin.php");
                        HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                        HttpConnectionParams.setSoTimeout(http_params, socket_timeout);
                        DefaultHttpClient httpClient = new DefaultHttpClient(http_params);

                        // Five fields are posted even though the list starts with capacity 2;
                        // ArrayList grows as needed.
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                        nameValuePairs.add(new BasicNameValuePair("email", email_));
                        nameValuePairs.add(new BasicNameValuePair("password", password_));
                        nameValuePairs.add(new BasicNameValuePair("terminalNumber", utilities.getUIUD()));
                        nameValuePairs.add(new BasicNameValuePair("terminalName", utilities.deviceName()));
                        nameValuePairs.add(new BasicNameValuePair("API_KEY", ConstantValues.API_KEY));
                        httpPOst.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        HttpResponse httpResponse = httpClient.execute(httpPOst);
                        int responseCode = httpResponse.getStatusLine().getStatusCode();

                        codes = String.valueOf(responseCode);

                        // Only a 504 status is treated as a failure here. Any other status
                        // continues to body parsing, where a body that is not JSON returns
                        // "Error".
                        if (responseCode == HttpStatus.SC_GATEWAY_TIMEOUT) {
                            httpClient.getConnectionManager().shutdown();
                            Log.d("ERROR_NET", "ERROR0");
                            return "Error";
                        }

                        HttpEntity httpEntity = httpResponse.getEntity();
                        is = httpEntity.getContent();


                    } catch (UnsupportedEncodingException e) {
                        Log.d("ERROR_NET", "ERROR1");
                        return "Error";
                    } catch (ClientProtocolException e) {
                        Log.d("ERROR_NET", "ERROR2");
                        return "Error";
                    } catch (IOException e) {
                        Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                        return "Error";
                    } catch (Exception e) {
                        Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                        return "Error";
                    }

                    try {
                        // The body is decoded as ISO-8859-1, and its lines are re-joined with
                        // newline characters into the static json field.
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

                        return "Error";
                    }

                    try {
                        jsonObject = new JSONObject(json);
                    } catch (JSONException e) {
                        Log.d("ERROR_NET", e.getMessage());
                        return "Error";
                    }
                    // Read the user details from the response
                    try {
                        jObj = jsonObject;
                        if (jObj != null) {
                            // A missing userLogin key or a value that is not an array throws, and
                            // the catch below returns "Error".
                            jsonArray = jObj.getJSONArray(KEY_ITEM);
                        }
                        else
                            return "Error";
                        // Each element overwrites every field, so with several entries only the
                        // last one counts. A missing key in any element throws and returns
                        // "Error", even when earlier fields were already set.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject c = jsonArray.getJSONObject(i);
                            resultSet = c.getString("result");
                            userID = c.getString("userID");
                            userName = c.getString("userName");
                            userPBox = c.getString("userPOBox");
                            userPIN = c.getString("userPIN");
                            userVAT = c.getString("userVAT");
                            userLocation = c.getString("userLocation");
                        }

                    } catch (JSONException e) {
                        Log.d("ERROR_NET", e.getMessage());
                        return "Error";
                    }

                    // On success, the status text is returned and onPostExecute reads resultSet
                    // rather than this code.
                    if (!isCancelled()) {
                        return codes;
                    }
                    publishProgress(3);
                }
            }
        }
        return null;
    }

    // After login, store the terminal and load the categories
    @Override
    protected void onPostExecute(final String result) {
        super.onPostExecute(result);

        progress.dismiss();

        // "Error" is compared first, so resultSet is only read when the request and parsing
        // succeeded. An empty array leaves resultSet null, which shows the same error.
        if(result.equalsIgnoreCase("Error") || resultSet == null)
            Toast.makeText(activity, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();
        else if(resultSet.equalsIgnoreCase("USER_NOT_FOUND"))
            Toast.makeText(activity, ConstantValues.INVALID_LOGIN_CREDENTIALS, Toast.LENGTH_LONG).show();
        else if(resultSet.equalsIgnoreCase(ConstantValues.API_SUCCESS)) {
            // The arguments are passed as id, name, PO box, VAT, PIN, location, which differs from
            // the order in which the fields were read.
            adminCRUD.setTerminal(userID, userName, userPBox, userVAT, userPIN, userLocation);

            if(networkTools.checkConnectivity())
            {
                // Categories are fetched only after the terminal has been stored, using the userID
                // from the server.
                new getCategories(activity, userID).execute();
            }
            else
                Toast.makeText(activity, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();
        }

    }
}
