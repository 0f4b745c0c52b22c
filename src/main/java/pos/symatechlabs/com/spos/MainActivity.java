/*
 * Shows a numeric PIN pad whose digit keys build up a code in a TextView, with cancel clearing it
 * and login checking it through UserCRUD. On a match it opens the point-of-sale items screen; an
 * empty code gives a Toast, and a non-matching one leaves the screen as it is. FormUtils receives
 * this activity and the pad views, and onClick dispatches on the id of whichever key was pressed.
 * Back is intercepted to send the user to the home screen rather than closing this screen.
 */
package pos.symatechlabs.com.spos;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.users.UserCRUD;

import pos.symatechlabs.com.spos.formutils.FormUtils;

public class MainActivity extends ActionBarActivity implements  View.OnClickListener{

    /**
     * Every key, including cancel and login, is a LinearLayout looked up by id in onCreate.
     */
    public LinearLayout oneTextView,twoTextView,threeTextView,fourTextView,fiveTextView,sevenTextView,sixTextView,eightTextView,
            zeroTextView,nineTextView,cancelLinearLayout,loginLinearLayout;

    ActionBar actionBar;

    /**
     * Holds the PIN typed so far; it is the only state the pad keeps between clicks.
     */
    public TextView passwordTextView;
    FormUtils formUtils;
    UserCRUD userCRUD;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setBackgroundDrawable
                (new ColorDrawable(Color.parseColor("#000000")));


        formUtils = new FormUtils(this,MainActivity.this);
        userCRUD = new UserCRUD(MainActivity.this);

        oneTextView = (LinearLayout) findViewById(R.id.oneTextView);
        twoTextView = (LinearLayout) findViewById(R.id.twoTextView);
        threeTextView = (LinearLayout) findViewById(R.id.threeTextView);
        fourTextView = (LinearLayout) findViewById(R.id.fourTextView);
        fiveTextView = (LinearLayout) findViewById(R.id.fiveTextView);
        sevenTextView = (LinearLayout) findViewById(R.id.sevenTextView);
        sixTextView = (LinearLayout) findViewById(R.id.sixTextView);
        eightTextView = (LinearLayout) findViewById(R.id.eightTextView);
        zeroTextView = (LinearLayout) findViewById(R.id.zeroTextView);
        nineTextView = (LinearLayout) findViewById(R.id.nineTextView);


        cancelLinearLayout = (LinearLayout) findViewById(R.id.cancelLinearLayout);
        loginLinearLayout = (LinearLayout) findViewById(R.id.loginLinearLayout);


        passwordTextView = (TextView) findViewById(R.id.passwordTextView);



        // The views passed here are exactly the ids onClick handles, so a new key needs both a
        // view here and a case below.
        formUtils.setListerner(
                oneTextView,twoTextView,threeTextView,fourTextView,fiveTextView,
                sevenTextView,sixTextView,eightTextView,nineTextView,
                zeroTextView,loginLinearLayout,cancelLinearLayout);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){


            case R.id.oneTextView:
                updatePassword("1");
                break;

            case R.id.twoTextView:
                updatePassword("2");
                break;

            case R.id.threeTextView:
                updatePassword("3");
                break;

            case R.id.fourTextView:
                updatePassword("4");
                break;

            case R.id.fiveTextView:
                updatePassword("5");
                break;

            case R.id.sixTextView:
                updatePassword("6");
                break;

            case R.id.sevenTextView:

                updatePassword("7");
                break;

            case R.id.eightTextView:
                updatePassword("8");
                break;

            case R.id.nineTextView:
                updatePassword("9");
                break;

            // Cancel clears the whole code at once; there is no single-digit delete.
            case R.id.cancelLinearLayout:
                passwordTextView.setText("");
                break;

            case R.id.zeroTextView:
                updatePassword("0");
                break;

            case R.id.loginLinearLayout:
                // A false result from userLogin shows nothing and keeps the typed code, so the
                // user must press cancel to start over.
                if(formUtils.hasValue(passwordTextView)){
                    if(userCRUD.userLogin(passwordTextView.getText().toString().trim())){

                        // The fully qualified name is needed because this class is also called
                        // MainActivity; the target lives in the positems package.
                        startActivity(new Intent(MainActivity.this,pos.symatechlabs.com.spos.positems.MainActivity.class));

                    }
                }else{
                    Toast.makeText(MainActivity.this,ConstantValues.FILL_IN_ALL_FIELDS,Toast.LENGTH_LONG).show();
                }
                break;

            default:
                break;

        }
    }

    /**
     * Adds one digit to the shown code: a code with visible characters is extended, anything else
     * is replaced. Example: empty then "5" gives "5", then "3" gives "53"; a text of only spaces
     * is overwritten by the digit.
     */
    public void updatePassword(String value){

        if(passwordTextView.getText().toString().trim().length()>0){
            passwordTextView.append(value);
        }else {
            passwordTextView.setText(value);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //replaces the default 'Back' button action
        if(keyCode == KeyEvent.KEYCODE_BACK)   {
            // Returning true below consumes the key, so the default Back handling, which would
            // finish this screen, never runs; ACTION_MAIN with CATEGORY_HOME opens the launcher
            // and leaves the PIN screen in the background.
            Intent intCloseApp = new Intent(Intent.ACTION_MAIN);
            // FLAG_ACTIVITY_CLEAR_TOP : If set, and the activity  being launched is already running in the current task,
            //  then instead of launching a new instance of that activity,
            //   all of the other activities on top of it will be closed and this Intent will be delivered to the (now on top)
            //    old activity as a new Intent.

            intCloseApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            //FLAG_ACTIVITY_NO_HISTORY:If set, the new activity is not kept in the history stack. As soon as
            // the user navigates away from it, the activity is finished. This also means that the activity will
            // not be re-launched if it needs to be restarted (e.g.due to a configuration change).


            intCloseApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intCloseApp.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intCloseApp.addCategory(Intent.CATEGORY_HOME);
            intCloseApp.addFlags(intCloseApp.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intCloseApp);
            return true;
        }
        //for all other keys, passes the event to the default implementation
        return super.onKeyDown(keyCode, event);
    }
}
