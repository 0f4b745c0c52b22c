/*
 * Registers a store: if an admin record already exists and its sync is complete it goes straight
 * to the PIN screen and closes, otherwise it shows a form for store name, email, phone and password. Register
 * checks required fields, then the email format, then connectivity, and only then runs the
 * userRegistration task with the trimmed values and the id from Utilities.getUIUD. The login link
 * opens LoginActivity instead. Two public static flags are raised just before the task starts so
 * other code can tell the registration path was taken.
 */
package pos.symatechlabs.com.spos;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.com.asynctasks.userRegistration;
import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.onStartPreLoad.OnStartPreLoad;
import com.lorvalor.com.database.users.AdminCRUD;

import pos.symatechlabs.com.spos.formutils.FormUtils;
import pos.symatechlabs.com.spos.utilities.NetworkTools;
import pos.symatechlabs.com.spos.utilities.Utilities;

public class RegistrationActivity extends ActionBarActivity implements  View.OnClickListener{

    EditText storeNameEditText,emailEditText,passwordEditText,phoneEditText;
    TextView loginTextView;
    Button registerButton;

    Utilities utilities;
    FormUtils formUtils;
    NetworkTools networkTools;
    OnStartPreLoad onStartPreLoad;
    AdminCRUD adminCRUD;


    /**
     * Both flags are static, so their values outlive this activity instance; this class only ever
     * sets them to 1 and never resets them.
     */
    public static int fromRegistrationActivity = 0;
    public static int checkMailMsg=0;


    /**
     * Kept in a field so the running task stays reachable after onClick returns; a new one is made
     * on every valid press.
     */
    userRegistration userRegistration;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_form);
        getSupportActionBar().setTitle("Register Store");
        getSupportActionBar().setBackgroundDrawable
                (new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));

        formUtils = new FormUtils(RegistrationActivity.this);
        adminCRUD  = new AdminCRUD(RegistrationActivity.this);
        networkTools = new NetworkTools(RegistrationActivity.this);

        adminCRUD = new AdminCRUD(getApplicationContext());
        onStartPreLoad = new OnStartPreLoad(RegistrationActivity.this);
        utilities = new Utilities(RegistrationActivity.this);
        // Both conditions must hold; startActivity and finish do not end onCreate, so the form
        // below is still built.
        if(adminCRUD.adminExists()&&adminCRUD.isSyncComplete()) {

            // Store already registered and synced: go to the PIN screen
            startActivity(new Intent(RegistrationActivity.this, MainActivity.class));
            finish();
        }

         storeNameEditText = (EditText) findViewById(R.id.storeNameEditText);
         emailEditText = (EditText) findViewById(R.id.emailEditText);
         passwordEditText = (EditText) findViewById(R.id.passwordEditText);
         registerButton = (Button) findViewById(R.id.registerButton);
         phoneEditText = (EditText) findViewById(R.id.phoneEditText);
         loginTextView = (TextView) findViewById(R.id.loginTextView);
         // Html.fromHtml renders the bold tag, so only the word Login appears bold.
         loginTextView.setText
                 (Html.fromHtml("Already have a Store ? <b>Login</b>"));


        registerButton.setOnClickListener(this);
        loginTextView.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()){


            case R.id.loginTextView:

                startActivity(new Intent(RegistrationActivity.this, LoginActivity.class));

                break;

            case R.id.registerButton:
                // Each check runs only after the previous one passes, so a blank field is reported
                // before a malformed email; for example an empty phone together with the email
                // "abc" gives the fill-in message.
                if(formUtils.hasValue(new EditText[]{storeNameEditText,emailEditText,phoneEditText,passwordEditText})){
                    if(Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString().trim()).matches()){

                        if(networkTools.checkConnectivity()) {
                           
                            // The flags are raised before execute so they already read 1 when the
                            // task starts running.
                            checkMailMsg = 1;
                            fromRegistrationActivity = 1;
                            userRegistration = new userRegistration(RegistrationActivity.this,storeNameEditText.getText().toString().trim()
                                    ,emailEditText.getText().toString().trim()
                                    ,phoneEditText.getText().toString().trim()
                                    ,passwordEditText.getText().toString().trim()
                                    ,utilities.getUIUD());
                            userRegistration.execute();
                        }

                        else {
                            Toast.makeText(RegistrationActivity.this, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();
                        }

                    }
                    else {

                        Toast.makeText(RegistrationActivity.this,ConstantValues.EMAIL_FORMAT_ERROR,Toast.LENGTH_LONG).show();
                    }

                }
                else{

                    Toast.makeText(RegistrationActivity.this,ConstantValues.FILL_IN_ALL_FIELDS,Toast.LENGTH_LONG).show();
                }


                break;
            default:
                break;
        }

    }
}
