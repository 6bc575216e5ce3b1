/*
 * Shows the option panel for one app inside a host activity and adds itself at most once, under a
 * fixed tag. The app travels from show() through the fragment arguments into a fragment-scoped
 * view model in onCreate. onActivityCreated then wires the two option views to onClick. A click
 * either opens the app's notification-count log window or queues a task for after unlock and
 * closes the activity with a delay.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.R;
import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;
import com.lorsaza.gphone.uninstaller.wnd.NotyCountLogOfAppWnd;

/**
 * application options.
 */
public final class AppOptsFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = AppOptsFragment.class.getName();
	public static final String ARG_APP = TAG + ".ao";

	public static final String FRAGMENT_TAG = AppOptsFragment.class.getName();

	public static final class AppOptsViewModel extends ViewModel {
		// application of this fragment.
		public PseudoAppObj app;
	}

	public AppOptsViewModel viewModel;

	/**
	 * Returns any fragment already registered under FRAGMENT_TAG unchanged, ignoring the new app.
	 * Only when none exists does it build one with the app in its arguments and add it to the
	 * given container.
	 */
	public static AppOptsFragment show(FragmentActivity parent, int container, PseudoAppObj app) {
		FragmentManager fragMgr = parent.getSupportFragmentManager();
		Fragment frag = fragMgr.findFragmentByTag(FRAGMENT_TAG);
		if (frag == null) {
			FragmentTransaction tran = fragMgr.beginTransaction();
			frag = new AppOptsFragment();
			Bundle args = new Bundle();
			args.putParcelable(ARG_APP, app);
			frag.setArguments(args);
			tran.add(container, frag, FRAGMENT_TAG);
			PermissionUtils.commitTransactionSafely(parent, tran);
		}
		// The cast assumes anything found under FRAGMENT_TAG is an AppOptsFragment.
		return (AppOptsFragment) frag;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// getActivity() is null once the fragment is detached, and the click is then ignored.
		AppOpts2Wnd activity = (AppOpts2Wnd) getActivity();
		if (activity == null) {
			return;
		}
		PseudoAppObj app = viewModel.app;
		if (app == null) {
			return;
		}
		final String pkgName = app.packageName;

		if (R.id.smsOpt == viewId) {
			NotyCountLogOfAppWnd.start(activity, pkgName, app.appName);
			// The host activity's finishOnResume flag is set only after the log window has been
			// started.
			activity.finishOnResume = true;
		} else if (R.id.permissionOpt == viewId) {
			// The app's notifications stop being counted once the lock is passed.
			UsageDao.runAfterUnlock(activity, new AddToSetTask(activity, pkgName));
			// The activity is closed with a delay.
			activity.finishDelayed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The model is scoped to this fragment. The app is read from the arguments only while the
		// model holds none, and after recreation the model keeps the earlier value.
		AppOptsViewModel model = new ViewModelProvider(this).get(AppOptsViewModel.class);
		if (model.app == null) {
			Bundle bundle = getArguments();
			if (bundle != null) {
				model.app = bundle.getParcelable(ARG_APP);
			}
		}
		viewModel = model;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.app_opts_frag, container, false);
	}

	/**
	 * Listeners are attached only after the view exists. Without an activity or an app, neither
	 * option reacts to clicks.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		AppOpts2Wnd activity = (AppOpts2Wnd) getActivity();
		if (activity == null) {
			return;
		}
		PseudoAppObj app = viewModel.app;
		if (app == null) {
			return;
		}
		View v;

		v = findViewById(R.id.smsOpt);
		v.setOnClickListener(this);

		v = findViewById(R.id.permissionOpt);
		v.setOnClickListener(this);
	}
}
