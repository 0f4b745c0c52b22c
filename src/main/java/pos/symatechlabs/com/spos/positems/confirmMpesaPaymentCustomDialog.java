/*
 * Dialog that takes a phone number for an MPESA payment and shows the total rounded up. The add
 * row closes this dialog and reopens CompletePaymentCustomDialog with the same unrounded total.
 * The cancel row sets MainActivity.transactionType to "2" and, when a trimmed phone number is
 * present and the network is available, starts confirmMPESASale with that number, the rounded-up
 * total as text, and this dialog. When the printer setting is enabled, a connected printer is also
 * required first. The context must be an ActionBarActivity, because the constructor casts it.
 */
package pos.symatechlabs.com.spos.positems;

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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.com.asynctasks.confirmMPESASale;
import com.lorvalor.com.bluetooth.BlueToothHandler;
import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.settings.SettingsCRUD;
import com.lorvalor.com.database.users.AdminCRUD;
import com.lorvalor.com.services.SendMPESARequest;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.utilities.NetworkTools;

public class confirmMpesaPaymentCustomDialog extends Dialog implements android.view.View.OnClickListener {


    public Context context;
    public LinearLayout addRelativeLayout;
    public LinearLayout cancelRelativeLayout;
    public TextView totalCostTextView;
    public TextView changeTextView;
    public EditText phoneNumber;
    WindowManager.LayoutParams lp;
    DisplayMetrics metrics;
    Double changeAmount = 0.00;
    ActionBarActivity activity;
    /**
     * Holds the unrounded total; it is rounded up only where it is displayed or sent.
     */
    Double totalAmount;
    BlueToothHandler blueToothHandler;
    AdminCRUD adminCRUD;
    SettingsCRUD settingsCRUD;
    NetworkTools networkTools;

    public confirmMpesaPaymentCustomDialog(Context context , Double totalAmount) {
        super(context);
        this.context = context;
        // The cast throws ClassCastException if the dialog is built from any context other than an
        // ActionBarActivity.
        activity = (ActionBarActivity) context;
        this.totalAmount = totalAmount;
        blueToothHandler = new BlueToothHandler(activity);
        adminCRUD = new AdminCRUD(activity);
        settingsCRUD = new SettingsCRUD(activity);
        networkTools = new NetworkTools(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this order
        // must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mpesa_payment);

        totalCostTextView = (TextView) findViewById(R.id.totalCostTextView);
        changeTextView = (TextView) findViewById(R.id.changeTextView);
        addRelativeLayout = (LinearLayout) findViewById(R.id.addRelativeLayout);
        cancelRelativeLayout = (LinearLayout) findViewById(R.id.cancelRelativeLayout);

        phoneNumber = (EditText) findViewById(R.id.phoneNumber);
        // Stops the full-screen extract editor from covering the dialog when the phone number is
        // typed in landscape.
        phoneNumber.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        // The total is rounded up to a whole unit before formatting, so 1160.40 displays as
        // 1161.00.
        totalCostTextView.setText(ConstantValues.KENYA_SHILLING + " " + String.format("%.2f",Math.ceil(totalAmount)));

        addRelativeLayout.setOnClickListener(this);
        cancelRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.addRelativeLayout:
                // This dialog is dismissed first so only the payment dialog stays on screen; that
                // dialog receives the unrounded total.
                dismiss();
                CompletePaymentCustomDialog completePaymentCustomDialog =  new CompletePaymentCustomDialog(activity,totalAmount);

                lp = new WindowManager.LayoutParams();
                metrics = activity.getResources().getDisplayMetrics();

                lp.copyFrom(completePaymentCustomDialog.getWindow().getAttributes());
                lp.width = (int) ((metrics.widthPixels) * 0.50);
                lp.height  =  WindowManager.LayoutParams.WRAP_CONTENT;
                completePaymentCustomDialog.show();
                completePaymentCustomDialog.getWindow().setAttributes(lp);
                completePaymentCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            break;

            case R.id.cancelRelativeLayout:

                // The printer path adds a connected-printer check and stores the number in
                // SendMPESARequest; the other path skips both.
                if(settingsCRUD.enabled(ConstantValues.PRINTER_SETTING) == true){
                    //check connectivity status of the printer
                    if (blueToothHandler.isPrinterConnected() == true){
                        MainActivity.transactionType = "2";

                        //POS needs to send a push on behalf of the merchant.
                        if (phoneNumber.getText().toString().trim().length() > 0){
                            // Only this branch sets the static SendMPESARequest.phoneNumber; the
                            // branch without a printer leaves it unchanged.
                            SendMPESARequest.phoneNumber = phoneNumber.getText().toString().trim();

                            if (networkTools.checkConnectivity() == true){
                                // String.valueOf on the rounded Double keeps one decimal, so a
                                // total of 1160.40 is sent as "1161.0".
                                new confirmMPESASale(activity,phoneNumber.getText().toString().trim(),String.valueOf(Math.ceil(totalAmount)),this).execute();
                            }
                            else{
                                Toast.makeText(context, ConstantValues.INTERNET_ERROR, Toast.LENGTH_SHORT).show();
                            }

                        }
                        else{
                            Toast.makeText(context, ConstantValues.ENTER_PHONE_NUMBER, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(context, ConstantValues.CONNECT_PRINTER, Toast.LENGTH_SHORT).show();
                    }

                }
                else{

                    // With printing turned off, the transaction type is still marked before the
                    // phone number and connection checks.
                    MainActivity.transactionType = "2";

                    //POS needs to send a push on behalf of the merchant.
                    if (phoneNumber.getText().toString().trim().length() > 0){

                        if (networkTools.checkConnectivity() == true){
                            new confirmMPESASale(activity,phoneNumber.getText().toString().trim(),String.valueOf(Math.ceil(totalAmount)),this).execute();
                        }
                        else{
                            Toast.makeText(context, ConstantValues.INTERNET_ERROR, Toast.LENGTH_SHORT).show();
                        }

                    }
                    else{
                        Toast.makeText(context, ConstantValues.ENTER_PHONE_NUMBER, Toast.LENGTH_SHORT).show();
                    }
                }

             break;

            default:
                break;
        }
    }

}
