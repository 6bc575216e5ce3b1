package unnamed;

import androidx.lifecycle.Observer;

public final class ActionObserver implements Observer {
    public final BaseViewModel target;

    public ActionObserver(BaseViewModel target) {
        this.target = target;
    }

    @Override
    public void onChanged(Object obj) {
        // A non-Boolean value throws ClassCastException here. Any Boolean value leads to a
        // reload.
        Boolean completed = (Boolean) obj;
        this.target.reload();
    }
}
