/*
 * Sends a phone number, amount and terminal user to the server's online checkout endpoint on the
 * service's worker thread, then reads and parses the reply into a result string. onStart copies
 * the phone number into a static field. onHandleIntent builds the request from the intent extras,
 * posts it form-encoded with the API key, and stores the body in the static json. It then leaves
 * the last cleaned "result" of the "mpesaRequest" array in apiResult, or "ERROR". The static
 * serviceCompleted is 0 while a request is handled and 1 once the service is destroyed.
 */
package com.lorvalor.com.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.json.JSONParser;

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

/**
 * This service posts an M-PESA online checkout request to the server and reads the result
 *
 */
public class SendMPESARequest extends IntentService {

    /**
     * Static, so it is shared by every instance and holds the number from the most recent intent
     * that carried extras.
     */
    public  static  String phoneNumber;
    static InputStream is = null;
    static JSONObject jObj = null;
    public static String json = "";
    /**
     * Both values are in milliseconds, so each is 100 seconds: one limits connecting, the other
     * waiting for data on the socket.
     */
    int connection_timeout=100000;
    int socket_timeout=100000;
    JSONObject jsonObject = null;
    public JSONArray jsonItemIDs;
    JSONArray jsonArray = null;
    JSONParser jParser = null;
    public String apiResult;
    Cursor cursor;
    public String codes;
    public static String KEY_ITEM = "mpesaRequest";
    public static String RESULT = "result";
    /**
     * Starts at 1, drops to 0 at the start of each handled intent and returns to 1 only in
     * onDestroy.
     */
    public static int serviceCompleted = 1;
    Utilities utilities;
    /**
     * One params object per instance; the timeouts are written into it on every run before a
     * client is built from it.
     */
    HttpParams http_params = new BasicHttpParams();
    /**
     * The string names the IntentService worker thread.
     */
    public SendMPESARequest() {
        super("SalesDataSync");
        jParser = new JSONParser();
    }


    public SendMPESARequest(ActionBarActivity actionBarActivity) {
        super("");
        jParser = new JSONParser();



    }

    @SuppressWarnings("deprecation")
    @Override
    public void onStart(final Intent intent, final int startId) {
        // Only the phone number is copied, to the shared static field; the request body is built
        // from the intent's own extras, which a later intent cannot change.
        super.onStart(intent, startId);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The field keeps its previous value when the intent has no extras, because nothing
            // clears it.
            phoneNumber = (String) extras.get(ConstantValues.PHONE_NUMBER);
        }

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        super.onDestroy();

            // IntentService stops itself once its queue of intents is empty, so this runs after
            // the last queued request, not after each one.
            serviceCompleted = 1;

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        serviceCompleted = 0;//mark as not completed
        utilities = new Utilities();
        // Any path that never reaches a parsed result leaves this default.
        apiResult = "ERROR";
        // No reply yet: a failed request or parse must not reuse an earlier one.
        json = "";
        jsonObject = null;
        JSONArray jsonArray = new JSONArray();


        JSONObject manJson = new JSONObject();
        try {

            // getStringExtra gives null for a missing extra, and org.json's put with a null value
            // removes the key, so a missing extra is simply absent from the object.
            manJson.put("userPhone",intent.getStringExtra(ConstantValues.PHONE_NUMBER));
            manJson.put("amount",intent.getStringExtra(ConstantValues.AMOUNT));
            manJson.put("userID",intent.getStringExtra(ConstantValues.TERMINAL_USERID));

            // Index 0 makes a one-element array, sent as e.g.
            // [{"userPhone":"...","amount":"...","userID":"..."}].
            jsonArray.put(0, manJson);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {


            // The random 10-character query value gives each request a distinct URL, alongside the
            // no-cache header below.
            HttpPost httpPOst = new HttpPost(ConstantValues.BASE_MPESA_URL+"onlinecheckout/?unused="+utilities.randomString(10)+".tmp");


            JSONObject jsonObject = new JSONObject();
            httpPOst.addHeader("Cache-Control", "no-cache");

            HttpConnectionParams.setConnectionTimeout(http_params, connection_timeout);
            HttpConnectionParams.setSoTimeout(http_params, socket_timeout);


            DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
            // Capacity 2 matches the two form fields added next.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("mpesaData", jsonArray.toString()));
            nameValuePairs.add(new BasicNameValuePair("API_KEY", ConstantValues.API_KEY));
            httpPOst.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse httpResponse = httpClient.execute(httpPOst);
            Log.d("JSON", jsonArray.toString());
            int code = httpResponse.getStatusLine().getStatusCode();
             codes = String.valueOf(code);
            Log.d("HTTP_CODE", codes);
            // Only a 504 shuts down the connection manager; every other non-200 status falls
            // through, so its body is still read and parsed below.
            if (code != HttpStatus.SC_OK) {

                if (code == HttpStatus.SC_GATEWAY_TIMEOUT) {

                    httpClient.getConnectionManager().shutdown();
                    Log.d("ERROR_NET", "ERROR0");
                    Log.d("HTTP_CODE", Integer.toString(code));
                    apiResult = "ERROR";
                }


            }

            Log.d("HTTP_CODE2", Integer.toString(code));
            is = httpResponse.getEntity().getContent();


        } catch (UnsupportedEncodingException e) {
            Log.d("ERROR_NET2", e.getMessage());
            apiResult = "ERROR";
        } catch (ClientProtocolException e) {
            Log.d("ERROR_NET3", e.getMessage());
            apiResult = "ERROR";

        } catch (IOException e) {
            Log.d("ERROR_NET4", e.getMessage());
            apiResult = "ERROR";

        } catch (Exception e) {
            Log.d("ERROR_NET5", e.getMessage());
            apiResult = "ERROR";

        }

        try {

            // ISO-8859-1 maps every byte to one character, so decoding cannot fail. readLine drops
            // line endings and each line is rejoined with "\n".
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
            // Also reached when is is null because no response was obtained; json then stays
            // empty, so the parse below fails as well.
            Log.d("ERROR_NET6", String.valueOf(e.getMessage()));
            apiResult = "ERROR";

        }
        Log.d("apiResultError", json);

        // try to parse the string to a JSON object
        try {

            // jsonObject stays null, as the run starts it, when the body is not valid JSON. In that
            // case apiResult is set to ERROR.
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {

            Log.d("ERROR_NET87bbb7", e.getMessage());
            apiResult = "ERROR";


        }
        try {
            jObj = jsonObject;

            if(jObj!=null){
                // looping through the returned results
                jsonArray = jObj.getJSONArray(KEY_ITEM);
                // Each element overwrites apiResult, so the last one wins:
                // [{"result":"a"},{"result":"b"}] leaves the cleaned "b". An empty array leaves
                // "ERROR".
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject c = jsonArray.getJSONObject(i);

                    // Storing each json item in variable

                    apiResult = c.getString(RESULT);

                    apiResult = jParser.clean(apiResult);

                }

                if (apiResult.equalsIgnoreCase(ConstantValues.API_SUCCESS)) {


                }


            }else {
                apiResult = "ERROR";

            }
        } catch (JSONException e) {
            // Thrown when "mpesaRequest" is missing or an element has no "result", and it replaces
            // any value already read from earlier elements.
            apiResult = "ERROR";
            Log.d("ERROR_NET8", e.getMessage());

        }

    }




}
