package unnamed;

public abstract class TrackedBase extends RefreshFragment implements ActionCallback {
    public final LifecycleFragment.LifecycleHelper helper = new LifecycleFragment.LifecycleHelper(this);

    @Override
    public void onStart4() {
        // Passes the stop to the helper first, then records it in the stopped field.
        helper.dispatchStop();
        stopped = true;
    }

    public final boolean isActive() {
        return helper.isHostActive();
    }

    @Override
    public void onStart() {
        helper.markStarted();
    }

    @Override
    public void onFinish() {
        helper.visible = false;
    }

    @Override
    public void dispatchPending() {
        // Pending superclass work runs before the helper sees the resume.
        super.dispatchPending();
        helper.dispatchResume();
    }
}
