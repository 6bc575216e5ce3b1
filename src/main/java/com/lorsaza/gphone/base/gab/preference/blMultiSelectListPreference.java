/*
 * Replaces the framework dialog of MultiSelectListPreference with an AppCompat AlertDialog that
 * shows the entries as checkboxes, checked for the values already stored. Checkbox clicks edit a
 * working set, selectedValues, which is reseeded from the stored values each time the dialog
 * opens. The positive button commits that set if the change listener accepts it, and the negative
 * button only closes the dialog. As in the single-choice version, the dialog is kept in
 * alertDialog, registered for activity-destroy handling through reflection, and given this
 * preference as its dismiss listener.
 */
package com.lorsaza.gphone.base.gab.preference;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.DumpWriter;

public class blMultiSelectListPreference extends MultiSelectListPreference {
    /**
     * Working selection shared by showDialog and its button and checkbox listeners; this same set
     * object is what gets passed to the change listener and to setValues.
     */
    public Set<String> selectedValues = new HashSet<>();

    public Context context;
    public AlertDialog alertDialog;

    public blMultiSelectListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public blMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public blMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
    }

    public blMultiSelectListPreference(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setValues(Set<String> values) {
        // Below API 21 the superclass receives a new HashSet copied from values; a null values
        // then throws from the HashSet constructor.
        if (Build.VERSION.SDK_INT < 21) {
            super.setValues(new HashSet<>(values));
        } else {
            // From API 21 on, the given set is handed to the superclass as is.
            super.setValues(values);
        }
    }

    @Override
    public void showDialog(Bundle state) {
        CharSequence[] entries = getEntries();
        CharSequence[] entryValues = getEntryValues();

        if (entries == null || entryValues == null) {
            throw new IllegalStateException(
                    "ListPreference requires an entries array and an entryValues array.");
        }

        Set<String> prefValues = getValues();
        // One slot per entry value; values that findIndexOfValue cannot find (-1) are skipped, so
        // stale stored values check nothing. For example, stored {"b"} with entryValues
        // ["a","b","c"] gives [false, true, false].
        boolean[] checkedItems = new boolean[entryValues.length];

        Iterator<String> i = prefValues.iterator();
        while (i.hasNext()) {
            int j = findIndexOfValue((String) i.next());
            if (j >= 0) {
                checkedItems[j] = true;
            }
        }

        // Reseeding drops toggles left over from an earlier dialog that was cancelled.
        selectedValues.clear();
        selectedValues.addAll(prefValues);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(context);
        CharSequence title = getDialogTitle();
        builder.setTitle(title);
        Drawable icon = getDialogIcon();
        builder.setIcon(icon);

        // Cancelling commits nothing; any toggles stay in selectedValues only until the next
        // showDialog.
        builder.setNegativeButton(getNegativeButtonText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(getPositiveButtonText(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The selection is stored only when the change listener returns true.
                if (dispatchChangeListener(blMultiSelectListPreference.this, selectedValues)) {
                    setValues(selectedValues);
                }
            }
        });

        DialogInterface.OnMultiChoiceClickListener multiChoiceListener = new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // which is a position in entries and is used directly as a position in
                // entryValues, so the two arrays must line up; String.valueOf turns a null element
                // into the text "null".
                String key = String.valueOf(getEntryValues()[which]);
                if (isChecked) {
                    selectedValues.add(key);
                } else {
                    selectedValues.remove(key);
                }
            }
        };
        // The checkbox list uses entries as labels and checkedItems as the starting state.
        builder.setMultiChoiceItems(entries, checkedItems, multiChoiceListener);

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
                    removeDismissCallbacks(blMultiSelectListPreference.this);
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
     * Returns the result of callChangeListener, which is true when no change listener is set.
     */
    public static boolean dispatchChangeListener(blMultiSelectListPreference pref, Object newValue) {
        return pref.callChangeListener(newValue);
    }

    // calls the hidden removeDismissCallbacks() through reflection
    public static void removeDismissCallbacks(blMultiSelectListPreference pref) {
        // An explicit null check, so a null argument throws before any reflection is attempted.
        if (pref == null) {
            throw new NullPointerException();
        }
        // The reflective call is made only while DumpWriter.isEnabled() returns true.
        if (DumpWriter.isEnabled()) {
            try {
                // The lookup targets a no-argument method declared on blMultiSelectListPreference
                // itself, and any exception, including a missing method, is swallowed.
                Class c = blMultiSelectListPreference.class;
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
