/*
 * Runs the app's start as a single Robolectric test method. It starts a local backend on a free
 * port and points the app's two backend addresses at it. It then launches the intro screen, lets
 * queued main-thread work finish, logs every visible non-empty text and saves a PNG of the whole
 * window. The backend is stopped even when a step throws.
 */
package pos.symatechlabs.com.spos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendStandIn;

import com.lorvalor.com.constants.ConstantValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, its host here (not a test of the suite): starts the backend
 * stand-in, launches the launcher activity, prints the texts its screen shows and writes a PNG of
 * the screen to target/start.png. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 lets the backend take a free port, so the addresses are read back from it below.
        BackendStandIn backend = new BackendStandIn(0, ConstantValues.API_KEY);
        backend.start();
        // Must be set before the activity is built, because the app's tasks read these statics
        // when they send requests.
        ConstantValues.BASE_URL = backend.baseUrl();
        ConstantValues.BASE_MPESA_URL = backend.mpesaUrl();
        try {
            // setup runs the activity through create, start and resume, so its views exist and are
            // laid out.
            sPOSIntro activity = Robolectric.buildActivity(sPOSIntro.class).setup().get();
            // Runs the work posted to the main thread so the screen is settled before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            printTexts(screen);
            // The bitmap matches the laid-out size of the decor view, so the whole window is
            // drawn.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File file = new File("target/start.png");
            // Try-with-resources closes the file even if compressing fails.
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + file.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    /**
     * Walks the view tree depth-first in child order.
     */
    private static void printTexts(View view) {
        // A hidden view, or one with no visible area on screen, is skipped together with its whole
        // subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Only text views with some text are printed; empty ones are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
