package unnamed;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import de.greenrobot.event.EventBus;

/**
 * A {@link ViewModel} base class that automatically registers and unregisters
 * for EventBus events, according to its lifecycle.
 */
public abstract class EventBusViewModel extends ViewModel {

	public final EventBus eventBus;

	/**
	 * Construct the ViewModel and register for EventBus events.
	 *
	 * @param eventBus The EventBus instance to register on.
	 */
	public EventBusViewModel(EventBus eventBus) {
		this.eventBus = eventBus;
		eventBus.register(this);
	}

	/**
	 * Get a ViewModel with the specified class and tie it to the lifecycle of fragment,
	 * registering for EventBus events during the ViewModel lifecycle.
	 *
	 * @param fragment   Use this to create/get ViewModel.
	 * @param modelClass The class of the ViewModel to create an instance of it if it is not present.
	 * @return A ViewModel that is an instance of the given type.
	 */
	public static <T extends EventBusViewModel> T obtain(Fragment fragment, Class<T> modelClass) {
		// ViewModelProvider returns the existing instance for this fragment's scope, so
		// registration in the constructor happens once per instance.
		return new ViewModelProvider(fragment).get(modelClass);
	}

	@Override
	public void onCleared() {
		// Runs when the fragment's ViewModel scope ends, ending the bus subscription made in the
		// constructor.
		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this);
		}
	}
}
