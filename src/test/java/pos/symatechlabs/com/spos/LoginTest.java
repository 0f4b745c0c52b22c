package pos.symatechlabs.com.spos;

import android.content.Context;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.settings.SettingsCRUD;
import com.lorvalor.com.database.users.AdminCRUD;
import com.lorvalor.com.sPOS;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J3: on a fresh terminal a store logs in and gets its catalogue, taxes, staff and settings. */
public class LoginTest extends AppTest {

    @Test
    public void storeLogsInOnAFreshTerminal() {
        registerStore("owner@example.com", "4321");
        runStartedServices(); // the first terminal uploads its catalogue
        String store = new AdminCRUD(app()).getUserID();
        backend.addTax(store, "VAT", "16");
        backend.setSetting(store, ConstantValues.SETTING_SELLING_PRICE, "1");
        freshTerminal();

        LoginActivity login = openLogin();
        type(login, R.id.emailEditText, "owner@example.com");
        type(login, R.id.passwordEditText, "4321");
        click(login, R.id.registerButton);
        MainActivity pad = follow(login, MainActivity.class);

        assertEquals(4, sPOS.dbFunctions.count("SELECT * FROM tbl_categories"));
        assertEquals(24, sPOS.dbFunctions.count("SELECT * FROM tbl_items WHERE item_category IN (SELECT cat_id FROM tbl_categories)"));
        assertEquals(1, sPOS.dbFunctions.count("SELECT * FROM tbl_acts WHERE tax_name = 'VAT'"));
        assertTrue(new SettingsCRUD(pad).enabled(ConstantValues.SETTING_SELLING_PRICE));
        assertEquals(store, new AdminCRUD(app()).getStoreID());
        assertTrue(!signIn(pad, "4321").isFinishing());
    }

    @Test
    public void loginChecks() {
        registerStore("owner@example.com", "4321");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.emailEditText, "owner@example.com");
        click(login, R.id.registerButton);
        assertEquals(ConstantValues.FILL_IN_ALL_FIELDS, toast());

        type(login, R.id.passwordEditText, "9999");
        click(login, R.id.registerButton);
        waitUntil(() -> ConstantValues.INVALID_LOGIN_CREDENTIALS.equals(toast()));

        backend.emptyAnswer = "userLogin"; // an answer without a login row is an error, not a crash
        click(login, R.id.registerButton);
        waitUntil(() -> ConstantValues.INTERNET_ERROR.equals(toast()));
    }

    /** A person on a new terminal's registration screen taps "Login". */
    private LoginActivity openLogin() {
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        click(form, R.id.loginTextView);
        return follow(form, LoginActivity.class);
    }

    /** The terminal as a new one is: no rows in its database, no terminal id yet. */
    private void freshTerminal() {
        for (String table : new String[]{"tbl_sync", "tbl_acts", "tbl_items", "tbl_categories", "tbl_settings",
                "tbl_printer", "tbl_sales", "tbl_users", "tbl_user_log", "tbl_terminal"}) {
            sPOS.database.delete(table, null, null);
        }
        app().getSharedPreferences("terminal", Context.MODE_PRIVATE).edit().clear().commit();
    }
}
