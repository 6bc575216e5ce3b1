package unnamed;

import androidx.lifecycle.Observer;

public final class ActionObserver implements Observer {
    public final ActionSource.Handler target;

    public ActionObserver(ActionSource.Handler target) {
        this.target = target;
    }

    @Override
    public void onChanged(Object obj) {
        // A non-Boolean value throws ClassCastException here. Any Boolean value leads to a
        // refresh.
        Boolean completed = (Boolean) obj;
        this.target.refresh();
    }
}
