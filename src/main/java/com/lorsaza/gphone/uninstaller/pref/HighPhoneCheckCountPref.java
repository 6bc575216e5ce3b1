/*
 * A ProgressPref with a range of 1 to 300, a default of 30 and visible increment and decrement
 * buttons. It formats its own values as the number followed by the lowercase label from
 * AppThemeUtils.
 */
package com.lorsaza.gphone.uninstaller.pref;

import android.content.Context;
import android.util.AttributeSet;

import java.util.Locale;

import unnamed.AppThemeUtils;

public final class HighPhoneCheckCountPref extends ProgressPref implements ProgressPref.ValueFormatter {
	static {
		defaultProgress = 30;
	}

	public HighPhoneCheckCountPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set after super() has run init, so these replace init's 10–100 range; the seek bar then
		// spans 0–299, and progress 0 means 1.
		minValue = 1;
		maxValue = 300;
		showButtons = true;
		formatter = this;
	}

	public HighPhoneCheckCountPref(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		minValue = 1;
		maxValue = 300;
		showButtons = true;
		formatter = this;
	}

	@Override
	public String format(int progress) {
		// Called by updateValueText with progress plus minValue; 45 is shown as "45" followed by a
		// space and the label.
		return String.format(Locale.getDefault(), "%d %s", progress,
				AppThemeUtils.getLowerCaseLabel(getContext()));
	}
}
