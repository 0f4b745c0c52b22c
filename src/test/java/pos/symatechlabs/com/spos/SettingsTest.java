/*
 * Robolectric tests of the settings hub reached from an open POS screen. One test walks each hub
 * row and checks where it leads. The other two fill in the printer dialog through printerSettings
 * and judge the result by whether the dialog is still showing and by the toast it leaves.
 */
package pos.symatechlabs.com.spos;

import android.app.Dialog;

import com.lorvalor.com.constants.ConstantValues;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import pos.symatechlabs.com.spos.settings.categories.CategoryActivity;
import pos.symatechlabs.com.spos.settings.items.ItemActivity;
import pos.symatechlabs.com.spos.settings.printer.PrinterCustomDialog;
import pos.symatechlabs.com.spos.settings.tax.TaxCustomDialog;
import pos.symatechlabs.com.spos.settings.users.UserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J15 the settings hub, J20 printer settings. */
public class SettingsTest extends PosAppTest {

    @Test
    public void hubOpensEachScreen() {
        // Users, items and categories open new activities, so follow checks them. The tax and
        // printer rows open dialogs instead, so those two are checked by the class of
        // ShadowDialog's latest dialog.
        var settings = openSettings(openPos());
        click(settings, R.id.categoryContainer);
        follow(settings, CategoryActivity.class);
        click(settings, R.id.itemsContainer);
        follow(settings, ItemActivity.class);
        click(settings, R.id.userContainer);
        follow(settings, UserActivity.class);
        click(settings, R.id.taxContainer);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TaxCustomDialog);
        click(settings, R.id.printerContainer);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrinterCustomDialog);
    }

    @Test
    public void printerSettingsAreSavedAndShownAgain() {
        var settings = openSettings(openPos());
        // A closed dialog together with the SAVED toast shows the save passed. Reopening the
        // printer row then builds a new dialog, so the counts 2 and 3 and the "Disabled" switch
        // text must have come back from storage.
        assertFalse(printerSettings(settings, true, "2", "3").isShowing());
        assertEquals(ConstantValues.SAVED, toast());
        click(settings, R.id.printerContainer);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals("2", text(again.findViewById(R.id.saleprintTimesEditText)));
        assertEquals("3", text(again.findViewById(R.id.reportprintTimesEditText)));
        assertEquals("Disabled", text(again.findViewById(R.id.printerSwitch)));
    }

    @Test
    public void printerSettingsRefuseMoreThanThreeCopiesAndEmptyFields() {
        var settings = openSettings(openPos());
        // A report count of 4 keeps the dialog open and shows PRINTER_RECEIPT_COUNTER. An empty
        // sale count shows FILL_IN_ALL_FIELDS instead, so both refusals are covered on the same
        // screen.
        assertTrue(printerSettings(settings, false, "1", "4").isShowing());
        assertEquals(ConstantValues.PRINTER_RECEIPT_COUNTER, toast());
        assertTrue(printerSettings(settings, false, "", "1").isShowing());
        assertEquals(ConstantValues.FILL_IN_ALL_FIELDS, toast());
    }
}
