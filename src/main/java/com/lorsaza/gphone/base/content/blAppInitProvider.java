/*
 * Runs start-up checks from a ContentProvider's onCreate, which the platform calls before the
 * Application's onCreate; the data methods do nothing. initialize checks that a context with
 * resources and configuration exists and that one string resource is non-empty, stores the outcome
 * and, if the provider's own call fails, ends the process. ensureInitialized lets later callers
 * retry without that exit.
 */
package com.lorsaza.gphone.base.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import unnamed.ProcessHelper;
import unnamed.StringRes;

public final class blAppInitProvider extends ContentProvider {
    /**
     * Null until initialize first runs, then its last result; written and read under the class
     * lock.
     */
    public static Boolean initialized;

    /**
     * Reruns initialize with first false, so a failed check here returns false instead of ending
     * the process.
     */
    public static synchronized boolean ensureInitialized(Context context) {
        if ((null == blAppInitProvider.initialized) || !blAppInitProvider.initialized) {
            blAppInitProvider.initialize(context, false);
        }
        return blAppInitProvider.initialized;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        final Context context = getContext();
        initialize(context, true);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public static boolean initialize(Context context, boolean first) {
        boolean ok = true;
        if ((null == context) || (null == context.getResources()) || (null == context.getResources().getConfiguration())) {
            ok = false;
        }
        try {
            // A missing resource throws too, and either way ok becomes false.
            if ((ok) && TextUtils.isEmpty(context.getString(StringRes.bl_disagree))) {
                throw new Exception("failed to get R.string.bl_disagree!");
            }
        } catch (Exception e) {
            ok = false;
        }
        if (!ok) {
            if (first) {
                ProcessHelper.killProcessAndExit();
            }
        }
        // Stored even when false, so a later ensureInitialized call tries again.
        synchronized (blAppInitProvider.class) {
            blAppInitProvider.initialized = ok;
        }
        if (ok) {
            // From Android 9 one WebView data directory cannot be shared between processes, so
            // processes that ProcessHelper.isMainOrBgProcess accepts get their own suffix and the
            // rest disable WebView; both calls throw once WebView is in use.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                if (ProcessHelper.isMainOrBgProcess(context)) {
                    String processName = ProcessHelper.getProcessSuffix(context);
                    try {
                        WebView.setDataDirectorySuffix(processName);
                    } catch (Throwable e) {
                        // just for safe here.
                    }
                } else {
                    try {
                        WebView.disableWebView();
                    } catch (Throwable e) {
                        // just for safe here.
                    }
                }
            }
        }
        return ok;
    }
}
