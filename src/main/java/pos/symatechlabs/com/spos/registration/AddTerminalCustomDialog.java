/*
 * A dialog with no title bar that shows the add-terminal layout and sends clicks on its
 * addRelativeLayout to its own onClick. The constructor builds a FormUtils and an ItemCRUD from
 * the hosting activity before onCreate runs.
 */
package pos.symatechlabs.com.spos.registration;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.lorvalor.com.database.items.ItemCRUD;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.formutils.FormUtils;

public class AddTerminalCustomDialog extends Dialog implements View.OnClickListener {
    public Context context;
    public ItemCRUD itemCRUD;
    public LinearLayout addRelativeLayout;
    public LinearLayout colorCodeLinearLayout;
    FormUtils formUtils;
    ActionBarActivity activity;

    public AddTerminalCustomDialog(Context context) {
        super(context);
        this.context = context;
        // The context must be an ActionBarActivity. Any other Context throws ClassCastException
        // here, before the helpers are built.
        activity = (ActionBarActivity) context;
        formUtils = new FormUtils(activity);
        itemCRUD = new ItemCRUD(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is removed first because requestWindowFeature has to run before setContentView
        // adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_terminal_custom_dialog_layout);

        // The addRelativeLayout field stays null until onCreate has run.
        addRelativeLayout = (LinearLayout) findViewById(R.id.addRelativeLayout);

        addRelativeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
}
