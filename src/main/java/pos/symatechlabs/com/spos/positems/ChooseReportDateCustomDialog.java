package pos.symatechlabs.com.spos.positems;

import android.app.Dialog;
import android.content.Context;

/**
 * A dialog for picking a report date; the POS screen keeps a field of this type but never builds
 * one.
 */
public class ChooseReportDateCustomDialog extends Dialog {

    public ChooseReportDateCustomDialog(Context context) {
        super(context);
    }
}
