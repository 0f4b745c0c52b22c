package com.lorvalor.com.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.tax.TaxCRUD;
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

import pos.symatechlabs.com.spos.utilities.NetworkTools;

/*
    This Asynctask retrieves all the taxes available for the current user ID
    and keeps them in the device. On success it goes on to fetch the staff.
 */
public class getTaxes extends AsyncTask<String, Integer, String> {

    ProgressDialog progress;

    public ActionBarActivity activity;

    int connection_timeout 	= 100000;
    int socket_timeout 		= 100000;
    public static String 	KEY_ITEM    = "userTaxes";

    /**
     * These fields are static and shared with every other instance of this task, so two tasks
     * running at once would overwrite each other's body and stream.
     */
    public static String json = "";
    static InputStream is 		= null;
    static JSONObject jObj 	= null;
    public String 		URL ;

    JSONParser jParser = null;
    JSONObject 	jsonObject = null;
    JSONArray jsonArray = null;

    public String userID, catID, catName, catColor;
    public String codes;

    HttpParams 			http_params;
    TaxCRUD taxCRUD;
    NetworkTools networkTools;

    public getTaxes(ActionBarActivity activity, String userID){
        this.activity 	    = activity;
        this.http_params 	= new BasicHttpParams();
        this.jParser 		= new JSONParser();

        this.userID         = userID;

        taxCRUD             = new TaxCRUD(activity);
        networkTools        = new NetworkTools(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created on the UI thread here and is only dismissed in onPostExecute, so
        // every path through doInBackground has to finish for it to close.
        progress = ProgressDialog.show(activity, "Working", "Setting up Tax...");
    }

    @Override
    protected String doInBackground(String... arg0) {
        // The following if statement are meant to check if thread has been killed in anyway. If killed, quit background processes
        if(isCancelled());
        else{
            if(isCancelled());
            else{
                if (isCancelled()){
                    publishProgress(3);
                }else{
                    // This is the very first step in the Asynctask. Initailization of http client
                    // This part gets the details from the network. If not able to get them, return "Error" which shall be sent to post execute.

                    try {
                        HttpPost httpPOst 	= new HttpPost(ConstantValues.BASE_URL + "getTaxes.php");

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
                        codes = String.valueOf(statusCode);

                        // Only a 504 stops the task at this point; any other status, 404 or 500
                        // included, still has its body read and parsed as if it were the tax list.
                        if(statusCode == HttpStatus.SC_OK){
                            // Nothing.
                        }else if (statusCode == HttpStatus.SC_GATEWAY_TIMEOUT) {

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
                        // getMessage can be null, and Log.d throws on a null message, so it goes
                        // through String.valueOf and the task still returns "Error".
                        Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                        return "Error"; // LEVEL 3 ERROR
                    } catch(Exception e){
                        Log.d("ERROR_NET", String.valueOf(e.getMessage()));
                        return "Error"; // LEVEL 3 ERROR
                    }

                    // This is the second level. It converts the data to a readable form but
                    // before we can parse the data, it must be converted to a Json object.

                    try {
                        // The body is decoded as ISO-8859-1, so multi-byte UTF-8 text in tax names
                        // comes out as separate Latin-1 characters. The buffer size of 8
                        // characters means many small reads.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"),8);
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            // A newline is put back after every line because readLine strips it.
                            // The JSON parser ignores the extra whitespace.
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
                        return "Error"; // LEVEL 3 ERROR
                    }


                    try {
                        jObj  	      = jsonObject;

                        // This is the main part of the parsing. Breaks down tye Json file and gets the needed parts. if unable, return "Error".
                        if (jObj != null) {
                            // A response without the "userTaxes" array throws a JSONException here
                            // and ends as "Error". An empty array stores nothing and still counts
                            // as success.
                            jsonArray = jObj.getJSONArray(KEY_ITEM);

                            // looping through all taxes
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject c 	= jsonArray.getJSONObject(i);

                                // Storing each json item in a variable
                                String  taxID        = c.getString("taxID");
                                String  taxName         = c.getString("taxName");
                                String  taxRate       = c.getString("taxRate");

                                // Each value goes through jParser.clean before it is stored. The
                                // last argument is always 1 for rows that come from this download.
                                taxCRUD.add(jParser.clean(taxID), jParser.clean(taxName),
                                        jParser.clean(taxRate), 1);
                            }
                        }
                        else{
                            return "Error"; // LEVEL 4 ERROR
                        }
                    } catch (JSONException e) {
                        Log.d("ERROR_NET", e.getMessage());
                        return "Error"; // LEVEL 5 ERROR
                    }
                    // By this point every tax has already been written through taxCRUD, so a late
                    // cancellation leaves the rows stored without going on to fetch the staff.
                    if(isCancelled())
                        publishProgress(3);
                    else
                        return codes;
                }
            }
        }
        // Reached only when the task is cancelled, and then onPostExecute is not called, so a null
        // result never reaches the equalsIgnoreCase check.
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
            // Fetching the staff only starts once the taxes are stored and the device is online,
            // which keeps the setup steps in order.
            if (networkTools.checkConnectivity()) {
                new getStaff(activity, userID).execute();
            } else {
                Toast.makeText(activity, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();
            }
        }
    }
}
