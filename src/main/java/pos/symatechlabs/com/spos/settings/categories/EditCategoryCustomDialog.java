/*
 * Shows a dialog for editing or deleting the single category whose id is held in the static
 * CAT_ID. onCreate inflates the layout, wires every clickable view to onClick, and then prefills
 * the name, the colour field and the swatch by reading that category through CatCRUD.getCategory.
 * CAT_ID must therefore be set before the dialog is first shown. As in the add dialog, the colour
 * is chosen with an AmbilWarnaDialog picker and kept as a decimal int string, and the save button
 * then calls CatCRUD.update while the delete button calls CatCRUD.delete.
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

public class EditCategoryCustomDialog extends Dialog implements View.OnClickListener {

    /**
     * Static and set from outside, so it names the category for whichever edit dialog is shown
     * next; a stale value prefills the form with the previous category.
     */
    public static String CAT_ID;
    ActionBarActivity activity;
    FormUtils formUtils;
    public Context context;
    public CatCRUD catCRUD;
    public LinearLayout colorCodeLinearLayout;
    public LinearLayout addRelativeLayout;
    public LinearLayout deleteRelativeLayout;
    public LinearLayout cancelRelativeLayout;
    AmbilWarnaDialog dialog;
    public EditText categoryNameEditText;
    public EditText colorCodeEditText;

    public EditCategoryCustomDialog(Context context) {
        super(context);
        this.context = context;
        // The cast requires an ActionBarActivity context and throws ClassCastException for any
        // other context.
        activity = (ActionBarActivity) context;
        formUtils = new FormUtils(activity);
        catCRUD = new CatCRUD(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_category_custom_dialog_layout);

        colorCodeLinearLayout = (LinearLayout) findViewById(R.id.colorCodeLinearLayout);
        colorCodeEditText = (EditText) findViewById(R.id.colorCodeEditText);
        categoryNameEditText = (EditText) findViewById(R.id.categoryNameEditText);

        addRelativeLayout = (LinearLayout) findViewById(R.id.addRelativeLayout);
        deleteRelativeLayout = (LinearLayout) findViewById(R.id.deleteRelativeLayout);
        cancelRelativeLayout = (LinearLayout) findViewById(R.id.cancelRelativeLayout);

        colorCodeLinearLayout.setOnClickListener(this);
        colorCodeEditText.setOnClickListener(this);
        addRelativeLayout.setOnClickListener(this);
        cancelRelativeLayout.setOnClickListener(this);
        deleteRelativeLayout.setOnClickListener(this);

        // getCategory is called once per column, reading the name and the colour code separately
        // for the same CAT_ID.
        categoryNameEditText.setText(catCRUD.getCategory(CatCRUD.CAT_NAME, CAT_ID));
        colorCodeEditText.setText(catCRUD.getCategory(CatCRUD.CAT_COLOR_CODE, CAT_ID));
        // The stored colour code is parsed back to an int, so a value saved as "-65536" tints the
        // swatch opaque red; a value that is not an integer string makes Integer.valueOf throw
        // NumberFormatException while the dialog is being created.
        colorCodeLinearLayout.setBackgroundColor(Integer.valueOf(catCRUD.getCategory(CatCRUD.CAT_COLOR_CODE, CAT_ID)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.colorCodeLinearLayout:
                // The picker always starts on black, not on the category's current colour.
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
                // Both fields must pass formUtils.hasValue before saving, and the name and colour
                // are trimmed.
                if (formUtils.hasValue(new EditText[]{colorCodeEditText, categoryNameEditText})){
                    // Only the name and colour are passed to update; no id is given here, so
                    // CatCRUD decides which row changes.
                    catCRUD.update(categoryNameEditText.getText().toString().trim(), colorCodeEditText.getText().toString().trim());
                }
                else
                Toast.makeText(context, ConstantValues.FILL_IN_ALL_FIELDS, Toast.LENGTH_LONG).show();
                break;
            case R.id.deleteRelativeLayout:
                // Delete runs at once, with no confirmation step, and the dialog then closes; a
                // successful update leaves the dialog open.
                catCRUD.delete();
                dismiss();
                break;
            case R.id.cancelRelativeLayout:
                dismiss();
                break;
            default:
                break;
        }
    }
}
