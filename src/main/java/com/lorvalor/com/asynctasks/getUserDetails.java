/*
 * Downloads the terminal details for one user ID and, when they arrive, stores them on the device
 * and opens MainActivity. doInBackground posts the user ID and API key as a form, reads the reply
 * as text, parses it as JSON and copies the "userDetails" entry into instance fields; any failure
 * returns "Error". onPostExecute then dismisses the dialog opened in onPreExecute and either shows
 * a toast or writes those fields into the admin, printer and settings stores. The fields written
 * in the background are only read in onPostExecute, so AsyncTask's callback order carries the data
 * from the worker thread to the UI thread.
 */
package com.lorvalor.com.asynctasks;

import android.app.ProgressDialog;
import android.content.Intent;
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
import org.apache.http.StatusLine;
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

import pos.symatechlabs.com.spos.MainActivity;
import pos.symatechlabs.com.spos.RegistrationActivity;

/**
 * An AsyncTask instance can be executed only once, so each download needs a new getUserDetails.
 */
public class getUserDetails extends AsyncTask<String, Integer, String> {

    ProgressDialog progress;

    public ActionBarActivity activity;

    /**
     * Both values are milliseconds, so the connection and each wait for data may take up to 100
     * seconds.
     */
    int connection_timeout 	= 100000;
    int socket_timeout 		= 100000;
    public static String 	KEY_ITEM    = "userDetails";

    /**
     * json, is and jObj are static, so every instance of this task writes to the same slots.
     */
    public static String json = "";
    static InputStream is 		= null;
    static JSONObject jObj 	= null;
    public String 		URL ;

    JSONParser jParser = null;
    JSONObject 	jsonObject = null;
    JSONArray jsonArray = null;

    /**
     * userID starts as the constructor argument and is replaced by the server's value when the
     * reply reports success.
     */
    public String userID, userName,  userPIN, userPBox, userVAT, userLocation;
    public String name, email, phone, password, terminalID;
    /**
     * codes holds the HTTP status as text and is what a finished download returns; resultSet holds
     * each entry's "result" value.
     */
    public String codes, resultSet;

    HttpParams 			http_params;
    UserCRUD userCRUD;
    AdminCRUD adminCRUD;
    PrinterCRUD printerCRUD;
    SettingsCRUD settingsCRUD;

    public getUserDetails(ActionBarActivity activity, String userID){
        this.activity 	    = activity;
        this.http_params 	= new BasicHttpParams();
        this.jParser 		= new JSONParser();

        this.userID         = userID;

        userCRUD            = new UserCRUD(activity);
        adminCRUD           = new AdminCRUD(activity);
        printerCRUD         = new PrinterCRUD(activity);
        settingsCRUD        = new SettingsCRUD(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // onPostExecute dismisses this dialog, so it must be shown before the background work
        // starts.
        progress = ProgressDialog.show(activity, "Working", "...");
    }

    @Override
    protected String doInBackground(String... arg0) {
        // The following if statement are meant to check if thread has been killed in anyway. If killed, quit background processes
        if(isCancelled());
        else{
            if(isCancelled());
            else{
                // Only this third check publishes progress 3; a cancel caught by either earlier
                // check goes straight to return null.
                if (isCancelled()){
                    publishProgress(3);
                }else{
                    // This is the very first step in the Asynctask. Initailization of http client
                    // This part gets the details from the network. If not able to get them, return "Error" which shall be sent to post execute.

                    try {
                        HttpPost httpPOst 	= new HttpPost(ConstantValues.BASE_URL + "getUserDetails.php");

                        HttpConnectionParams.setConnectionTimeout(http_params,  connection_timeout);
                        HttpConnectionParams.setSoTimeout(http_params, socket_timeout);

                        DefaultHttpClient httpClient	= new DefaultHttpClient(http_params);

                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                        nameValuePairs.add(new BasicNameValuePair("userID", userID));
                        nameValuePairs.add(new BasicNameValuePair("API_KEY", ConstantValues.API_KEY));

                        httpPOst.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                        HttpResponse response	= httpClient.execute(httpPOst);
                        StatusLine statusLine	= response.getStatusLine();
                        int statusCode 			= statusLine.getStatusCode();
                        // codes is set before the status is checked, so a 500 reply whose body
                        // still reports success returns "500", and onPostExecute treats that as
                        // success because it only tests for "Error".
                        codes = String.valueOf(statusCode);

                        if(statusCode == HttpStatus.SC_OK){
                            // Nothing.
                        }else if (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT) {

                            // Only this 504 branch shuts down the connection manager before
                            // returning.
                            httpClient.getConnectionManager().shutdown();
                            Log.d("ERROR_NET", "ERROR0");
                            return "Error"; // ERROR CODE 0

                        } else {
                            // Other status codes still go on to read the body.
                        }

                        HttpEntity httpEntity		= response.getEntity();
                        is = httpEntity.getContent();

                    } catch (UnsupportedEncodingException e) {
                        Log.d("ERROR_NET", "ERROR1");
                        return "Error"; // LEVEL 1 ERROR
                    } catch (ClientProtocolException e) {
                        Log.d("ERROR_NET", "ERROR2");
                        return "Error"; // LEVEL 2 ERROR
                    } catch (IOException e) {
                        Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                        return "Error"; // LEVEL 3 ERROR
                    } catch(Exception e){
                        Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                        return "Error"; // LEVEL 3 ERROR
                    }

                    // This is the second level. It converts the data to a readable form but
                    // before we can parse the data, it must be converted to a Json object.

                    try {
                        // ISO-8859-1 maps each byte to exactly one char, so decoding never fails
                        // on any byte; the reader's buffer holds 8 chars.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            // readLine drops line endings, so "\n" is added back; for JSON it only
                            // changes whitespace.
                            sb.append(line + "\n");
                        }
                        is.close();
                        json = sb.toString();
                    } catch (Exception e) {
                        Log.d("ERROR_NET", "ERROR5");
                        return "Error";
                    }

                    try {
                        // A body that is not a JSON object, such as an HTML error page, throws
                        // here and the task returns "Error".
                        jsonObject = new JSONObject(json);
                    } catch (JSONException e) {
                        Log.d("ERROR_NET", e.getMessage());
                        return "Error"; // LEVEL 3 ERROR
                    }


                    try {
                        jObj  	      = jsonObject;

                        // This is the main part of the parsing. Breaks down tye Json file and gets the needed parts. if unable, return "Error".
                        if (jObj != null) {
                            // An empty "userDetails" array sets none of the fields below, so it
                            // fails the download instead of storing a terminal without details.
                            jsonArray = jObj.getJSONArray(KEY_ITEM);
                            if (jsonArray.length() == 0)
                                return "Error";

                            // looping through all user entries
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject c 	= jsonArray.getJSONObject(i);

                                // getString throws JSONException when a key is missing, which the
                                // handler below turns into "Error".
                                resultSet       = c.getString("result");

                                // The comparison ignores case; any entry whose result is not
                                // API_SUCCESS fails the whole download, even if earlier entries
                                // succeeded.
                                if(resultSet.equalsIgnoreCase(ConstantValues.API_SUCCESS)) {
                                    // Storing each json item in a variable
                                    userID  	= c.getString("userID");
                                    // With several entries, each success overwrites these fields,
                                    // so the last entry's values are the ones stored.
                                    userName 	= c.getString("userName");
                                    userPBox 	= c.getString("userPOBox");
                                    userPIN  	= c.getString("userPIN");
                                    userVAT 	= c.getString("userVAT");
                                    userLocation	= c.getString("userLocation");
                                }else{
                                    return "Error";
                                }
                            }
                        }
                        else{
                            return "Error"; // LEVEL 4 ERROR
                        }
                    } catch (JSONException e) {
                        Log.d("ERROR_NET", e.getMessage());
                        return "Error"; // LEVEL 5 ERROR
                    }
                    // A cancel that arrives after parsing publishes progress 3 and falls through
                    // to return null instead of codes.
                    if(isCancelled())
                        publishProgress(3);
                    else
                        return codes;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        progress.dismiss();

        // Errors are notified on the screen.

        if(result.equalsIgnoreCase("Error")){
            Toast.makeText(activity, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();
        }else{
            // These values come from the reply parsed in the background, including the server's
            // userID rather than the constructor's.
            adminCRUD.setTerminal(userID, userName, userPBox, userVAT, userPIN, userLocation);
            // Runs only after setTerminal, so the sync is marked complete once the terminal row
            // has been written.
            adminCRUD.completeSync("1");

            // Both receipt types are registered with the flag "1" on each successful download.
            printerCRUD.add(PrinterCRUD.RECEIPT_TYPE_ONE_NAME, PrinterCRUD.RECEIPT_TYPE_ONE,
                    "1");
            printerCRUD.add(PrinterCRUD.RECEIPT_TYPE_TWO_NAME, PrinterCRUD.RECEIPT_TYPE_TWO,
                    "1");

            // Updating an existing key and adding a missing one leaves the printer setting at
            // SETTING_ON either way.
            if(settingsCRUD.exists(ConstantValues.PRINTER_SETTING))
                settingsCRUD.update(ConstantValues.PRINTER_SETTING, SettingsCRUD.SETTING_ON);
            else
                settingsCRUD.add(ConstantValues.PRINTER_SETTING, SettingsCRUD.SETTING_ON);

            // MainActivity is started before the email toast, which still shows because it is tied
            // to the application context of activity.
            activity.startActivity(new Intent(activity, MainActivity.class));

            // checkMailMsg is a static flag on RegistrationActivity; a value of 1 shows this
            // reminder.
            if(RegistrationActivity.checkMailMsg == 1)
                Toast.makeText(activity, "Check your Email for Further Instructions", Toast.LENGTH_LONG).show();

            // Reset to 0 so later runs of this task do not show the reminder again.
            RegistrationActivity.checkMailMsg = 0;
        }
    }
}
