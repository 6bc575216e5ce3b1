/*
 * Replaces the framework dialog of ListPreference with an AppCompat AlertDialog that shows the
 * entries as a single-choice list, with the current value preselected. Tapping a row turns the
 * matching entry value into the new value, but only if the change listener accepts it, and then
 * closes the dialog. The dialog is kept in alertDialog so that getDialog and onActivityDestroy can
 * reach it. showDialog also registers the preference with the PreferenceManager through
 * reflection, so that when the activity is destroyed a dialog still on screen is dismissed. The
 * preference itself is the dialog's dismiss listener, so the dismiss handling that
 * DialogPreference provides runs when the dialog closes.
 */
package com.lorsaza.gphone.base.gab.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Method;

import unnamed.DumpWriter;

public class blListPreference extends ListPreference {

    /**
     * Context the dialog is built with, so every constructor must set it; the three-argument
     * constructor does so by delegating to the four-argument one.
     */
    public Context context;
    /**
     * Stays null until the first showDialog call, and each later call replaces it with a new
     * dialog.
     */
    public AlertDialog alertDialog;

    public blListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public blListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public blListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public blListPreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void showDialog(Bundle state) {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();
        // findIndexOfValue gives -1 when the value is null or not among entryValues, and passing
        // -1 to setSingleChoiceItems leaves no row checked.
        int prefValue = findIndexOfValue(getValue());

        if (entries == null || entryValues == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context);
        CharSequence title = getDialogTitle();
        builder.setTitle(title);
        Drawable icon = getDialogIcon();
        builder.setIcon(icon);

        // which is a position in entries and is used directly as a position in entryValues, so the
        // two arrays must line up; tapping the third row gives which 2 and the value
        // entryValues[2].
        builder.setSingleChoiceItems(entries, prefValue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which >= 0 && getEntryValues() != null) {
                    String value = getEntryValues()[which].toString();
                    // The value is set only if the change listener accepts it; setValue()
                    // persists it when the preference is persistent.
                    if (dispatchChangeListener(blListPreference.this, value)) {
                        setValue(value);
                    }
                }
                // The dialog closes whether or not the listener accepted the value.
                dialog.dismiss();
            }
        });

        // register for onActivityDestroy() through the hidden PreferenceManager API
        PreferenceManager pm = getPreferenceManager();
        // Any reflection failure is swallowed, and in that case onActivityDestroy is not called
        // for this dialog.
        try {
            Class c = pm.getClass();
            Method m = c.getDeclaredMethod("registerOnActivityDestroyListener",
                    PreferenceManager.OnActivityDestroyListener.class);
            m.setAccessible(true);
            m.invoke(pm, this);
        } catch (Exception e) {
            /* ignored */
        }

        alertDialog = builder.create();
        // Saved dialog state is restored after create() and before show().
        if (state != null) {
            Dialog dialog = alertDialog;
            dialog.onRestoreInstanceState(state);
        }

        // From Android Q on, removeDismissCallbacks runs each time the dialog is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    removeDismissCallbacks(com.lorsaza.gphone.base.gab.preference.blListPreference.this);
                }
            });
        }

        // DialogPreference implements OnDismissListener, so the base class's onDismiss runs when
        // this dialog closes.
        Dialog dialog = alertDialog;
        DialogInterface.OnDismissListener onDismissListener = this;
        dialog.setOnDismissListener(onDismissListener);

        alertDialog.show();
    }

    /**
     * Returns null until showDialog has run once.
     */
    @Override
    public Dialog getDialog() {
        return alertDialog;
    }

    /**
     * Returns the result of callChangeListener, which is true when no change listener is set and
     * false when the listener rejects the value.
     */
    public static boolean dispatchChangeListener(blListPreference pref, Object newValue) {
        return pref.callChangeListener(newValue);
    }

    // calls the hidden removeDismissCallbacks() through reflection
    public static void removeDismissCallbacks(blListPreference pref) {
        // An explicit null check, so a null argument throws before any reflection is attempted.
        if (pref == null) {
            throw new NullPointerException();
        }
        // The reflective call is made only while DumpWriter.isEnabled() returns true; otherwise
        // this method does nothing.
        if (DumpWriter.isEnabled()) {
            try {
                // The lookup targets a no-argument method declared on ListPreference, and any
                // exception it throws is swallowed so the caller never sees it.
                Class c = ListPreference.class;
                Method m =c.getDeclaredMethod("removeDismissCallbacks");
                m.setAccessible(true);
                m.invoke(pref);
            } catch (Exception e) {
                /* do nothing */
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        // The superclass handling runs first; then a dialog that is still showing is dismissed.
        super.onActivityDestroy();
        Dialog dlg = alertDialog;
        if (dlg != null && dlg.isShowing()) {
            dlg.dismiss();
        }
    }
}
