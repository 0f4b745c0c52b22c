/*
 * Shows a title-less dialog with first name, last name and password fields plus add and cancel
 * layouts. Add saves a normal user through UserCRUD when every field has text, and cancel closes
 * the dialog. The constructor builds the helpers from the hosting activity. onCreate binds the
 * views and registers this dialog as their click listener, so onClick can only fire, and read the
 * bound fields, after onCreate has run.
 */
package pos.symatechlabs.com.spos.settings.users;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.users.UserCRUD;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.formutils.FormUtils;

import yuku.ambilwarna.AmbilWarnaDialog;

public class AddUserCustomDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Context context;
    ActionBarActivity activity;
    AmbilWarnaDialog dialog;
    FormUtils formUtils;
    public UserCRUD userCRUD;
    public EditText firstNameEditText, lastNameEditText, passwordEditText;
    public LinearLayout addRelativeLayout, cancelRelativeLayout;

    public AddUserCustomDialog(Context context) {
        super(context);
        this.context = context;
        // The context must be an ActionBarActivity, otherwise this cast throws ClassCastException;
        // FormUtils and UserCRUD are both built from it.
        activity = (ActionBarActivity) context;
        formUtils = new FormUtils(activity);
        userCRUD = new UserCRUD(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addRelativeLayout:

                if (formUtils.hasValue(new EditText[]{firstNameEditText, lastNameEditText, passwordEditText})){
                    // Inputs are trimmed before saving, and the fourth argument is always
                    // ConstantValues.EMPTY_FIELD, so no value from this form ever goes there.
                    userCRUD.add(UserCRUD.USERTYPE_NORMAL, firstNameEditText.getText()
                            .toString().trim(), lastNameEditText.getText()
                            .toString().trim(), ConstantValues.EMPTY_FIELD, passwordEditText.getText().toString().trim());
                }
                else{
                    Toast.makeText(context, ConstantValues.FILL_IN_ALL_FIELDS, Toast.LENGTH_LONG).show();

                }
                break;

            case R.id.cancelRelativeLayout:
                dismiss();
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_user_custom_dialog_layout);

        firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);

        addRelativeLayout = (LinearLayout) findViewById(R.id.addRelativeLayout);
        cancelRelativeLayout = (LinearLayout) findViewById(R.id.cancelRelativeLayout);

        addRelativeLayout.setOnClickListener(this);
        cancelRelativeLayout.setOnClickListener(this);
    }

}
