/*
 * Observer that ignores the emitted Boolean and reloads the target view model on every change.
 */
package unnamed;

import androidx.lifecycle.Observer;

public final class RefreshObserver<T> implements Observer<Boolean> {
    public RefreshObserver(BaseViewModel targetViewModel) {
        m_Target = targetViewModel;
    }

    @Override
    public void onChanged(Boolean value) {
        m_Target.reload();
    }

    public final BaseViewModel m_Target;
}
