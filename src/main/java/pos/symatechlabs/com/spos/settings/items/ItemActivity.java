/*
 * Shows the stored items in a list and builds category views around it. onCreate reads category
 * ids and names, and item names, ids and prices, from the database helpers into public static
 * fields. It binds the item arrays to a CustomItemsAdapter on the list and passes the categories
 * to ItemsView along with the two containers. The first category id is kept in CAT_ID. The options
 * menu opens an AddItemCustomDialog sized to 80 percent of the screen width, and the home button
 * closes the screen.
 */
package pos.symatechlabs.com.spos.settings.items;

import android.app.SearchManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.custom.views.CustomItemsAdapter;
import com.lorvalor.com.database.categories.CatCRUD;
import com.lorvalor.com.database.items.ItemCRUD;
import com.lorvalor.com.spos.views.positems.ItemsView;

import pos.symatechlabs.com.spos.R;

/**
 * The array and adapter fields are public static, so they are shared by every instance and keep
 * their values after this activity is destroyed until onCreate assigns them again.
 */
public class ItemActivity extends ActionBarActivity implements View.OnClickListener {
    public static ListView list_view;
    public static ArrayAdapter<String> adapter;
    Filter filter;
    CatCRUD catCRUD;
    ItemCRUD itemCrud;
    public static String[] catName;
    public static String[] catID;
    ItemsView itemsView;
    public static String CAT_ID;
    public static String[] itemName;
    public static String[] itemID;
    public static String[] itemPrice;
    public static CustomItemsAdapter customAdapter;
    LinearLayout mainContainer, itemsMainContainer;
    SearchManager sManager;
    SearchView sView;
    MenuItem sMenuItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.items_activity_layout);
        getSupportActionBar().setTitle(R.string.items);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));
        itemCrud = new ItemCRUD(this);
        catCRUD = new CatCRUD(this);
        itemsView = new ItemsView(this);
        // The id and name arrays come from two separate calls, and they are passed together to
        // ItemsView below, so that pairing relies on both queries returning categories in the same
        // order.
        catID = catCRUD.getCategoryIDs();
        catName = catCRUD.getCategories();
        list_view = (ListView)findViewById(R.id.list_view);
        // With no categories, CAT_ID is not assigned and keeps any value from an earlier run,
        // which is null on a first launch.
        if(catID.length!=0) {
            CAT_ID = catID[0];
        }
        // The three column arrays go to the adapter side by side, so index i of each array is
        // taken to describe the same item.
        if(itemCrud.count()>0){
            itemName = itemCrud.getItems(ItemCRUD.ITEM_NAME);
            itemID = itemCrud.getItems(ItemCRUD.ITEM_ID);
            itemPrice = itemCrud.getItems(ItemCRUD.ITEM_PRICE);
            customAdapter = new CustomItemsAdapter(this, itemName, itemID, itemPrice);
        }else{
            customAdapter = null;
        }
        // customAdapter is only rebuilt when at least one item exists; otherwise the list is left
        // empty.
        list_view.setAdapter(customAdapter);
        list_view.setTextFilterEnabled(true);
        mainContainer = (LinearLayout)findViewById(R.id.mainContainer);
        itemsMainContainer = (LinearLayout)findViewById(R.id.itemsMainContainer);

        // Category views are built only when categories exist; otherwise a long toast reports that
        // none are available.
        if(catCRUD.count()>0) {
            itemsView.setView(catName, catID, mainContainer, itemsMainContainer);
        }else{
            Toast.makeText(this, ConstantValues.NO_CATEGORY_AVAILABLE, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {

    }
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.category_menu, menu);
        // Returning the superclass result lets the inflated menu be shown.
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case R.id.action_add_category:
                AddItemCustomDialog alert = new AddItemCustomDialog(this);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                lp.copyFrom(alert.getWindow().getAttributes());
                // The dialog width is 80 percent of the screen width, cut down to an int; for
                // example, 1080 pixels gives 864.
                lp.width = (int)(metrics.widthPixels*.8);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                // The copied and resized attributes are applied only after show(), so the dialog
                // opens first and is then given this width.
                alert.show();
                alert.getWindow().setAttributes(lp);
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        // The superclass is called for every item, including home after finish().
        return super.onOptionsItemSelected(item);
    }


}
