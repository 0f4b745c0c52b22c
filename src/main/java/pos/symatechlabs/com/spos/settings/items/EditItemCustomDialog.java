/*
 * Shows a dialog for editing or deleting an item whose current values the caller places beforehand
 * in the static fields itemName, itemPrice, itemQty and itemTax. onCreate inflates the layout,
 * prefills the text fields from those statics, and passes the comma-separated tax ids to
 * TaxCRUD.loadTax in edit mode. Tapping the tax field opens EditTaxCustomDialog at 80% of the
 * screen width. Save sends the trimmed fields and the static TaxCRUD.selectedTaxID to
 * ItemCRUD.update, and delete calls ItemCRUD.delete and then closes the dialog.
 */
package pos.symatechlabs.com.spos.settings.items;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.categories.CatCRUD;
import com.lorvalor.com.database.items.ItemCRUD;
import com.lorvalor.com.database.tax.TaxCRUD;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.formutils.FormUtils;
import pos.symatechlabs.com.spos.settings.tax.EditTaxCustomDialog;

import yuku.ambilwarna.AmbilWarnaDialog;

public class EditItemCustomDialog extends Dialog implements View.OnClickListener {

    ActionBarActivity activity;
    public Context context;
    public CatCRUD catCRUD;
    FormUtils formUtils;
    public LinearLayout colorCodeLinearLayout;
    public LinearLayout addRelativeLayout;
    public LinearLayout cancelRelativeLayout;
    public LinearLayout deleteRelativeLayout;
    AmbilWarnaDialog dialog;
    public EditText itemNameEditText;
    public EditText itemPriceEditText;
    public EditText itemQtyEditText;
    public static EditText itemTaxEditText;
    /**
     * These statics act as input to the next dialog that gets created, so they must be assigned
     * before show() triggers onCreate.
     */
    public static String itemName;
    public static String itemPrice;
    public static String itemQty;
    public static String itemTax;
    public ItemCRUD itemCRUD;
    public TaxCRUD taxCRUD;
    /**
     * A static item id, set from outside; nothing in this class reads it directly.
     */
    public static String ITEM_ID;

    public EditItemCustomDialog(Context context) {
        super(context);
        this.context = context;
        // The context must be an ActionBarActivity, because this cast throws ClassCastException
        // for any other context.
        activity = (ActionBarActivity) context;
        formUtils = new FormUtils(activity);
        catCRUD = new CatCRUD(activity);
        itemCRUD = new ItemCRUD(activity);
        taxCRUD = new TaxCRUD(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_item_custom_dialog_layout);

        itemNameEditText = (EditText) findViewById(R.id.itemNameEditText);
        itemPriceEditText = (EditText) findViewById(R.id.itemPriceEditText);
        itemQtyEditText = (EditText) findViewById(R.id.itemQtyEditText);
        itemTaxEditText = (EditText) findViewById(R.id.itemTaxEditText);


        addRelativeLayout = (LinearLayout) findViewById(R.id.addRelativeLayout);
        cancelRelativeLayout = (LinearLayout) findViewById(R.id.cancelRelativeLayout);
        deleteRelativeLayout = (LinearLayout) findViewById(R.id.deleteRelativeLayout);

        addRelativeLayout.setOnClickListener(this);
        cancelRelativeLayout.setOnClickListener(this);
        deleteRelativeLayout.setOnClickListener(this);

        // The fields are filled from the static values, so a null value leaves its field empty.
        itemNameEditText.setText(itemName);
        itemPriceEditText.setText(itemPrice);
        itemQtyEditText.setText(itemQty);
        // itemTax is split on commas, so "1,3" gives {"1","3"} and "" gives {""}; a null itemTax
        // makes split throw NullPointerException.
        taxCRUD.loadTax(itemTax.split(","), TaxCRUD.EDIT_TAX);
        // Saving sends TaxCRUD.selectedTaxID, so it starts as the item's own taxes; the tax picker
        // replaces it.
        TaxCRUD.selectedTaxID = itemTax;

        // The tax field opens EditTaxCustomDialog instead of taking typed input, so any tax change
        // reaches this dialog only through TaxCRUD's static state.
        itemTaxEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTaxCustomDialog alert = new EditTaxCustomDialog(activity);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                lp.dimAmount=1.0f;
                alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                lp.copyFrom(alert.getWindow().getAttributes());
                // The tax dialog's width is 80% of the screen width, truncated to an int.
                lp.width = (int) (metrics.widthPixels * 0.8);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                alert.show();
                // The attributes are applied after show(); unlike the add dialog, this one keeps
                // its default window background.
                alert.getWindow().setAttributes(lp);
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addRelativeLayout:
                // Only the name and price must pass formUtils.hasValue; quantity may be empty.
                if (formUtils.hasValue(new EditText[]{itemNameEditText, itemPriceEditText})){
                    // No item id is passed to update, and the tax is the static
                    // TaxCRUD.selectedTaxID.
                    itemCRUD.update(itemNameEditText.getText().toString().trim(), itemPriceEditText.getText().toString().trim(), itemQtyEditText.getText().toString().trim(), TaxCRUD.selectedTaxID);
                }
                else
                    Toast.makeText(activity.getApplicationContext(), ConstantValues.FILL_IN_ALL_FIELDS, Toast.LENGTH_LONG).show();
                break;
            case R.id.deleteRelativeLayout:
                // Delete runs at once with no confirmation, and the dialog then closes; a
                // successful update leaves it open.
                itemCRUD.delete();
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
