/*
 * Handles taps in a list dialog. A tapped position inside items is turned into that
 * WidgetCatalog.WidgetEntry's id, which is passed with host and names to
 * ChooserDialogFragment.startWork.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.List;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final ChooserDialogFragment host;
    public final List items;
    public final String[] names;

    public ChoiceClickListener(ChooserDialogFragment host, List items, String[] names) {
        this.host = host;
        this.items = items;
        this.names = names;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Out-of-range indices, including the negative button constants, are ignored; each element
        // of items must be a WidgetEntry or the cast throws.
        if (i >= 0 && i < this.items.size()) {
            ChooserDialogFragment.startWork(this.host, this.names, ((WidgetCatalog.WidgetEntry) this.items.get(i)).id);
        }
    }
}
