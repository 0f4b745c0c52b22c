/*
 * Tests the categories settings screen through its list and its add and edit dialogs. The helpers
 * come from SettingsScreens and AppTest. Each test starts from a new store whose seeded catalogue
 * has four categories in a fixed order. The tests check the list rows, the toasts, the uploads the
 * backend received and the colours on a freshly built POS screen.
 */
package pos.symatechlabs.com.spos;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import pos.symatechlabs.com.spos.positems.MainActivity;
import pos.symatechlabs.com.spos.settings.categories.CategoryActivity;

import static com.lorvalor.com.constants.ConstantValues.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J16: Settings → Categories lists, adds, edits and deletes categories and uploads each change. */
public class CategoriesTest extends SettingsScreens {

    @Test
    public void addEditAndDeleteACategory() {
        CategoryActivity screen = settings(newStore(), R.id.categoryContainer, CategoryActivity.class);
        ListView list = CategoryActivity.list_view;
        // The four seeded categories, in list order.
        assertEquals("Beverages;Snacks;Meals;Desserts;", rows(list, R.id.itemName));

        Dialog dialog = add(screen);
        type(dialog, R.id.categoryNameEditText, "Fruit");
        click(dialog, R.id.colorCodeEditText);
        // The colour picker opens on black; OK hands that colour back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(dialog, R.id.addRelativeLayout);
        assertEquals(SAVED, toast());
        // The new category takes id 5, after the four seeded ones.
        assertEquals("1;2;3;4;5;", rows(list, R.id.itemID));
        // A saved category goes up with status 1 and its store id.
        assertTrue(uploads().contains("Fruit (status 1) for store 1"));
        // A new POS screen is built so that the till's category buttons are read fresh from the
        // database.
        MainActivity till = Robolectric.buildActivity(MainActivity.class).setup().get();
        // -16777216 is the ARGB int of opaque black, the colour picked above.
        assertEquals(-16777216, ((ColorDrawable) find(till.findViewById(R.id.categoryContainerLinearLayout),
                R.id.catName, "Fruit").getBackground()).getColor());

        dialog = tap(list, "Fruit");
        // The colour is kept and shown as its signed int value in text.
        assertEquals("-16777216", text(dialog, R.id.colorCodeEditText));
        type(dialog, R.id.categoryNameEditText, "Fresh Fruit");
        click(dialog, R.id.addRelativeLayout);
        assertEquals("Beverages;Snacks;Meals;Desserts;Fresh Fruit;", rows(list, R.id.itemName));
        assertTrue(uploads().contains("Fresh Fruit (status 1)"));

        // Deleting removes the row from the list and uploads the category with status 0.
        click(tap(list, "Fresh Fruit"), R.id.deleteRelativeLayout);
        assertEquals("Beverages;Snacks;Meals;Desserts;", rows(list, R.id.itemName));
        assertTrue(uploads().contains("Fresh Fruit (status 0)"));
    }

    @Test
    public void aCategoryNeedsANameAndAColour() {
        CategoryActivity screen = settings(newStore(), R.id.categoryContainer, CategoryActivity.class);
        Dialog dialog = add(screen);
        type(dialog, R.id.categoryNameEditText, "Fruit");
        // A name alone is refused without a colour.
        click(dialog, R.id.addRelativeLayout);
        assertEquals(FILL_IN_ALL_FIELDS, toast());

        dialog = tap(CategoryActivity.list_view, "Snacks");
        // A name of only a space counts as empty.
        type(dialog, R.id.categoryNameEditText, " ");
        click(dialog, R.id.addRelativeLayout);
        assertEquals(FILL_IN_ALL_FIELDS, toast());
        // Neither refused save changed the list.
        assertEquals("Beverages;Snacks;Meals;Desserts;", rows(CategoryActivity.list_view, R.id.itemName));
    }

    /** J16: a change whose upload fails goes up with the next one. */
    @Test
    public void aFailedUploadIsSentWithTheNext() throws Exception {
        settings(newStore(), R.id.categoryContainer, CategoryActivity.class);
        uploads();
        // With the backend down, the Crisps change cannot be uploaded.
        backend.stop();
        Dialog dialog = tap(CategoryActivity.list_view, "Snacks");
        type(dialog, R.id.categoryNameEditText, "Crisps");
        click(dialog, R.id.addRelativeLayout);
        uploads();
        backend.start();
        // The backend runs on port 0, so the address is set again from the restarted backend.
        BASE_URL = backend.baseUrl();
        // Saving Meals without changes starts an upload that must also carry the earlier Crisps
        // change.
        click(tap(CategoryActivity.list_view, "Meals"), R.id.addRelativeLayout);
        assertTrue(uploads().contains("Crisps (status 1)"));
    }
}
