/*
 * Fragment that shows the install details of one PseudoAppObj inside an AppOpts2Wnd host: last
 * update time, installed version with active state, first install time, installer label, and a row
 * of action buttons. show() adds at most one instance per tag and passes the object as an
 * argument. onCreate moves that argument into a ViewModel. onActivityCreated fills the views from
 * it and wires only the visible buttons to onClick. The launch, uninstall and install actions run
 * only through UsageDao.runAfterUnlock, and the install action's dialog id comes back to
 * onPositive carrying a "pkg:" prefix.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;
import com.lorsaza.gphone.uninstaller.wnd.InstallLogOfAppWnd;

import java.util.ArrayList;

public final class AppInstallInfoFragment extends BaseFragment
        implements View.OnClickListener, ConfirmDialogFragment2.ConfirmListener {
    /**
     * Set in onCreate; onClick and onActivityCreated read appObj through it, so both rely on
     * onCreate having run first.
     */
    public AppInfoViewModel viewModel;

    public static final String CLASS_NAME = AppInstallInfoFragment.class.getName();
    /**
     * show() looks instances up by this tag, so repeated calls reuse the fragment already added
     * instead of stacking new ones.
     */
    public static final String FRAGMENT_TAG = CLASS_NAME;
    public static final String ARG_APP_OBJ = CLASS_NAME + ".ao";

    /**
     * When a fragment already exists under FRAGMENT_TAG it is returned as is and the packageObj
     * given here is not applied to it; otherwise a new one gets packageObj in its arguments and is
     * added to containerViewId through PermissionUtils.commitTransactionSafely.
     */
    public static AppInstallInfoFragment show(FragmentActivity activity, int containerViewId, PseudoAppObj packageObj) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            final FragmentTransaction tx = fm.beginTransaction();
            fragment = new AppInstallInfoFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_APP_OBJ, packageObj);
            fragment.setArguments(args);
            tx.add(containerViewId, fragment, AppInstallInfoFragment.FRAGMENT_TAG);
            PermissionUtils.commitTransactionSafely(activity, tx);
        }
        return (AppInstallInfoFragment) fragment;
    }

    @Override
    public void onClick(View v) {
        // Returns early when the host is gone or no app object is loaded; the log button and both
        // time rows open the install log directly, while the other actions are deferred to
        // UsageDao.runAfterUnlock.
        final int id = v.getId();
        // The host must be an AppOpts2Wnd; any other activity type makes this cast throw
        // ClassCastException.
        final AppOpts2Wnd wnd = (AppOpts2Wnd) getActivity();
        if (wnd == null) {
            return;
        }
        final PseudoAppObj packageObj = viewModel.appObj;
        if (packageObj == null) {
            return;
        }
        final String packageName = packageObj.packageName;

        if (R.id.action_log == id || R.id.install_time == id || R.id.first_install_time == id) {
            //view install log
            InstallLogOfAppWnd.start(getActivity(), packageName, packageObj.appName);
            wnd.finishOnResume = true;
        } else if (R.id.action_play == id) {
            //launch app
            Runnable action = new Runnable() {
                public void run() {
                    // finishOnResume is set only when openAppInfo reports success, so a failed
                    // open leaves the host flag untouched.
                    if (AppUtils.openAppInfo(wnd, packageObj.packageName, 0)) {
                        wnd.finishOnResume = true;
                    }
                }
            };
            UsageDao.runAfterUnlock(wnd, action);
        } else if (R.id.action_uninstall == id) {
            //uninstall app
            Runnable action = new Runnable() {
                public void run() {
                    // When the root confirm dialog is shown, its answer starts the uninstall and
                    // closes the host (RootConfirmListener).
                    if (!AppListFragment5.RootConfirmDialog.show(AppInstallInfoFragment.this, 1, packageName)) {
                        // Reached when the root dialog was not shown; the system uninstall screen
                        // is then started straight from this fragment.
                        CommonUtils.startUninstallActivity(AppInstallInfoFragment.this, packageName, 0);
                        wnd.finishOnResume = true;
                    }
                }
            };
            UsageDao.runAfterUnlock(wnd, action);
        } else if (R.id.action_install == id) {
            //install app
            Runnable action = new Runnable() {
                public void run() {
                    AppInstallInfoFragment f = AppInstallInfoFragment.this;
                    // The dialog id is "pkg:" plus the package name so that onPositive can get the
                    // package back by cutting the prefix.
                    MessageDialogFragment.show(f, "pkg:" + packageName, f.getString(R.string.install_app),
                            f.getString(R.string.ask_install_app), f.getString(R.string.ok), f.getString(android.R.string.cancel));
                }
            };
            UsageDao.runAfterUnlock(wnd, action);
        }
    }

    @Override
    public void onPositive(String id) {
        if (TextUtils.isEmpty(id) || !id.startsWith("pkg:")) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // 4 is the length of "pkg:"; for example "pkg:a.b" yields "a.b".
        String packageName = id.substring(4);
        // DeleteAppsTask.show takes a list, so the single name is wrapped in a one-element list.
        ArrayList<String> packageNames = new ArrayList<>(1);
        packageNames.add(packageName);

        AppListFragment2.DeleteAppsTask.show(activity, packageNames);
    }

    @Override
    public void onNegative(String id) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The model is scoped to this fragment, so after a configuration change the same instance
        // comes back with its appObj already set.
        AppInfoViewModel viewModel = new ViewModelProvider(this).get(AppInfoViewModel.class);

        // The arguments are read only when the view model does not already hold appObj.
        if (viewModel.appObj == null) {
            final Bundle args = getArguments();
            if (args != null) {
                viewModel.appObj = (PseudoAppObj) args.getParcelable(ARG_APP_OBJ);
            }
        }
        this.viewModel = viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.app_install_info, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final AppOpts2Wnd wnd = ((AppOpts2Wnd) getActivity());
        if (wnd == null) {
            return;
        }

        final PseudoAppObj packageObj = viewModel.appObj;
        if (packageObj == null) {
            return;
        }
        final PackageManager pm = wnd.getPackageManager();

        final int installState = packageObj.installState;
        final long firstInstallTime = packageObj.firstInstallTime;
        final long lastUpdateTime = packageObj.lastUpdateTime;

        // Formats the time with weekday, date, year and time, all abbreviated in the user's
        // locale.
        String timeStr = DateUtils.formatDateTime(wnd, lastUpdateTime,
                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL);

        final TextView textView = (TextView) findViewById(R.id.install_time);
        textView.setText(timeStr);
        textView.setOnClickListener(this);

        final String versionInfo;
        // An installState of 2 or installed being false both show "not installed"; otherwise 1
        // reads as active and any other value as inactive.
        if (2 == installState || !packageObj.installed) {
            versionInfo = getString(R.string.not_installed);
        } else {
            String installationState = 1 == installState ? getString(R.string.currently_active)
                    : getString(R.string.currently_inactive);
            versionInfo = getString(R.string.installed_and_version,
                    packageObj.versionName, installationState);
        }
        ((TextView) this.findViewById(R.id.install_version)).setText(versionInfo);

        // The first-install row is hidden when its time equals the last update time, since it
        // would repeat the row above, or when firstInstallTime is Long.MIN_VALUE.
        if (firstInstallTime == lastUpdateTime
                || firstInstallTime == Long.MIN_VALUE) {
            findViewById(R.id.first_install_time_row).setVisibility(View.GONE);
        } else {
            String firstInstallTimeStr = DateUtils.formatDateTime(wnd, firstInstallTime,
                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                    | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_ALL);
            final TextView firstInstallTv = (TextView) findViewById(R.id.first_install_time);
            firstInstallTv.setText(firstInstallTimeStr);
            firstInstallTv.setOnClickListener(this);

            // The method label always comes from index 2, so app_install_methods must hold at
            // least three entries.
            final String[] installMethods = getResources().getStringArray(R.array.app_install_methods);
            ((TextView) findViewById(R.id.first_install_method)).setText(installMethods[2]);
        }

        final String installerPkg;
        // The installer is queried only for installed packages; an exception from
        // getInstallerPackageName leaves it null, and null or empty hides the installer row.
        if (2 != installState && packageObj.installed) {
            String tmpl = null;
            try {
                tmpl = pm.getInstallerPackageName(packageObj.packageName);
            } catch (Exception e) {
                // suppress error
            }
            installerPkg = tmpl;
        } else {
            installerPkg = null;
        }
        if (TextUtils.isEmpty(installerPkg)) {
            findViewById(R.id.installer_pkg_row).setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.installer_pkg)).setText(AppUtils.getAppLabel(wnd, installerPkg));
        }

        final boolean installed = packageObj.installed;
        final boolean userApp = AppUtils2.isUserApp(pm, packageObj.packageName);

        // Button rules: log for user apps or uninstalled ones, launch for installed ones,
        // uninstall for installed user apps, install only when not installed and the host came
        // from an intent; hidden buttons get no listener.
        View btn = findViewById(R.id.action_log);
        if (userApp || !installed) {
            btn.setOnClickListener(this);
        } else {
            btn.setVisibility(View.GONE);
        }

        btn = findViewById(R.id.action_play);
        if (installed) {
            btn.setOnClickListener(this);
        } else {
            btn.setVisibility(View.GONE);
        }

        btn = findViewById(R.id.action_uninstall);
        if (installed && userApp) {
            btn.setOnClickListener(this);
        } else {
            btn.setVisibility(View.GONE);
        }

        final boolean fromIntent = wnd.fromIntent;

        btn = findViewById(R.id.action_install);
        if (!installed && fromIntent) {
            btn.setOnClickListener(this);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    /**
     * Holds the app object across configuration changes; onCreate fills it once from the
     * arguments.
     */
    public static final class AppInfoViewModel extends ViewModel {
        public PseudoAppObj appObj;
    }
}
