/*
 * Coroutine body that counts apps per category key and returns the counts in a SparseIntArray.
 * invoke calls create, which makes a new instance over the same apps list and stores the scope,
 * then runs invokeSuspend on that copy with Unit. invokeSuspend puts the list size under
 * Integer.MIN_VALUE, then adds one for each app under its key.
 */
package unnamed;

import android.util.SparseIntArray;

import com.lorsaza.gphone.uninstaller.AppList.AppObj;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.lorsaza.gphone.uninstaller.cat.ui.CategoryAppsViewModel$_SetAppNumOfEachCategory$2", f = "EditAppCategory2Wnd.kt", l = {}, m = "invokeSuspend")
public final class CountAppsPerCategory extends SuspendLambda implements Function2<Object, Object, Object> {
    public CoroutineScope scope;
    public final ArrayList apps;

    @Override
    public final Object invoke(Object p1, Object p2) {
        return ((CountAppsPerCategory)(Continuation)this.create(p1, ((Continuation)p2))).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(result);
        SparseIntArray counts = new SparseIntArray();
        // Integer.MIN_VALUE holds the total number of apps.
        counts.put(Integer.MIN_VALUE, this.apps.size());
        Iterator iterator = this.apps.iterator();
        while(iterator.hasNext()) {
            Object item = iterator.next();
            int sortOrder = ((AppObj)item).sortOrder;
            // sortOrder -1 means the app's category is used instead; for example, sortOrder 3
            // counts under 3, while sortOrder -1 with category 5 counts under 5. Each element must
            // be an AppObj for the cast to succeed.
            int appCatId = sortOrder == -1 ? ((AppObj)item).category : sortOrder;
            // SparseIntArray.get returns 0 for a missing key, so the first app with a key stores 1
            // and the next stores 2.
            counts.put(appCatId, counts.get(appCatId) + 1);
        }
        return counts;
    }

    public CountAppsPerCategory(ArrayList list, Continuation completion) {
        super(2, completion);
        this.apps = list;
    }

    @Override
    public final Continuation<Unit> create(Object p1, Continuation<?> p2) {
        CountAppsPerCategory task = new CountAppsPerCategory(this.apps, ((Continuation)p2));
        task.scope = ((CoroutineScope)p1);
        return (Continuation<Unit>)(Continuation)task;
    }
}
