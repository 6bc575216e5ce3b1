/*
 * Stores a ViewModel property in a SavedStateHandle; get and set use the given key, or the name
 * from resultProvider when the key is null.
 */
package unnamed;

import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

public final class SavedStateProperty<T>
        implements PropertyAccessor
{
    public final SavedStateHandle handle;
    public final String key;

    public SavedStateProperty(SavedStateHandle handle, String key)
    {
        this.handle = handle;
        this.key = key;
    }

    @Override
    public Object get(Object ref, ResultProvider resultProvider)
    {
        final ViewModel model = (ViewModel)ref;
        // A null key makes each call look up resultProvider.getName(), so get and set must receive
        // a provider that returns the same name.
        final String key_ = key != null ? key : resultProvider.getName();
        return handle.<T>get(key_);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void set(Object ref, ResultProvider resultProvider, Object value)
    {
        final ViewModel model = (ViewModel)ref;
        final String key_ = key != null ? key : resultProvider.getName();
        handle.<T>set(key_, (T)value);
    }
}
