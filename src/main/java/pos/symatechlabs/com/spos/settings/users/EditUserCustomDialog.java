/*
 * Shows a title-less dialog for changing or deleting the user whose id is held in the static
 * USER_ID field. The caller must set USER_ID before the dialog is shown, because onCreate reads it
 * to prefill the first and last names from UserCRUD; the password field starts empty. onClick then
 * handles the three layouts: save calls UserCRUD.update when formUtils.hasValue accepts all three
 * fields and otherwise shows a toast, cancel just dismisses, and delete calls UserCRUD.delete
 * before dismissing.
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

public class EditUserCustomDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Context context;
    ActionBarActivity activity;
    AmbilWarnaDialog dialog;
    FormUtils formUtils;
    /**
     * Static, so every instance shares it and it keeps the last id set until something overwrites
     * it.
     */
    public static String USER_ID;
    public UserCRUD userCRUD;
    public EditText firstNameEditText, lastNameEditText, passwordEditText;
    public LinearLayout addRelativeLayout, cancelRelativeLayout,
            deleteRelativeLayout, colorCodeLinearLayout;

    public EditUserCustomDialog(Context context) {
        super(context);
        this.context = context;
        // Requires an ActionBarActivity context; any other Context makes this cast throw
        // ClassCastException.
        activity = (ActionBarActivity) context;
        formUtils = new FormUtils(activity);
        userCRUD = new UserCRUD(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_user_custom_dialog_layout);

        firstNameEditText = (EditText) findViewById(R.id.firstNameEditText);
        lastNameEditText = (EditText) findViewById(R.id.lastNameEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);

        addRelativeLayout = (LinearLayout) findViewById(R.id.addRelativeLayout);
        cancelRelativeLayout = (LinearLayout) findViewById(R.id.cancelRelativeLayout);
        deleteRelativeLayout = (LinearLayout) findViewById(R.id.deleteRelativeLayout);

        addRelativeLayout.setOnClickListener(this);
        cancelRelativeLayout.setOnClickListener(this);
        deleteRelativeLayout.setOnClickListener(this);

        // Both lookups use USER_ID as it stands at this moment, so the fields show whatever
        // UserCRUD returns for that id.
        firstNameEditText.setText(userCRUD.getUser(UserCRUD.USER_FNAME,
                USER_ID));

        lastNameEditText.setText(userCRUD.getUser(UserCRUD.USER_LNAME, USER_ID));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addRelativeLayout:
                // The password field is never prefilled, so saving needs the password typed in
                // again each time.
                if (formUtils.hasValue(new EditText[]{firstNameEditText, lastNameEditText, passwordEditText})){
                    userCRUD.update(firstNameEditText.getText().toString().trim(),lastNameEditText.getText().toString().trim(),
                            ConstantValues.EMPTY_FIELD,passwordEditText.getText().toString().trim());
                }
                else{
                    Toast.makeText(context, ConstantValues.FILL_IN_ALL_FIELDS, Toast.LENGTH_LONG).show();

                }
                break;

            case R.id.cancelRelativeLayout:
                dismiss();
                break;

            case R.id.deleteRelativeLayout:
                // Delete runs without the field check and closes the dialog right after.
                userCRUD.delete();
                dismiss();
                break;
        }
    }
}
