/*
 * One test of the Taxes dialog, opened from a new store's POS screen. It reads the tax groups,
 * saves a third group and reopens the dialog to see it kept. It then toggles the tax switch and
 * checks the tax total that a freshly built till shows after items are tapped in a category.
 */
package pos.symatechlabs.com.spos;

import android.app.Dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import pos.symatechlabs.com.spos.positems.MainActivity;
import pos.symatechlabs.com.spos.settings.POSSettings;

import static com.lorvalor.com.constants.ConstantValues.SAVED;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J18: Settings → Taxes keeps three tax groups, and its switch turns tax on sales off and on. */
public class TaxesTest extends SettingsScreens {

    @Test
    public void taxGroupsAreSavedAndTheSwitchTurnsTaxOffAndOn() {
        MainActivity pos = newStore();
        shadowOf(pos).clickMenuItem(R.id.action_settings);
        POSSettings settings = follow(pos, POSSettings.class);
        Dialog taxes = taxes(settings);
        // groups joins the six fields with no separator. So "VAT16Catering Levy2" means the first
        // two groups are filled and the third is empty.
        assertEquals("VAT16Catering Levy2", groups(taxes));
        type(taxes, R.id.taxNameEditText3, "Service");
        type(taxes, R.id.taxRateEditText3, "5");
        click(taxes, R.id.addRelativeLayout);
        assertEquals(SAVED, toast());
        // Cancel closes the dialog and taxes() then opens a new one, so the "Service" group can
        // only come back from storage.
        click(taxes, R.id.cancelRelativeLayout);
        taxes = taxes(settings);
        assertEquals("VAT16Catering Levy2Service5", groups(taxes));

        click(taxes, R.id.taxSwitch);
        assertEquals("Disabled", text(taxes, R.id.taxSwitch));
        // A new till is built after the switch changes, and its tax total is read through
        // MainActivity's static views.
        MainActivity till = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(till.findViewById(R.id.categoryContainerLinearLayout), R.id.catName, "Beverages");
        tap(MainActivity.itemsContainer, R.id.itemname, "Soda 300ml");
        assertEquals("Ksh 0.00", MainActivity.taxTextView.getText().toString());

        click(taxes, R.id.taxSwitch);
        assertEquals("Enabled", text(taxes, R.id.taxSwitch));
        // 16% and 2% of 35 + 45
        tap(MainActivity.itemsContainer, R.id.itemname, "Soda 500ml");
        // At 16% and 2% of 80: 12.80 + 1.60 = 14.40.
        assertEquals("Ksh 14.40", MainActivity.taxTextView.getText().toString());
    }

    Dialog taxes(POSSettings settings) {
        click(settings, R.id.taxContainer);
        return ShadowDialog.getLatestDialog();
    }

    String groups(Dialog taxes) {
        // The fields are read in a fixed order: name then rate, for the first, second and third
        // group.
        return text(taxes, R.id.taxNameEditText) + text(taxes, R.id.taxRateEditText) + text(taxes, R.id.taxNameEditText2)
                + text(taxes, R.id.taxRateEditText2) + text(taxes, R.id.taxNameEditText3) + text(taxes, R.id.taxRateEditText3);
    }
}
