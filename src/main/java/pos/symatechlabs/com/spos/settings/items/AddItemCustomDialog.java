/*
 * Shows a dialog for creating an item from a name, price, quantity and the tax that is currently
 * selected. onCreate inflates the layout and wires the add and cancel buttons to onClick. Tapping
 * the tax field opens AddTaxCustomDialog, dimmed and sized to 80% of the screen width, instead of
 * accepting typed input. On add, the trimmed text fields and the static TaxCRUD.selectedTaxID are
 * handed to ItemCRUD.add, so the tax chosen in that other dialog only reaches the item through
 * that shared static value.
 */
package pos.symatechlabs.com.spos.settings.items;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import com.lorvalor.com.database.items.ItemCRUD;
import com.lorvalor.com.database.tax.TaxCRUD;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.formutils.FormUtils;
import pos.symatechlabs.com.spos.settings.tax.AddTaxCustomDialog;

import yuku.ambilwarna.AmbilWarnaDialog;

public class AddItemCustomDialog extends Dialog implements View.OnClickListener {

    ActionBarActivity activity;
    public Context context;
    FormUtils formUtils;
    public LinearLayout colorCodeLinearLayout;
    public LinearLayout addRelativeLayout;
    public LinearLayout cancelRelativeLayout;
    AmbilWarnaDialog dialog;
    public EditText itemNameEditText;
    public EditText itemPriceEditText;
    public EditText itemQtyEditText;
    /**
     * Static, so it holds the most recently created dialog's tax field and can be reached without
     * an instance of this dialog.
     */
    public static EditText itemTaxEditText;
    public ItemCRUD itemCRUD;

    public AddItemCustomDialog(Context context) {
        super(context);
        this.context = context;
        // The context must be an ActionBarActivity, because this cast throws ClassCastException
        // for any other context.
        activity = (ActionBarActivity) context;
        formUtils = new FormUtils(activity);
        itemCRUD = new ItemCRUD(activity);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_item_custom_dialog_layout);

        itemNameEditText = (EditText) findViewById(R.id.itemNameEditText);
        itemPriceEditText = (EditText) findViewById(R.id.itemPriceEditText);
        itemQtyEditText = (EditText) findViewById(R.id.itemQtyEditText);
        itemTaxEditText = (EditText) findViewById(R.id.itemTaxEditText);

        addRelativeLayout = (LinearLayout) findViewById(R.id.addRelativeLayout);
        cancelRelativeLayout = (LinearLayout) findViewById(R.id.cancelRelativeLayout);

        addRelativeLayout.setOnClickListener(this);
        cancelRelativeLayout.setOnClickListener(this);

        // The tax field has its own listener rather than this class's onClick, and it opens
        // another dialog on top of this one.
        itemTaxEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTaxCustomDialog alert = new AddTaxCustomDialog(activity);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // FLAG_DIM_BEHIND darkens whatever lies behind the tax dialog, which here includes
                // this item dialog.
                lp.dimAmount=1.0f;
                alert.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                lp.copyFrom(alert.getWindow().getAttributes());
                // The tax dialog is 80% of the screen width, so a 720 px wide screen gives 576 px.
                lp.width = (int) (metrics.widthPixels * 0.8);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                alert.show();
                // Attributes are applied after show(), on the tax dialog's own window.
                alert.getWindow().setAttributes(lp);
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addRelativeLayout:
                // Only the name and price are required; quantity is passed even when it is empty.
                if (formUtils.hasValue(new EditText[]{itemNameEditText, itemPriceEditText})){
                    // The tax comes from the static TaxCRUD.selectedTaxID, not from this dialog's
                    // tax field, so it reflects whatever the tax dialog last selected.
                    itemCRUD.add(itemNameEditText.getText().toString().trim(), itemPriceEditText.getText().toString().trim(), itemQtyEditText.getText().toString().trim(), TaxCRUD.selectedTaxID);
                }
                else
                    Toast.makeText(context, ConstantValues.FILL_IN_ALL_FIELDS, Toast.LENGTH_LONG).show();
                break;
            case R.id.cancelRelativeLayout:
                dismiss();
                break;
            default:
                break;
        }
    }
}
