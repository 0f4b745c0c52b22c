/*
 * Downloads the user's categories from the server on a background thread, replaces local data with
 * them, and then starts the item download. doInBackground posts the user ID and API key and reads
 * the body. It then clears settings, calls adminCRUD.startSync, and stores the name, color and ID
 * of each entry in the "userCategories" array through CatCRUD. It returns the HTTP status as text,
 * or "Error" on a transport, read or parse failure. onPostExecute shows the connection toast on
 * "Error". Otherwise, if the network is reachable, it runs getItems with the same activity and
 * user ID.
 */
package com.lorvalor.com.asynctasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.categories.CatCRUD;
import com.lorvalor.com.database.settings.SettingsCRUD;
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

import pos.symatechlabs.com.spos.utilities.NetworkTools;

/**
 * Each instance can be executed once. getItems is started only from onPostExecute, after this task
 * has stored the categories.
 */
public class getCategories extends AsyncTask<String, Integer, String> {
    static InputStream is = null;
    static JSONObject jObj = null;
    public static String json = "";
    public static String KEY_ITEM = "userCategories";
   public String URL;
    /**
     * The values are in milliseconds, so the connect and the read may each take up to 100 seconds.
     */
    int connection_timeout = 100000;
    int socket_timeout = 100000;
    ProgressDialog progress;
    JSONObject jsonObject = null;
    JSONArray jsonArray = null;
    JSONParser jParser = null;
    public ActionBarActivity activity;
    HttpParams http_params;
    public String userID;
   CatCRUD catCRUD;
    NetworkTools networkTools;
    SettingsCRUD settingsCRUD;
    AdminCRUD adminCRUD;
    public String catID,catColor,catName,codes;

    /**
     * The helpers are built from the activity on the calling thread. userID is both posted to the
     * server and passed on to getItems.
     */
    public getCategories(ActionBarActivity activity,String userID) {
        this.activity = activity;
        http_params = new BasicHttpParams();
        jParser= new JSONParser();
        this.userID=userID;
        catCRUD = new CatCRUD(activity);
        networkTools= new NetworkTools(activity);
        settingsCRUD = new SettingsCRUD(activity);
        adminCRUD = new AdminCRUD(activity);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        // This dialog is shown on the UI thread and dismissed in onPostExecute, whether the fetch
        // worked or not.
        progress= ProgressDialog.show(activity, "Working", "Setting up Categories...");
    }


    @Override
    protected String doInBackground(String... arg0)
    {

        // A cancelled task returns null, which AsyncTask hands to onCancelled rather than
        // onPostExecute.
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

        try {
            // The same URL is used on every call, and the form body carries only userID and
            // API_KEY.
            HttpPost httpPOst = new HttpPost(ConstantValues.BASE_URL+"getCategories.php");
            HttpConnectionParams.setConnectionTimeout(http_params,connection_timeout);
            HttpConnectionParams.setSoTimeout(http_params,socket_timeout);
            DefaultHttpClient httpClient = new DefaultHttpClient(http_params);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
            nameValuePairs.add(new BasicNameValuePair("userID", userID));
            nameValuePairs.add(new BasicNameValuePair("API_KEY", ConstantValues.API_KEY));
            httpPOst.setEntity(new UrlEncodedFormEntity(nameValuePairs));


            // Connect and read timeouts come out of execute as IOException subclasses and end the
            // run with "Error".
            HttpResponse response = httpClient.execute(httpPOst);
            int statusCode = response.getStatusLine().getStatusCode();
            codes=String.valueOf(statusCode);

            // Only 504 counts as an error here. A 204 has no entity, so getContent below ends in the
            // catch; an error status still goes on to read the body, and an empty body then fails
            // the JSON parse.
            switch (statusCode) {

                case HttpStatus.SC_OK:
                    break;
                case HttpStatus.SC_NO_CONTENT:
                    break;
                case HttpStatus.SC_GATEWAY_TIMEOUT:

                    // The connection is released here because this response's body is never read.
                    httpClient.getConnectionManager().shutdown();
                    Log.d("ERROR_NET", "ERROR0");
                    return "Error";


            }

            HttpEntity httpEntity = response.getEntity();
            is = httpEntity.getContent();


        } catch (UnsupportedEncodingException e) {
            // The two narrower catches must come before IOException, which both of them extend.
            Log.d("ERROR_NET", "ERROR1");
            return "Error";

        } catch (ClientProtocolException e) {

            Log.d("ERROR_NET", "ERROR2");
            return "Error";
        } catch (IOException e) {

            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
            return "Error";

        }
        catch (Exception e)
        {

            Log.d("ERROR_NET", String.valueOf(e.getMessage()));
            return "Error";
        }


        try {
            // Each byte becomes one char under ISO-8859-1. readLine drops line ends, so "\n" is
            // appended back.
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
            Log.d("ERROR_NET", "ERROR5");
            return "Error";
        }
        try
        {
            // A body that is not a JSON object, such as an empty one, throws here and ends the run
            // with "Error".
            jsonObject = new JSONObject(json);
        }catch(JSONException e){

            Log.d("ERROR_NET", e.getMessage());
            return "Error";
        }
        try {
            jObj = jsonObject;
            if(jObj!=null){

                // getJSONArray runs before anything local is changed, so a reply without
                // "userCategories" throws into the catch and leaves the stored settings untouched.
                jsonArray = jObj.getJSONArray(KEY_ITEM);
                // Settings are cleared and startSync is called once per successful parse, before
                // any category is added. An empty array still does both and adds nothing.
                settingsCRUD.clearAll();
                adminCRUD.startSync();
                for (int i = 0; i < jsonArray.length(); i++)
                {
                    // A missing field throws partway through the loop. Categories added so far
                    // stay stored, the settings stay cleared, and the task returns "Error".
                    JSONObject c = jsonArray.getJSONObject(i);
                    // The arguments go in name, color, ID order, and each value passes through
                    // jParser.clean first.
                    catCRUD.add(jParser.clean(c.getString("catName")), jParser.clean(c.getString("catColor")),
                            jParser.clean(c.getString("catID")));


                }
            }
            else {

                return "Error";

            }


        } catch (JSONException e) {

            Log.d("ERROR_NET", e.getMessage());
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
        // A normal run returns the status text, such as "200", which onPostExecute treats as
        // success.
        if(!isCancelled()){ return codes;}
            else { return null;}}

    @Override
    protected void onPostExecute(String result)
    {	super.onPostExecute(result);
        progress.dismiss();
        if(result.equalsIgnoreCase("Error")) {

            Toast.makeText(activity, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();

        }
	else {

            // Connectivity is checked again before chaining, so getItems starts only if the device
            // is online at that moment. Otherwise the stored categories remain and no items are
            // fetched.
            if(networkTools.checkConnectivity()){

                new getItems(activity, userID).execute();

            }
            else {

                Toast.makeText(activity, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();

            }

        }


    }



}
