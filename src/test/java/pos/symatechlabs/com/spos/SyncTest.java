/*
 * Tests of the POS menu's sync item in three cases. In the first, data is added on the backend
 * after registration, and sync must end on the PIN pad with the local tables refilled and the new
 * staff PIN accepted. In the other two, with no network or with an empty store-details answer,
 * sync must show INTERNET_ERROR. In this file MainActivity is the PIN pad, so the POS screen is
 * always written with its full name.
 */
package pos.symatechlabs.com.spos;

import android.content.Context;
import android.net.ConnectivityManager;

import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.users.AdminCRUD;
import com.lorvalor.com.database.users.UserCRUD;
import com.lorvalor.com.sPOS;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J10: the POS menu's "sync" fetches the store's data again and ends on the PIN pad. */
public class SyncTest extends AppTest {

    @Test
    public void syncFetchesTheStoreData() {
        MainActivity pad = registerStore("owner@example.com", "4321");
        runStartedServices(); // the catalogue goes up to the backend
        // The store id stored locally at registration is the key the backend files staff and taxes
        // under. With an id it does not know, addStaff and addTax return null and add nothing.
        String store = new AdminCRUD(app()).getUserID();
        backend.addStaff(store, "Mary", "5555");
        backend.addTax(store, "VAT", "16");
        pos.symatechlabs.com.spos.positems.MainActivity pos = signIn(pad, "4321");

        shadowOf(pos).clickMenuItem(R.id.action_sync);
        pad = follow(pos, MainActivity.class);
        assertEquals(4, sPOS.dbFunctions.count("SELECT * FROM tbl_categories"));
        assertEquals(24, sPOS.dbFunctions.count("SELECT * FROM tbl_items"));
        assertEquals(1, sPOS.dbFunctions.count("SELECT * FROM tbl_acts")); // the backend's one tax
        // The PIN 5555 exists only on the backend, so the pad accepting it shows the staff list
        // was downloaded.
        assertTrue(!signIn(pad, "5555").isFinishing());
    }

    @Test
    public void syncWithoutNetwork() {
        // The store is written straight into the local database without registering on the
        // backend, so only the no-network path can be reached.
        new AdminCRUD(app()).add(UserCRUD.USERTYPE_ADMIN, "Corner Shop", "", "owner@example.com", "4321");
        MainActivity pad = Robolectric.buildActivity(MainActivity.class).setup().get();
        pos.symatechlabs.com.spos.positems.MainActivity pos = signIn(pad, "4321");
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes sync stop at once with INTERNET_ERROR, before anything is
        // fetched.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(pos).clickMenuItem(R.id.action_sync);
        assertEquals(ConstantValues.INTERNET_ERROR, toast());
    }

    @Test
    public void syncWhenTheBackendSendsNoStoreDetails() {
        pos.symatechlabs.com.spos.positems.MainActivity pos = signIn(registerStore("owner@example.com", "4321"), "4321");
        // With emptyAnswer set to "userDetails", the backend answers getUserDetails.php with an
        // empty userDetails list and stores nothing.
        backend.emptyAnswer = "userDetails";
        shadowOf(pos).clickMenuItem(R.id.action_sync);
        // This waits for either outcome, a toast or a started activity, so the assertions after it
        // can tell which one happened.
        waitUntil(() -> ConstantValues.INTERNET_ERROR.equals(toast()) || shadowOf(pos).peekNextStartedActivity() != null);
        assertEquals(ConstantValues.INTERNET_ERROR, toast());
        // The local store name and the unfinished sync flag both show that the empty answer
        // overwrote nothing.
        assertEquals("Corner Shop", new AdminCRUD(app()).getStoreName(1)); // the terminal's details stay
        assertTrue(!new AdminCRUD(app()).isSyncComplete());
    }
}
