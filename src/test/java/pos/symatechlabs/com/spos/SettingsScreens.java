package pos.symatechlabs.com.spos;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import pos.symatechlabs.com.spos.positems.MainActivity;
import pos.symatechlabs.com.spos.settings.POSSettings;

import static org.robolectric.Shadows.shadowOf;

/** Ways through the Settings screens and their dialogs, for the tests of J16 to J19. */
abstract class SettingsScreens extends AppTest {

    /**
     * Runs a started service as the system does: onStartCommand (the services read their extras in
     * onStart), then its worker thread until it stops itself.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void runService(Intent intent) {
        try {
            IntentService service = Robolectric.buildService((Class<? extends IntentService>)
                    Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, 1).get();
            waitUntil(() -> shadowOf(service).isStoppedBySelf());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the started services and returns what the backend printed meanwhile. */
    String uploads() {
        PrintStream out = System.out;
        ByteArrayOutputStream lines = new ByteArrayOutputStream();
        System.setOut(new PrintStream(lines, true));
        try {
            runStartedServices();
        } finally {
            System.setOut(out);
        }
        return lines.toString();
    }

    /** A new store registered, its owner signed in at the POS. */
    MainActivity newStore() {
        return signIn(registerStore("owner@example.com", "4321"), "4321");
    }

    /** POS menu "settings", then the settings row that opens the screen. */
    <T extends Activity> T settings(MainActivity pos, int row, Class<T> screen) {
        shadowOf(pos).clickMenuItem(R.id.action_settings);
        POSSettings settings = follow(pos, POSSettings.class);
        click(settings, row);
        return follow(settings, screen);
    }

    /** The screen's add action, and the dialog it opens. */
    Dialog add(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_add_category);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the list's row that shows the name, and returns the dialog it opens. */
    Dialog tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.itemName))) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no " + name + " listed");
    }

    /** The text of the view with that id in each of the list's rows. */
    String rows(ListView list, int id) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts.append(text(list.getAdapter().getView(i, null, list), id)).append(';');
        }
        return texts.toString();
    }

    void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the view under the parent that holds a child with that id showing the text. */
    void tap(View parent, int id, String text) {
        View view = find(parent, id, text);
        if (view == null) throw new AssertionError("no " + text + " shown");
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View parent, int id, String text) {
        if (!(parent instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) parent;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() == id && text.equals(((TextView) child).getText().toString())) return group;
            View found = find(child, id, text);
            if (found != null) return found;
        }
        return null;
    }
}
