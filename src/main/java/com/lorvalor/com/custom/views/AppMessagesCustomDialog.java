/*
 * Shows a title and a message in a custom dialog layout with two clickable panels. The constructor
 * only stores the title and message. onCreate inflates the layout, copies both strings into their
 * text views and registers the dialog itself as the click listener for both panels, so onClick
 * tells the panels apart by view id.
 */
package com.lorvalor.com.custom.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import pos.symatechlabs.com.spos.R;

public class AppMessagesCustomDialog extends Dialog implements View.OnClickListener {
    public Context context;
    ActionBarActivity activity;
    public LinearLayout addRelativeLayout, cancelRelativeLayout;
    public TextView dialogTitleTextView;
    public TextView appMessageTextView;
    String title, message;

    public AppMessagesCustomDialog(Context context, String dialogTitle, String dialogMessage) {
        super(context);
        this.context = context;
        // The cast requires the given context to be an ActionBarActivity; any other context throws
        // ClassCastException here, before the dialog is ever shown.
        this.activity = (ActionBarActivity) context;
        this.title = dialogTitle;
        this.message = dialogMessage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.app_messages_custom_dialog_layout);
        addRelativeLayout = (LinearLayout) findViewById(R.id.addRelativeLayout);
        cancelRelativeLayout = (LinearLayout) findViewById(R.id.cancelRelativeLayout);
        dialogTitleTextView = (TextView) findViewById(R.id.dialogTitleTextView);
        appMessageTextView = (TextView) findViewById(R.id.appMessageTextView);

        dialogTitleTextView.setText(title);
        appMessageTextView.setText(message);

        addRelativeLayout.setOnClickListener(this);
        cancelRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Only the cancel panel dismisses the dialog; a click on the add panel falls through
            // to default and leaves the dialog open.
            case R.id.cancelRelativeLayout:
                dismiss();
                break;
            default:
                break;
        }
    }
}
