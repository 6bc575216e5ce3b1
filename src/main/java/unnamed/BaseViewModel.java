package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.ViewModel;

/**
 * View model that loads its data in refresh(). reload() asks for a refresh: requests that come
 * close together (content changes, preference changes) run it once, on the main thread.
 */
public abstract class BaseViewModel extends ViewModel {
    public static final long RELOAD_DELAY = 200;

    public final AppContext2 appContext = AppContext2.getInstance();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
        }
    };

    public abstract void refresh();

    public void reload() {
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, RELOAD_DELAY);
    }

    @Override
    public void onCleared() {
        handler.removeCallbacks(refreshTask);
        super.onCleared();
    }
}
