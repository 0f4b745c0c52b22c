/*
 * Feeds a list view with user rows, each showing a user id and a name from two parallel arrays. It
 * reuses the generic list row layout, so user values go into the item id and item name views.
 * Tapping a row stores that user's id in EditUserCustomDialog.USER_ID and then opens the dialog at
 * 80% of the screen width with a transparent background.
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
import pos.symatechlabs.com.spos.settings.users.EditUserCustomDialog;

public class CustomUsersAdapter extends BaseAdapter {

    String[] userName;
    String[] userID;
    /**
     * Static and shared by all instances; each new adapter overwrites it with an inflater from its
     * own activity.
     */
    private static LayoutInflater inflater = null;
    ActionBarActivity activity;

    /**
     * userID is indexed by the same positions as userName, whose length sets the row count, so
     * userID must be at least as long.
     */
    public CustomUsersAdapter(ActionBarActivity context, String[] prgmNameList, String[] prgmItemID) {
        userName = prgmNameList;
        userID = prgmItemID;
        inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = context;
    }

    @Override
    public int getCount() {
        return userName.length == 0 ? 0 : userName.length;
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
        TextView userID;
        TextView userName;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;

        rowView = inflater.inflate(R.layout.custom_list_item, null);
        // The row layout is the one the category list also inflates, hence the itemID and itemName
        // view ids.
        holder.userID = (TextView) rowView.findViewById(R.id.itemID);
        holder.userName = (TextView) rowView.findViewById(R.id.itemName);

        holder.userID.setText(userID[position]);
        holder.userName.setText(userName[position]);
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditUserCustomDialog.USER_ID = userID[position];
                EditUserCustomDialog cdd = new EditUserCustomDialog(activity);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                lp.copyFrom(cdd.getWindow().getAttributes());
                // For example, a 1440-pixel-wide display gives a 1152-pixel-wide dialog.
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
