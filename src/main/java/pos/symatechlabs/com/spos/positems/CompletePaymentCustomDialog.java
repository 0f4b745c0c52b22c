/*
 * Runs the checkout dialog for one total. onCreate binds the layout's views, shows the total and
 * recalculates the change on each edit of the cash field. onClick handles two rows. Complete sets
 * the shared transaction type on the POS screen and asks its salesCRUD to complete the sale. The
 * M-PESA row replaces this dialog with the M-PESA one at half the screen width.
 */
package pos.symatechlabs.com.spos.positems;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;

import pos.symatechlabs.com.spos.R;

/**
 * The cash payment dialog: shows the total, and the change for the cash given. Complete marks the
 * sale as cash and completes it; the M-PESA row closes this dialog and opens
 * confirmMpesaPaymentCustomDialog with the same total.
 */
public class CompletePaymentCustomDialog extends Dialog implements View.OnClickListener {

    /**
     * Written to MainActivity.transactionType before completeSale is called.
     */
    public static String CASH_TRANSACTION = "1";
    public TextView totalCostTextView;
    public TextView changeTextView;
    public EditText cashEditText;
    public LinearLayout completeLinearLayout;
    public LinearLayout mpesaLinearLayout;
    ActionBarActivity activity;
    /**
     * Unboxed for formatting and subtraction, so a null total throws on first use.
     */
    Double totalAmount;

    public CompletePaymentCustomDialog(Context context, Double totalAmount) {
        super(context);
        // The context must be an ActionBarActivity, or this cast throws ClassCastException.
        activity = (ActionBarActivity) context;
        this.totalAmount = totalAmount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.complete_payment_custom_dialog_layout);

        totalCostTextView = (TextView) findViewById(R.id.totalCostTextView);
        changeTextView = (TextView) findViewById(R.id.changeTextView);
        cashEditText = (EditText) findViewById(R.id.cashEditText);
        completeLinearLayout = (LinearLayout) findViewById(R.id.completeLinearLayout);
        mpesaLinearLayout = (LinearLayout) findViewById(R.id.mpesaLinearLayout);

        // Two decimals in the default locale; a total of 250.0 shows as "Ksh 250.00".
        totalCostTextView.setText(ConstantValues.KENYA_SHILLING + " " + String.format("%.2f", totalAmount));
        cashEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The change is cash minus total, so cash 300 on a total of 250 gives "Ksh 50.00".
                // Cash 200 gives "Ksh -50.00", since short payment is not blocked here.
                try {
                    changeTextView.setText(ConstantValues.KENYA_SHILLING + " "
                            + String.format("%.2f", Double.parseDouble(s.toString().trim()) - totalAmount));
                } catch (NumberFormatException e) {
                    // An empty or non-numeric entry clears the change instead of showing a number.
                    changeTextView.setText("");
                }
            }
        });
        completeLinearLayout.setOnClickListener(this);
        mpesaLinearLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.completeLinearLayout:
                MainActivity.transactionType = CASH_TRANSACTION;
                // On failure the dialog stays open, so the cashier can try again.
                if (MainActivity.salesCRUD.completeSale()) {
                    Toast.makeText(activity, ConstantValues.SALE_COMPLETED, Toast.LENGTH_LONG).show();
                    dismiss();
                } else {
                    Toast.makeText(activity, ConstantValues.SALE_NOT_COMPLETED, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.mpesaLinearLayout:
                // This dialog closes first, so only the M-PESA dialog stays on screen.
                dismiss();
                confirmMpesaPaymentCustomDialog mpesaDialog = new confirmMpesaPaymentCustomDialog(activity, totalAmount);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // Starts from the new dialog's current attributes and changes only the size. A
                // 1280 px wide screen gives a width of 640.
                lp.copyFrom(mpesaDialog.getWindow().getAttributes());
                lp.width = (int) ((metrics.widthPixels) * 0.50);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                mpesaDialog.show();
                // The size is applied once the dialog is showing.
                mpesaDialog.getWindow().setAttributes(lp);
                // The window itself is drawn transparent, so only the dialog's layout is visible.
                mpesaDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                break;

            default:
                break;
        }
    }
}
