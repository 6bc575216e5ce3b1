package unnamed;

import androidx.lifecycle.Observer;

public final class MenuInvalidateObserver implements Observer<Integer> {
    public final AppUpdateHelper.AppUpdateCallback target;

    public MenuInvalidateObserver(AppUpdateHelper.AppUpdateCallback target) {
        this.target = target;
    }

    @Override
    public void onChanged(Integer integer) {
        // Null is ignored. Any other value, whatever its number, rebuilds the host's options menu.
        // target must be an ActivityHolder.UpdateCallback.
        if (integer != null) {
            integer.intValue();
            // 刷新宿主界面的选项菜单
            ((ActivityHolder.UpdateCallback) target).getHost().supportInvalidateOptionsMenu();
        }
    }
}
