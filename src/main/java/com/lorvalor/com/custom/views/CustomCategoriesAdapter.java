/*
 * Feeds a list view with one row per category, each row showing an id and a name taken from two
 * parallel arrays at the row's position. Tapping a row writes that category's id into the static
 * CAT_ID field of EditCategoryCustomDialog before the dialog is constructed. It then opens the
 * dialog at 80% of the screen width with a transparent background.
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

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.settings.categories.EditCategoryCustomDialog;

public class CustomCategoriesAdapter extends BaseAdapter {

    String[] itemName;
    String[] itemID;
    /**
     * Static, so every adapter instance shares one inflater and each constructor replaces it with
     * one from its own activity.
     */
    private static LayoutInflater inflater = null;
    ActionBarActivity activity;

    /**
     * Both arrays are indexed by list position, and prgmNameList alone sets the row count, so
     * prgmItemID needs at least as many entries.
     */
    public CustomCategoriesAdapter(ActionBarActivity context, String[] prgmNameList, String[] prgmItemID) {
        itemName = prgmNameList;
        itemID = prgmItemID;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
    }

    @Override
    public int getCount() {
        return itemName.length == 0 ? 0 : itemName.length;
    }

    /**
     * Returns the position itself, not a category record.
     */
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
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call; convertView is not reused and the holder is not
        // stored on the row.
        Holder holder = new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.custom_list_item, null);
        holder.itemID = (TextView) rowView.findViewById(R.id.itemID);
        holder.itemName = (TextView) rowView.findViewById(R.id.itemName);

        holder.itemID.setText(itemID[position]);
        holder.itemName.setText(itemName[position]);
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditCategoryCustomDialog.CAT_ID = itemID[position];
                EditCategoryCustomDialog cdd = new EditCategoryCustomDialog(activity);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                lp.copyFrom(cdd.getWindow().getAttributes());
                // Width is 80% of the display width, truncated to int; for a 1080-pixel-wide
                // screen the dialog is (int)(1080 * 0.8) = 864 pixels wide.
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
