/*
 * Shows and edits the category of one app inside a container of an AppOpts2Wnd activity. show adds
 * the fragment once and passes the app through the arguments. onCreate moves the app into a
 * ViewModel, and onActivityCreated resolves the category label and wires the edit button. Clicking
 * that button opens the category picker for the app's package.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorsaza.gphone.uninstaller.AppOpts.AppOpts2Wnd;
import com.lorsaza.gphone.uninstaller.cat.ui.EditAppCategory2Wnd;
import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;

public final class AppCategoryFragment extends BaseFragment implements View.OnClickListener {
    public static final String CLASS_NAME = AppCategoryFragment.class.getName();
    public static final String ARG_APP_KEY = CLASS_NAME + ".ao";
    public static final String TAG = AppCategoryFragment.class.getName();

    public AppViewModel viewModel;

    public static AppCategoryFragment show(FragmentActivity activity, int containerId,
                                           PseudoAppObj appObj) {
        final FragmentManager fm = activity.getSupportFragmentManager();
        // A fragment already registered under TAG is returned as it is, so repeated calls do not
        // stack copies, and the appObj passed in is ignored for that fragment.
        AppCategoryFragment instance = (AppCategoryFragment) fm.findFragmentByTag(TAG);
        if (null == instance) {
            FragmentTransaction ft = fm.beginTransaction();

            instance = new AppCategoryFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_APP_KEY, appObj);
            instance.setArguments(args);
            ft.add(containerId, instance, TAG);

            PermissionUtils.commitTransactionSafely(activity, ft);
        }
        return instance;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        AppOpts2Wnd host = (AppOpts2Wnd) getActivity();
        if (host == null) {
            return;
        }

        // onClick returns quietly when no app was ever supplied, for example when the arguments
        // lack ARG_APP_KEY.
        final PseudoAppObj app = viewModel.selectedApp;
        if (app == null) {
            return;
        }
        final String pkgName = app.packageName;

        // Only btnCat is handled; clicks from any other id fall through with no effect.
        if (R.id.btnCat == id) {
            EditAppCategory2Wnd.openCategoryAppPicker(host, pkgName);
            host.finishOnResume = true;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppViewModel vm = new ViewModelProvider(this).get(AppViewModel.class);
        // The ViewModel keeps selectedApp across configuration changes. After the process is
        // recreated it is new and empty, so the app is read from the arguments again.
        if (null == vm.selectedApp) {
            final Bundle args = getArguments();
            if (args != null) {
                vm.selectedApp = args.getParcelable(ARG_APP_KEY);
            }
        }
        viewModel = vm;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.app_category, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // The base runs before the early returns, so it runs even when nothing is bound.
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host to be an AppOpts2Wnd; a fragment without an activity returns
        // here before any view lookup.
        final Activity ctx = (AppOpts2Wnd) getActivity();
        if (null == ctx) {
            return;
        }

        final AppViewModel vm = viewModel;
        PseudoAppObj app = vm.selectedApp;
        if (app == null) {
            return;
        } else if (app.sortOrder == Integer.MIN_VALUE) {
            app.sortOrder = UsageDao.getUserCategory(AppContext2.getAppContext(),
                    app.packageName);
        }
        // Example: a sortOrder of 5 shows the label for 5, while a sortOrder of -1 with a category
        // of 2 shows the label for 2.
        int sortOrder = app.sortOrder;
        if (sortOrder == -1) {
            // -1 時改用預設類別
            sortOrder = app.category;
        }
        TextView tvCat = (TextView) findViewById(R.id.tvCat);
        tvCat.setText(WidgetCatalog.InstanceHolder.INSTANCE.getLabel(sortOrder));

        View btnCat = findViewById(R.id.btnCat);
        // For an app that is not installed, the button is removed from the layout instead of
        // wired, so onClick is never reached for it.
        if (app.isInstalled(ctx.getPackageManager()))
            btnCat.setOnClickListener(this);
        else
            btnCat.setVisibility(View.GONE);
    }

    /**
     * Holds the app across configuration changes; it is set in onCreate and read by onClick and
     * onActivityCreated.
     */
    public static final class AppViewModel extends ViewModel {
        public PseudoAppObj selectedApp;
    }
}
