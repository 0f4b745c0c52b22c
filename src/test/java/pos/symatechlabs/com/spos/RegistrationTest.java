/*
 * Registers a store and checks what it receives: a confirmation toast, four categories, 24 items,
 * two taxes, and an owner PIN that signs in to the POS. The checks test walks the form's refusals
 * in order: empty fields, a malformed e-mail, no network, and an e-mail already taken.
 */
package pos.symatechlabs.com.spos;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.sPOS;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: a store registers, gets the default catalogue and its owner signs in at the PIN pad. */
public class RegistrationTest extends AppTest {

    @Test
    public void registeredOwnerSignsIn() {
        MainActivity pad = registerStore("owner@example.com", "4321");
        assertEquals("Check your Email for Further Instructions", toast());
        assertEquals(4, sPOS.dbFunctions.count("SELECT * FROM tbl_categories"));
        assertEquals(24, sPOS.dbFunctions.count("SELECT * FROM tbl_items"));
        // tbl_acts is the table that holds the taxes.
        assertEquals(2, sPOS.dbFunctions.count("SELECT * FROM tbl_acts"));
        pos.symatechlabs.com.spos.positems.MainActivity pos = signIn(pad, "4321");
        assertTrue(!pos.isFinishing());
    }

    @Test
    public void registrationChecks() {
        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        click(form, R.id.registerButton);
        assertEquals(ConstantValues.FILL_IN_ALL_FIELDS, toast());

        type(form, R.id.storeNameEditText, "Corner Shop");
        type(form, R.id.emailEditText, "owner.example.com");
        type(form, R.id.phoneEditText, "0700000000");
        click(form, R.id.registerButton);
        // The e-mail lacks '@' but the password is still empty, so the empty-field check wins over
        // the format check.
        assertEquals(ConstantValues.FILL_IN_ALL_FIELDS, toast());
        type(form, R.id.passwordEditText, "4321");
        click(form, R.id.registerButton);
        assertEquals(ConstantValues.EMAIL_FORMAT_ERROR, toast());

        type(form, R.id.emailEditText, "owner@example.com");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the form refuses before any request; the saved network is put
        // back right after.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        click(form, R.id.registerButton);
        assertEquals(ConstantValues.INTERNET_ERROR, toast());
        shadowOf(connectivity).setActiveNetworkInfo(network);

        registerStore("owner@example.com", "1234");
        click(form, R.id.registerButton);
        // The duplicate is reported asynchronously, so the toast is awaited instead of read at
        // once.
        waitUntil(() -> "That e-mail is already registered".equals(toast()));
    }
}
