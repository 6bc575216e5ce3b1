/*
 * A fragment base class that holds a result from onActivityResult and hands it to deliverResult at
 * the next onResume, so subclasses handle results only while resumed. pendingRequestCode is the
 * shared flag: -1 means nothing is waiting, onActivityResult sets it, and onResume delivers and
 * resets it before calling super. It also provides view lookups through
 * CommonUtils.findViewByIdSafe, a lifecycle check, self-removal by tag from the activity's
 * FragmentManager, and access to the host activity as a RunnableScheduler.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

public abstract class ResultFragment extends Fragment {

    public int resultCode;
    public Intent resultData;
    /**
     * -1 marks "no result waiting". A result whose request code is itself -1 looks the same as
     * none and is never delivered.
     */
    public int pendingRequestCode = -1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Delivery happens before super.onResume, with the values kept by onActivityResult.
        // resultData is cleared so the Intent is not held, while resultCode keeps its last value.
        if (-1 != pendingRequestCode) {
            this.deliverResult(pendingRequestCode, resultCode, resultData);
            pendingRequestCode = -1;
            resultData = null;
        }
        super.onResume();
    }

    public final <E extends View> E findViewById2(int id) {
        return CommonUtils.findViewByIdSafe(getView(), id);
    }

    public boolean isStarted() {
        return getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
    }

    /**
     * Same lookup as findViewById2, but a missing view, or a view that is not yet created, ends in
     * a NullPointerException instead of a null return.
     */
    public final <E extends View> E findViewByIdOrThrow(int id) {
        E view;
        try {
            view = CommonUtils.findViewByIdSafe(getView(), id);
            if (null == view) {
                throw new NullPointerException();
            }
        } catch (NullPointerException e) {
            throw e;
        }
        return view;
    }

    /**
     * Looks the fragment up by its own tag, so an untagged or already-removed fragment makes this
     * return without doing anything.
     */
    public void removeSelfFromManager() {
        FragmentActivity activity = requireActivity();
        String tag = getTag();
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (null == fragment) {
            return;
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove(fragment);
        // The removal is committed only while the window is usable. Any failure from commit is
        // swallowed, so the call never throws from here.
        if (PermissionUtils.isWindowUsable(activity)) {
            try {
                transaction.commit();
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Hook for subclasses. It is called from onResume with the result stored earlier and does
     * nothing by default.
     */
    public void deliverResult(int requestCode, int resultCode, Intent data) {
    }

    public final RunnableScheduler getHostActivity() {
        // Returns null while the fragment is detached, when the activity is invalid, or when the
        // activity is not a RunnableScheduler.
        if (isDetached() || ActivityBase.IsWndInvalid(getActivity())) {
            return null;
        }
        FragmentActivity activity = this.getActivity();
        if (activity instanceof RunnableScheduler) {
            return (RunnableScheduler) activity;
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only stores the result here. Handling waits for onResume, which calls deliverResult.
        pendingRequestCode = requestCode;
        this.resultCode = resultCode;
        resultData = data;
    }
}
