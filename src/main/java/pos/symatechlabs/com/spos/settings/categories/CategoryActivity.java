/*
 * Lists all categories and lets the user open the add-category dialog from the action bar. In
 * onCreate it reads the category ids and names from CatCRUD into two parallel arrays and hands
 * them to CustomCategoriesAdapter for the list view. The menu's add action builds an
 * AddCategoryCustomDialog sized to 80% of the screen width, and the home action closes the
 * activity.
 */
package pos.symatechlabs.com.spos.settings.categories;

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
import android.widget.ListView;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.custom.views.CustomCategoriesAdapter;
import com.lorvalor.com.database.categories.CatCRUD;

import pos.symatechlabs.com.spos.R;

public class CategoryActivity extends ActionBarActivity
        implements View.OnClickListener {

    /**
     * The list state is held in static fields, so it is shared across instances and can be reached
     * without an activity reference; onCreate overwrites it on each launch.
     */
    public static ArrayAdapter<String> adapter;
    public static String[] itemID;
    public static String[] itemName;
    public static CustomCategoriesAdapter customAdapter;
    public static ListView list_view;
    CatCRUD catCRUD;

    SearchView sView;
    SearchManager sManager;
    MenuItem sMenuItem;
    Filter filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.items_categories_layout);
        getSupportActionBar().setTitle(R.string.categories);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The bar colour comes from a colour string constant; Color.parseColor throws
        // IllegalArgumentException if that string is malformed.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));
        
        catCRUD = new CatCRUD(this);
        // itemID and itemName are read separately but passed to the adapter together, so the
        // adapter relies on the same index in each array meaning the same category.
        itemID = catCRUD.getCategoryIDs();
        itemName = catCRUD.getCategories();

        list_view = (ListView) findViewById(R.id.list_view);
        customAdapter = new CustomCategoriesAdapter(this, itemName, itemID);
        list_view.setAdapter(customAdapter);
        // Turns on ListView text filtering, which works through the adapter's own filter.
        list_view.setTextFilterEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.category_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_category:
                AddCategoryCustomDialog alert = new AddCategoryCustomDialog(CategoryActivity.this);

                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                lp.copyFrom(alert.getWindow().getAttributes());
                // Width is 80% of the screen width in pixels, truncated, so a 1080 px wide screen
                // gives 864; height wraps the content.
                lp.width = (int) (metrics.widthPixels * 0.8);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

                // The window attributes are copied before show() but applied only after it, so the
                // computed width is set on the dialog that is already showing.
                alert.show();
                alert.getWindow().setAttributes(lp);
                // A transparent window background means only the inflated layout is drawn.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                break;
            case android.R.id.home:
                finish();
                break;
        }
        // Every selection, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
    }
}
