/*
 * Dialog for up to three tax name and rate pairs, plus a switch that turns taxes on or off. The
 * switch starts from the stored TAXES_SETTING and saves each toggle immediately, adding the
 * setting row if it does not exist yet. getTax runs once for each of the three tax slots after the
 * six edit fields are bound. The add button calls TaxCRUD.add() and leaves the dialog open; only
 * cancel closes it. The edit fields are public static, so other classes can read them directly.
 */
package pos.symatechlabs.com.spos.settings.tax;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.settings.SettingsCRUD;
import com.lorvalor.com.database.tax.TaxCRUD;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.formutils.FormUtils;

public class TaxCustomDialog extends Dialog implements
        View.OnClickListener {

    public Context context;
    ActionBarActivity activity;
    public LinearLayout addRelativeLayout, cancelRelativeLayout;
    /**
     * These six static fields are reassigned on every onCreate, so they refer to the most recently
     * created dialog's views.
     */
    public static EditText taxNameEditText;
    public static EditText taxRateEditText;
    public static EditText taxNameEditText2;
    public static EditText taxRateEditText2;
    public static EditText taxNameEditText3;
    public static EditText taxRateEditText3;
    FormUtils formUtils;
    TaxCRUD taxCRUD;
    SettingsCRUD settingsCRUD;
    SwitchCompat taxSwitch;

    public TaxCustomDialog(Context context) {
        super(context);
        this.context = context;
        // The context must be an ActionBarActivity; any other context fails this cast.
        activity = (ActionBarActivity)this.context;
        formUtils = new FormUtils(activity);
        taxCRUD = new TaxCRUD(activity);
        settingsCRUD = new SettingsCRUD(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tax_custom_dialog_layout);
        taxNameEditText = (EditText) findViewById(R.id.taxNameEditText);
        taxRateEditText = (EditText) findViewById(R.id.taxRateEditText);
        taxNameEditText2 = (EditText) findViewById(R.id.taxNameEditText2);
        taxRateEditText2 = (EditText) findViewById(R.id.taxRateEditText2);
        taxNameEditText3 = (EditText) findViewById(R.id.taxNameEditText3);
        taxRateEditText3 = (EditText) findViewById(R.id.taxRateEditText3);
        taxSwitch = (SwitchCompat) findViewById(R.id.taxSwitch);
        // The switch is set before the listener is attached, so this initial setChecked does not
        // save the setting again.
        if(settingsCRUD.enabled(ConstantValues.TAXES_SETTING)){
            taxSwitch.setChecked(true);
            taxSwitch.setText("Enabled");
        }else{
            taxSwitch.setChecked(false);
            taxSwitch.setText("Disabled");
        }

        taxSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // If the setting row exists it is updated; otherwise it is added, so the first
                    // toggle creates the row. The off branch below follows the same pattern.
                    if(settingsCRUD.exists(ConstantValues.TAXES_SETTING)){
                    settingsCRUD.update(ConstantValues.TAXES_SETTING, SettingsCRUD.SETTING_ON);
                    }else{
                    settingsCRUD.add(ConstantValues.TAXES_SETTING, SettingsCRUD.SETTING_ON);
                    }
                    taxSwitch.setText("Enabled");

                }
                else {
                    if(settingsCRUD.exists(ConstantValues.TAXES_SETTING)){
                    settingsCRUD.update(ConstantValues.TAXES_SETTING, SettingsCRUD.SETTING_OFF);
                    }else{
                    settingsCRUD.add(ConstantValues.TAXES_SETTING, SettingsCRUD.SETTING_OFF);
                    }
                    taxSwitch.setText("Disabled");

                }
            }
        });

        // The three getTax calls come after all six static edit fields have been assigned.
        taxCRUD.getTax(taxCRUD.TAX_ONE);
        taxCRUD.getTax(taxCRUD.TAX_TWO);
        taxCRUD.getTax(taxCRUD.TAX_THREE);
        addRelativeLayout = (LinearLayout) findViewById(R.id.addRelativeLayout);
        cancelRelativeLayout = (LinearLayout) findViewById(R.id.cancelRelativeLayout);
        addRelativeLayout.setOnClickListener(this);
        cancelRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addRelativeLayout:
                // Unlike cancel, add does not call dismiss(), so the dialog stays on screen after
                // saving.
                taxCRUD.add();
                break;
            case R.id.cancelRelativeLayout:
                dismiss();
                break;
        }
    }
}
