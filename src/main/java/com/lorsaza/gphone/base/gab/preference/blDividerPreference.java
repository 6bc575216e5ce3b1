/*
 * Shows a plain divider row inflated from gab_divider, with no bound title or summary. The
 * constructors call makeNonInteractive, and the overridden setters can only clear their flag, so
 * the row stays disabled, unselectable and non-persistent.
 */
package com.lorsaza.gphone.base.gab.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import unnamed.LayoutIds;

public final class blDividerPreference
extends Preference {
	public final void makeNonInteractive() {
		this.setEnabled(false);
		this.setSelectable(false);
		this.setPersistent(false);
	}

	public void setEnabled(boolean enabled) {
		// The argument is ignored. An enabled preference is turned off and a disabled one is left
		// alone, so setEnabled(true) never re-enables it. setSelectable and setPersistent follow
		// the same rule.
		if (this.isEnabled()) {
			super.setEnabled(false);
		}
	}

	public void setSelectable(
			boolean selectable) {
		if (this.isSelectable()) {
			super.setSelectable(false);
		}
	}

	public void setPersistent(boolean persistent) {
		if (this.isPersistent()) {
			super.setPersistent(false);
		}
	}

	/* (non-Javadoc)
	 * @see android.preference.Preference#onCreateView(android.view.ViewGroup)
	 */
	@SuppressLint("MissingSuperCall")
	@Override
	public View onCreateView(ViewGroup parent) {
		// The row is inflated against the parent but not attached to it, and the empty onBindView
		// leaves it unchanged.
		final LayoutInflater inflater = LayoutInflater.from(this.getContext());
		return inflater.inflate(LayoutIds.gab_divider, parent, false);
	}

	@SuppressLint("MissingSuperCall")
	@Override
	public void onBindView(View view) {
	}

	public blDividerPreference(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		this.makeNonInteractive();
	}

	public blDividerPreference(
			Context context,
			AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.makeNonInteractive();
	}

	public blDividerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.makeNonInteractive();
	}

	public blDividerPreference(Context context) {
		super(context);
		this.makeNonInteractive();
	}

}
