/*
 * Loads a UsageSummary for one day and hands it to a subclass through populate(). newInstance
 * stores the requested time in the arguments. Once the fragment reports ready, startLoader passes
 * that time to ensureLoadedAtNoon. That method reuses or replaces a view-less DaySummaryLoader
 * fragment found by tag. The loader builds the summary in the background and delivers it to its
 * target fragment through bindData.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.uninstaller.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * UI for UsageSummary.
 */
public abstract class DaySummaryFragment extends BaseFragment2 {
	public static final String TAG = DaySummaryFragment.class.getName();
	public static final String ARG_TIME = TAG + ".tm";

	public boolean dataLoaded;
	public UsageSummary data;

	/**
	 * The display width is converted to dp and compared with 480 to choose the branch. Both
	 * branches build the same fragment type with the time under ARG_TIME.
	 */
	public static DaySummaryFragment newInstance(FragmentActivity act, long timeMillis) {
		Point rec = new Point();
		DisplayUtils.getDisplaySize(act, rec);
		DaySummaryFragment frag;
		// wide screens get the tablet layout
		if (DisplayUtils.pxToDp(rec.x) >= 480.0F) {
			frag = new SummaryTableFragment();
			Bundle args = new Bundle();
			args.putLong(ARG_TIME, timeMillis);
			frag.setArguments(args);
		} else {
			frag = new SummaryTableFragment();
			Bundle args = new Bundle();
			args.putLong(ARG_TIME, timeMillis);
			frag.setArguments(args);
		}
		return frag;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Returns early when data is already loaded, the fragment is not ready, or the time argument
	 * is missing. Long.MIN_VALUE marks a missing time.
	 */
	public final void startLoader() {
		if (dataLoaded)
			return;
		if (!isReady())
			return;
		Bundle bundle = getArguments();
		long tsLoad = bundle != null ? bundle.getLong(ARG_TIME, Long.MIN_VALUE) : Long.MIN_VALUE;
		if (tsLoad == Long.MIN_VALUE)
			return;

		DaySummaryLoader.ensureLoadedAtNoon(this, tsLoad);
	}

	@Override
	public void onReady() {
		super.onReady();
		if (!dataLoaded) {
			startLoader();
		}
	}

	public abstract void populate(Context context, ViewGroup frag, UsageSummary data);

	public void removeChildViews(ViewGroup parent) {
		// remove all child views except R.id.v1
		ArrayList<View> views = new ArrayList<>();
		for (int i = 0, c = parent.getChildCount(); i < c; i++) {
			View v = parent.getChildAt(i);
			if (v != null) {
				if (v.getId() == R.id.v1)
					continue;
				views.add(v);
			}
		}
		for (View v : views) {
			parent.removeView(v);
		}
	}

	/**
	 * The summary is stored before any check, so the data field holds the latest result even when
	 * there is no activity or view. populate runs only while the fragment is attached, has a view,
	 * and dataLoaded is false. This method does not set dataLoaded.
	 */
	public static void bindData(DaySummaryFragment me, UsageSummary data) {
		me.data = data;
		FragmentActivity act = me.getActivity();
		if (act == null) {
			return;
		}
		if (me.dataLoaded)
			return;
		ViewGroup frag = (ViewGroup) me.getView();
		if (frag == null)
			return;
		me.populate(act, frag, me.data);
	}

	public static final class DaySummaryLoader extends AsyncTaskBase<Object, Object, Object> {
		public static final String TAG = DaySummaryLoader.class.getName();
		public static final String ARG_TIME_KEY = TAG + ".t";

		public UsageSummary result;
		public long timeMillis;
		public Context appContext;

		@Override
		public void start() {
			runner.execute();
		}

		@Override
		public void onPreExecute() {
			result = null;
			appContext = getActivity().getApplicationContext();
			long nowMillis = System.currentTimeMillis();
			Bundle bundle = getArguments();
			// With no arguments, the load falls back to the current time.
			this.timeMillis = bundle != null ? bundle.getLong(ARG_TIME_KEY, nowMillis) : nowMillis;
		}

		@Override
		public Object doInBackground(Object[] params) {
			// A null result makes onPostExecute return without binding anything.
			return appContext != null ? new UsageSummary(appContext, timeMillis) : null;
		}

		@Override
		public void onPostExecute(Object obj) {
			UsageSummary result = (UsageSummary) obj;
			// The context reference is dropped as soon as the background work has finished.
			appContext = null;
			this.result = result;
			if (result == null) {
				return;
			}
			DaySummaryFragment targetFragment = (DaySummaryFragment) getTargetFragment();
			if (targetFragment != null) {
				bindData(targetFragment, result);
			}
		}

		/**
		 * Only HOUR_OF_DAY is replaced; minutes, seconds and milliseconds are kept, so 08:30:15
		 * becomes 12:30:15 on the same day. Returns true when a new loader is added. Returns false
		 * when one is still running or a matching result was bound.
		 */
		public static boolean ensureLoadedAtNoon(DaySummaryFragment me, long timeMilSec) {
			// set to 12:00pm in the same day.
			Calendar cal = DateHelper.getCalendar();
			cal.setTimeInMillis(timeMilSec);
			cal.set(Calendar.HOUR_OF_DAY, 12);
			long tm = cal.getTimeInMillis();

			FragmentActivity activity = me.getActivity();
			FragmentManager fragMgr = activity.getSupportFragmentManager();
			DaySummaryFragment.DaySummaryLoader loader = (DaySummaryFragment.DaySummaryLoader) fragMgr
					.findFragmentByTag(DaySummaryFragment.DaySummaryLoader.TAG);
			if (loader != null) {
				// A loader that has not finished is left alone, even if it is loading another
				// time.
				if (loader.runner.asyncTask.getStatus() != AsyncTaskBase2.Status.FINISHED) {
					// it is currently loading.
					return false;
				}
				UsageSummary result = loader.result;
				// The cached result is reused only when it exists and the loader's time equals the
				// normalized time exactly.
				if (result != null && loader.timeMillis == tm) {
					// has result loaded. bind it to UI.
					DaySummaryFragment.bindData(me, result);
					return false;
				}
				// A finished loader with a stale or null result is removed so the new one can use
				// the same tag.
				FragmentTransaction tran = fragMgr.beginTransaction();
				tran.remove(loader);
				PermissionUtils.commitTransactionSafely(activity, tran);
			}
			loader = new DaySummaryFragment.DaySummaryLoader();
			Bundle bundle = new Bundle();
			bundle.putLong(DaySummaryFragment.DaySummaryLoader.ARG_TIME_KEY, tm);
			loader.setArguments(bundle);
			// onPostExecute finds the fragment to bind through this target, using request code -1.
			loader.setTargetFragment(me, -1);
			try {
				FragmentTransaction tran = fragMgr.beginTransaction();
				// op 1: add
				tran.add(0, loader, DaySummaryFragment.DaySummaryLoader.TAG);
				PermissionUtils.commitTransactionSafely(activity, tran);
			} catch (Exception e) {
			}

			return true;
		}
	}
}
