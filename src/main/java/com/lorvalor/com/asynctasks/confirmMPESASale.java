/*
 * Confirms an M-PESA payment with the server on a background thread, and completes the sale
 * locally when the server answers with success. The constructor stores the phone number and amount
 * in static fields. doInBackground posts them as form fields together with the user ID from
 * AdminCRUD, the SalesCRUD session ID and the API key, reads the body, and copies the last
 * "result" from the "mpesaRequest" array into apiResult. It returns the HTTP status as text, or
 * "Error" on a transport, read or parse failure. onPostExecute uses that value and apiResult to
 * pick a toast and to decide whether to call completeSale.
 */
package com.lorvalor.com.asynctasks;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.items.ItemCRUD;
import com.lorvalor.com.database.sales.SalesCRUD;
import com.lorvalor.com.database.users.AdminCRUD;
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

import pos.symatechlabs.com.spos.positems.MainActivity;
import pos.symatechlabs.com.spos.positems.confirmMpesaPaymentCustomDialog;
import pos.symatechlabs.com.spos.utilities.NetworkTools;
import pos.symatechlabs.com.spos.utilities.Utilities;

/**
 * An AsyncTask can be executed only once, so each confirmation attempt needs a new instance.
 */
public class confirmMPESASale extends AsyncTask<String, Integer, String> {
    public static int serviceCompleted = 1;
    public static String phoneNumber;
    /**
     * phoneNumber and amount are static, so constructing a second task replaces the values that a
     * first task which has not yet run will send.
     */
    public static String amount;
    static InputStream is = null;
    static JSONObject jObj = null;
    public static String json = "";
    public static String KEY_ITEM = "mpesaRequest";
    public static String RESULT = "result";
    Cursor cursor;
    public String URL;
    /**
     * These are milliseconds, so the connect and the read get 10 seconds each.
     */
    int connection_timeout = 10000;
    int socket_timeout = 10000;
    ProgressDialog progress;
    JSONObject jsonObject = null;
    JSONArray jsonArray = null;
    public JSONArray jsonItemIDs;
    JSONParser jParser = null;
    boolean runningSafe = true;
    public ActionBarActivity activity;
    HttpParams http_params;
    public String userID;
    ItemCRUD itemCRUD;
    AdminCRUD adminCRUD;
    NetworkTools networkTools;
    confirmMpesaPaymentCustomDialog initiateMpesaPaymentCustomDialog;
    Utilities utilities;
    public String apiResult,catID,catColor,catName,codes;
    String terminalID,terminalUserID;

    /**
     * The phone and amount are sent exactly as passed, with no formatting or rounding in this
     * class. The dialog is kept so it can be closed after a successful sale.
     */
    public confirmMPESASale(ActionBarActivity activity, String phone, String amount,confirmMpesaPaymentCustomDialog initiateMpesaPaymentCustomDialog) {
        this.activity = activity;
        http_params = new BasicHttpParams();
        jParser= new JSONParser();
       confirmMPESASale.phoneNumber = phone;
        confirmMPESASale.amount = amount;
        itemCRUD = new ItemCRUD(activity);
        adminCRUD = new AdminCRUD(activity);
        networkTools= new NetworkTools(activity);
        utilities = new Utilities(activity);
        this.initiateMpesaPaymentCustomDialog=initiateMpesaPaymentCustomDialog;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        progress= ProgressDialog.show(activity, "Connecting", "...");
    }


    @Override
    protected String doInBackground(String... arg0)
    {


        if (!this.isCancelled())
        {
            // Do Nothing
        } else {
            return null;
        }

        if (!this.isCancelled())
        {
            // Do Nothing
        } else {
            return null;
        }


        // Escape early if cancel() is called
        if (isCancelled()) publishProgress(3);

        else {
            serviceCompleted=0;
            utilities = new Utilities();
            // apiResult starts at "ERROR", so an empty "mpesaRequest" array leaves onPostExecute
            // on its API error branch.
            apiResult = "ERROR";
            JSONArray catJSON = new JSONArray();
            JSONObject manJson = new JSONObject();

            try {
                // randomString(10) gives each confirmation request its own URL, so no cached reply
                // for an earlier call can match it.
                HttpPost httpPOst = new HttpPost(ConstantValues.BASE_MPESA_URL+"confirmtransaction/?unused="+utilities.randomString(10)+".tmp");
                JSONObject holder = new JSONObject();
                httpPOst.addHeader("Cache-Control","no-cache");
                HttpConnectionParams.setConnectionTimeout(http_params,connection_timeout);
                HttpConnectionParams.setSoTimeout(http_params,socket_timeout);
                DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                // Five fields are URL-encoded into the body. userID is fetched through AdminCRUD
                // on this background thread, and sessionID is read from SalesCRUD's static field
                // at the moment of the request.
                nameValuePairs.add(new BasicNameValuePair("userID", adminCRUD.getUserID()));
                nameValuePairs.add(new BasicNameValuePair("userPhone", phoneNumber));
                nameValuePairs.add(new BasicNameValuePair("amount", amount));
                nameValuePairs.add(new BasicNameValuePair("sessionID", SalesCRUD.sessionID));
                nameValuePairs.add(new BasicNameValuePair("API_KEY", ConstantValues.API_KEY));
                httpPOst.setEntity(new UrlEncodedFormEntity(nameValuePairs));


                // Connect and read timeouts surface from execute as IOException subclasses, which
                // are caught below and returned as "Error".
                HttpResponse response = httpClient.execute(httpPOst);
                Log.d("JSON",catJSON.toString());

                int statusCode = response.getStatusLine().getStatusCode();
                codes=String.valueOf(statusCode);
                Log.d("HTTP_CODE",codes);

                // Only 504 stops here. Any other status, such as a 500 with a JSON body, is read
                // and its "result" is used. A 204 without an entity fails at getContent and lands
                // in the general catch.
                switch (statusCode) {

                    case HttpStatus.SC_OK:
                        break;
                    case HttpStatus.SC_NO_CONTENT:
                        break;
                    case HttpStatus.SC_GATEWAY_TIMEOUT:

                        // The connection is released here because the body of this response is
                        // never read.
                        httpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        Log.d("HTTP_CODE", Integer.toString(statusCode));
                        return "Error";


                }
                Log.d("HTTP_CODE2", Integer.toString(statusCode));



                HttpEntity httpEntity = response.getEntity();
                is = httpEntity.getContent();


            } catch (UnsupportedEncodingException e) {
                // The two narrower catches come before IOException because both exception types
                // extend it.
                Log.d("ERROR_NET2",e.getMessage());
                return "Error";

            } catch (ClientProtocolException e) {

                Log.d("ERROR_NET3",e.getMessage());
                return "Error";
            } catch (IOException e) {

                Log.d("ERROR_NET4",String.valueOf(e.getMessage()));
                return "Error";

            }
            catch (Exception e)
            {

                Log.d("ERROR_NET5",String.valueOf(e.getMessage()));
                return "Error";
            }


            try {
                // ISO-8859-1 turns each byte into one char, and readLine strips line ends, so "\n"
                // is appended back. The JSON parser accepts the trailing newline.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
                is.close();
                json = sb.toString();
            } catch (Exception e)
            {

                Log.d("ERROR_NET6",String.valueOf(e.getMessage()));
                return "Error";
            }
            Log.d("apiResultError",json);
            try
            {
                // An empty body, or one that is not a JSON object, throws here and ends the run
                // with "Error".
                jsonObject = new JSONObject(json);
            }catch(JSONException e){

                Log.d("ERROR_NET87bbb7",e.getMessage());
                return "Error";
            }
            try {
                jObj = jsonObject;
                if(jObj!=null){

                    // A missing "mpesaRequest" key throws into the catch below. Otherwise each
                    // entry overwrites apiResult, so only the last entry's cleaned "result"
                    // reaches onPostExecute.
                    jsonArray = jObj.getJSONArray(KEY_ITEM);
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject c = jsonArray.getJSONObject(i);
                        // Storing each json item in variable
                        apiResult = c.getString(RESULT);

                        apiResult = jParser.clean(apiResult);

                    }
                }
                else {

                    return "Error";

                }


            } catch (JSONException e) {

                apiResult = "ERROR";
                Log.d("ERROR_NET8",e.getMessage());
                return "Error";
            }




            if (!isCancelled()) {
                // do Nothing
            }
            else {

                return null;

            }

            if (!isCancelled()) {

            } else {
                return null;
            }

            if (isCancelled()) publishProgress(3);
            else {

                // Do Nothing


            }
        }
        // A normal run returns the status text, such as "200". Only a cancelled task returns null,
        // and AsyncTask does not pass a cancelled task's result to onPostExecute.
        if(!isCancelled()){ return codes;}
        else { return null;}}

    @Override
    protected void onPostExecute(String result)
    {	super.onPostExecute(result);
        progress.dismiss();
        // apiResult is never null here because doInBackground sets it before any path that returns a
        // status code.
        if(result.equalsIgnoreCase("Error")) {

            // On "Error" the payment dialog is not dismissed, so it stays on screen behind the
            // connection toast.
            Toast.makeText(activity, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();

        }
        else if(apiResult.trim().equalsIgnoreCase(ConstantValues.API_SUCCESS)){

            // The boolean from completeSale picks the toast. The payment dialog is dismissed only
            // when the sale is recorded.
            if(MainActivity.salesCRUD.completeSale()){
                initiateMpesaPaymentCustomDialog.dismiss();
                Toast.makeText(activity, ConstantValues.SALE_COMPLETED, Toast.LENGTH_SHORT).show();
            }
            else {

                Toast.makeText(activity, ConstantValues.SALE_NOT_COMPLETED, Toast.LENGTH_SHORT).show();
            }


        }
        else {
            // Any other cleaned result, including the starting "ERROR", shows the API error toast.
            Toast.makeText(activity, ConstantValues.API_ERROR, Toast.LENGTH_SHORT).show();
        }

    }



}
