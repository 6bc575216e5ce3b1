/*
 * Base for a month summary screen. It loads a CalendarMonthRange in a tagged helper fragment and
 * hands it to a subclass renderer. newInstance picks a wide or narrow subclass from the screen
 * width. onStart calls DataLoader.showForDate when no data is shown. The loader computes the range
 * in doInBackground and delivers it to its target fragment through setDataAndRender. A finished
 * loader with the same adjusted time and a result is reused instead of starting a new load.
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

import java.util.ArrayList;
import java.util.Calendar;

public abstract class SummaryFragment extends BaseFragment2 {

	public static final String TAG = SummaryFragment.class.getName();
	public static final String ARG_TIME = StringUtils2.concat(
			new StringBuilder(), TAG, ".tm");

	public boolean hasData;
	public CalendarMonthRange monthRange;

	public static SummaryFragment newInstance(FragmentActivity context, long time) {
		final Point p = new Point();
		DisplayUtils.getDisplaySize(context, p);

		// The width is converted to dp. Screens 480 dp or wider get WideSummaryFragment, narrower
		// ones ReportDetailFragment, and both receive time under ARG_TIME.
		final float w = DisplayUtils.pxToDpInt(p.x);
		final SummaryFragment ret;
		if (w >= 480.0f) {
			ret = new WideSummaryFragment();
			final Bundle args = new Bundle();
			args.putLong(ARG_TIME, time);
			ret.setArguments(args);
		} else {
			ret = new ReportDetailFragment();
			final Bundle args = new Bundle();
			args.putLong(ARG_TIME, time);
			ret.setArguments(args);
		}
		return ret;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Loading starts only when no data is shown and isReady() returned true. Long.MIN_VALUE
		// marks a missing time argument.
		if (!hasData) {
			final boolean ready = isReady();
			if (!hasData && ready) {
				final Bundle args = getArguments();
				long l = (null != args) ? args.getLong(ARG_TIME,
						Long.MIN_VALUE) : Long.MIN_VALUE;
				if (Long.MIN_VALUE != l) {
					DataLoader.showForDate(this, l);
				}
			}
		}
	}

	public static final class DataLoader extends TaskBase {
		public static final String TAG = DataLoader.class.getName();

		public static final String ARG_TIME = StringUtils2.concat(
				new StringBuilder(), TAG, ".t");

		public CalendarMonthRange result;
		public long time;
		public Context appContext;

		@Override
		public void onPreExecute() {
			result = null;
			// The application context is captured on the main thread for doInBackground, and
			// onPostExecute clears it again.
			appContext = requireActivity().getApplicationContext();

			final long now = System.currentTimeMillis();
			final Bundle args = getArguments();
			// With no arguments or no stored time, the load uses the current time.
			time = (null != args) ? args.getLong(ARG_TIME, now) : now;
		}

		@Override
		public Object doInBackground(Object[] params) {
			return new CalendarMonthRange(appContext, time);
		}

		@Override
		public void onPostExecute(Object o) {
			CalendarMonthRange range = (CalendarMonthRange) o;
			appContext = null;
			this.result = range;
			// result is kept even when the target fragment is gone, so a later showForDate for the
			// same time can reuse it without a new load.
			if (range != null) {
				SummaryFragment f = (SummaryFragment) getTargetFragment();
				if (f != null)
					setDataAndRender(f, range);
			}
		}

		@Override
		public void start() {
			Void[] params = new Void[0];
			runner.execute((Object[]) params);
		}

		public static boolean showForDate(SummaryFragment parent,
				long time) {
			final Calendar c = DateHelper.getCalendar();
			c.setTimeInMillis(time);
			// Only the hour is set to 12, and minutes, seconds and milliseconds are kept. For
			// example, 08:15:30 becomes 12:15:30, so the reuse check below matches only times that
			// also agree in those fields.
			c.set(Calendar.HOUR_OF_DAY, 12);
			time = c.getTimeInMillis();

			final FragmentActivity ctx = parent.requireActivity();
			final FragmentManager fm = ctx.getSupportFragmentManager();
			DataLoader f = (DataLoader) fm.findFragmentByTag(TAG);
			if (null != f) {
				// A loader that has not finished is left to deliver its own result, and false
				// reports that no new loader was started.
				if (f.getStatus() != AsyncTaskBase2.Status.FINISHED)
					return false;
				// A finished loader with a result for the same time is rendered at once. Any other
				// finished loader is removed, so the new one can take the same tag.
				if (null != f.result && f.time == time) {
					setDataAndRender(parent, f.result);
					return false;
				}
				final FragmentTransaction ft = fm.beginTransaction();
				ft.remove(f);
				PermissionUtils.commitTransactionSafely(ctx, ft);
			}

			final DataLoader l = new DataLoader();
			final Bundle args = new Bundle();
			args.putLong(ARG_TIME, time);
			l.setArguments(args);
			// The target fragment is how onPostExecute finds the parent to render into.
			l.setTargetFragment(parent, -1);
			// An exception from adding or committing is swallowed, and true is still returned.
			try {
				final FragmentTransaction ft = fm.beginTransaction();
				ft.add(0, l, TAG);
				PermissionUtils.commitTransactionSafely(ctx, ft);
			} catch (Exception e) {
			}
			return true;
		}
	}

	public static void setDataAndRender(SummaryFragment f,
			CalendarMonthRange range) {
		// monthRange is stored even when nothing renders now, so a subclass's onCreateView can
		// render it later. Rendering here is skipped once hasData is set.
		f.monthRange = range;
		final FragmentActivity fa = f.getActivity();
		if (fa != null && !f.hasData) {
			ViewGroup v = (ViewGroup) f.getView();
			if (null != v) {
				f.render(fa, v, f.monthRange);
			}
		}
	}

	public abstract void render(Context context, ViewGroup v,
			CalendarMonthRange range);

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
	}

	public void clearViews(final ViewGroup parent) {
		final ArrayList<View> l = new ArrayList<View>();
		final int count = parent.getChildCount();
		// Children are collected first and removed afterwards, so removal does not shift the
		// indexes during the scan. The footer view is kept.
		for (int i = 0; i < count; i++) {
			final View v = parent.getChildAt(i);
			if (null != v && v.getId() != R.id.footer) {
				l.add(v);
			}
		}
		for (final View v : l) {
			parent.removeView(v);
		}
	}
}
