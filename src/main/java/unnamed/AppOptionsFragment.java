/*
 * Shows a panel of actions for one app inside an AppOpts2Wnd host activity. show() adds the
 * fragment once under a fixed tag, with the app object in its arguments; onCreate moves that
 * object into a fragment-scoped ViewModel, and onActivityCreated hides or wires each action row
 * from the app's install and ignore state. onClick dispatches by view id, and each action either
 * closes the host after a delay or sets finishOnResume so the host closes when the user comes back
 * to it.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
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
import com.lorsaza.gphone.uninstaller.comm.PseudoAppObj;
import com.lorsaza.gphone.uninstaller.wnd.NoteWnd;

public final class AppOptionsFragment extends BaseFragment implements View.OnClickListener
{
    public static final String CLASS_NAME = AppOptionsFragment.class.getName();
    /**
     * Bundle key for the app object; the class-name prefix keeps it apart from other argument
     * keys.
     */
    public static final String ARG_APP = CLASS_NAME + ".ao";
    /**
     * Same value as CLASS_NAME; show() looks the fragment up by this tag to avoid adding a second
     * copy.
     */
    public static final String TAG = AppOptionsFragment.class.getName();

    public AppOptionsViewModel viewModel;

    public static AppOptionsFragment show(FragmentActivity activity, int targetFrameLayout, PseudoAppObj appObj)
    {
        FragmentManager mgr = activity.getSupportFragmentManager();
        Fragment fragment = mgr.findFragmentByTag(TAG);

        // An existing instance is returned as it is, so a second call with a different appObj
        // still shows the first app.
        if (fragment == null)
        {
            FragmentTransaction tran = mgr.beginTransaction();
            fragment = new AppOptionsFragment();
            Bundle args = new Bundle();
            args.putParcelable(ARG_APP, appObj);
            fragment.setArguments(args);
            tran.add(targetFrameLayout, fragment, TAG);
            PermissionUtils.commitTransactionSafely(activity, tran);
        }

        return (AppOptionsFragment)fragment;
    }

    @Override
    public void onClick(View v)
    {
        int vi = v.getId();
        // The host must be an AppOpts2Wnd; getActivity() is null once the fragment is detached,
        // and then the click is dropped.
        AppOpts2Wnd wnd = (AppOpts2Wnd)getActivity();
        if (wnd == null)
        {
            return;
        }

        // appObj is null when the arguments lacked it or the ViewModel was created anew after a
        // restore; no action runs then.
        PseudoAppObj appObj = viewModel.appObj;
        if (appObj == null)
        {
            return;
        }

        String pkgName = appObj.packageName;

        if (R.id.ignore_usage == vi)
        {
            // This row only gets a listener when the app is in the usage-ignored list, so a click
            // always means undoing that ignore.
            UsageIgnoredApps.unignore(wnd, pkgName);
            wnd.finishDelayed();
        }
        else if (R.id.rm_ignore == vi)
        {
            // The removal waits for an unlock through UsageDao, but finishDelayed is called
            // straight away rather than after the task runs.
            UsageDao.runAfterUnlock(wnd, new RemoveFromSetTask(wnd, pkgName));
            wnd.finishDelayed();
        }
        else if (R.id.take_note == vi)
        {
            NoteWnd.launchWhenReady(this, pkgName, appObj.appName);
            // The host stays open while the note window is shown and closes when the user returns
            // to it.
            wnd.finishOnResume = true;
        }
        else if (R.id.share == vi)
        {
            boolean ok = false;
            Context ctx = null;
            FragmentActivity frag = null;
            Fragment df = null;

            if (((Object)this) instanceof FragmentActivity)
            {
                frag = (FragmentActivity)(Object)this;
            }
            else
            {
                df = this;
            }

            ctx = frag != null ? frag : df.getActivity();
            try
            {
                Intent intent = new Intent(Intent.ACTION_SEND);

                String subject = ctx.getString(R.string.loving_app_subject, appObj.appName);
                // The message format receives four values in order: app name, a store link built
                // from the package name, app name again, and a share link.
                String text = ctx.getString(R.string.loving_app_msg, appObj.appName,
                        "https://play.google.com/store/apps/details?id=" + appObj.packageName,
                        appObj.appName,
                        "http://share.example/app");
                intent.putExtra(Intent.EXTRA_TEXT, text);
                intent.putExtra(Intent.EXTRA_SUBJECT, subject);

                intent.setType("text/plain");
                if (frag != null)
                {
                    frag.startActivity(Intent.createChooser(intent, ctx.getString(R.string.share)));
                }
                else
                {
                    df.startActivity(Intent.createChooser(intent, ctx.getString(R.string.share)));
                }

                // Reached only if startActivity did not throw, so the host closes on resume only
                // after a chooser was actually shown.
                ok = true;
            }
            catch (ActivityNotFoundException x)
            {
                // With no app able to handle the send intent, a dialog explains this and the host
                // stays open.
                String title = ctx.getString(R.string.no_app);
                String msg = ctx.getString(R.string.no_app_can_handle);
                if (frag != null)
                {
                    MessageDialogFragment.show(frag, null, title, msg, ctx.getString(android.R.string.ok), null);
                }
                else
                {
                    MessageDialogFragment.show(df, null, title, msg, ctx.getString(android.R.string.ok), null);
                }
            }

            if (ok)
            {
                wnd.finishOnResume = true;
            }
        }
        else if (R.id.details == vi)
        {
            // openMarketPage reports whether a page was opened; only then is the host set to close
            // on resume.
            if (AppUtils.openMarketPage(this, pkgName, 0))
            {
                wnd.finishOnResume = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The provider is scoped to this fragment, so the same ViewModel comes back across
        // configuration changes.
        ViewModelProvider provider = new ViewModelProvider(this);
        AppOptionsViewModel viewModel = provider.get(AppOptionsViewModel.class);
        // Arguments are read only on first creation; after a restore appObj is whatever the
        // retained ViewModel holds.
        if (savedInstanceState == null)
        {
            Bundle args = getArguments();
            if (args != null)
            {
                viewModel.appObj = args.getParcelable(ARG_APP);
            }
        }
        this.viewModel = viewModel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_app_options, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // The base runs before the early returns, so it runs even when no listeners are attached.
        super.onActivityCreated(savedInstanceState);

        // Either early return leaves every row without a listener, so clicks do nothing.
        AppOpts2Wnd wnd = (AppOpts2Wnd)getActivity();
        if (wnd == null)
        {
            return;
        }

        PseudoAppObj appObj = viewModel.appObj;
        if (appObj == null)
        {
            return;
        }

        String pkgName = appObj.packageName;
        boolean installed = appObj.installed;

        View ignoreDateUsageView = findViewById(R.id.ignore_usage);
        View removeFromIgnoredView = findViewById(R.id.rm_ignore);

        // For an uninstalled app both ignore rows are hidden; for an installed one, each row is
        // shown with a listener only when the app is in that row's list.
        if (installed)
        {
            UsageIgnoredApps usageIgnoredApps = UsageIgnoredApps.getInstance(wnd);

            if (usageIgnoredApps.isIgnored(pkgName))
            {
                ignoreDateUsageView.setOnClickListener(this);
            }
            else
            {
                ignoreDateUsageView.setVisibility(View.GONE);
            }
            IgnoredAppsTracker ignoredAppsTracker = IgnoredAppsTracker.getInstance(wnd);

            if (ignoredAppsTracker.isIgnored(pkgName))
            {
                removeFromIgnoredView.setOnClickListener(this);
            }
            else
            {
                removeFromIgnoredView.setVisibility(View.GONE);
            }
        }
        else
        {
            ignoreDateUsageView.setVisibility(View.GONE);
            removeFromIgnoredView.setVisibility(View.GONE);
        }

        // Notes, share and details rows are wired for every app, installed or not.
        View notesView = findViewById(R.id.take_note);
        notesView.setOnClickListener(this);
        View shareView = findViewById(R.id.share);
        shareView.setOnClickListener(this);
        View detailsView = findViewById(R.id.details);
        detailsView.setOnClickListener(this);
    }

    /**
     * Holds the app across configuration changes, so onClick and onActivityCreated read it from
     * here instead of the arguments.
     */
    public static final class AppOptionsViewModel extends ViewModel
    {
        public PseudoAppObj appObj;
    }
}
