/*
 * Lists users in a ListView and opens a dialog to add one from the action bar. onCreate styles the
 * action bar, loads the user ids and names from UserCRUD into static arrays and hands both to
 * CustomUsersAdapter. The list, arrays and adapters are static, so they are shared across the
 * class rather than held per instance. onOptionsItemSelected finishes the activity on the up arrow
 * and shows AddUserCustomDialog sized to the screen.
 */
package pos.symatechlabs.com.spos.settings.users;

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
import com.lorvalor.com.custom.views.CustomUsersAdapter;
import com.lorvalor.com.database.users.UserCRUD;

import pos.symatechlabs.com.spos.R;

public class UserActivity extends ActionBarActivity implements View.OnClickListener {
    public static String[] userID;
    public static String[] userName;
    public static ListView list_view;
    public static ArrayAdapter<String> adapter;
    public static CustomUsersAdapter customAdapter;
    UserCRUD userCRUD;
    Filter filter;
    MenuItem sMenuItem;
    SearchView sView;
    SearchManager sManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_layout);
        this.getSupportActionBar().setTitle(R.string.user);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The action bar colour is parsed from a string constant; Color.parseColor throws
        // IllegalArgumentException if the string is not a valid colour.
        getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(Color.parseColor(ConstantValues.ACTION_BAR_COLOR)));

        userCRUD = new UserCRUD(this);

        userID = userCRUD.getUserIDs();
        userName = userCRUD.getUsers();

        list_view = (ListView) findViewById(R.id.list_view);
        customAdapter = new CustomUsersAdapter(this, userName, userID);
        list_view.setAdapter(customAdapter);

        list_view.setTextFilterEnabled(true);

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.category_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_add_category:
                // The dialog's constructor casts its context to ActionBarActivity, which this
                // activity is.
                AddUserCustomDialog alert = new AddUserCustomDialog(this);
                WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Copying the window's current attributes first keeps every setting except the
                // size. Width becomes 80% of the screen, so a 1080 px wide display gives 864 px,
                // and height wraps the content.
                lp.copyFrom(alert.getWindow().getAttributes());
                lp.width = (int) (metrics.widthPixels * .8);
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                alert.show();
                alert.getWindow().setAttributes(lp);
                // A transparent colour means only the dialog layout's own background shows.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                break;

        }
        return super.onOptionsItemSelected(item);
    }


}
