package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

/**
 * Live data that passes on every value of its sources, and any value set on it directly.
 */
public final class LiveDataUtils<T> extends MediatorLiveData<T> {

    @SuppressWarnings("unchecked")
    public static <T> LiveDataUtils<T> combine(LiveData[] sources) {
        final LiveDataUtils<T> result = new LiveDataUtils<>();
        for (LiveData source : sources) {
            result.addSource((LiveData<T>) source, new Observer<T>() {
                @Override
                public void onChanged(T value) {
                    result.setValue(value);
                }
            });
        }
        return result;
    }
}
