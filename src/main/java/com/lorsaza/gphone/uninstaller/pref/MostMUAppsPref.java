/*
 * A ProgressPref with a range of 3 to 48 and a default of 8. Its values are formatted by a
 * ProgressFormatter, and the buttons stay hidden because showButtons is left false.
 */
package com.lorsaza.gphone.uninstaller.pref;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.ProgressFormatter;

public class MostMUAppsPref extends ProgressPref {
	static {
		defaultProgress = 8;
	}

	public MostMUAppsPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With these values the seek bar spans 0–45, and progress 5 stands for 8.
		minValue = 3;
		maxValue = 48;
		formatter = new ProgressFormatter(this);
	}

	public MostMUAppsPref(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		minValue = 3;
		maxValue = 48;
		formatter = new ProgressFormatter(this);
	}
}
