/*
 * Base loader that keeps its last result in result and runs the load cycle around it.
 * onStartLoading redelivers a cached result, then force-loads only when content changed or nothing
 * is cached, and only if no background load is running. deliverResult drops data after a reset and
 * passes it on only while started. Subclasses supply loadInBackground.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.AsyncTaskLoader;

public abstract class BaseAsyncLoader2<D> extends AsyncTaskLoader<D>
{
    public D result = null;
    public Bundle args;

    public BaseAsyncLoader2(Context context, Bundle extras) {
        super(context);
        args = extras;
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    public void onAbandon() {
    }

    @Override
    public void onCanceled(D data) {
    }

    @Override
    public void onForceLoad() {
        if (result != null) {
            result = null;
        }

        super.onForceLoad();
    }

    @Override
    public void onReset() {
        if (result != null) {
            result = null;
        }
    }

    @Override
    public void cancelLoadInBackground() {
    }

    public boolean loadingInBackground;

    @Override
    public D onLoadInBackground() {
        // loadingInBackground is read and written under this lock, so onStartLoading cannot start
        // a second load while one is still running.
        synchronized (this) {
            loadingInBackground = true;
        }
        D data = loadInBackground();
        synchronized (this) {
            loadingInBackground = false;
            return data;
        }
    }

    @Override
    public void onStartLoading() {
        if (result != null && !isReset()) {
            deliverResult(result);
        }
        synchronized (this) {
            if (loadingInBackground) {
                return;
            }
        }
        boolean contentChanged = takeContentChanged();
        if (contentChanged || result == null) {
            onForceLoad();
        }
    }

    @Override
    public void onStopLoading() {
        super.onStopLoading();
    }
}
