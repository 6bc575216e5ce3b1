/*
 * Shows an app's log in one or two pages and can mail the log. The pager adapter builds one page
 * per log kind through the host's factory. After its activity is created, each page adds a
 * view-less GetLogTask fragment, found again by tag. That task builds the text off the main
 * thread, writes it into the page's TextView and scrolls to the end. SendLogTask is added through
 * show(). It shows a waiting toast, writes the log file and opens a mail chooser with the file
 * attached, then removes its own fragment.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.base.content.blFileProvider;
import com.lorsaza.gphone.uninstaller.wnd.AppLogWnd;

import java.io.File;

/**
 * Subclasses decide the page count through isDualPane and supply the concrete log fragment, which
 * knows where the logs come from.
 */
public abstract class AppLogHost {
    public final FragmentActivity activity;

    public AppLogHost(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * True gives two pages, main log and background log; false gives only the main-log page.
     */
    public abstract boolean isDualPane();

    public abstract AppLogFragment createLogFragment();

    public static final class AppLogPagerAdapter extends FragmentTabAdapter {
        public final AppLogHost host;

        public AppLogPagerAdapter(AppLogHost host, Activity activity, FragmentManager fm) {
            super(activity, fm);
            this.host = host;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the main log and 1 the background log; any other position gets null.
            switch (position) {
                case 0:
                    return AppLogFragment.newInstance(host, true);
                case 1:
                    return AppLogFragment.newInstance(host, false);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must agree with getItem: a count of 2 asks for positions 0 and 1 only.
            return host.isDualPane() ? 2 : 1;
        }
    }

    /**
     * Runs as a fragment task; it is abstract, so show() creates the concrete subclass by
     * reflection from the class it is given.
     */
    public static abstract class SendLogTask extends AsyncTaskBase {
        public static final String TAG = SendLogTask.class.getName();

        public Toast toast;
        public File logFile;
        /**
         * Filled on the UI thread in onPreExecute and read in doInBackground, so it stays null if
         * no activity was attached.
         */
        public String multiWindowState;

        @Override
        public void onPreExecute() {
            final Activity act = getActivity();
            // With no activity, the toast stays null and onPostExecute's null check skips
            // cancelling it.
            if (act == null) {
                return;
            }

            String multiWnd = null;
            // Multi-window and picture-in-picture queries exist only from API 24, so older
            // releases send no window state.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                final StringBuilder builder = new StringBuilder();
                DumpWriter.writeFlag(builder, "in multi-wnd mode", act.isInMultiWindowMode());
                DumpWriter.writeFlag(builder, "in pip mode", act.isInPictureInPictureMode());
                multiWnd = builder.toString();
            }
            this.multiWindowState = multiWnd;

            // The toast is kept so onPostExecute can cancel it once the log is ready.
            toast = Toast.makeText(act, StringRes.bl_waiting, Toast.LENGTH_LONG);
            toast.show();
        }

        @Override
        public Object doInBackground(Object[] params) {
            final AppContext bo = AppContext.getInstance();
            String body = null;
            if (bo != null) {
                // The body is the prompt, then whatever writeLogFile appends, then the prompt
                // again.
                StringBuilder sb = new StringBuilder(1024);
                sb.append("Please describe the problem:").append("\n\n");
                // The returned file is kept for onPostExecute to attach. A null file means the mail
                // carries only the text body.
                final File file = AppLogWnd.writeLogFile(bo, sb, multiWindowState);
                this.logFile = file;
                sb.append("\n").append("Please describe the problem:").append("\n\n");
                body = sb.toString();
            }
            return body;
        }

        @Override
        public void onPostExecute(Object rlt) {
            if (toast != null) {
                toast.cancel();
                toast = null;
            }

            // A null body comes back when AppContext had no instance; it skips both the mail and
            // the removal of this task's fragment.
            final String body = (String) rlt;
            if (body != null) {
                final File log = logFile;
                final Context ctx = getActivity();
                if (ctx != null) {
                    final String title = AppContext2.getInstance().getAppName() + " log";
                    String[] to = {"feedback@support.example"};
                    try {
                        final Intent email = new Intent(Intent.ACTION_SEND);
                        // The rfc822 type keeps the chooser to apps that handle mail.
                        email.setType("message/rfc822");
                        email.putExtra(Intent.EXTRA_EMAIL, to);
                        email.putExtra(Intent.EXTRA_SUBJECT, title);
                        email.putExtra(Intent.EXTRA_TEXT, body);
                        if (log != null) {
                            // The file is passed as a content URI from the app's file provider,
                            // with a read grant on the intent, so the receiving mail app can open
                            // it.
                            final String authority = blFileProvider.getAuthority(ctx);
                            Uri logUri = null;
                            try {
                                logUri = blFileProvider.getPathStrategy(ctx, authority).getUriForFile(log);
                            } catch (Exception ignored) {
                                // the mail goes out without a usable attachment
                            }
                            email.putExtra(Intent.EXTRA_STREAM, logUri);
                            blFileProvider.grantReadPermission(ctx, email, logUri);
                        }
                        // NEW_TASK starts the chooser in its own task.
                        email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(Intent.createChooser(email,
                                ctx.getString(StringRes.bl_menu_email)));
                    } catch (ActivityNotFoundException e) {
                        // Reached when no app can handle the chooser intent; an error dialog shows
                        // instead.
                        ConfirmDialogFragment.newInstance(this,
                                ctx.getString(StringRes.bl_error),
                                ctx.getString(StringRes.bl_no_email_app));
                    }
                }

                // Removing this task's fragment by its tag lets a later show() add a fresh task.
                final FragmentActivity activity = getActivity();
                final String tag = getTag();
                if (activity != null) {
                    final FragmentManager fm = activity.getSupportFragmentManager();
                    final SendLogTask frg = (SendLogTask) fm.findFragmentByTag(tag);
                    if (null != frg) {
                        final FragmentTransaction trans = fm.beginTransaction();
                        trans.remove(frg);
                        PermissionUtils.commitTransactionSafely(activity, trans);
                    }
                }
            }
        }

        /**
         * A task is added only when none is found under TAG, so repeated requests while one runs
         * do nothing. The class needs a public no-argument constructor; if instantiation fails,
         * nothing happens.
         */
        public static void show(FragmentActivity activity, Class taskClz) {
            final FragmentManager fm = activity.getSupportFragmentManager();
            if ((SendLogTask) fm.findFragmentByTag(TAG) == null) {
                SendLogTask task;
                try {
                    task = (SendLogTask) taskClz.newInstance();
                } catch (Exception e) {
                    return;
                }
                final FragmentTransaction trans = fm.beginTransaction();
                trans.add(task, TAG);
                PermissionUtils.commitTransactionSafely(activity, trans);
            }
        }
    }

    /**
     * Implements Runnable so it can be posted to its own scroll view to scroll to the bottom.
     */
    public static abstract class AppLogFragment extends ResultFragment implements Runnable {
        /**
         * Argument key holding true for the main log and false for the background log.
         */
        public static final String ARG_MAIN
                = StringUtils2.joinClassName(AppLogFragment.class, new StringBuilder(), ".ml");
        public NestedScrollView scrollView;
        public TextView logView;

        /**
         * The host's factory supplies the concrete subclass, which provides getMainLog and
         * getBackgroundLog.
         */
        public static AppLogFragment newInstance(AppLogHost host, boolean mainLog) {
            final Bundle args = new Bundle();
            args.putBoolean(ARG_MAIN, mainLog);

            AppLogFragment frg = host.createLogFragment();
            frg.setArguments(args);

            return frg;
        }

        @Override
        public void run() {
            // The check is needed because this runs from a delayed post that can fire after
            // onDestroyView cleared the view.
            if (scrollView != null) {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }

        @Override
        public void onDestroyView() {
            // Clearing the views makes GetLogTask.showText skip updates while no view exists.
            logView = null;
            scrollView = null;

            super.onDestroyView();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View content = inflater.inflate(LayoutIds.gab_app_log_content, container, false);
            logView = (TextView) CommonUtils.findViewByIdSafe(content, ResIds.gab_text);
            scrollView = (NestedScrollView) CommonUtils.findViewByIdSafe(content, ResIds.gab_text_container);
            return content;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            final Bundle args = getArguments();
            // Missing arguments fall back to the main log.
            GetLogTask.launch(this, args != null ? args.getBoolean(ARG_MAIN, true) : true);
        }

        public abstract String getMainLog(Context context);
        public abstract String getBackgroundLog(Context context);
    }

    /**
     * A view-less fragment whose target is the log fragment. The target supplies the log text and
     * receives it through showText.
     */
    public static final class GetLogTask extends AsyncTaskBase {
        public static final String ARG_MAIN
                = StringUtils2.joinClassName(GetLogTask.class, new StringBuilder(), ".ml");

        /**
         * Defaults to the main log and is replaced from the arguments in onPreExecute.
         */
        public boolean mainLog = true;
        /**
         * Null while loading, empty when there was no result, otherwise the built text; kept so a
         * relaunch can show it again.
         */
        public String logText;

        public static void launch(AppLogFragment frg, boolean mainLog) {
            // The tag appends the fragment's tag, so fragments with different tags find separate
            // tasks.
            final String tag = StringUtils2.newBuilder("MyGetLogTaskFrg:").append(frg.getTag()).toString();
            final FragmentManager fm = frg.getFragmentManager();
            // An existing task, for example after the page's view was recreated, is not restarted.
            // Its stored text is shown, and null still shows the waiting message.
            GetLogTask task = (GetLogTask) fm.findFragmentByTag(tag);
            if (task == null) {
                final Bundle args = new Bundle();
                args.putBoolean(ARG_MAIN, mainLog);

                task = new GetLogTask();
                task.setArguments(args);
                // The request code -1 is not read here; the target link lets the task reach the
                // fragment for logs and display.
                task.setTargetFragment(frg, -1);
                final FragmentTransaction tx = fm.beginTransaction();
                tx.add(task, tag);
                PermissionUtils.commitTransactionSafely(frg.getActivity(), tx);
            } else {
                task.showText(task.logText);
            }
        }

        @Override
        public Object doInBackground(Object[] params) {
            String log;
            final AppLogFragment ownerFragment = (AppLogFragment) getTargetFragment();
            if (ownerFragment != null) {
                final Context ctx = getActivity();
                if (ctx != null) {
                    final StringBuilder builder = new StringBuilder(1024);
                    // With text "a\n" the result is "main\n===========\na\n==========="; the text
                    // is appended as is, so it needs its own trailing newline.
                    if (mainLog) {
                        final String txt = ownerFragment.getMainLog(ctx);
                        builder.append("main").append("\n")
                               .append("===========").append('\n');
                        if (TextUtils.isEmpty(txt)) {
                            builder.append(getString(StringRes.bl_pref_no_app_log)).append('\n');
                        } else {
                            builder.append(txt);
                        }
                    } else {
                        final String txt = ownerFragment.getBackgroundLog(ctx);
                        builder.append("bg").append("\n")
                                .append("===========").append('\n');
                        if (TextUtils.isEmpty(txt)) {
                            builder.append(getString(StringRes.bl_pref_no_app_log)).append('\n');
                        } else {
                            builder.append(txt);
                        }
                    }
                    builder.append("===========");
                    log = builder.toString();
                } else {
                    log = null;
                }
            } else {
                // No fragment or context gives null, which onPostExecute turns into an empty string.
                log = null;
            }
            return log;
        }

        @Override
        public void onPreExecute() {
            // Resets the stored text and shows the waiting message before the background work
            // starts.
            logText = null;
            final Bundle args = getArguments();
            if (args != null) {
                mainLog = args.getBoolean(ARG_MAIN, mainLog);
            }

            showText(null);
        }

        @Override
        public void onPostExecute(Object rlt) {
            final String txt = (String) rlt;
            // Null becomes an empty string, so showText shows the no-log message instead of
            // waiting.
            logText = txt != null ? txt : "";

            showText(logText);
        }

        /**
         * Null text shows waiting, empty text shows no log, and any other text is shown and then
         * scrolled to the bottom.
         */
        public final void showText(String txt) {
            final AppLogFragment frg = (AppLogFragment) getTargetFragment();
            if (frg == null) {
                return;
            }
            if (frg.logView != null) {
                if (txt == null) {
                    frg.logView.setText(StringRes.bl_waiting);
                } else if (txt.length() == 0) {
                    frg.logView.setText(StringRes.bl_pref_no_app_log);
                } else {
                    frg.logView.setText(txt);
                    // Posting the fragment itself runs its run(), scrolling to the end 300 ms
                    // later.
                    frg.scrollView.postDelayed(frg, 300);
                }
            }
        }
    }
}
