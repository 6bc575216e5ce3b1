/*
 * Routes content-provider inserts, updates and deletes either straight to a shared ContentResolver
 * or, while a batch is open, into a list of ContentProviderOperations that are applied together at
 * the end. startBatch and endBatch flip one atomic flag on a singleton that is created lazily, and
 * every access to the pending list synchronizes on that list. Calls must be paired: startBatch
 * fails while a batch is open, and endBatch returns null when none is. Resolver failures are
 * logged through CommonUtils.logError and become null or 0 results instead of being thrown.
 */
package unnamed;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

public final class BatchedContentOps {
    /**
     * Fetched once when the singleton is created and shared by every direct call and every batch
     * apply.
     */
    public final ContentResolver resolver = AppContext2.getAppContext().getContentResolver();
    /**
     * True between a successful startBatch and the matching endBatch; insert, update and delete
     * read it to decide whether to queue.
     */
    public final AtomicBoolean batchActive = new AtomicBoolean(false);
    /**
     * Operations queued during a batch, kept in call order, which is the order applyBatch receives
     * them.
     */
    public final ArrayList<ContentProviderOperation> pendingOperations = new ArrayList<>();

    /**
     * Holder idiom: the JVM creates the instance once, thread-safely, the first time
     * InstanceHolder is touched.
     */
    public static final class InstanceHolder {
        public static final BatchedContentOps instance = new BatchedContentOps();
    }

    private BatchedContentOps() {
    }

    /**
     * The context argument is not read. compareAndSet lets only one of two concurrent callers win.
     * A true result means the caller now owns the batch and must call endBatch to apply or discard
     * what gets queued.
     */
    public static boolean startBatch(Context context) {
        BatchedContentOps batchOps = BatchedContentOps.InstanceHolder.instance;
        if (!batchOps.batchActive.compareAndSet(false, true)) {
            return false;
        }
        synchronized (batchOps.pendingOperations) {
            batchOps.pendingOperations.clear();
            return true;
        }
    }

    /**
     * The flag is flipped back first, so a second endBatch returns null. The lock is held through
     * the whole apply, so concurrent insert, update and delete calls wait until it ends. A null
     * result means one of three things: no batch was open, applyChanges was false, or a
     * single-chunk apply failed.
     */
    public static ContentProviderResult[] endBatch(Context context, boolean applyChanges) {
        BatchedContentOps batchOps = BatchedContentOps.InstanceHolder.instance;
        if (!batchOps.batchActive.compareAndSet(true, false)) {
            return null;
        }
        synchronized (batchOps.pendingOperations) {
            ContentProviderResult[] results = applyChanges
                ? applyOperations(context, BatchedContentOps.InstanceHolder.instance.resolver,
                    "com.lorsaza.gphone.uninstaller.pro.data", batchOps.pendingOperations)
                : null;
            batchOps.pendingOperations.clear();
            return results;
        }
    }

    public static boolean isBatching() {
        return BatchedContentOps.InstanceHolder.instance.batchActive.get();
    }

    // Large batches are applied in chunks of 500 operations; failed chunks are logged and skipped.
    public static ContentProviderResult[] applyOperations(Context context,
            ContentResolver resolver, String authority,
            ArrayList<ContentProviderOperation> ops) {
        // Example: 1,200 operations run as chunks 0–499, 500–999 and 1000–1199. If the middle
        // chunk throws, the result holds only 700 entries, so results no longer line up with the
        // input by index.
        int total = ops.size();
        // At 500 or fewer, a failure returns null, whereas the chunked path below returns whatever
        // partial results it collected.
        if (total <= 500) {
            try {
                return resolver.applyBatch(authority, ops);
            } catch (Exception e) {
                CommonUtils.logError(context, "_ApplyBatch", e);
                return null;
            }
        }
        ArrayList<ContentProviderResult> allResults = new ArrayList<>();
        ArrayList<ContentProviderOperation> chunk = new ArrayList<>();
        for (int i = 0; i < total; ) {
            int end = Math.min(total, i + 500);
            // One chunk list is reused across passes; clearing it before each copy keeps earlier
            // operations from being applied again.
            chunk.clear();
            chunk.addAll(ops.subList(i, end));
            try {
                allResults.addAll(Arrays.asList(resolver.applyBatch(authority, chunk)));
            } catch (Exception e) {
                CommonUtils.logError(context, "_ApplyBatch", e);
            }
            i = end;
        }
        return allResults.toArray(new ContentProviderResult[0]);
    }

    /**
     * While batching, this returns the input uri instead of the new row's uri, because the row
     * does not exist until endBatch applies the batch.
     */
    public static Uri insert(Context context, Uri uri, ContentValues values) {
        if (isBatching()) {
            BatchedContentOps batchOps = BatchedContentOps.InstanceHolder.instance;
            synchronized (batchOps.pendingOperations) {
                batchOps.pendingOperations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
                return uri;
            }
        }
        try {
            return BatchedContentOps.InstanceHolder.instance.resolver.insert(uri, values);
        } catch (Exception e) {
            CommonUtils.logError(context, "insert " + uri, e);
            return null;
        }
    }

    /**
     * The call goes straight to the resolver and returns its count, or 0 after logging a failure.
     */
    public static int bulkInsert(Context context, Uri uri, ContentValues[] values) {
        if (isBatching()) {
        }
        try {
            return BatchedContentOps.InstanceHolder.instance.resolver.bulkInsert(uri, values);
        } catch (Exception e) {
            CommonUtils.logError(context, "bulk insert " + uri, e);
            return 0;
        }
    }

    /**
     * While queued, it returns 1 even though the real number of matched rows is known only after
     * endBatch applies the batch.
     */
    public static int update(Context context, Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        if (isBatching()) {
            BatchedContentOps batchOps = BatchedContentOps.InstanceHolder.instance;
            synchronized (batchOps.pendingOperations) {
                batchOps.pendingOperations.add(ContentProviderOperation.newUpdate(uri)
                    .withValues(values).withSelection(selection, selectionArgs).build());
                return 1;
            }
        }
        try {
            return BatchedContentOps.InstanceHolder.instance.resolver.update(uri, values, selection, selectionArgs);
        } catch (Exception e) {
            CommonUtils.logError(context, "update " + uri, e);
            return 0;
        }
    }

    /**
     * Follows the same rule as update: 1 when queued, the resolver's row count when run directly,
     * and 0 after a logged failure.
     */
    public static int delete(Context context, Uri uri, String selection, String[] selectionArgs) {
        if (isBatching()) {
            BatchedContentOps batchOps = BatchedContentOps.InstanceHolder.instance;
            synchronized (batchOps.pendingOperations) {
                batchOps.pendingOperations.add(ContentProviderOperation.newDelete(uri)
                    .withSelection(selection, selectionArgs).build());
                return 1;
            }
        }
        try {
            return BatchedContentOps.InstanceHolder.instance.resolver.delete(uri, selection, selectionArgs);
        } catch (Exception e) {
            CommonUtils.logError(context, "delete " + uri, e);
            return 0;
        }
    }
}
