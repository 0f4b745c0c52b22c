/*
 * Shows a dialog for creating a category from a name and a colour, and hands both to CatCRUD.add.
 * The constructor builds the form helper and the CatCRUD instance from the hosting activity, while
 * onCreate inflates the layout and routes every clickable view to the single onClick. The colour
 * is never typed: both the swatch and the colour field open an AmbilWarnaDialog picker, whose
 * result fills the field as a decimal int string and tints the swatch, before the add button
 * checks both fields and saves.
 */
package pos.symatechlabs.com.spos.settings.categories;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.categories.CatCRUD;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.formutils.FormUtils;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Acts as the click listener for its own views, so onClick tells its buttons apart by view id.
 */
public class AddCategoryCustomDialog extends Dialog implements View.OnClickListener {

    ActionBarActivity activity;
    public Context context;
    FormUtils formUtils;
    public LinearLayout colorCodeLinearLayout;
    public LinearLayout addRelativeLayout;
    public LinearLayout cancelRelativeLayout;
    AmbilWarnaDialog dialog;
    public EditText categoryNameEditText;
    public EditText colorCodeEditText;
    public CatCRUD catCRUD;

    /**
     * The context is cast to ActionBarActivity, so this dialog can only be built from such an
     * activity; any other context throws ClassCastException here.
     */
    public AddCategoryCustomDialog(Context context) {
        super(context);
        this.context = context;
        activity = (ActionBarActivity) context;
        formUtils = new FormUtils(activity);
        catCRUD = new CatCRUD(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because a window feature cannot be requested once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_category_custom_dialog_layout);

        colorCodeLinearLayout = (LinearLayout) findViewById(R.id.colorCodeLinearLayout);
        colorCodeEditText = (EditText) findViewById(R.id.colorCodeEditText);
        categoryNameEditText = (EditText) findViewById(R.id.categoryNameEditText);

        addRelativeLayout = (LinearLayout) findViewById(R.id.addRelativeLayout);
        cancelRelativeLayout = (LinearLayout) findViewById(R.id.cancelRelativeLayout);

        // The swatch and the colour field share one handler so that tapping either of them opens
        // the same picker.
        colorCodeLinearLayout.setOnClickListener(this);
        colorCodeEditText.setOnClickListener(this);
        addRelativeLayout.setOnClickListener(this);
        cancelRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.colorCodeLinearLayout:
                // The picker always opens on black rather than on the current colour, and on OK it
                // stores the colour as a signed ARGB int, so opaque red 0xFFFF0000 is written as
                // "-65536".
                dialog = new AmbilWarnaDialog(context, Color.BLACK, true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        colorCodeEditText.setText(Integer.toString(color));
                        colorCodeLinearLayout.setBackgroundColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                });
                dialog.show();
                break;
            case R.id.colorCodeEditText:
                dialog = new AmbilWarnaDialog(context, Color.BLACK, true, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                    @Override
                    public void onOk(AmbilWarnaDialog dialog, int color) {
                        colorCodeEditText.setText(Integer.toString(color));
                        colorCodeLinearLayout.setBackgroundColor(color);
                    }

                    @Override
                    public void onCancel(AmbilWarnaDialog dialog) {

                    }
                });
                dialog.show();
                break;
            case R.id.addRelativeLayout:
                // Both fields must pass formUtils.hasValue before anything is saved, and the
                // trimmed text is what gets stored, so surrounding spaces are dropped.
                if (formUtils.hasValue(new EditText[]{colorCodeEditText, categoryNameEditText})){
                    catCRUD.add(categoryNameEditText.getText().toString().trim(), colorCodeEditText.getText().toString().trim());
                }
                else
                Toast.makeText(context, ConstantValues.FILL_IN_ALL_FIELDS, Toast.LENGTH_LONG).show();
                    // The else covers only the Toast; this break ends the add case whichever
                    // branch ran.
                    break;
            case R.id.cancelRelativeLayout:
                // Only cancel closes the dialog; a successful add leaves it open.
                dismiss();
                break;
            default:
                break;
        }
    }
}
