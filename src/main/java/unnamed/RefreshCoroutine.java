package unnamed;

import com.google.android.material.datepicker.UtcDates;

/**
 * Coroutine body that runs loadUsage exactly once and never suspends, so it returns Unit straight
 * away.
 */
@CoroutineDebugInfo(c = "com.lorsaza.gphone.uninstaller.dash.TodayUsageViewModel$Refresh$1", f = "TodayUsageViewModel.kt", l = {}, m = "invokeSuspend")
public final class RefreshCoroutine extends ResumableTask implements TwoArgFunction {

    public final TodayUsageViewModel viewModel;

    public StatsProvider scope;

    public RefreshCoroutine(TodayUsageViewModel local, ResultCallback j) {
        super(2, j);

        viewModel = local;
    }

    @Override
    public final Object invokeSuspend(Object it) {
        SuspendMarker suspendMarker = SuspendMarker.COROUTINE_SUSPENDED;
        UtcDates.龤(it);
        TodayUsageViewModel.reloadUsage(viewModel);
        return KotlinUnit.INSTANCE;
    }

    @Override
    public final ResultCallback<KotlinUnit> create(Object obj, ResultCallback<?> jj) {
        // Each launch gets a fresh instance that carries the scope it was started in.
        RefreshCoroutine refresh = new RefreshCoroutine(viewModel, jj);
        refresh.scope = (StatsProvider) obj;
        return (ResultCallback<KotlinUnit>) (ResultCallback) refresh;
    }

    @Override
    public final Object invoke(Object obj, Object continuation) {
        ResultCallback callback = (ResultCallback) continuation;
        // Builds a fresh instance and runs the reload directly instead of going through
        // invokeSuspend.
        RefreshCoroutine refresh = new RefreshCoroutine(viewModel, callback);
        refresh.scope = (StatsProvider) obj;
        KotlinUnit unit = KotlinUnit.INSTANCE;
        SuspendMarker suspendMarker = SuspendMarker.COROUTINE_SUSPENDED;
        UtcDates.龤(unit);
        TodayUsageViewModel.reloadUsage(refresh.viewModel);
        return KotlinUnit.INSTANCE;
    }

}
