/*
 * Configuration screen for a usage widget. It loads the widget's WidgetUsageStore, lets the user
 * pick background and text colours through ColorPickerDialog and toggle an options panel, and
 * previews the choices live through applyColors. onPause writes the choices back and asks
 * WidgetUsageProvider to update the widget. The widget id comes from the launch intent, and
 * without it the screen finishes at once. showAd hands a listener to the shared RateController and
 * posts a delayed message. It runs on each resume and from onDone until the listener's onStop
 * clears adEnabled.
 */
package com.lorsaza.gphone.uninstaller.widget41.usage;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaza.gphone.base.widget.blColorBtn;

import unnamed.AdManager;
import unnamed.InterstitialAdManager;
import unnamed.AppContext2;
import unnamed.BaseBridge;
import unnamed.BaseController;
import unnamed.ColorPickerDialog;
import unnamed.DateHelper;
import unnamed.LicenseActivity;
import unnamed.ProcessGuard;
import unnamed.RateController;
import unnamed.WidgetUsageStore;

public final class WidgetUsageConfWnd extends BaseBridge
        implements ColorPickerDialog.ColorDialogCallback,
        BaseController.OnDoneCallback,
        InterstitialAdManager.AdCallback
{
	/**
	 * Stays invalid when the launch extras lack the id. In that case onCreate finishes before
	 * widgetConfig is loaded, and onPause skips saving.
	 */
	public int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	public blColorBtn bgColorButton, textColorButton;
	public TextView timeView;
	/**
	 * Working colours changed by the pickers. They are copied into widgetConfig only in onPause.
	 */
	public int bgColor, textColor;
	public View rootView, optionsPanel;
	public CheckBox optionsCheck;
	public ImageView primaryIcon, secondaryIcon;
	public WidgetUsageStore widgetConfig;

    public BaseController.ControllerListener adCallback;
    /**
     * Set only when ProcessGuard reports a secondary process, and cleared for good by the
     * listener's onStop.
     */
    public boolean adEnabled;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		if (null != intent) {
			final Bundle bundle = intent.getExtras();
			if (null != bundle) {
				appWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
						AppWidgetManager.INVALID_APPWIDGET_ID);
			}
		}

		final ProcessGuard guard = ProcessGuard.getInstance();
		if (guard.fallback)
		{
            LicenseActivity.refreshLicenseState(this, null);
		}

        this.setContentView(2131493156);
        // Without a widget id there is nothing to configure or save.
        if (AppWidgetManager.INVALID_APPWIDGET_ID == appWidgetId) {
            finish();
            return;
        }

        SetSupportActionBar(2131296925);

        adEnabled = guard.isSecondaryProcess(this);

        widgetConfig = WidgetUsageStore.load(this, appWidgetId);
		bgColor = widgetConfig.backgroundColor;
		textColor = widgetConfig.textColor;
		rootView = getView(2131296976);
		timeView = (TextView) getView(2131296922);
        {
            final long now = System.currentTimeMillis();
            // Sample text for the preview: the current date and time followed by a fixed suffix.
            final String text = DateHelper.formatDateTime(this, now)
                            + ", #10";
            timeView.setText(text);
        }
		bgColorButton = (blColorBtn) getView(2131296376);
		bgColorButton.shape = 2;
		// The button is redrawn so the changed shape field takes effect.
		bgColorButton.invalidate();
		bgColorButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
                if (IsWndInvalid()) {
                    return;
                }
				// The tag given here is what onColorSelected matches to decide which colour
				// changed.
				ColorPickerDialog.show(WidgetUsageConfWnd.this, "bg_color_picker",
						bgColor, true);
			}
		});
		textColorButton = (blColorBtn) getView(2131296905);
		textColorButton.shape = 2;
		textColorButton.invalidate();
		textColorButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
                if (IsWndInvalid()) {
                    return;
                }
				ColorPickerDialog.show(WidgetUsageConfWnd.this,
						"text_color_picker", textColor, true);
			}
		});
		primaryIcon = (ImageView) getView(2131296694);
		secondaryIcon = (ImageView) getView(2131296677);
		optionsPanel = getView(2131296637);
        // Panel and checkbox start from the stored flag. The listener only toggles visibility, and
        // the flag itself is read from the checkbox in onPause.
        optionsPanel.setVisibility(widgetConfig.showMoreButton ? View.VISIBLE : View.GONE);
        optionsCheck = (CheckBox) getView(2131296857);
        optionsCheck.setChecked(widgetConfig.showMoreButton);
        optionsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                optionsPanel.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
		// The preview shows the stored colours before any pick is made.
		applyColors();

		// Make sure we pass back the original appWidgetId
		final Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
		setResult(RESULT_OK, intent);
	}

    @Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onPause()
	{
        final AppContext2 context2 = AppContext2.getInstance();
        // The shared controller is cleared on every pause, before the settings are saved.
        context2.controller.clear();

		// When the id is invalid, widgetConfig was never loaded, so this guard also avoids using a
		// null config.
		if (AppWidgetManager.INVALID_APPWIDGET_ID != appWidgetId)
		{
			widgetConfig.backgroundColor = bgColor;
			widgetConfig.textColor = textColor;
            if (null != optionsCheck) {
                widgetConfig.showMoreButton = optionsCheck.isChecked();
            }
			widgetConfig.save(this);

			final AppWidgetManager mgr = AppWidgetManager.getInstance(this);
			// The update is requested after save, so the provider can read the new values.
			WidgetUsageProvider.updateWidgetLater(mgr, appWidgetId);
		}
		super.onPause();
	}

    @Override
    public void onResumeFragments()
    {
        super.onResumeFragments();

        // showAd runs on every resume, while the AdManager ad is shown only on the first resume.
        showAd();

        if (1 == GetResumeFragmentsCalledCount()) {
            final AdManager adMgr = (AdManager) GetAdManager();
            if (null != adMgr) {
                adMgr.showAd(this, "/Ad/Widget/TodayUsage");
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    public final void applyColors()
	{
		bgColorButton.setFillColor(bgColor);
		textColorButton.setFillColor(textColor);

		rootView.setBackgroundColor(bgColor);
		timeView.setTextColor(textColor);
        // A fully transparent background leaves the time label transparent too. Any other alpha
        // gives the label a drawable background.
        if (0 == Color.alpha(bgColor)) {
            timeView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            timeView.setBackgroundResource(2131231047);
        }

		// instanceof is false only for null here, so it works as a null check.
		if (primaryIcon instanceof ImageView) {
			final ImageView view = primaryIcon;
			final int color = textColor;
			final Drawable drawable = view.getDrawable();
			if (null != drawable)
			{
				// MULTIPLY tints the icon toward the chosen text colour.
				drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			}
		}
		if (secondaryIcon instanceof ImageView) {
			final ImageView view = secondaryIcon;
			final int color = textColor;
			final Drawable drawable = view.getDrawable();
			if (null != drawable)
			{
				drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
			}
		}

		// The options panel takes a shadow colour derived from the background, so it follows each
		// background change.
		final int shadowColor = WidgetUsageProvider.getShadowColor(bgColor);
		optionsPanel.setBackgroundColor(shadowColor);
	}

	@Override
	public void onColorSelected(final ColorPickerDialog dialog, final int newColor)
	{
		final String tag = dialog.getTag();
		// Dialogs with any other tag are ignored.
		if ("bg_color_picker".equals(tag))
		{
			bgColor = newColor;
			applyColors();
		}
		else if ("text_color_picker".equals(tag))
		{
			textColor = newColor;
			applyColors();
		}
	}

	@Override
	public void onColorCancelled(final ColorPickerDialog dialog)
	{
		;
	}

    // -----[ AdCallback ]-----

	@Override
	public String getScreenName() {
		return "/Widget/TodayUsage";
	}

    @Override
    public void setPendingAd(boolean pending) {

    }

    @Override
    public void onAdDismissed() {

    }

    // -----[ BaseController.OnDoneCallback ]-----

    @Override
    public void onDone() {
        showAd();
    }

    public final void showAd()
    {
        if (adEnabled)
        {
            // The listener is created once and reused on later calls.
            if (null == adCallback)
            {
                adCallback = new BaseController.ControllerListener() {
                    @Override
                    public void onStart()
                    {
                        final WidgetUsageConfWnd wnd = WidgetUsageConfWnd.this;
                        // If the window is no longer valid when the controller starts, the
                        // activity finishes instead of showing the rate dialog.
                        if (wnd.IsWndInvalid()) {
                            wnd.finish();
                            return;
                        }

                        RateController.RateDialogFragment.showIfNeeded(wnd);
                    }
                    @Override
                    public void onStop()
                    {
                        // After the controller stops, every later showAd call does nothing.
                        adEnabled = false;
                    }
                };
            }

            final BaseController ctrl = AppContext2.getInstance().controller;
            final BaseController.ControllerListener listener = adCallback;
            // The shared controller is assumed to be a RateController. Any other type throws
            // ClassCastException here.
            final RateController rateCtrl = (RateController) ctrl;
            rateCtrl.context = this;
            // Each call installs a new handler on the controller and posts message 100 to it after
            // 300 ms.
            rateCtrl.listener = listener;
            // start the controller after a short delay
            (rateCtrl.handler = new RateController.ControllerHandler(rateCtrl)).sendEmptyMessageDelayed(100, 300L);
        }
    }
}
