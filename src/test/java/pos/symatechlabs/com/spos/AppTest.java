package pos.symatechlabs.com.spos;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import backend.BackendStandIn;

import com.RT_Printer.BluetoothPrinter.BLUETOOTH.BluetoothPrintDriver;
import com.lorvalor.com.constants.ConstantValues;
import com.lorvalor.com.database.SqlDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a backend stand-in on a free port for each test, the app's addresses pointed
 * at it, and ways to let the app's background tasks finish and to follow the screens it opens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendStandIn(0, ConstantValues.API_KEY);
        backend.start();
        ConstantValues.BASE_URL = backend.baseUrl();
        ConstantValues.BASE_MPESA_URL = backend.mpesaUrl();
    }

    @After
    public void stopBackend() {
        backend.stop();
        BackendStandIn.mpesaPaid = false;
        BluetoothPrintDriver.close();
        // The helper outlives a test's application in this JVM; the next application opens its own.
        SqlDatabaseHelper.sInstance = null;
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, as the app's tasks finish on other threads. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another screen, and starts that screen. */
    protected <T extends Activity> T follow(Activity from, Class<T> next) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(next.getName()));
        return Robolectric.buildActivity(next, intent).setup().get();
    }

    protected void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the services the app started, one by one, as the system would. */
    protected void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            runService(intent);
        }
    }

    @SuppressWarnings("unchecked")
    protected void runService(Intent intent) {
        try {
            Class<? extends android.app.IntentService> service =
                    (Class<? extends android.app.IntentService>) Class.forName(intent.getComponent().getClassName());
            // As the system does: onStartCommand gives the intent to onStart (where the services read
            // their extras), then the service's own thread runs onHandleIntent and stops the service.
            android.app.IntentService started = Robolectric.buildIntentService(service, intent).create().get();
            started.onStartCommand(intent, 0, 1);
            waitUntil(() -> shadowOf(started).isStoppedBySelf());
            started.onDestroy();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    static final int[] DIGITS = {R.id.zeroTextView, R.id.oneTextView, R.id.twoTextView, R.id.threeTextView,
            R.id.fourTextView, R.id.fiveTextView, R.id.sixTextView, R.id.sevenTextView, R.id.eightTextView,
            R.id.nineTextView};

    /** Registers a store through the registration screen and returns the PIN pad it opens. */
    protected MainActivity registerStore(String email, String password) {
        RegistrationActivity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(registration, R.id.storeNameEditText, "Corner Shop");
        type(registration, R.id.emailEditText, email);
        type(registration, R.id.phoneEditText, "0700000000");
        type(registration, R.id.passwordEditText, password);
        click(registration, R.id.registerButton);
        return follow(registration, MainActivity.class);
    }

    /** Types the PIN on the pad, presses login and returns the POS screen it opens. */
    protected pos.symatechlabs.com.spos.positems.MainActivity signIn(MainActivity pad, String pin) {
        typePin(pad, pin);
        click(pad, R.id.loginLinearLayout);
        return follow(pad, pos.symatechlabs.com.spos.positems.MainActivity.class);
    }

    protected void typePin(MainActivity pad, String pin) {
        for (char digit : pin.toCharArray()) {
            click(pad, DIGITS[digit - '0']);
        }
    }
}
