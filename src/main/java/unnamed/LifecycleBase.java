package unnamed;

/**
 * Forwards ActionCallback events to a LifecycleHelper bound to this fragment. The resume action
 * dispatches stop and the destroy action dispatches resume.
 */
public abstract class LifecycleBase extends BaseRefreshFragment implements ActionCallback {
	public final LifecycleSupport.LifecycleHelper lifecycleHelper;

	public LifecycleBase() {
		lifecycleHelper = new LifecycleSupport.LifecycleHelper(this);
	}

	@Override
	public void onResumeAction() {
		lifecycleHelper.dispatchStop();
		lifecycleChanged = true;
	}

	@Override
	public void onStartAction() {
		lifecycleHelper.markStarted();
	}

	@Override
	public void onFinish() {
		lifecycleHelper.visible = false;
	}

	@Override
	public void onDestroyAction() {
		lifecycleChanged = true;
		lifecycleHelper.dispatchResume();
	}

	public int state;
}
