/*
 * Dialog that lists taxes as checkboxes and applies the selected ones in add mode.
 * TaxCRUD.getTaxes inflates the rows into checkBoxContainer. The selection builds up in
 * taxCRUD.selectedTaxID as a comma-separated string. On add, that string is split and passed to
 * loadTax with ADD_TAX, and then the dialog closes.
 */
package pos.symatechlabs.com.spos.settings.tax;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.lorvalor.com.database.tax.TaxCRUD;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.formutils.FormUtils;

public class AddTaxCustomDialog extends Dialog implements
        View.OnClickListener {

    public Context context;
    ActionBarActivity activity;
    public LinearLayout addRelativeLayout, cancelRelativeLayout, checkBoxContainer;
    FormUtils formUtils;
    TaxCRUD taxCRUD;
    View actTax;
    public LayoutInflater inflator;

    public AddTaxCustomDialog(Context context) {
        super(context);
        this.context = context;
        activity = (ActionBarActivity)this.context;
        formUtils = new FormUtils(activity);
        taxCRUD = new TaxCRUD(activity);
        // The selection is cleared here and again after the rows are built, so each dialog starts
        // with nothing selected.
        taxCRUD.selectedTaxID ="";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_tax_custom_dialog_layout);
        addRelativeLayout = (LinearLayout) findViewById(R.id.addRelativeLayout);
        cancelRelativeLayout = (LinearLayout) findViewById(R.id.cancelRelativeLayout);
        checkBoxContainer = (LinearLayout) findViewById(R.id.checkBoxContainer);
        inflator = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        taxCRUD.getTaxes(actTax ,checkBoxContainer, inflator);
        addRelativeLayout.setOnClickListener(this);
        cancelRelativeLayout.setOnClickListener(this);
        // This reset comes after getTaxes, so any ids recorded while the checkboxes were built are
        // dropped before the user can choose.
        taxCRUD.selectedTaxID ="";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addRelativeLayout:
                // For example, "3,5" splits into ["3","5"]. An empty selection splits into a
                // single empty string, not an empty array.
                String[] taxSplit = taxCRUD.selectedTaxID.split(",");
                taxCRUD.loadTax(taxSplit, taxCRUD.ADD_TAX);
                dismiss();
                break;
            case R.id.cancelRelativeLayout:
                dismiss();
                break;
        }
    }
}
