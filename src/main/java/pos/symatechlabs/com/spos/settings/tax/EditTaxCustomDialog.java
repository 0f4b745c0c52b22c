/*
 * Same checkbox tax picker as the add dialog, using the same layout, but the selected ids are
 * passed to loadTax in EDIT_TAX mode. getTaxes fills checkBoxContainer with rows. Ticking rows
 * builds the comma-separated taxCRUD.selectedTaxID. The add button splits that string, hands it to
 * loadTax, and dismisses the dialog; cancel only dismisses.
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

public class EditTaxCustomDialog extends Dialog implements
        View.OnClickListener {

    public Context context;
    ActionBarActivity activity;
    public LinearLayout addRelativeLayout, cancelRelativeLayout;
    public LinearLayout checkBoxContainer;
    FormUtils formUtils;
    TaxCRUD taxCRUD;
    View actTax;
    public LayoutInflater inflator;

    public EditTaxCustomDialog(Context context) {
        super(context);
        this.context = context;
        activity = (ActionBarActivity)this.context;
        formUtils = new FormUtils(activity);
        taxCRUD = new TaxCRUD(activity);
        // The selection starts empty for each new dialog.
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
        // The reset comes after the rows are built, so only the user's own ticks end up in
        // selectedTaxID.
        taxCRUD.selectedTaxID ="";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addRelativeLayout:
                // For example, "2,4" gives ["2","4"]. If nothing is ticked, the result is one
                // empty string.
                String[] taxSplitEdit = taxCRUD.selectedTaxID.split(",");
                taxCRUD.loadTax(taxSplitEdit, taxCRUD.EDIT_TAX);
                dismiss();
                break;
            case R.id.cancelRelativeLayout:
                dismiss();
                break;
        }
    }
}
