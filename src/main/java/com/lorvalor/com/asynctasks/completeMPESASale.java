/*
 * Charges the current cart through the M-PESA online-checkout endpoint on a background thread, and
 * completes the sale locally when the server reports success. onPreExecute shows a progress
 * dialog. doInBackground builds a one-element JSON array with the rounded-up total and the user
 * ID, posts it as a form field, reads the body, and copies the last "result" from the response's
 * "mpesaRequest" array into apiResult. It returns the HTTP status as text, or "Error" on any
 * transport, read or parse failure. onPostExecute uses those two values to pick a toast and to
 * decide whether to call completeSale. The stream, body text and parsed object are static, so
 * every instance of the class writes the same fields.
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

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.positems.MainActivity;
import pos.symatechlabs.com.spos.positems.confirmMpesaPaymentCustomDialog;
import pos.symatechlabs.com.spos.utilities.NetworkTools;
import pos.symatechlabs.com.spos.utilities.Utilities;

/**
 * As with any AsyncTask, an instance can be executed only once, so each checkout attempt needs a
 * new object built with the activity that owns the dialogs.
 */
public class completeMPESASale extends AsyncTask<String, Integer, String> {
    public static int serviceCompleted = 1;
    public static String phoneNumber;
    static InputStream is = null;
    static JSONObject jObj = null;
    public static String json = "";
    public static String KEY_ITEM = "mpesaRequest";
    public static String RESULT = "result";
    Cursor cursor;
    public String URL;
    /**
     * Both timeouts are in milliseconds, so 100000 lets the connect and the read each take up to
     * 100 seconds.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;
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
    NetworkTools networkTools;
    confirmMpesaPaymentCustomDialog initiateMpesaPaymentCustomDialog;
    Utilities utilities;
    /**
     * apiResult is reset to "ERROR" at the start of each run and is replaced only by a parsed
     * "result" value. codes holds the HTTP status that doInBackground returns on a normal run.
     */
    public String apiResult,catID,catColor,catName,codes;
    String terminalID,terminalUserID;

    /**
     * The helpers are built from the activity on the calling thread. The payment dialog is kept so
     * that onPostExecute can close it once the sale is recorded.
     */
    public completeMPESASale(ActionBarActivity activity, String userID,confirmMpesaPaymentCustomDialog initiateMpesaPaymentCustomDialog) {
        this.activity = activity;
        http_params = new BasicHttpParams();
        jParser= new JSONParser();
        this.userID=userID;
        itemCRUD = new ItemCRUD(activity);
        networkTools= new NetworkTools(activity);
        utilities = new Utilities(activity);
        this.initiateMpesaPaymentCustomDialog=initiateMpesaPaymentCustomDialog;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // This runs on the UI thread before doInBackground. The dialog stays up until
        // onPostExecute dismisses it, whatever the outcome.
        progress= ProgressDialog.show(activity, "Connecting", "...");
    }


    @Override
    protected String doInBackground(String... arg0)
    {


        // A task cancelled before it starts returns null here. AsyncTask then calls onCancelled
        // instead of onPostExecute, so the null never reaches the equalsIgnoreCase there.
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
            // This Utilities, built without the activity, replaces the constructor's instance.
            // Below, it is used only for randomString.
            utilities = new Utilities();
            // Starting at "ERROR" means that an empty "mpesaRequest" array, or any early return,
            // keeps onPostExecute off its success branch.
            apiResult = "ERROR";
            JSONArray MPESAData = new JSONArray();
            JSONObject manJson = new JSONObject();
            try {
                // The sale's total with tax, rounded up as the M-PESA dialog shows and sends it.
                manJson.put("amount",String.valueOf(Math.ceil(MainActivity.salesCRUD.cartTotal()+MainActivity.salesCRUD.taxCalculation())));
                // The userID given to the constructor.
                manJson.put("userID",userID);
                // The server receives an array such as [{"amount":"116.0","userID":"42"}]. For a
                // cart of 99.2 plus 15.87 tax, ceil gives 116.0, and String.valueOf keeps the
                // ".0".
                MPESAData.put(0, manJson);
            } catch (JSONException e) {
                // A JSONException here is only logged, so the request still goes out with whatever
                // fields were already set.
                e.printStackTrace();
            }
            try {
                // Appending randomString(10) gives every checkout call a different URL, so a
                // cached response stored for an earlier URL cannot match it.
                HttpPost httpPOst = new HttpPost(ConstantValues.BASE_MPESA_URL+"onlinecheckout/?unused="+utilities.randomString(10)+".tmp");
                JSONObject holder = new JSONObject();
                httpPOst.addHeader("Cache-Control","no-cache");
                // The timeouts are written into http_params, and the client built on the next line
                // takes its settings from those params.
                HttpConnectionParams.setConnectionTimeout(http_params,connection_timeout);
                HttpConnectionParams.setSoTimeout(http_params,socket_timeout);
                DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("mpesaData", MPESAData.toString()));
                nameValuePairs.add(new BasicNameValuePair("API_KEY", ConstantValues.API_KEY));
                // Both fields are URL-encoded into the POST body. mpesaData carries the JSON array
                // as text inside a form field, not as a JSON request body.
                httpPOst.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                // execute blocks this background thread until the reply arrives. A connect or read
                // timeout comes out as an IOException subclass and is caught below.
                HttpResponse response = httpClient.execute(httpPOst);
                Log.d("JSON",MPESAData.toString());

                int statusCode = response.getStatusLine().getStatusCode();
                codes=String.valueOf(statusCode);
                Log.d("HTTP_CODE",codes);

                // Only 504 ends the run here. A 200, and any other status such as a 500 carrying
                // JSON, goes on to read the entity, so its "result" is still used. A 204 normally
                // has no entity, so getContent fails into the general catch.
                switch (statusCode) {

                    case HttpStatus.SC_OK:
                        break;
                    case HttpStatus.SC_NO_CONTENT:
                        break;
                    case HttpStatus.SC_GATEWAY_TIMEOUT:

                        // The connection manager is shut down here because the body of this
                        // response is never read.
                        httpClient.getConnectionManager().shutdown();
                        Log.d("ERROR_NET", "ERROR0");
                        Log.d("HTTP_CODE", Integer.toString(statusCode));
                        return "Error";


                }
                Log.d("HTTP_CODE2", Integer.toString(statusCode));



                HttpEntity httpEntity = response.getEntity();
                is = httpEntity.getContent();


            } catch (UnsupportedEncodingException e) {
                // UnsupportedEncodingException and ClientProtocolException both extend
                // IOException, so they must be caught before it for the code to compile.
                Log.d("ERROR_NET2",e.getMessage());
                apiResult = "ERROR";
                return "Error";

            } catch (ClientProtocolException e) {

                Log.d("ERROR_NET3",e.getMessage());
                apiResult = "ERROR";
                return "Error";
            } catch (IOException e) {

                Log.d("ERROR_NET4",String.valueOf(e.getMessage()));
                apiResult = "ERROR";
                return "Error";

            }
            catch (Exception e)
            {

                // The general catch also takes the NullPointerException raised when the response
                // has no entity, so that case also ends as "Error".
                Log.d("ERROR_NET5",String.valueOf(e.getMessage()));
                apiResult = "ERROR";
                return "Error";
            }


            try {
                // ISO-8859-1 maps each byte to one char, so a UTF-8 multibyte character arrives as
                // several chars. readLine drops line ends, and the loop adds "\n" back.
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
                apiResult = "ERROR";
                return "Error";
            }
            Log.d("apiResultError",json);
            try
            {
               // A body that is not a JSON object, including an empty one, throws here and ends
               // the run with "Error".
               jsonObject = new JSONObject(json);
            }catch(JSONException e){

                Log.d("ERROR_NET87bbb7",e.getMessage());
                apiResult = "ERROR";
                return "Error";
            }
            try {
                jObj = jsonObject;
                if(jObj!=null){

                    // getJSONArray throws if "mpesaRequest" is missing, which ends the run with
                    // "Error". Each pass of the loop overwrites apiResult, so with several entries
                    // only the last one counts.
                    jsonArray = jObj.getJSONArray(KEY_ITEM);
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject c = jsonArray.getJSONObject(i);
                        // Storing each json item in variable
                        apiResult = c.getString(RESULT);

                        // The cleaned text is what onPostExecute trims and compares, ignoring
                        // case, with API_SUCCESS.
                        apiResult = jParser.clean(apiResult);

                    }
                    if(apiResult.equalsIgnoreCase(ConstantValues.API_SUCCESS)){


                    }
                }
                else {

                    apiResult = "ERROR";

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
        // A normal run returns the status text, such as "200", which never equals "Error", so
        // onPostExecute goes on to check apiResult.
        if(!isCancelled()){ return codes;}
            else { return null;}}

    @Override
    protected void onPostExecute(String result)
    {	super.onPostExecute(result);
        progress.dismiss();
        // "Error" means no usable reply arrived. The connection toast is shown and the payment
        // dialog is left open.
        if(result.equalsIgnoreCase("Error")) {

            Toast.makeText(activity, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();

        }
        else if(apiResult != null && apiResult.trim().equalsIgnoreCase(ConstantValues.API_SUCCESS)) {
            // The boolean from completeSale picks the toast. The payment dialog is closed in both
            // cases, since the server has already reported success.
            if(MainActivity.salesCRUD.completeSale()){
                initiateMpesaPaymentCustomDialog.dismiss();
                Toast.makeText(activity, ConstantValues.SALE_COMPLETED, Toast.LENGTH_SHORT).show();
            }
            else {
                initiateMpesaPaymentCustomDialog.dismiss();
                Toast.makeText(activity, ConstantValues.SALE_NOT_COMPLETED, Toast.LENGTH_SHORT).show();
            }

        }
        else {
            // Any other result, including the starting "ERROR" left by an empty array, shows the
            // API error toast.
            Toast.makeText(activity, ConstantValues.API_ERROR, Toast.LENGTH_SHORT).show();
        }


    }



}
