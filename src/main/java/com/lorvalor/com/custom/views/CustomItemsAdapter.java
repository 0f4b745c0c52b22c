/*
 * Feeds a list view with item rows showing id, name and price from three parallel arrays read at
 * the row's position. Tapping a row fills the static fields of EditItemCustomDialog with that
 * item's id, name and price, plus a quantity and tax fetched through ItemCRUD by the item id. All
 * of these fields are set before the dialog is constructed. The dialog then opens at 80% of the
 * screen width with a transparent background.
 */
package com.lorvalor.com.custom.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.items.ItemCRUD;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.settings.items.EditItemCustomDialog;

public class CustomItemsAdapter extends BaseAdapter {

    String[] itemName;
    String[] itemID;
    String itemPrice[];
    /**
     * Per-instance inflater, taken from the activity passed to the constructor.
     */
    private LayoutInflater inflater = null;
    ActionBarActivity activity;
    /**
     * Used only inside the row click handler, to read quantity and tax for the tapped item.
     */
    ItemCRUD itemCRUD;

    /**
     * All three arrays are read at the same position, and prgmNameList sets the row count, so the
     * id and price arrays each need at least as many entries.
     */
    public CustomItemsAdapter(ActionBarActivity context, String[] prgmNameList, String[] prgmItemID, String[] itemPrices) {
        itemName = prgmNameList;
        itemID = prgmItemID;
        itemPrice = itemPrices;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
        itemCRUD = new ItemCRUD(context);
    }

    @Override
    public int getCount() {
        return itemName.length == 0 ? 0 : itemName.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView itemID;
        TextView itemName;
        TextView itemPrice;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.custom_list_item_items, null);
        holder.itemID = (TextView) rowView.findViewById(R.id.itemID);
        holder.itemName = (TextView) rowView.findViewById(R.id.itemName);
        holder.itemPrice = (TextView) rowView.findViewById(R.id.itemPrice);

        holder.itemID.setText(itemID[position]);
        holder.itemName.setText(itemName[position]);
        holder.itemPrice.setText(itemPrice[position]);
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditItemCustomDialog.ITEM_ID = itemID[position];
                EditItemCustomDialog.itemName = itemName[position];
                // Quantity and tax are not held in the adapter's arrays, so each tap looks them up
                // by the row's item id.
                EditItemCustomDialog.itemQty = itemCRUD.getItem(ItemCRUD.ITEM_QTY, itemID[position]);
                // Every occurrence of the ConstantValues.KENYA_SHILLING text is removed from the
                // displayed price string before it is handed to the dialog.
                EditItemCustomDialog.itemPrice = itemPrice[position].replace(ConstantValues.KENYA_SHILLING, "");
                EditItemCustomDialog.itemTax = itemCRUD.getItem(ItemCRUD.ITEM_TAX, itemID[position]);
                EditItemCustomDialog cdd = new EditItemCustomDialog(activity);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                lp.copyFrom(cdd.getWindow().getAttributes());
                // Width is 80% of the display width, truncated to int; a 720-pixel-wide display
                // gives a 576-pixel dialog.
                int dialogWindowWidth = (int) (dm.widthPixels * 0.8);
                lp.width = dialogWindowWidth;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                cdd.show();
                cdd.getWindow().setAttributes(lp);
                cdd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });
        return rowView;
    }

}
