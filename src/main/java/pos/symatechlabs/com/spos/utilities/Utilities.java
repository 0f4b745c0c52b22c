package pos.symatechlabs.com.spos.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * This terminal's id and name, today's date and the time in the formats sales are stored with, and
 * random strings.
 */
public class Utilities {

    static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    static final SecureRandom RANDOM = new SecureRandom();
    Context context;

    public Utilities() {
    }

    public Utilities(Context context) {
        this.context = context;
    }

    /** This terminal's id: made once and kept, so it stays the same across starts. */
    public String getUIUD() {
        SharedPreferences preferences = context.getSharedPreferences("terminal", Context.MODE_PRIVATE);
        String id = preferences.getString("terminal_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("terminal_id", id).commit();
        }
        return id;
    }

    public String deviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public String getTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    public String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return builder.toString();
    }
}
