package unnamed;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * The app's fragment base.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The page's next tutorial step for its window: 1 when it has none, 2 when its target could
     * not be shown, 3 when a hint is shown.
     */
    public int getMaxDepth(int step, boolean firstLaunch) {
        return 1;
    }

    /** A view of this fragment's content, or null before the view exists. */
    public final <T extends View> T findViewById(int id) {
        View root = getView();
        return root == null ? null : root.<T>findViewById(id);
    }
}
