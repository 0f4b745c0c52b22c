/*
 * Shows a dialog for one cart line where the user edits the quantity and either a discount or a
 * selling price, or removes the line. onCreate inflates the layout, picks which price field to
 * show from the selling-price setting and routes the three buttons to onClick. onClick passes the
 * entered values to MainActivity.salesCRUD together with MainActivity.itemsOnSaleContainer, and
 * every button closes the dialog afterwards.
 */
package com.lorvalor.com.database.sales;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.settings.SettingsCRUD;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.positems.MainActivity;

public class EditCartItemCustomDialog extends Dialog implements View.OnClickListener{

    //custom layout view objects
    public LinearLayout addRelativeLayout,cancelRelativeLayout,deleteRelativeLayout;

    /**
     * These are static, so all instances share one item ID, name and quantity; creating a second
     * dialog overwrites the values the first one uses when its buttons are pressed.
     */
    public static String itemID,itemName,itemQty;
    public Context context;
    public EditText itemQtyEditText,discountEditText,sellingPriceEditText;
    public TextView dialogTitleTextView;
    ActionBarActivity activity;
    SettingsCRUD settingsCRUD;

    public EditCartItemCustomDialog(Context _context,String _itemID,String _itemName) {
        super(_context);
        this.context = _context;
        // The context must be an ActionBarActivity or this cast throws ClassCastException;
        // SettingsCRUD is built from the activity form.
        this.activity = (ActionBarActivity) _context;
        this.itemID = _itemID;
        this.itemName = _itemName;
        settingsCRUD = new SettingsCRUD(this.activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //attach the custom layout to dialog
        setContentView(R.layout.edit_cart_item_custom_dialog_layout);


        //attach the custom layout objects to their respective view ID'S
        this.itemQtyEditText = (EditText)findViewById(R.id.itemQtyEditText);
        this.discountEditText = (EditText)findViewById(R.id.discountEditText);
        this.sellingPriceEditText = (EditText)findViewById(R.id.sellingPriceEditText);
        this.dialogTitleTextView = (TextView)findViewById(R.id.dialogTitleTextView);
        this.itemQtyEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        this.discountEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        this.addRelativeLayout = (LinearLayout)findViewById(R.id.addRelativeLayout);
        this.cancelRelativeLayout = (LinearLayout)findViewById(R.id.cancelRelativeLayout);
        this.deleteRelativeLayout = (LinearLayout)findViewById(R.id.deleteRelativeLayout);


        dialogTitleTextView.setText(this.itemName);

        // Only one price field is visible at a time: with the selling-price setting on the user
        // types a new price, otherwise a discount.
        if(settingsCRUD.enabled(ConstantValues.SETTING_SELLING_PRICE)){
            discountEditText.setVisibility(View.GONE);
            sellingPriceEditText.setVisibility(View.VISIBLE);
        }else{
            sellingPriceEditText.setVisibility(View.GONE);
            discountEditText.setVisibility(View.VISIBLE);
        }
        addRelativeLayout.setOnClickListener(this);
        cancelRelativeLayout.setOnClickListener(this);
        deleteRelativeLayout.setOnClickListener(this);
        sellingPriceEditText.setOnClickListener(this);
        // The quantity box is filled from the static itemQty, which the constructor never assigns,
        // so it shows whatever value was last stored in that field.
        this.itemQtyEditText.setText(itemQty);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.addRelativeLayout :{

                // The setting is read again here, so the third argument comes from the same field
                // that onCreate showed, unless the setting changed while the dialog was open.
                if(settingsCRUD.enabled(ConstantValues.SETTING_SELLING_PRICE)){
                    // The regex strips leading zeros but keeps one digit: "007" becomes "7" and
                    // "000" becomes "0", because the lookahead stops the match from reaching the
                    // end of the text.
                    MainActivity.salesCRUD.update(
                            itemID,
                            itemQtyEditText.getText().toString().trim().replaceFirst("^0+(?!$)", ""),
                            sellingPriceEditText.getText().toString().trim(),
                            MainActivity.itemsOnSaleContainer);
                }else{
                    MainActivity.salesCRUD.update(itemID,
                            itemQtyEditText.getText().toString().trim().replaceFirst("^0+(?!$)", ""),
                            discountEditText.getText().toString().trim(),
                            MainActivity.itemsOnSaleContainer);
                }
                dismiss();
                break;
            }
            case R.id.cancelRelativeLayout:{
                dismiss();
                break;
            }
            case R.id.deleteRelativeLayout:{
                // Deletes the cart line by itemID and passes the same container that the update
                // path uses.
                MainActivity.salesCRUD.delete(itemID, MainActivity.itemsOnSaleContainer);
                dismiss();
                break;
            }
        }
    }
}
