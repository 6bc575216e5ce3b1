/*
 * Walks the package cursor on a background loader and copies each row's note into AppListStore
 * under its package name, reporting progress as it goes.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Copies each package's note from the package table into AppListStore, publishing progress along
 * the way.
 */
public final class AppLogLoader extends BaseAsyncLoader {

    /**
     * Keeps the application context, not the one passed in, so the loader holds no reference to a
     * shorter-lived context.
     */
    @SuppressLint("StaticFieldLeak")
    public Context appContext;

    public AppLogLoader(Context ctx, Bundle args) {
        super(ctx, args);

        appContext = ctx.getApplicationContext();
    }

    @Override
    public Object loadInBackground() {
        final AppListStore appStore = AppListStore.getInstance();

        int index = 0;
        // Columns 1 and 10 of this cursor are read as the package name and the note.
        final Cursor categories = UsageDao.queryCategoryPackages(appContext);
        if (categories != null) {
            final int count = categories.getCount();

            do {
                final String pkg = categories.getString(1);
                final String note = categories.getString(10);

                // Rows with an empty package name are skipped, but still count toward progress.
                if (!TextUtils.isEmpty(pkg)) {
                    appStore.setNote(pkg, note);
                }

                ++index;
                // report progress once every ten rows
                if (index % 10 == 1) {
                    // The string resource is formatted with the rows so far and the total; with 45
                    // rows, messages go out at rows 1, 11, 21, 31 and 41.
                    publishProgress(context.getString(2131821114, index, count));
                }
            } while (categories.moveToNext());

            categories.close();
        }

        // Always reports true; it gives no count of rows stored.
        return true;
    }
}
