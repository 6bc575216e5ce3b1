package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * Restores a zip backup into the app's database: the data provider runs BackupRestorer on the
 * file named in the import URI, inside its own database.
 */
public final class Restorer {
    public static final String DATA = "content://com.lorsaza.gphone.uninstaller.pro.data/";
    public static final Uri IMPORT_URI = Uri.parse(DATA + "import/file");
    /** The recorded history that a restore replacing the current data removes first. */
    public static final String[] HISTORY = {"install/time", "usage/time", "checky/time", "act/time"};

    /** The provider's URI for importing the file at path (the path goes URL-encoded in one segment). */
    public static Uri importUri(String path) {
        try {
            return IMPORT_URI.buildUpon().appendPath(URLEncoder.encode(path, "UTF-8")).build();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the number of restored records; BackupRestorer broadcasts the progress and the
     * outcome and writes the import log.
     */
    public static int restore(Context context, String path) {
        return context.getContentResolver().bulkInsert(importUri(path), new ContentValues[0]);
    }

    public static void clearHistory(Context context) {
        for (String table : HISTORY) {
            context.getContentResolver().delete(Uri.parse(DATA + table), null, null);
        }
    }

    /**
     * Runs one restore off the main thread for ImportExportSrvc, then posts a FinishEvent and stops
     * the service request that started it. With clearExisting the recorded history is removed
     * first, so the backup replaces the current data instead of adding to it.
     */
    public static final class RestoreTask extends BackgroundTask {
        public final WeakReference<ForegroundService> serviceRef;
        public final Context appContext;
        public final int startId;
        public final String fileName;
        public final boolean clearExisting;

        public RestoreTask(ForegroundService service, int startId, String fileName, boolean clearExisting) {
            super(-4);
            this.serviceRef = new WeakReference<>(service);
            this.appContext = service.getApplicationContext();
            this.startId = startId;
            this.fileName = fileName;
            this.clearExisting = clearExisting;
        }

        @Override
        public Object doInBackground(Object[] params) {
            boolean success = false;
            try {
                if (clearExisting) {
                    clearHistory(appContext);
                }
                success = restore(appContext, fileName) > 0 && BackupFiles.getLog() == null;
            } catch (Exception e) {
                CommonUtils.logError(appContext, "restore " + fileName, e);
            }
            return success;
        }

        @Override
        public void onPostExecute(Object result) {
            AppEventBus.post(new FinishEvent(DumpWriter.isTrue((Boolean) result)));
            final ForegroundService service = serviceRef.get();
            if (service != null) {
                service.stopSelfResult(startId);
            }
            serviceRef.clear();
        }
    }
}
