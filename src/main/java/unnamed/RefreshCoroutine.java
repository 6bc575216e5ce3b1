/*
 * Coroutine body that reloads a TodayUsageViewModel's usage on whatever context launches it. It
 * has no suspension points, so invokeSuspend runs to completion in one step and returns Unit.
 * create and invoke each build a fresh instance bound to the given scope.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

@DebugMetadata(c = "com.lorsaza.gphone.uninstaller.dash.TodayUsageViewModel$Refresh$1", f = "TodayUsageViewModel.kt", l = {}, m = "invokeSuspend")
public final class RefreshCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final TodayUsageViewModel viewModel;

    public CoroutineScope scope;

    public RefreshCoroutine(TodayUsageViewModel local, Continuation j) {
        // Arity 2 covers the scope argument plus the continuation.
        super(2, j);

        viewModel = local;
    }

    @Override
    public final Object invokeSuspend(Object it) {
        CoroutineSingletons suspendMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
        // Rethrows if the incoming result carries a failure, before any work runs.
        ResultKt.throwOnFailure(it);
        TodayUsageViewModel.reloadUsage(viewModel);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation<Unit> create(Object obj, Continuation<?> jj) {
        RefreshCoroutine refresh = new RefreshCoroutine(viewModel, jj);
        refresh.scope = (CoroutineScope) obj;
        return (Continuation<Unit>) (Continuation) refresh;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        Continuation callback = (Continuation) continuation;
        RefreshCoroutine refresh = new RefreshCoroutine(viewModel, callback);
        refresh.scope = (CoroutineScope) obj;
        Unit unit = Unit.INSTANCE;
        CoroutineSingletons suspendMarker = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(unit);
        TodayUsageViewModel.reloadUsage(refresh.viewModel);
        return Unit.INSTANCE;
    }

}
