/*
 * Hour-and-minute duration picker shown as a dialog or embedded in a container. Its value is typed
 * on a keypad into a six-slot digit buffer. Static helpers check the range, refuse a second
 * fragment under the same tag and pass the start time, minimum and maximum in seconds as
 * arguments. Each key press edits the digit buffer, commits it to the clamped, minute-rounded
 * seconds field, redraws the digit views and indicator, and sends an onTimeChanged callback.
 * Confirm sends onTimeSet with the minimum applied. The callback target is the target fragment,
 * then the parent fragment, then the activity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.Locale;

public final class TimerDialogFragment extends AlertDialogFragment
                                       implements View.OnClickListener {

	public long seconds;
	public long minSeconds, maxSeconds;
	public final int[] digits = new int[6]; // least second, most hour
	/**
	 * Index of the highest nonzero digit, or -1 when every digit is zero. It marks how far a key
	 * press shifts digits and whether delete is enabled.
	 */
	public int digitCursor = -1;
	public final TextView[] digitViews = new TextView[digits.length];
	public View indicatorView;
	public ImageButton deleteButton;
	public TextView rangeText;

	public static interface TimeListener {

		public void onTimeSet(
				String tag, int hour, int minute, int second);
		public void onTimeChanged(
				String tag, int hour, int minute, int second);
	}

	/**
	 * The millisecond bounds are turned into whole seconds first. An empty or inverted range, or a
	 * maximum under one second, shows nothing.
	 */
	public static void showFromFragment(Fragment fragment,
			String tag, long timeMillis, long minMillis, long maxMillis) {
		final long minSec = minMillis / 1000, maxSec = maxMillis / 1000;
		if (minSec >= maxSec || maxSec == 0) {
			return;
		}

		final FragmentManager fragmentManager = fragment.getChildFragmentManager();
		final TimerDialogFragment dialog = createInstance(
				fragmentManager, tag, timeMillis, minSec, maxSec);
		if (dialog != null) {
			ButtonColorDialogFragment.showDialogSafely(
					fragment, dialog, fragmentManager, tag);
		}
	}

	/**
	 * Order matters: seconds are clamped first, then the digits and cursor come from the clamped
	 * value, and only then are the views and indicator redrawn. This needs the views from
	 * onCreateView.
	 */
	public void setTimeMillis(long timeMillis) {
		setSecondsClamped(timeMillis / 1000);
		loadDigitsFromSeconds();
		refreshDigitViews();
		updateIndicator();
	}

	/**
	 * Splits seconds into hh:mm:ss digits, lowest slot first. For example 5400 seconds fills slots
	 * 5 to 0 with 0,1,3,0,0,0, and the cursor lands on slot 4.
	 */
	public final void loadDigitsFromSeconds() {
		final long total = seconds;
		final int hours = (int) (total / 3600);
		digits[5] = (hours / 10);
		digits[4] = (hours % 10);
		final int minutes = (int) (total % 3600) / 60;
		digits[3] = (minutes / 10);
		digits[2] = (minutes % 10);
		final int seconds = (int) (total % 60);
		digits[1] = (seconds / 10);
		digits[0] = (seconds % 10);

		digitCursor = -1;
		for (int i = digits.length - 1; i >= 0; --i) {
			if (digits[i] > 0) {
				digitCursor = i;
				break;
			}
		}
	}

	@SuppressLint("SetTextI18n")
	public final void refreshDigitViews() {
		for (int i = 0; i < digits.length; ++i) {
			digitViews[i].setText(Integer.toString(digits[i]));
		}
	}

	/**
	 * Clamps to 0..maxSeconds and then rounds down to a whole minute, without applying minSeconds.
	 * With max 7200, an input of 10800 becomes 7200 and returns true. An input of 90 becomes 60
	 * and also returns true.
	 */
	public final boolean setSecondsClamped(long sec) {
		final long newSeconds = (
				sec < 0 ? 0 : (sec > maxSeconds ? maxSeconds : sec));
		final long roundedSeconds = newSeconds - newSeconds % 60;
		boolean clamped = (sec != roundedSeconds);
		seconds = roundedSeconds;
		return clamped;
	}

	/**
	 * Sends the current value to the first listener found. committed=true is the final value, and
	 * false is a live change while typing.
	 */
	public final void notifyListener(boolean commited) {
		TimeListener callback = null;

		final Fragment targetFragment = getTargetFragment();
		if (targetFragment != null && targetFragment instanceof TimeListener) {
			callback = (TimeListener) targetFragment;
		} else {
			final Fragment parent = getParentFragment();
			if (parent != null && parent instanceof TimeListener) {
				callback = (TimeListener) parent;
			} else {
				final FragmentActivity activity = getActivity();
				if (activity != null && activity instanceof TimeListener) {
					callback = (TimeListener) activity;
				}
			}
		}

		if (callback != null) {
			long clamped = seconds;
			if (clamped > maxSeconds) {
				clamped = maxSeconds;
			}
			// The minimum is raised only for a committed value, so partial input below it is still
			// reported as typed.
			if (commited && clamped < minSeconds) {
				clamped = minSeconds;
			}
			final int hour = (int) (clamped / 3600);
			final int minute = (int) (clamped % 3600) / 60;
			final int second = (int) (clamped % 60);
			final Bundle bundle = getArguments();
			// Nothing is sent when the fragment has no arguments, even if a listener was found.
			if (bundle != null) {
				final String tag = getTag();
				if (commited) {
					callback.onTimeSet(tag, hour, minute, second);
				} else {
					callback.onTimeChanged(tag, hour, minute, second);
				}
			}
		}
	}

	/**
	 * Adds the picker inline, without dialog buttons. If a fragment with this tag already exists,
	 * that one is returned instead of a new one.
	 */
	public static TimerDialogFragment addToFragment(Fragment fragment,
			String tag, int containerViewId,
			long timeMillis, long minMillis, long maxMillis) {
		final long minSec = minMillis / 1000, maxSec = maxMillis / 1000;
		if (minSec >= maxSec || maxSec == 0) {
			return null;
		}

		final FragmentActivity activity = fragment.getActivity();
		if (activity == null) {
			return null;
		}

		final FragmentManager fragmentManager = fragment.getChildFragmentManager();
		final TimerDialogFragment dialog = createInstance(
				fragmentManager, tag, timeMillis, minSec, maxSec);
		if (dialog == null) {
			return (TimerDialogFragment) fragmentManager.findFragmentByTag(tag);
		}

		final FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.add(containerViewId, dialog, tag);
		PermissionUtils.commitTransactionSafely(activity, transaction);
		return dialog;
	}

	public static void showFromActivity(FragmentActivity activity,
			String tag, long timeMillis, long minMillis, long maxMillis) {
		final long minSec = minMillis / 1000, maxSec = maxMillis / 1000;
		if (minSec >= maxSec || maxSec == 0) {
			return;
		}

		final FragmentManager fragmentManager = activity.getSupportFragmentManager();
		if (fragmentManager == null) {
			return;
		}

		final TimerDialogFragment dialog = createInstance(
				fragmentManager, tag, timeMillis, minSec, maxSec);
		if (dialog != null) {
			ButtonColorDialogFragment.showDialogSafely(
					activity, dialog, fragmentManager, tag);
		}
	}

	/**
	 * Returns null when a fragment already uses the tag, which keeps a repeated show call from
	 * stacking duplicates. The start time is stored as "t" in whole seconds.
	 */
	public static TimerDialogFragment createInstance(FragmentManager fragmentManager,
			String tag, long timeMillis, long minSec, long maxSec) {
		TimerDialogFragment dialog = (TimerDialogFragment) fragmentManager.findFragmentByTag(tag);
		if (dialog != null) {
			return null;
		}

		dialog = new TimerDialogFragment();

		final Bundle bundle = new Bundle();
		bundle.putLong("t", timeMillis / 1000);
		bundle.putLong("min", minSec);
		bundle.putLong("max", maxSec);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, AppThemeUtils.getThemeNameRes(requireContext()));
		final Bundle argument = getArguments();
		if (argument != null) {
			minSeconds = argument.getLong("min", 0);
			// 359999 seconds is 99:59:59, the largest value six digits can hold, and is used when
			// no maximum is given.
			maxSeconds = argument.getLong("max", 359999);
		} else {
			minSeconds = 0;
			maxSeconds = 359999;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The current value is saved under the same "t" key and unit as the arguments, so
		// onCreateView can read either one the same way.
		outState.putLong("t", seconds);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(
				R.layout.dialog_time_2, container, false);

		final Button confirmButton = (Button) CommonUtils.findViewByIdSafe(rootView, R.id.confirmButton);
		final Button cancelButton = (Button) CommonUtils.findViewByIdSafe(rootView, R.id.cancelButton);
		// Without shown-as-dialog the action row is hidden and confirm/cancel never get listeners.
		if (getShowsDialog()) {
			confirmButton.setOnClickListener(this);
			cancelButton.setOnClickListener(this);
		} else {
			CommonUtils.findViewByIdSafe(rootView, R.id.actionContainer).setVisibility(View.GONE);
		}

		digitViews[5] = (TextView) CommonUtils.findViewByIdSafe(rootView, R.id.leftD);
		digitViews[4] = (TextView) CommonUtils.findViewByIdSafe(rootView, R.id.leftU);
		digitViews[3] = (TextView) CommonUtils.findViewByIdSafe(rootView, R.id.inputD2);
		digitViews[2] = (TextView) CommonUtils.findViewByIdSafe(rootView, R.id.inputD1);
		digitViews[1] = (TextView) CommonUtils.findViewByIdSafe(rootView, R.id.inputS1);
		digitViews[0] = (TextView) CommonUtils.findViewByIdSafe(rootView, R.id.inputS0);
		digitViews[1].setVisibility(View.GONE); // seconds (tens)
		digitViews[0].setVisibility(View.GONE); // seconds (units)
		((TextView) CommonUtils.findViewByIdSafe(rootView, R.id.colonRight)).setVisibility(View.GONE); // colon before seconds
		deleteButton = (ImageButton) CommonUtils.findViewByIdSafe(rootView, R.id.deleteButton);
		deleteButton.setOnClickListener(this);
		indicatorView = CommonUtils.findViewByIdSafe(rootView, R.id.indicator);

		rangeText = (TextView) CommonUtils.findViewByIdSafe(rootView, R.id.rangeText);
		// The range line is left empty when the maximum is the default.
		if (maxSeconds == 359999) {
			rangeText.setText(null);
		} else {
			final Context context = requireContext();
			final String maxText = DateHelper.formatDuration(
					context, maxSeconds * 1000, 1, 2);
			final String minText = DateHelper.formatDuration(
					context, minSeconds * 1000, 1, 2);
			rangeText.setText(String.format(Locale.US, "%s - %s", maxText, minText));
		}

		// Listed in digit order, although onClick maps each digit by its view id and not by its
		// place here.
		final View[] digitButtons = new View[] {
			CommonUtils.findViewByIdSafe(rootView, R.id.digit0),
			CommonUtils.findViewByIdSafe(rootView, R.id.digit1),
			CommonUtils.findViewByIdSafe(rootView, R.id.digit2),
			CommonUtils.findViewByIdSafe(rootView, R.id.digit3),
			CommonUtils.findViewByIdSafe(rootView, R.id.digit4),
			CommonUtils.findViewByIdSafe(rootView, R.id.digit5),
			CommonUtils.findViewByIdSafe(rootView, R.id.digit6),
			CommonUtils.findViewByIdSafe(rootView, R.id.digit7),
			CommonUtils.findViewByIdSafe(rootView, R.id.digit8),
			CommonUtils.findViewByIdSafe(rootView, R.id.digit9)
		};
		for (int i = 0; i < digitButtons.length; ++i) {
			digitButtons[i].setOnClickListener(this);
		}

		// A saved state wins over the arguments. The stored seconds are multiplied by 1000 because
		// setTimeMillis divides by 1000 again.
		Bundle bundle = savedInstanceState;
		if (bundle == null) {
			bundle = getArguments();
		}
		setTimeMillis((bundle == null ? 0 : bundle.getLong("t", 0)) * 1000);

		return rootView;
	}

	/**
	 * Rebuilds seconds from the digits and reloads them only when clamping or rounding changed the
	 * value. For example, typed 03:00 with a 7200 maximum shows 02:00 again.
	 */
	public final void commitDigits() {
		final long hours = digits[5] * 10 + digits[4];
		final long minutes = digits[3] * 10 + digits[2];
		final long seconds = digits[1] * 10 + digits[0];
		if (setSecondsClamped(seconds + 60 * minutes + 3600 * hours)) {
			loadDigitsFromSeconds();
		}
	}

	@Override
	public void onClick(View v) {
		int digit;
		switch (v.getId()) {
		case R.id.confirmButton:
			notifyListener(true);
			dismiss();
			break;
		case R.id.cancelButton:
			dismiss();
			break;
		case R.id.deleteButton: {
			// Backspace shifts digits one slot toward the low end. From 01:30 (cursor 4), the
			// shift gives 00:13 and the cursor moves to 3.
			final int digitCursor = this.digitCursor;
			if (digitCursor < 0) {
				break;
			}
			if (digitCursor > 0) {
				System.arraycopy(digits, 1, digits, 0, digitCursor);
			}
			digits[digitCursor] = 0;
			// Clears the minute digit that slid into the hidden seconds-tens slot, so the value
			// stays in whole minutes.
			digits[1] = 0;
			// Once only the minute-units slot was filled, the buffer is empty again.
			if (digitCursor <= 2) {
				this.digitCursor = -1;
			} else {
				this.digitCursor -= 1;
			}
			commitDigits();
			refreshDigitViews();
			updateIndicator();
			notifyListener(false);
			break;
		}
		default:
			// All six slots are full, so further digits are ignored.
			if (digitCursor == digits.length - 1) {
				break;
			}
			switch (v.getId()) {
			case R.id.digit0:
				digit = 0;
				break;
			case R.id.digit1:
				digit = 1;
				break;
			case R.id.digit2:
				digit = 2;
				break;
			case R.id.digit3:
				digit = 3;
				break;
			case R.id.digit4:
				digit = 4;
				break;
			case R.id.digit5:
				digit = 5;
				break;
			case R.id.digit6:
				digit = 6;
				break;
			case R.id.digit7:
				digit = 7;
				break;
			case R.id.digit8:
				digit = 8;
				break;
			case R.id.digit9:
				digit = 9;
				break;
			default:
				digit = 0;
				break;
			}
			// A zero pressed into an empty buffer would add nothing, so it is dropped.
			if (digitCursor == -1 && digit == 0) {
				break;
			}
			if (digitCursor >= 0) {
				// Shifts the filled digits up by one slot and writes the new digit into the
				// minute-units slot. From empty, pressing 1, 3 and 0 gives 00:01, then 00:13, then
				// 01:30.
				System.arraycopy(digits, 0, digits, 1, digitCursor + 1);
			}
			digits[2] = digit;
			if (digitCursor == -1) {
				digitCursor = 2;
			} else {
				digitCursor += 1;
			}
			commitDigits();
			refreshDigitViews();
			updateIndicator();
			notifyListener(false);
			break;
		}
	}

	/**
	 * The indicator takes the theme's secondary color and delete is enabled only while any digit
	 * is set. Otherwise the indicator uses the default secondary color.
	 */
	public final void updateIndicator() {
		final Context context = requireContext();
		final boolean boolDeleteVisibility = (digitCursor >= 0);
		indicatorView.setBackgroundColor(boolDeleteVisibility ?
					AppThemeUtils.getThemeSecondaryColor(context) :
					ContextCompat.getColor(context, R.color.theme_secondary_default));
		deleteButton.setEnabled(boolDeleteVisibility);
	}
}
