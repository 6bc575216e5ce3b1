/*
 * Edits an integer preference through a dialog holding a seek bar, whose progress is the value
 * minus minValue. Subclass constructors set the range, formatter and showButtons after init has
 * run, and onCreateDialogView reads those fields when it builds the dialog. The value text is
 * refreshed on every seek change. A positive close stores the new value only if the change
 * listener accepts it. Instance state is saved only for non-persistent preferences, and a restored
 * value is persisted again.
 */
package com.lorsaza.gphone.uninstaller.pref;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorsaza.gphone.base.gab.preference.blDialogPreference;
import com.lorsaza.gphone.uninstaller.R;

import unnamed.CommonUtils;
import unnamed.PressRepeatTouchListener;
import unnamed.ProgressAnimator;
import unnamed.ProgressStepper;
import unnamed.RepeatTouchListener;

public class ProgressPref extends blDialogPreference {
	public interface ValueFormatter {
		String format(int value);
	}

	public SeekBar seekBar;
	/**
	 * Static, so the class and every subclass share one value; init and onGetDefaultValue read it.
	 */
	public static int defaultProgress = 100;
	public TextView valueText;
	public int minValue;
	public int maxValue;
	/**
	 * Holds the real value in the range minValue to maxValue, not the seek-bar progress.
	 */
	public int value;
	public Runnable incrementTask;
	public View incrementButton;
	public Runnable decrementTask;
	public View decrementButton;
	/** The display format; default is "%d%%". */
	public ValueFormatter formatter;
	/** True to display the increment and decrement buttons */
	public boolean showButtons;
	public Handler handler;

	public ProgressPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ProgressPref(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	public View onCreateDialogView() {
		ViewGroup rootView = (ViewGroup) super.onCreateDialogView();
		TextView tvHint = (TextView) rootView.findViewById(R.id.hint);
		tvHint.setVisibility(View.GONE);
		valueText = (TextView) rootView.findViewById(R.id.value);
		seekBar = (SeekBar) rootView.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
				updateValueText();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seek) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seek) {
			}
		});
		// The bar runs from 0 to maxValue minus minValue. With the init range of 10 to 100, the
		// bar is 0–90, and a value of 100 sets progress 90.
		seekBar.setMax(maxValue - minValue);
		seekBar.setProgress(value - minValue);

		incrementTask = new ProgressAnimator(this);
		decrementButton = CommonUtils.findViewByIdSafe(rootView, R.id.decrement);
		decrementButton.setOnTouchListener(new PressRepeatTouchListener(this));
		decrementTask = new ProgressStepper(this);
		incrementButton = CommonUtils.findViewByIdSafe(rootView, R.id.increment);
		incrementButton.setOnTouchListener(new RepeatTouchListener(this));
		// The buttons keep their touch listeners but are hidden.
		if (!showButtons) {
			decrementButton.setVisibility(View.GONE);
			incrementButton.setVisibility(View.GONE);
		}

		updateValueText();
		return rootView;
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			// Converts progress back to a value; with minValue 10, progress 20 gives 30. If the
			// listener returns false, value and storage stay unchanged.
			int newValue = seekBar.getProgress() + minValue;
			if (callChangeListener(newValue)) {
				value = newValue;
				persistInt(newValue);
			}
		}
	}

	@Override
	public Object onGetDefaultValue(TypedArray a, int index) {
		// Falls back to defaultProgress when the attribute holds no integer.
		return a.getInt(index, defaultProgress);
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// An exact class match, so a subclass of SavedState falls through to the superclass
		// untouched.
		if (null != state && state.getClass().equals(SavedState.class)) {
			SavedState myState = (SavedState) state;
			super.onRestoreInstanceState(myState.getSuperState());
			value = myState.savedValue;
			persistInt(value);
		} else {
			super.onRestoreInstanceState(state);
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// A persistent preference already keeps its value in storage, so only the superclass state
		// is returned.
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.savedValue = value;
		return myState;
	}

	@Override
	public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		int getValue;
		if (restoreValue) {
			// If nothing has been stored yet, the current value is used, which is 100 from init
			// unless a subclass changed it.
			getValue = getPersistedInt(value);
		} else {
			// Assumes an Integer, which onGetDefaultValue provides; either way the chosen value is
			// written back to storage.
			getValue = (Integer) defaultValue;
		}
		value = getValue;
		persistInt(value);
	}

	/**
	 * Called from the base constructors, so it runs before any subclass constructor body.
	 * setDefaultValue therefore reads defaultProgress as it stands at that moment.
	 */
	public final void init() {
		// dialog layout
		setDialogLayoutResource(R.layout.seek_bar_pref);

		// button label
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);

		minValue = 10;
		maxValue = 100;
		value = 100;
		setDefaultValue(defaultProgress);

		handler = new MainThreadHandler();
	}

	@SuppressLint("DefaultLocale")
	public final void updateValueText() {
		// Needs seekBar and valueText from onCreateDialogView. Without a formatter, progress 45
		// with minValue 10 is shown as "55%".
		final int progress = seekBar.getProgress() + minValue;
		final String text = (null != formatter) ? formatter.format(progress) : String.format("%d%%", progress);
		valueText.setText(text);
	}

	/**
	 * Writes savedValue after the superclass data, and the Parcel constructor reads it back in the
	 * same order.
	 */
	public static class SavedState extends Preference.BaseSavedState {
		public int savedValue;

		public SavedState(Parcel source) {
			super(source);
			savedValue = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(savedValue);
		}

		public SavedState(Parcelable superState) {
			super(superState);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

	/**
	 * Always bound to the main looper, whatever thread creates the handler.
	 */
	public static class MainThreadHandler extends Handler {
		public MainThreadHandler() {
			super(Looper.getMainLooper());
		}
	}
}
