/*
 * Dialog for printer settings: a switch that turns printing on or off, and two fields holding sale
 * and report print counts. The switch starts from the stored PRINTER_SETTING and writes each
 * toggle back at once through SettingsCRUD. The add button checks that both counts are filled in
 * and at most 3, then calls PrinterCRUD.add() and closes. The count fields are public static, so
 * they can be read from other classes while this dialog is open. The context passed in must be an
 * ActionBarActivity, because the constructor casts it.
 */
package pos.symatechlabs.com.spos.settings.printer;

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
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.printer.PrinterCRUD;
import com.lorvalor.com.database.settings.SettingsCRUD;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.formutils.FormUtils;

public class PrinterCustomDialog extends Dialog implements
        View.OnClickListener {

    public Context context;
    ActionBarActivity activity;
    public LinearLayout addRelativeLayout, cancelRelativeLayout;
    /**
     * Static fields are reassigned in each onCreate, so they always point at the views of the
     * dialog most recently created.
     */
    public static EditText saleprintTimesEditText;
    public static EditText reportprintTimesEditText;
    FormUtils formUtils;
    PrinterCRUD printerCRUD;
    SettingsCRUD settingsCRUD;
    SwitchCompat printerSwitch;

    public PrinterCustomDialog(Context context) {
        super(context);
        this.context = context;
        // The cast throws ClassCastException if the dialog is created from any other kind of
        // context.
        activity = (ActionBarActivity)this.context;
        formUtils = new FormUtils(activity);
        printerCRUD = new PrinterCRUD(activity);
        settingsCRUD = new SettingsCRUD(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.printer_setup_custom_dialog_layout);
        saleprintTimesEditText = (EditText)findViewById(R.id.saleprintTimesEditText);
        reportprintTimesEditText = (EditText)findViewById(R.id.reportprintTimesEditText);
        printerSwitch = (SwitchCompat)findViewById(R.id.printerSwitch);
        // The initial state is set before the listener is attached, so this setChecked call does
        // not write the setting back.
        if(settingsCRUD.enabled(ConstantValues.PRINTER_SETTING)){
            printerSwitch.setChecked(true);
            printerSwitch.setText("Enabled");
        }else{
            printerSwitch.setChecked(false);
            printerSwitch.setText("Disabled");
        }

        printerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // This works as an upsert: the existing row is updated, or a new one is added
                    // the first time. The same pattern is used for the off state below.
                    if(settingsCRUD.exists(ConstantValues.PRINTER_SETTING)){
                        settingsCRUD.update(ConstantValues.PRINTER_SETTING, SettingsCRUD.SETTING_ON);
                    }else{
                        settingsCRUD.add(ConstantValues.PRINTER_SETTING, SettingsCRUD.SETTING_ON);
                    }
                    printerSwitch.setText("Enabled");

                }
                else {
                    if(settingsCRUD.exists(ConstantValues.PRINTER_SETTING)){
                        settingsCRUD.update(ConstantValues.PRINTER_SETTING, SettingsCRUD.SETTING_OFF);
                    }else{
                        settingsCRUD.add(ConstantValues.PRINTER_SETTING, SettingsCRUD.SETTING_OFF);
                    }
                    printerSwitch.setText("Disabled");

                }
            }
        });

        printerCRUD.getPrinterSetting(PrinterCRUD.RECEIPT_TYPE_ONE_);
        printerCRUD.getPrinterSetting(PrinterCRUD.RECEIPT_TYPE_TWO_);
        addRelativeLayout = (LinearLayout) findViewById(R.id.addRelativeLayout);
        cancelRelativeLayout = (LinearLayout) findViewById(R.id.cancelRelativeLayout);
        addRelativeLayout.setOnClickListener(this);
        cancelRelativeLayout.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addRelativeLayout:
                // Both fields must have a value before the numbers are parsed. Integer.parseInt
                // throws NumberFormatException on text that is not a whole number, such as a count
                // too long for an int, which gets the counter toast.
                if(formUtils.hasValue(new EditText[]{saleprintTimesEditText,reportprintTimesEditText})){
                    // Both counts must be 3 or less. For example, 2 and 3 saves and closes; 4 and
                    // 1 shows the counter toast and leaves the dialog open. Negative numbers also
                    // pass this check.
                    try {
                        if(Integer.parseInt(saleprintTimesEditText.getText().toString().trim())<=3 &&
                                Integer.parseInt(reportprintTimesEditText.getText().toString().trim())<=3) {
                            printerCRUD.add();
                            dismiss();
                        }else{
                            Toast.makeText(activity, ConstantValues.PRINTER_RECEIPT_COUNTER, Toast.LENGTH_LONG).show();
                        }
                    }catch (NumberFormatException e){
                        Toast.makeText(activity, ConstantValues.PRINTER_RECEIPT_COUNTER, Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(context,ConstantValues.FILL_IN_ALL_FIELDS,Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.cancelRelativeLayout:
                dismiss();
                break;
        }
    }
}
