/*
 * Runs the POS sell flow on a freshly registered store: building a cart from category and item
 * taps, and editing lines by quantity, discount and selling price. It also covers cash and M-PESA
 * payment and uploading sales to the backend. Each test registers through pad(), then signs in
 * through openPos, which also stores the POS in the shared pos field. Tests then act through tap,
 * click and editLine, each of which ends by idling the main looper. Totals are read from the three
 * total views, and printed receipts and outgoing request details are captured from System.out.
 */
package pos.symatechlabs.com.spos;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStandIn;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;
import com.lorvalor.com.asynctasks.completeMPESASale;
import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.categories.CatCRUD;
import com.lorvalor.com.database.items.ItemCRUD;
import com.lorvalor.com.database.settings.SettingsCRUD;
import com.lorvalor.com.database.users.AdminCRUD;
import com.lorvalor.com.sPOS;
import com.lorvalor.com.services.SalesDataSync;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import pos.symatechlabs.com.spos.positems.CompletePaymentCustomDialog;
import pos.symatechlabs.com.spos.positems.confirmMpesaPaymentCustomDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J5-J9 on a registered store's default catalogue: sell, change the cart, cash, M-PESA, upload. */
public class SellTest extends AppTest {

    /**
     * Set by openPos; tap, addToCart and assertTotals all read it, so openPos must run first.
     */
    private pos.symatechlabs.com.spos.positems.MainActivity pos;

    private MainActivity pad() {
        return registerStore("shop@example.com", "4321");
    }

    private void openPos(MainActivity pad) {
        // Draining the started services here means cashPayment's check of the next started service
        // sees the sale's upload, not one left from registration.
        pos = signIn(pad, "4321");
        while (shadowOf(app()).getNextStartedService() != null) ; // the catalogue uploads of registration
    }

    /** J5: categories show their items; tapped items fill the cart; totals follow their taxes. */
    @Test
    public void sell() {
        MainActivity pad = pad();
        // A category with no items, so tapping it yields the no-items toast.
        new CatCRUD(pad).add("Empty", "-1", "902");
        // Water goes into Snacks with an empty tax field, so it adds no tax.
        new ItemCRUD(pad).add("901", "2", "Water", "20", "", 1);
        openPos(pad);
        tap(R.id.categoryContainerLinearLayout, "Empty");
        assertEquals(ConstantValues.NO_CATEGORY_ITEM, toast());
        tap(R.id.categoryContainerLinearLayout, "Snacks");
        tap(R.id.itemsContainer, "Samosa"); // 40, VAT 16% + levy 2%
        tap(R.id.itemsContainer, "Water"); // 20, no tax
        // 40 + 20 = 60; only Samosa is taxed, 18% of 40 = 7.20; 60 + 7.20 = 67.20.
        assertTotals("60.00", "7.20", "67.20");
    }

    /** J6: an item already in the cart and a cart line open the line's dialog. */
    @Test
    public void changeACartLine() {
        openPos(pad());
        addToCart("Samosa");
        // Tapping an item already in the cart opens its line dialog instead of adding a second
        // line.
        tap(R.id.itemsContainer, "Samosa");
        editLine("3", "20", null); // 3 x 40 - 20
        // 18% of 100 is 18.00.
        assertTotals("100.00", "18.00", "118.00");
        tap(R.id.itemsOnSaleContainer, "Samosa");
        click(ShadowDialog.getLatestDialog(), R.id.deleteRelativeLayout);
        assertTotals("0.00", "0.00", "0.00");
        // Deleting the only line empties the cart container as well as zeroing the totals.
        assertEquals(0, ((ViewGroup) pos.findViewById(R.id.itemsOnSaleContainer)).getChildCount());
    }

    @Test
    public void discountNotBelowTheLineAmountIsIgnored() {
        openPos(pad());
        addToCart("Samosa");
        tap(R.id.itemsOnSaleContainer, "Samosa");
        // An empty quantity keeps the line at one, and a discount equal to the 40.00 line amount
        // leaves it unchanged.
        editLine("", "40", null);
        assertTotals("40.00", "7.20", "47.20");
        tap(R.id.itemsOnSaleContainer, "Samosa");
        editLine("", "30", null);
        // A discount of 30 is below 40, so it applies: 10.00, with tax 18% of 10 = 1.80.
        assertTotals("10.00", "1.80", "11.80");
    }

    @Test
    public void sellingPriceSettingSetsThePrice() {
        openPos(pad());
        new SettingsCRUD(pos).add(ConstantValues.SETTING_SELLING_PRICE, SettingsCRUD.SETTING_ON);
        addToCart("Samosa");
        tap(R.id.itemsOnSaleContainer, "Samosa");
        // With the selling-price setting on, the discount field is hidden, which is why editLine
        // below passes no discount.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.discountEditText).getVisibility());
        editLine("2", null, "50");
        // 2 x 50 = 100, tax 18.00.
        assertTotals("100.00", "18.00", "118.00");
    }

    /** J5, J6 where the decimal mark is a comma: decimal prices, discounts and selling prices. */
    @Test
    @Config(qualifiers = "de")
    public void decimalAmounts() {
        // Under the German locale, the typed amounts still use a point, and the totals are
        // expected in the point form too.
        MainActivity pad = pad();
        // Juice has an empty tax field, so it is untaxed.
        new ItemCRUD(pad).add("903", "2", "Juice", "12.50", "", 1);
        openPos(pad);
        addToCart("Samosa");
        assertTotals("40.00", "7.20", "47.20");
        tap(R.id.itemsContainer, "Juice");
        tap(R.id.itemsOnSaleContainer, "Juice");
        editLine("2", "5.5", null); // 2 x 12.50 - 5.50
        // Juice adds no tax, so tax stays 7.20; 40 + 19.50 = 59.50.
        assertTotals("59.50", "7.20", "66.70");
        new SettingsCRUD(pos).add(ConstantValues.SETTING_SELLING_PRICE, SettingsCRUD.SETTING_ON);
        tap(R.id.itemsOnSaleContainer, "Samosa");
        editLine("", null, "45.5");
        // Samosa now sells at 45.50: 45.50 + 19.50 = 65.00, and tax is 18% of 45.50 = 8.19.
        assertTotals("65.00", "8.19", "73.19");
    }

    /** J7: an empty cart opens nothing; cash completes the sale, prints and starts the upload. */
    @Test
    public void cashPayment() {
        openPos(pad());
        click(pos, R.id.totalLayout);
        // getLatestDialog may return an earlier dialog or null, so the check is only that it is
        // not a payment dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof CompletePaymentCustomDialog);
        // Opens the printer connection directly so completing the sale prints.
        BluetoothPrintDriver.OpenPrinter("00:11:22:33:44:55");
        addToCart("Samosa");
        click(pos, R.id.totalLayout);
        Dialog pay = ShadowDialog.getLatestDialog();
        assertEquals("Ksh 47.20", text(pay, R.id.totalCostTextView));
        ((TextView) pay.findViewById(R.id.cashEditText)).setText("50");
        // 50 - 47.20 = 2.80.
        assertEquals("Ksh 2.80", text(pay, R.id.changeTextView));
        String printed = printed(() -> click(pay, R.id.completeLinearLayout));
        assertEquals(ConstantValues.SALE_COMPLETED, toast());
        assertTrue(printed, printed.contains("Samosa") && printed.contains("TOTAL     : KSH 47.20"));
        assertTotals("0.00", "0.00", "0.00");
        // Completing the sale starts SalesDataSync.
        assertEquals(SalesDataSync.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    /** J8: the stand-in answers unpaid, so the cart stays; paid, the sale is completed. */
    @Test
    public void mpesaPayment() {
        openPos(pad());
        BluetoothPrintDriver.OpenPrinter("00:11:22:33:44:55");
        Dialog mpesa = mpesaDialog("Samosa");
        // The M-PESA dialog shows 48.00 for a cart whose total is 47.20; the checkout test below
        // sends that same 48.0.
        assertEquals("Ksh 48.00", text(mpesa, R.id.totalCostTextView));
        ((TextView) mpesa.findViewById(R.id.phoneNumber)).setText("0712345678");
        // In this dialog the cancel area sends the payment request; the backend first answers
        // unpaid.
        click(mpesa, R.id.cancelRelativeLayout);
        waitUntil(() -> ConstantValues.API_ERROR.equals(toast()));
        // The unpaid answer leaves the cart as it was.
        assertTotals("40.00", "7.20", "47.20");
        BackendStandIn.mpesaPaid = true;
        click(mpesa, R.id.cancelRelativeLayout);
        waitUntil(() -> ConstantValues.SALE_COMPLETED.equals(toast()));
        assertFalse(mpesa.isShowing());
        assertTotals("0.00", "0.00", "0.00");
    }

    @Test
    public void mpesaNeedsAConnectedPrinterAndAPhoneNumber() {
        openPos(pad());
        Dialog mpesa = mpesaDialog("Samosa");
        ((TextView) mpesa.findViewById(R.id.phoneNumber)).setText("0712345678");
        click(mpesa, R.id.cancelRelativeLayout); // printing is on after registration
        assertEquals(ConstantValues.CONNECT_PRINTER, toast());
        BluetoothPrintDriver.OpenPrinter("00:11:22:33:44:55");
        ((TextView) mpesa.findViewById(R.id.phoneNumber)).setText("");
        click(mpesa, R.id.cancelRelativeLayout);
        // Once a printer is open, an empty number is refused.
        assertEquals(ConstantValues.ENTER_PHONE_NUMBER, toast());
    }

    /** J9: "sync sales" uploads and marks the sales; SalesDataSync uploads the next one. */
    @Test
    public void salesUpload() {
        openPos(pad());
        String store = new AdminCRUD(pos).getUserID();
        sellForCash("Samosa");
        shadowOf(pos).clickMenuItem(R.id.action_sync_sales);
        // The upload runs in the background, so the success toast is awaited.
        waitUntil(() -> ConstantValues.API_SUCCESS.equals(toast()));
        assertEquals("Samosa", backend.sales(store).get(0).get("itemName"));
        shadowOf(pos).clickMenuItem(R.id.action_sync_sales);
        // With every sale synced, a second sync sends nothing.
        assertEquals(ConstantValues.TERMINAL_UP_TO_DATE, toast());
        sellForCash("Cake");
        // Runs the SalesDataSync the cash sale started; Cake arrives as the store's second sale.
        runStartedServices();
        assertEquals("Cake", backend.sales(store).get(1).get("itemName"));
        shadowOf(pos).clickMenuItem(R.id.action_sync_sales);
        assertEquals(ConstantValues.TERMINAL_UP_TO_DATE, toast());
        backend.emptyAnswer = "addSales"; // an answer without a result: the sale stays to send
        sellForCash("Samosa");
        shadowOf(pos).clickMenuItem(R.id.action_sync_sales);
        // Waits until the latest dialog, the one the sync shows, has closed before counting.
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The empty answer leaves exactly that last sale unsynced.
        assertEquals(1, sPOS.dbFunctions.count("SELECT * FROM tbl_sales WHERE sale_synced = '" + ConstantValues.NOT_SYNCED + "'"));
    }

    /** J8: the online checkout task asks for the cart's total for the store it is given. */
    @Test
    public void mpesaCheckoutRequest() {
        openPos(pad());
        String store = new AdminCRUD(pos).getUserID();
        Dialog mpesa = mpesaDialog("Samosa");
        String sent = printed(() -> {
            // Runs the checkout task directly with the dialog the payment flow opened.
            new completeMPESASale(pos, store, (confirmMpesaPaymentCustomDialog) mpesa).execute();
            // Waiting inside the capture keeps System.out redirected until the request has gone
            // out and been answered.
            waitUntil(() -> ConstantValues.API_ERROR.equals(toast()));
        });
        // The request details appear in the output as key=value pairs, each followed by a comma.
        assertTrue(sent, sent.contains("amount=48.0,") && sent.contains("userID=" + store + ","));
    }

    /** J9: a backend that refuses the upload ends SalesDataSync; the sale goes with "sync sales". */
    @Test
    public void refusedUploadWaitsForTheNext() throws Exception {
        openPos(pad());
        String store = new AdminCRUD(pos).getUserID();
        sellForCash("Samosa");
        BackendStandIn other = new BackendStandIn(0, ConstantValues.API_KEY); // knows no terminal
        other.start();
        ConstantValues.BASE_URL = other.baseUrl();
        // SalesDataSync uploads to the second backend, which refuses it, and the sale stays
        // unsent.
        runStartedServices();
        other.stop();
        // BASE_URL is put back so the next sync reaches the backend that knows this terminal.
        ConstantValues.BASE_URL = backend.baseUrl();
        shadowOf(pos).clickMenuItem(R.id.action_sync_sales);
        waitUntil(() -> ConstantValues.API_SUCCESS.equals(toast()));
        // The Samosa sale arrives first on the main backend, so the refusal did not mark it as
        // sent.
        assertEquals("Samosa", backend.sales(store).get(0).get("itemName"));
    }

    private void addToCart(String item) {
        tap(R.id.categoryContainerLinearLayout, "Snacks");
        tap(R.id.itemsContainer, item);
    }

    private void sellForCash(String item) {
        addToCart(item);
        click(pos, R.id.totalLayout);
        // Completes the payment dialog without typing an amount.
        click(ShadowDialog.getLatestDialog(), R.id.completeLinearLayout);
    }

    private Dialog mpesaDialog(String item) {
        addToCart(item);
        click(pos, R.id.totalLayout);
        click(ShadowDialog.getLatestDialog(), R.id.mpesaLinearLayout);
        // The M-PESA dialog replaces the payment dialog as the latest one.
        return ShadowDialog.getLatestDialog();
    }

    /** Fills the open cart line dialog (null leaves a field as it is) and saves it. */
    private void editLine(String qty, String discount, String sellingPrice) {
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.itemQtyEditText)).setText(qty);
        if (discount != null) ((TextView) edit.findViewById(R.id.discountEditText)).setText(discount);
        if (sellingPrice != null) ((TextView) edit.findViewById(R.id.sellingPriceEditText)).setText(sellingPrice);
        click(edit, R.id.addRelativeLayout);
    }

    /** Taps what shows this text inside the container: the nearest parent that takes taps. */
    private void tap(int container, String text) {
        View view = find(pos.findViewById(container), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Idles so work the click posts, such as updating the totals, is done before the next
        // check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // Depth-first, children in order; the first TextView whose text equals the string exactly
        // wins.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private void assertTotals(String subTotal, String tax, String total) {
        assertEquals("Ksh " + subTotal, ((TextView) pos.findViewById(R.id.subTotalTextView)).getText().toString());
        assertEquals("Ksh " + tax, ((TextView) pos.findViewById(R.id.taxTextView)).getText().toString());
        // The total view carries its own label, so the whole string is compared.
        assertEquals(" Total : Ksh " + total, ((TextView) pos.findViewById(R.id.totalTextView)).getText().toString());
    }

    private static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Auto-flush is on, so each println reaches the buffer at once.
        System.setOut(new PrintStream(buffer, true));
        try {
            action.run();
        } finally {
            // Restored even if the action throws.
            System.setOut(out);
        }
        return buffer.toString();
    }
}
