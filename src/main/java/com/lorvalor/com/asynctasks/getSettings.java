/*
 * Downloads one user's settings and writes them to the local settings table, inserting new setting
 * types and updating ones already present, then starts getUserDetails. onPreExecute shows a
 * progress dialog. doInBackground posts the user ID and API key to the getSettings PHP endpoint,
 * buffers the body as text and parses the "userSettings" array, returning the HTTP status text or
 * "Error". onPostExecute closes the dialog and then either shows the internet error toast or, if
 * the device is connected, runs the next task.
 */
package com.lorvalor.com.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.settings.SettingsCRUD;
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

public class getSettings extends AsyncTask<String, Integer, String> {

    /**
     * Shown in onPreExecute and dismissed in onPostExecute; it is null until the task has been
     * executed.
     */
    ProgressDialog progress;
    public ActionBarActivity activity = null;

    public String URL;
    public String codes;
    /**
     * Both are in milliseconds for HttpConnectionParams, so each allows 100 seconds.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;

    HttpParams http_params;

    /**
     * Static, so all getSettings instances share one stream, one parsed object and one body
     * string; overlapping runs would overwrite each other.
     */
    static InputStream is = null;
    static JSONObject jObj = null;
    public static String json = "";

    public String catID;
    public String catName;
    public String catColor;
    public String userID;
    SettingsCRUD settingsCRUD;
    NetworkTools networkTools;

    JSONObject jsonObject = null;
    JSONArray jsonArray = null;
    JSONParser jParser = null;

    /**
     * Key of the settings array in the response; it is public and non-final, so changing it
     * affects every later instance.
     */
    public static String KEY_ITEM = "userSettings";

    /**
     * The settings helper and network helper are built from the activity here, and the activity is
     * later used for toasts and passed to getUserDetails.
     */
    public getSettings(ActionBarActivity activity, String userID) {
        this.activity = activity;

        http_params = new BasicHttpParams();
        jParser = new JSONParser();
        this.userID = userID;
        settingsCRUD = new SettingsCRUD(activity);
        networkTools = new NetworkTools(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = ProgressDialog.show(activity, "Working", "...");
    }

    @Override
    protected String doInBackground(String... params) {

        // A cancelled task returns null, and AsyncTask then calls onCancelled instead of
        // onPostExecute, so onPostExecute never receives null from cancellation.
        if (!isCancelled()) {


            if (!isCancelled()) {
                if (isCancelled()) {

                    publishProgress(3);
                } else {
                    try {

                        HttpPost httpPOst = new HttpPost(ConstantValues.BASE_URL + "getSettings" + ".php");
                        // Set on http_params before the client below is constructed from it.
                        HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
                        HttpConnectionParams.setSoTimeout(http_params, socket_timeout);

                        DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

                        // The form carries exactly two fields, userID and API_KEY, URL-encoded by
                        // UrlEncodedFormEntity.
                        nameValuePairs.add(new BasicNameValuePair("userID", userID));
                        nameValuePairs.add(new BasicNameValuePair("API_KEY", ConstantValues.API_KEY));

                        httpPOst.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                        HttpResponse httpResponse = httpClient.execute(httpPOst);
                        int resultcode = httpResponse.getStatusLine().getStatusCode();
                        // Saved as text, e.g. "200", because this string is what the task returns
                        // on success.
                        codes = String.valueOf(resultcode);

                        // Only 504 returns "Error" here; other non-200 statuses such as 404 still
                        // have their body read and parsed, and if parsing works, that status text
                        // is returned like a success.
                        if (resultcode != HttpStatus.SC_OK) {
                            if (resultcode != HttpStatus.SC_GATEWAY_TIMEOUT) {
                            } else {
                                httpClient.getConnectionManager().shutdown();
                                Log.d("ERROR_NET", "ERROR0");
                                return "Error";
                            }
                        }
                        HttpEntity httpEntity = httpResponse.getEntity();
                        is = httpEntity.getContent();
                    } catch (UnsupportedEncodingException exception) {
                        Log.d("ERROR_NET", "ERROR1");
                        return "Error";
                    } catch (ClientProtocolException exception) {
                        Log.d("ERROR_NET", "ERROR2");
                        return "Error";
                    } catch (IOException exception) {
                        Log.d("ERROR_NET", String.valueOf(exception.getMessage()));
                        return "Error";
                    } catch (Exception e) {
                        Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                        return "Error";
                    }

                    try {
                        // Bytes are decoded as ISO-8859-1, one char per byte; the 8 is the
                        // reader's buffer size in chars.
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                        StringBuilder stringBuilder = new StringBuilder();
                        String line = "";
                        while ((line = bufferedReader.readLine()) != null) {
                            // readLine removes line endings, so "\n" is appended again before the
                            // text is parsed.
                            stringBuilder.append(line + "\n");
                        }
                        is.close();
                        json = stringBuilder.toString();
                    } catch (Exception exception) {
                        Log.d("ERROR_NET", "ERROR5");
                        return "Error";
                    }

                    try {
                        // A body that is not a JSON object, e.g. an HTML error page, throws here
                        // and the task returns "Error".
                        jsonObject = new JSONObject(json);
                    } catch (JSONException exception) {
                        Log.d("ERROR_NET", exception.getMessage());
                        return "Error";
                    }
                    try {
                        jObj = jsonObject;
                        if (jObj == null) {

                            return "Error";
                        }
                        // Throws if "userSettings" is missing or is not an array; an empty array
                        // writes nothing and still succeeds.
                        jsonArray = jObj.getJSONArray(KEY_ITEM);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // Upserts by type. Keys and values are only trimmed, so " tax " and
                            // "tax" match the same row. If the array holds the same type twice,
                            // the later entry goes through update, provided exists reports the
                            // earlier add, and its value is the one kept.
                            if(settingsCRUD.exists(jsonObject.getString("settingType").trim())){
                                settingsCRUD.update(jsonObject.getString("settingType").trim(), jsonObject.getString("settingEnabled").trim());
                            }else{
                                settingsCRUD.add(jsonObject.getString("settingType").trim(), jsonObject.getString("settingEnabled").trim());
                            }
                        }
                    } catch (JSONException exception) {
                        Log.d("ERROR_NET", exception.getMessage());
                        return "Error";
                    }


                    // Checked after the writes, so cancelling during parsing still keeps what was
                    // stored.
                    if (!isCancelled()) {
                        return codes;
                    } else {
                        publishProgress(3);
                    }

                }

            }
            return null;
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        progress.dismiss();

        // Only the exact text "Error", in any letter case, is treated as failure.
        if (result.equalsIgnoreCase("Error")) {
            Toast.makeText(activity, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();
        } else {
            // The connection is checked again before chaining, so if it has dropped, the user sees
            // the toast and getUserDetails is not started.
            if (networkTools.checkConnectivity()) {
                new getUserDetails(activity, userID).execute();
            } else {
                Toast.makeText(activity, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();
            }

        }

    }
}
