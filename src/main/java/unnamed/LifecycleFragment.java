/*
 * Turns fragment resume and pause into onBegin and onFinish callbacks through LifecycleHelper.
 * onResume calls onBegin only when the host activity is a FragmentFilter that accepts this
 * fragment, while onPause always calls onFinish. The helper's visible flag is set by markStarted
 * when the fragment is resumed, and cleared by onFinish.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class LifecycleFragment extends ResultFragment implements ActionCallback {

    public final LifecycleHelper helper = new LifecycleHelper(this);

    public LifecycleFragment() {}

    @Override
    public void onBegin() {
        helper.markStarted();
    }

    @Override
    public void onPause() {
        helper.dispatchStop();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.dispatchResume();
    }

    @Override
    public void onFinish() {
        helper.visible = false;
    }

    /**
     * Works with any Fragment, but it calls back only when the fragment implements ActionCallback;
     * it holds a strong reference to that fragment.
     */
    public static final class LifecycleHelper {

        public final Fragment fragment;
        public boolean visible;

        public LifecycleHelper(Fragment fragment) {
            this.fragment = fragment;
        }

        public void markStarted() {
            // visible is only ever set to true here, and only for a resumed fragment.
            boolean shouldFix = fragment.isResumed();
            if (!shouldFix) {
                return;
            }
            visible = true;
        }

        public void dispatchStop() {
            ActionCallback callback = null;
            if (fragment instanceof ActionCallback) {
                callback = (ActionCallback) fragment;
            }
            if (callback != null) {
                callback.onFinish();
            }
        }

        public void dispatchResume() {
            if (isHostActive()) {
                ActionCallback callback = null;
                if (fragment instanceof ActionCallback) {
                    callback = (ActionCallback) fragment;
                }
                if (callback != null) {
                    callback.onBegin();
                }
            }
        }

        /**
         * Returns false when there is no activity or the activity is not a FragmentFilter;
         * otherwise the filter decides.
         */
        public boolean isHostActive() {
            final FragmentActivity activity = fragment.getActivity();
            if (activity == null) {
                return false;
            }
            if (!(activity instanceof FragmentFilter)) {
                return false;
            }
            return ((FragmentFilter) activity).accept(fragment);
        }
    }
}
