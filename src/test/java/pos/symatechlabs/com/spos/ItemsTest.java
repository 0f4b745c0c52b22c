/*
 * Exercises the item settings screen on a newly created store: listing a category's items, adding
 * and editing items with taxes through the tax picker, deleting them, and the upload record each
 * change leaves. The shared helpers open the screen, tap rows and read the uploads. The static
 * ItemActivity.list_view is read directly, so each assertion sees the list of the screen opened
 * last. One test also sells the edited items on the POS to check that their prices and taxes reach
 * the cart totals.
 */
package pos.symatechlabs.com.spos;

import android.app.Dialog;
import android.widget.ListView;

import com.lorvalor.com.database.items.ItemCRUD;
import com.lorvalor.com.database.tax.TaxCRUD;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import pos.symatechlabs.com.spos.positems.MainActivity;
import pos.symatechlabs.com.spos.settings.items.ItemActivity;

import static com.lorvalor.com.constants.ConstantValues.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J17: Settings → Items shows a category's items, adds one with a tax, edits, deletes, uploads. */
public class ItemsTest extends SettingsScreens {

    @Test
    public void addEditSellAndDeleteItems() {
        ItemActivity screen = settings(newStore(), R.id.itemsContainer, ItemActivity.class);
        // A static field, so it holds the list of whichever ItemActivity was created last; the
        // reopen test relies on that.
        ListView list = ItemActivity.list_view;
        tap(screen.findViewById(R.id.mainContainer), R.id.catName, "Snacks");
        // Rows come back joined with a trailing ';', in alphabetical order here.
        assertEquals("Cake;Meat Pie;Pancake;Samosa;Sausage;", rows(list, R.id.itemName));

        Dialog dialog = add(screen);
        type(dialog, R.id.itemNameEditText, "Chapati");
        type(dialog, R.id.itemPriceEditText, "30");
        click(dialog, R.id.itemTaxEditText);
        Dialog taxes = ShadowDialog.getLatestDialog();
        // Each picker row reads name, colon, rate; the item's field then shows the names only.
        tap(taxes.getWindow().getDecorView(), R.id.taxName, "VAT : 16%");
        click(taxes, R.id.addRelativeLayout);
        assertEquals("VAT", text(dialog, R.id.itemTaxEditText));
        click(dialog, R.id.addRelativeLayout);
        assertEquals(SAVED, toast());
        assertEquals("Cake;Chapati;Meat Pie;Pancake;Samosa;Sausage;", rows(list, R.id.itemName));
        // Status 1 marks the added item; the deletion below records the same item with status 0.
        assertTrue(uploads().contains("Chapati price 30 category 100002 (status 1)"));

        // A new price; the item keeps its two taxes.
        dialog = tap(list, "Samosa");
        // Taxes already on an item come back comma-joined in the field.
        assertEquals("VAT,Catering Levy", text(dialog, R.id.itemTaxEditText));
        type(dialog, R.id.itemPriceEditText, "50");
        click(dialog, R.id.addRelativeLayout);
        assertTrue(uploads().contains("Samosa price 50"));

        // Sold on the POS: 16% of 30 and 18% of 50.
        MainActivity till = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(till.findViewById(R.id.categoryContainerLinearLayout), R.id.catName, "Snacks");
        tap(MainActivity.itemsContainer, R.id.itemname, "Chapati");
        tap(MainActivity.itemsContainer, R.id.itemname, "Samosa");
        assertEquals("Ksh 80.00", MainActivity.subTotalTextView.getText().toString());
        // Chapati carries VAT only and Samosa VAT plus the levy: 16% of 30 is 4.80 and 18% of 50
        // is 9.00, together 13.80 on a subtotal of 30 + 50 = 80.
        assertEquals("Ksh 13.80", MainActivity.taxTextView.getText().toString());

        click(tap(list, "Chapati"), R.id.deleteRelativeLayout);
        assertEquals("Cake;Meat Pie;Pancake;Samosa;Sausage;", rows(list, R.id.itemName));
        assertTrue(uploads().contains("Chapati price 30 category 100002 (status 0)"));
    }

    @Test
    public void anItemNeedsANameAndAPrice() {
        ItemActivity screen = settings(newStore(), R.id.itemsContainer, ItemActivity.class);
        Dialog dialog = add(screen);
        type(dialog, R.id.itemNameEditText, "Chapati");
        click(dialog, R.id.addRelativeLayout);
        assertEquals(FILL_IN_ALL_FIELDS, toast());

        dialog = tap(ItemActivity.list_view, "Novida");
        type(dialog, R.id.itemPriceEditText, "");
        click(dialog, R.id.addRelativeLayout);
        assertEquals(FILL_IN_ALL_FIELDS, toast());
        // These are the unchanged prices of the category shown on opening, so neither refused save
        // stored anything.
        assertEquals("40 Ksh;55 Ksh;40 Ksh;35 Ksh;45 Ksh;", rows(ItemActivity.list_view, R.id.itemPrice));
    }

    @Test
    public void reopenedAfterTheFirstCategorysItemsAreDeletedListsNone() {
        ItemActivity screen = settings(newStore(), R.id.itemsContainer, ItemActivity.class);
        // The names are split once before the loop, so deleting rows does not change what is
        // iterated.
        for (String name : rows(ItemActivity.list_view, R.id.itemName).split(";")) {
            click(tap(ItemActivity.list_view, name), R.id.deleteRelativeLayout);
        }
        tap(screen.findViewById(R.id.mainContainer), R.id.catName, "Snacks");
        screen.finish();
        Robolectric.buildActivity(ItemActivity.class).setup();
        // The reopened screen shows the first category again, not Snacks, and that category now
        // has no items.
        assertEquals("", rows(ItemActivity.list_view, R.id.itemName));
    }

    /** J17: an item from the backend has no quantity, yet its deletion goes up, after a failed upload too. */
    @Test
    public void aDownloadedItemsDeletionGoesUp() throws Exception {
        ItemActivity screen = settings(newStore(), R.id.itemsContainer, ItemActivity.class);
        new ItemCRUD(screen).add("901", "2", "Water", "20", "", 1); // as the login's download stores it
        uploads();
        // With the backend stopped, the Water deletion's upload fails.
        backend.stop();
        tap(screen.findViewById(R.id.mainContainer), R.id.catName, "Snacks");
        click(tap(ItemActivity.list_view, "Water"), R.id.deleteRelativeLayout);
        uploads();
        backend.start();
        // The restarted backend's address is read again into BASE_URL before the next upload.
        BASE_URL = backend.baseUrl();
        // Saving Cake triggers another upload, and the check expects the earlier failed deletion
        // to go with it.
        click(tap(ItemActivity.list_view, "Cake"), R.id.addRelativeLayout);
        assertTrue(uploads().contains("Water price 20 category 100002 (status 0)"));
    }

    @Test
    public void unpickingATaxLeavesTheOthersPicked() {
        ItemActivity screen = settings(newStore(), R.id.itemsContainer, ItemActivity.class);
        // Adds nine taxes named Tax 3 to Tax 11 after the two default ones; the last argument is
        // what the picker shows as the rate.
        for (int id = 3; id <= 11; id++) new TaxCRUD(screen).add("Tax " + id, "3", "1");
        Dialog dialog = add(screen);
        click(dialog, R.id.itemTaxEditText);
        Dialog taxes = ShadowDialog.getLatestDialog();
        tap(taxes.getWindow().getDecorView(), R.id.taxName, "VAT : 16%"); // id 1
        tap(taxes.getWindow().getDecorView(), R.id.taxName, "Tax 11 : 1%");
        tap(taxes.getWindow().getDecorView(), R.id.taxName, "VAT : 16%");
        click(taxes, R.id.addRelativeLayout);
        // After VAT, id 1, is tapped twice, only Tax 11 stays picked.
        assertEquals("Tax 11", text(dialog, R.id.itemTaxEditText));
    }
}
