/*
 * Settings hub for the point of sale. Five tappable containers each lead to a management screen.
 * Categories, items and users open their own activities, while tax and printer open dialogs sized
 * to 80% of the screen width with a transparent window background. The lp and metrics fields are
 * shared by both dialog branches and rebuilt on every click. The home button finishes the
 * activity.
 */
package pos.symatechlabs.com.spos.settings;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lorvalor.com.bluetooth.BlueToothHandler;
import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.users.UserCRUD;

import pos.symatechlabs.com.spos.R;
import pos.symatechlabs.com.spos.settings.categories.CategoryActivity;
import pos.symatechlabs.com.spos.settings.items.ItemActivity;
import pos.symatechlabs.com.spos.settings.printer.PrinterCustomDialog;
import pos.symatechlabs.com.spos.settings.tax.TaxCustomDialog;
import pos.symatechlabs.com.spos.settings.users.UserActivity;

/**
 * <h1>POSSettings</h1>
 *
 * <p>
 * POSSettings class allows the management and configuration of products,categories,
 * taxes, users and the printer for the point of sale
 * </p>
 */
public class POSSettings extends ActionBarActivity implements View.OnClickListener {

    /**
     * Each container is a tap target, and its view id chooses the branch taken in onClick.
     */
    LinearLayout categoryContainer,itemsContainer,taxContainer,userContainer,printerContainer;

    BlueToothHandler blueToothHandler;

    UserCRUD userCRUD;


    /**
     * Shared by the tax and printer branches. A new instance is created on every click, so one
     * dialog's size settings never carry over to the next.
     */
    WindowManager.LayoutParams lp;

    DisplayMetrics metrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pos_settings);

        getSupportActionBar().setTitle(R.string.app_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));

        userCRUD = new UserCRUD(this);

        blueToothHandler = new BlueToothHandler(this);

        categoryContainer = (LinearLayout)findViewById(R.id.categoryContainer);

        itemsContainer = (LinearLayout)findViewById(R.id.itemsContainer);

        taxContainer = (LinearLayout)findViewById(R.id.taxContainer);

        userContainer = (LinearLayout)findViewById(R.id.userContainer);

        printerContainer = (LinearLayout)findViewById(R.id.printerContainer);

        categoryContainer.setOnClickListener(this);
        itemsContainer.setOnClickListener(this);
        taxContainer.setOnClickListener(this);
        userContainer.setOnClickListener(this);
        printerContainer.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){

            case R.id.categoryContainer:

                Intent newCategoryIntent = new Intent(this,CategoryActivity.class);

                startActivity(newCategoryIntent);

                break;

            case R.id.itemsContainer:

                Intent newProductIntent = new Intent(this,ItemActivity.class);

                startActivity(newProductIntent);

                break;

            case R.id.taxContainer:

                TaxCustomDialog taxCustomDialog = new TaxCustomDialog(this);

                lp = new WindowManager.LayoutParams();

                metrics = getResources().getDisplayMetrics();

                // copyFrom starts from the dialog window's current attributes, so only width and
                // height differ from its defaults.
                lp.copyFrom(taxCustomDialog.getWindow().getAttributes());

                // Width is 80% of the screen width, truncated to an int. For example, 1080 px
                // gives 864 px. Height wraps the dialog's content.
                lp.width = (int) (metrics.widthPixels * 0.80);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                // The new size is applied once the dialog is showing. The transparent background
                // then replaces the default window background, so only the layout's own background
                // is visible.
                taxCustomDialog.show();

                taxCustomDialog.getWindow().setAttributes(lp);

                taxCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                break;

            case R.id.userContainer:

                Intent newUserIntent = new Intent(this,UserActivity.class);

                startActivity(newUserIntent);

                break;

            case R.id.printerContainer:

                // Same sizing steps as the tax dialog: copy the attributes, set 80% width and
                // wrap-content height, show, apply, make the background transparent.
                PrinterCustomDialog printerCustomDialog = new PrinterCustomDialog(this);

                lp = new WindowManager.LayoutParams();

                metrics = getResources().getDisplayMetrics();

                lp.copyFrom(printerCustomDialog.getWindow().getAttributes());

                lp.width = (int) (metrics.widthPixels * 0.80);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                printerCustomDialog.show();

                printerCustomDialog.getWindow().setAttributes(lp);

                printerCustomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                break;


        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity. Every item, home included, is still passed to super, and
        // super's return value is returned.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }


}
