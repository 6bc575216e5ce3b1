package unnamed;

/**
 * A list page that knows whether it is the shown page: pausing reaches onFinish, and resuming
 * reaches onBegin when the host activity accepts this page.
 */
public abstract class TrackedBase extends RefreshFragment implements ActionCallback {
    public final LifecycleFragment.LifecycleHelper helper = new LifecycleFragment.LifecycleHelper(this);

    @Override
    public void onPause() {
        // Passes the stop to the helper first, then lets the fragment pause.
        helper.dispatchStop();
        super.onPause();
    }

    public final boolean isActive() {
        return helper.isHostActive();
    }

    @Override
    public void onBegin() {
        helper.markStarted();
    }

    @Override
    public void onFinish() {
        helper.visible = false;
    }

    @Override
    public void onResume() {
        // Pending superclass work runs before the helper sees the resume.
        super.onResume();
        helper.dispatchResume();
    }
}
