package unnamed;

import android.os.Bundle;
import android.os.Process;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * A headless fragment that runs one background task and keeps it, and its result, across
 * configuration changes (the fragment is retained). The task starts when the fragment is created:
 * start() runs runner, which calls onPreExecute, doInBackground off the main thread and then
 * onPostExecute. The fragment that asked for the work is usually the target fragment (getListener).
 */
public abstract class AsyncTaskBase<Params, Progress, Result> extends Fragment {
    public final BackgroundTask runner = new BackgroundTask(Process.THREAD_PRIORITY_BACKGROUND) {
        @Override
        public Object doInBackground(Object[] params) {
            return AsyncTaskBase.this.doInBackground((Params[]) params);
        }

        @Override
        public void onPreExecute() {
            AsyncTaskBase.this.onPreExecute();
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            AsyncTaskBase.this.onProgressUpdate((Progress[]) values);
        }

        @Override
        public void onPostExecute(Object result) {
            AsyncTaskBase.this.onPostExecute((Result) result);
        }

        @Override
        public void onCancelled() {
            AsyncTaskBase.this.onCancelled();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        start();
    }

    /** Runs the task; called once, when the fragment is first created. */
    public void start() {
        runner.execute();
    }

    public void onPreExecute() {
    }

    public abstract Result doInBackground(Params[] params);

    public void onProgressUpdate(Progress[] values) {
    }

    public void onPostExecute(Result result) {
    }

    public void onCancelled() {
    }

    public final boolean isCancelled() {
        return runner.isCancelled();
    }

    public final AsyncTaskBase2.Status getStatus() {
        return runner.getStatus();
    }

    public final Fragment getListener() {
        return getTargetFragment();
    }

    /** Removes this task fragment from its manager; a later request adds a fresh one. */
    public void finishTask() {
        final FragmentManager fm = getFragmentManager();
        final FragmentActivity activity = getActivity();
        if (fm != null) {
            PermissionUtils.commitTransactionAllowingLoss(activity, fm.beginTransaction().remove(this));
        }
    }
}
