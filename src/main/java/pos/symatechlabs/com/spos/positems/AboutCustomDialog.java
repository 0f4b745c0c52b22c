/*
 * Builds the about box in code rather than from a layout. It adds a white vertical column with one
 * black text line each for the app name and version, the company name, the website and the e-mail.
 */
package pos.symatechlabs.com.spos.positems;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvalor.com.constants.ConstantValues;

/**
 * Shows the app's name and version and the company's name, website and e-mail.
 */
public class AboutCustomDialog extends Dialog {

    public AboutCustomDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        // Padding is in pixels, not dp.
        layout.setPadding(32, 32, 32, 32);
        // The lines appear in array order, top to bottom.
        for (String line : new String[]{ConstantValues.APP_NAME + " " + ConstantValues.APP_VER,
                ConstantValues.COMPANY_NAME, ConstantValues.COMPANY_WEBSITE, ConstantValues.COMPANY_EMAIL}) {
            TextView textView = new TextView(getContext());
            textView.setTextColor(Color.BLACK);
            textView.setText(line);
            layout.addView(textView);
        }
        setContentView(layout);
    }
}
