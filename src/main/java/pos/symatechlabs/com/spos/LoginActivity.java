/*
 * Collects an email and password and, once both are filled in and a network connection is
 * available, starts the userLogin background task with the trimmed values. Every failed check ends
 * in a long Toast instead of a task, and the helper objects built in onCreate are what onClick
 * relies on.
 */
package pos.symatechlabs.com.spos;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lorvalor.com.asynctasks.userLogin;
import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.onStartPreLoad.OnStartPreLoad;
import com.lorvalor.com.database.users.AdminCRUD;

import pos.symatechlabs.com.spos.formutils.FormUtils;
import pos.symatechlabs.com.spos.utilities.NetworkTools;
import pos.symatechlabs.com.spos.utilities.Utilities;

public class LoginActivity extends ActionBarActivity implements View.OnClickListener{

    EditText emailEditText,passwordEditText;
    Button registerButton;

    Utilities utilities;
    FormUtils formUtils;
    NetworkTools networkTools;
    OnStartPreLoad onStartPreLoad;
    AdminCRUD adminCRUD;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_form);
        getSupportActionBar().setTitle("Login");
        getSupportActionBar().setBackgroundDrawable
                (new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));

        // FormUtils, NetworkTools and the views must be set up here before any click arrives,
        // since onClick uses them without null checks.
        formUtils = new FormUtils(LoginActivity.this);
        adminCRUD  = new AdminCRUD(LoginActivity.this);
        networkTools = new NetworkTools(LoginActivity.this);

        adminCRUD = new AdminCRUD(getApplicationContext());
        onStartPreLoad = new OnStartPreLoad(LoginActivity.this);
        utilities = new Utilities(LoginActivity.this);

         emailEditText = (EditText) findViewById(R.id.emailEditText);
         passwordEditText = (EditText) findViewById(R.id.passwordEditText);
         registerButton = (Button) findViewById(R.id.registerButton);


        // Only the register button is wired to this listener, so onClick has a single real case;
        // any other id falls through to default and does nothing.
        registerButton.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.registerButton:

                // Checks run cheapest first, empty fields and then connectivity, and the task is
                // never started unless both pass.
                if(formUtils.hasValue(new EditText[]{emailEditText,passwordEditText})){

                    if(networkTools.checkConnectivity()) {
                        // Both values are trimmed, so a field with spaces around its text is sent
                        // without them; the task gets this activity as its context.
                        new userLogin(LoginActivity.this,emailEditText.getText().toString().trim()
                                ,passwordEditText.getText().toString().trim()).execute();
                    }

                    else {
                        Toast.makeText(LoginActivity.this, ConstantValues.INTERNET_ERROR, Toast.LENGTH_LONG).show();
                    }
                }

                else{
                    Toast.makeText(LoginActivity.this,ConstantValues.FILL_IN_ALL_FIELDS,Toast.LENGTH_LONG).show();
                }
                break;


            default:
                break;
        }

    }
}
