/*
 * Edits a string preference in the dialog provided by blDialogPreference. The constructors create
 * one EditText and set a dialog layout, and onBindDialogView moves that same EditText into the
 * layout's container each time the dialog opens. On a positive close, the typed text goes to the
 * change listener and is persisted if accepted. Dependent preferences are disabled while the text
 * is empty, and persistText notifies them only when that state flips.
 */
package com.lorsaza.gphone.base.gab.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

import unnamed.LayoutIds;
import unnamed.ResIds;

public class blEditTextPreference
extends blDialogPreference {
	public EditText editText;
	public String text;
	
	public void persistText(String text) {
		// Blocking is compared before and after the change. For example, going from "" to "abc"
		// changes it from true to false when the superclass does not block, so dependents get
		// notifyDependencyChange(false).
		final boolean wasBlocking = this.shouldDisableDependents();

		this.text = text;

		this.persistString(text);

		final boolean isBlocking = this.shouldDisableDependents();
		if (isBlocking != wasBlocking) {
			this.notifyDependencyChange(isBlocking);
		}
	}

	public boolean shouldDisableDependents() {
		// Null or empty text disables dependents.
		final boolean shouldDisable = TextUtils.isEmpty(this.text);
		return shouldDisable || super.shouldDisableDependents();
	}
	
	@Override
	public boolean shouldAdjustWindow() {
		// Returns true so the dialog window is set to adjust-resize.
		return true;
	}
	
	public void onSetInitialValue(
		boolean restoreValue,
		Object defaultValue) {

		// When restoring, the stored value is read with the current text as its default. Otherwise
		// defaultValue is used, which onGetDefaultValue reads as a string.
		this.persistText(restoreValue ?
			this.getPersistedString(this.text) : (String)defaultValue);
	}

	@Override
	public Object onGetDefaultValue(
			TypedArray a, int index) {

		return a.getString(index);
	}

	/* (non-Javadoc)
	 * @see android.preference.DialogPreference#onBindDialogView(android.view.View)
	 */
	@Override
	public void onBindDialogView(View view) {
		super.onBindDialogView(view);
		final EditText editText = this.editText;
		editText.setText(this.text);

		// The same EditText is reused across dialogs, so it is removed from its previous parent
		// before being added. If the layout has no container, it is not added at all.
		final ViewParent oldParent = editText.getParent();
		if (oldParent != view) {
			if (null != oldParent) {
				((ViewGroup)oldParent).removeView(editText);
			}
			final ViewGroup container = view.findViewById(ResIds.gab_edittext_container);
			if (container != null) {
				container.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.preference.DialogPreference#onDialogClosed(boolean)
	 */
	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			final String value = this.editText.getText().toString();
			// The change listener can reject the value, in which case nothing is persisted.
			if (this.callChangeListener(value)) {
				this.persistText(value);
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.preference.Preference#onSaveInstanceState()
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable in = super.onSaveInstanceState();
		// A persistent preference keeps its value in storage, so only a non-persistent one saves
		// its text here.
		if (this.isPersistent()) {
			return in;
		}

		final SavedState out = new SavedState(in);
		out.text = this.text;
		return out;
	}

	/* (non-Javadoc)
	 * @see android.preference.Preference#onRestoreInstanceState(android.os.Parcelable)
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (null == state || (!state.getClass().equals(SavedState.class))) {
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState)state;
		super.onRestoreInstanceState(myState.getSuperState());
		// Restoring goes through persistText so dependents are updated too.
		this.persistText(myState.text);
	}

	public final void initEditText(Context context, AttributeSet attrs) {
		this.editText = new AppCompatEditText(context, attrs);
		// Takes the standard android.R.id.edit id.
		this.editText.setId(android.R.id.edit);
		this.editText.setEnabled(true);
		this.setDialogLayoutResource(LayoutIds.gab_preference_dialog_edittext);
	}

	public static class SavedState
	extends Preference.BaseSavedState {
		public String text;

		public SavedState(Parcel source) {
			super(source);
			this.text = source.readString();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(this.text);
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

	public blEditTextPreference(Context context) {
		this(context, null);
	}

	public blEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initEditText(context, attrs);
	}

	public blEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.initEditText(context, attrs);
	}

	public blEditTextPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.initEditText(context, attrs);
	}

}
