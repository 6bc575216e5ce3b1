/*
 * A content provider that answers only call(); query, insert, update and delete are final no-ops,
 * and getType returns a fixed string. call() first blocks until the application reports it has
 * been created, then looks up the method name in handlers and returns the handler's bundle. Each
 * reply carries a ":rs" boolean that is true only when a handler was found and returned a non-null
 * bundle. handlers is never created here, so a subclass must assign it before registerHandler or
 * any dispatch.
 */
package unnamed;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.collection.ArrayMap;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class IpcProvider extends ContentProvider {
    public ArrayMap<String, ProviderCaller> handlers;

    @Override
    public final int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public final String getType(Uri uri) {
        return "ipc_provider/*";
    }

    @Override
    public final Uri insert(Uri uri, ContentValues initialValues) {
        return null;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);
    }

    @Override
    public final Bundle call(String method, String arg, Bundle extras) {
        AppContext app = AppContext.getInstance();
        if (app != null) {
            AtomicBoolean created = app.created;
            // The caller's thread polls every 10 ms until created turns true; an interrupt is
            // swallowed and polling goes on.
            if (!created.get()) {
                while (!created.get()) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                    }
                }
                // An extra settle delay, applied only when the call had to wait: 500 ms in debug
                // mode and 100 ms otherwise.
                long l = app.debugMode ? 500 : 100;
                try {
                    Thread.sleep(l);
                } catch (InterruptedException e) {
                }
            }
        }

        Bundle callRet = null;
        // A missing map, an unknown method or a null handler result all lead to a fresh bundle
        // with ":rs" false.
        if (handlers != null) {
            ProviderCaller handler = handlers.getOrDefault(method, null);
            if (handler != null) {
                callRet = handler.invoke(arg, extras);
                if (callRet != null) {
                    callRet.putBoolean(":rs", true);
                } else {
                    callRet = new Bundle();
                    callRet.putBoolean(":rs", false);
                }
            }
        }
        if (callRet == null) {
            callRet = new Bundle();
            callRet.putBoolean(":rs", false);
        }
        return callRet;
    }

    public boolean registerHandler(String method, ProviderCaller handler) {
        // A duplicate method name is refused and the first handler is kept; the return value tells
        // whether the new one was stored.
        if (handlers.indexOfKey(method) >= 0) {
            return false;
        } else {
            handlers.put(method, handler);
            return true;
        }
    }

    @Override
    public final Cursor query(Uri url, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public final int update(Uri uri, ContentValues values, String selection,
                            String[] selectionArgs) {
        return 0;
    }
}
