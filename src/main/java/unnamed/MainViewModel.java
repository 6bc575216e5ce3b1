/*
 * Mirrors app event bus messages into live data: overloads of onEventMainThread, chosen by event
 * type, store the latest EventHolder or AppInitializer and set boolean flags.
 */
package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public final class MainViewModel extends EventBusViewModel
{
	public final MutableLiveData<EventHolder> instanceLiveData = new MutableLiveData<>();

	{
		// The combined result is discarded; only instanceLiveData is kept.
		LiveDataUtils.combine(new LiveData[]{instanceLiveData});
	}

	public final MutableLiveData<AppInitializer> eventLiveData = new MutableLiveData<>();
	public final LiveDataUtils<AppInitializer> events = LiveDataUtils.combine(
			new LiveData[]{eventLiveData});

	public final LiveDataUtils<Boolean> hasEventFlag = LiveDataUtils.combine(new LiveData[]{new SentinelLiveData()});
	public final LiveDataUtils<Boolean> hasMainFlag = LiveDataUtils.combine(new LiveData[]{new SentinelLiveData()});

	public MainViewModel()
	{
		// Passes the shared app bus, from which the handlers below receive events.
		super(AppEventBus.getInstance());
	}

	//region Handlers for EventBus messages
	@SuppressWarnings ("unused") public void onEventMainThread (final DelayedRunner event)
	{
		// Both runner event types set only hasMainFlag and store no event.
		hasMainFlag.setValue(true);
	}

	@SuppressWarnings ("unused") public void onEventMainThread (final DelayedTaskScheduler event)
	{
		hasMainFlag.setValue(true);
	}

	@SuppressWarnings ("unused") public void onEventMainThread (final EventHolder event)
	{
		instanceLiveData.setValue(event);
		hasEventFlag.setValue(true);
	}

	@SuppressWarnings ("unused") public void onEventMainThread (final AppInitializer event)
	{
		eventLiveData.setValue(event);
		hasEventFlag.setValue(true);
	}
	//endregion
}
