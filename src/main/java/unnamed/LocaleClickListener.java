/*
 * Handles a click in a locale-choice dialog by dismissing the dialog and passing the chosen Locale
 * and its label to the callback's persistLocale, together with the stored Context.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Locale;

public class LocaleClickListener implements DialogInterface.OnClickListener {
    public final ContextComponent callback;
    public final Context context;
    public final Locale[] locales;
    public final String[] labels;

    public LocaleClickListener(ContextComponent callback, Context context,
                        Locale[] locales, String[] labels) {
        this.callback = callback;
        this.context = context;
        this.locales = locales;
        this.labels = labels;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // which indexes both arrays, so locales and labels must be parallel and cover every dialog
        // item; a negative button code would throw ArrayIndexOutOfBoundsException.
        callback.persistLocale(context, locales[which], labels[which]);
    }
}
