/*
 * Shows a DialogPreference's dialog as an appcompat AlertDialog built from the preference's title,
 * icon, button texts and either a custom view or a message. showDialog records the clicked button
 * in dialogResult and registers with the PreferenceManager's activity-destroy listeners through
 * reflection. onDismiss unregisters and reports onDialogClosed with whether the positive button
 * was chosen. If the dialog is open when state is saved, it is reopened with its own saved state.
 * Subclasses customize the dialog through shouldAdjustWindow, onCreateDialogView and
 * onBindDialogView.
 */
package com.lorsaza.gphone.base.gab.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Method;

import unnamed.CommonUtils;
import unnamed.DumpWriter;

public class blDialogPreference
extends DialogPreference {
	
	/**
	 * Context from the constructor, used to build each dialog.
	 */
	public Context context;
	public Dialog getDialog() {
		return this.dialog;
	}
	
	public AlertDialog.Builder builder;
	/**
	 * Last button clicked, reset to negative in showDialog, so closing the dialog without a button
	 * counts as negative.
	 */
	public int dialogResult;
	public AlertDialog dialog;
	
	public void onClick(DialogInterface dialog, int which) {
		this.dialogResult = which;
	}
	
	public void onDismiss(DialogInterface dialog) {
		this.removeDismissCallbacksCompat();

		final PreferenceManager pm = this.getPreferenceManager();
		// Calls the non-public unregister method by reflection, and any failure is ignored.
		try {
			Method m = pm.getClass().getDeclaredMethod(
				"unregisterOnActivityDestroyListener",
					PreferenceManager.OnActivityDestroyListener.class);
			m.setAccessible(true);
			m.invoke(pm, this);
		}
		catch (Exception e) {
			;
		}

		// The dialog is cleared before onDialogClosed so a later click can open a new one.
		this.dialog = null;
		this.onDialogClosed(this.dialogResult == DialogInterface.BUTTON_POSITIVE);
	}
	
	public void onClick() {
		// A click while the dialog is showing does not open a second one.
		if ((this.dialog != null) && this.dialog.isShowing()) {
			return;
		}
		this.showDialog(null);
	}

	/**
	 * Returns false by default, and when a subclass returns true, showDialog sets adjust-resize on
	 * the dialog window.
	 */
	public boolean shouldAdjustWindow() {
		return false;
	}

	public void showDialog(
			Bundle state) {
		this.dialogResult = DialogInterface.BUTTON_NEGATIVE;

		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this.context);
		dialogBuilder.setTitle(this.getDialogTitle());
		dialogBuilder.setIcon(this.getDialogIcon());
		dialogBuilder.setPositiveButton(this.getPositiveButtonText(), this);
		dialogBuilder.setNegativeButton(this.getNegativeButtonText(), this);
		// The builder is stored before onCreateDialogView runs, because that method inflates with
		// the builder's context.
		this.builder = dialogBuilder;

		final View contentView = this.onCreateDialogView();
		if (contentView != null) {
			this.onBindDialogView(contentView);
			this.builder.setView(contentView);
		}
		else {
			this.builder.setMessage(this.getDialogMessage());
		}

		final PreferenceManager pm = this.getPreferenceManager();
		// Registration lets onActivityDestroy dismiss the dialog when the activity is destroyed.
		try {
			Method m = pm.getClass().getDeclaredMethod(
				"registerOnActivityDestroyListener",
					PreferenceManager.OnActivityDestroyListener.class);
			m.setAccessible(true);
			m.invoke(pm, this);
		}
		catch (Exception e) {
			;
		}

		this.dialog = builder.create();
		// Saved dialog state is restored after creation and before show.
		if (null != state) {
			this.dialog.onRestoreInstanceState(state);
		}
		if (this.shouldAdjustWindow()) {
			CommonUtils.setAdjustResize(this.dialog.getWindow());
		}

		// On API 29 and later, the dismiss-callback removal also runs when the dialog is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					blDialogPreference.this.removeDismissCallbacksCompat();
				}
			});
		}

		this.dialog.setOnDismissListener(this);
		this.dialog.show();
	}//showDialog

	public final void removeDismissCallbacksCompat() {
		// Runs only when DumpWriter.isDismissFixNeeded returns true, and reflection errors are
		// ignored.
		if (DumpWriter.isDismissFixNeeded()) {
			try {
				Method m = DialogPreference.class.getDeclaredMethod("removeDismissCallbacks");
				m.setAccessible(true);
				m.invoke(this);
			}
			catch (Exception e) {
				;
			}
		}
	}

	/* (non-Javadoc)
	 * @see android.preference.DialogPreference#onCreateDialogView()
	 */
	@Override
	public View onCreateDialogView() {
		// A layout resource of 0 means no custom view, so showDialog sets the dialog message
		// instead.
		if (0 == this.getDialogLayoutResource()) {
			return null;
		}

		final LayoutInflater inflater = LayoutInflater.from(builder.getContext());
		return inflater.inflate(this.getDialogLayoutResource(), null);
	}

	/* (non-Javadoc)
	 * @see android.preference.Preference#onRestoreInstanceState(android.os.Parcelable)
	 */
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Only this exact class is unpacked here, and any other state goes to the superclass.
		if (null == state || (!state.getClass().equals(SavedState.class))) {
			super.onRestoreInstanceState(state);
			return;
		}

		try {
			SavedState myState = (SavedState)state;
			super.onRestoreInstanceState(myState.getSuperState());
			if (myState.dialogShowing) {
				this.showDialog(myState.dialogState);
			}
		}
		catch (Exception e) {
			;
		}
	}

	public void onActivityDestroy() {
		if (this.dialog != null && this.dialog.isShowing()) {
			this.dialog.dismiss();
		}
	}

	/* (non-Javadoc)
	 * @see android.preference.Preference#onSaveInstanceState()
	 */
	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		// Extra state is saved only while the dialog is showing, and otherwise the superclass
		// state is returned unchanged.
		if (this.dialog != null && this.dialog.isShowing()) {
			SavedState newState = new SavedState(superState);
			newState.dialogShowing = true;
			newState.dialogState = this.dialog.onSaveInstanceState();
			return newState;
		}
		return superState;
	}

	public static class SavedState
	extends Preference.BaseSavedState {
		public boolean dialogShowing;
		public Bundle dialogState;

		public SavedState(Parcel source){
			super(source);
			// Reads the flag and then the bundle, the same order writeToParcel writes them.
			this.dialogShowing = source.readInt() == 1;
			this.dialogState = source.readBundle();
		}

		/* (non-Javadoc)
		 * @see android.preference.Preference.BaseSavedState#writeToParcel(android.os.Parcel, int)
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(this.dialogShowing ? 1 : 0);
			dest.writeBundle(this.dialogState);
		}

		public SavedState(Parcelable superState){
			super(superState);
		}

		public static final Parcelable.Creator<SavedState> CREATOR =
			new Parcelable.Creator<SavedState>(){
				public SavedState createFromParcel(Parcel source) {
					return new SavedState(source);
				}
				public SavedState[] newArray(int size) {
					return new SavedState[size];
				}
			};
	}

	public blDialogPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.context = context;
	}

	public blDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public blDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public blDialogPreference(Context context) {
		super(context);
		this.context = context;
	}
	
}
