package pos.symatechlabs.com.spos;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import pos.symatechlabs.com.spos.positems.MainActivity;
import pos.symatechlabs.com.spos.settings.POSSettings;

import static org.robolectric.Shadows.shadowOf;

/** Ways through the Settings screens and their dialogs (J16 to J19). */
abstract class SettingsScreens extends AppTest {

    /** Runs the started services; returns what the backend printed meanwhile. */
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

    MainActivity newStore() {
        return signIn(registerStore("owner@example.com", "4321"), "4321");
    }

    /** POS menu "settings", then the row that opens the screen. */
    <T extends Activity> T settings(MainActivity pos, int row, Class<T> screen) {
        shadowOf(pos).clickMenuItem(R.id.action_settings);
        POSSettings settings = follow(pos, POSSettings.class);
        click(settings, row);
        return follow(settings, screen);
    }

    Dialog add(Activity screen) {
        shadowOf(screen).clickMenuItem(R.id.action_add_category);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the list's row showing the name; returns the dialog it opens. */
    Dialog tap(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.itemName))) tap(row);
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The texts of the views with that id in the list's rows. */
    String rows(ListView list, int id) {
        String texts = "";
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts += text(list.getAdapter().getView(i, null, list), id) + ";";
        }
        return texts;
    }

    void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view under the parent holding a child with that id and text. */
    void tap(View parent, int id, String text) {
        tap(find(parent, id, text));
    }

    static View find(View parent, int id, String text) {
        for (int i = 0; parent instanceof ViewGroup && i < ((ViewGroup) parent).getChildCount(); i++) {
            View child = ((ViewGroup) parent).getChildAt(i);
            if (child.getId() == id && text.equals(((TextView) child).getText().toString())) return parent;
            View found = find(child, id, text);
            if (found != null) return found;
        }
        return null;
    }

    void type(Dialog dialog, int id, String text) {
        ((TextView) dialog.findViewById(id)).setText(text);
    }

    void click(Dialog dialog, int id) {
        tap(dialog.findViewById(id));
    }

    static String text(Dialog dialog, int id) {
        return text(dialog.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
