package pos.symatechlabs.com.spos.formutils;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Form helpers for the screens and dialogs: sets one click listener on many views and tells whether
 * fields are filled in.
 */
public class FormUtils {

    Activity activity;
    View.OnClickListener listener;

    public FormUtils(Activity activity) {
        this.activity = activity;
    }

    public FormUtils(View.OnClickListener listener, Activity activity) {
        this.listener = listener;
        this.activity = activity;
    }

    public void setListerner(View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    public boolean hasValue(TextView textView) {
        return textView.getText().toString().trim().length() > 0;
    }

    /** True when every field has text once trimmed. */
    public boolean hasValue(EditText[] editTexts) {
        for (EditText editText : editTexts) {
            if (!hasValue(editText)) {
                return false;
            }
        }
        return true;
    }
}
