/*
 * Configures one instance of the most-used-apps widget: it reads the widget id from the launching
 * intent, loads that widget's WidgetSettings and shows a live preview. The user picks background
 * and icon colors, a button size and whether the menu bar is shown. Colors live in the bgColor and
 * iconColor fields, the size is written straight into widgetConf, and the bar flag stays in the
 * checkbox. onPause copies them into widgetConf, saves it and redraws the real widget through
 * WidgetMUAProvider, so every pause persists the edits. In a secondary process, startVerify hands
 * the window to the shared RateController on resume and after onDone.
 */
package com.lorsaza.gphone.uninstaller.widget41.mua;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorsaza.gphone.base.widget.blColorBtn;
import com.lorsaza.gphone.uninstaller.mua.ui.EditMUAIgnoreWnd;
import com.google.firebase.crashlytics.R;

import unnamed.AdManager;
import unnamed.AppContext2;
import unnamed.BaseBridge;
import unnamed.BaseController;
import unnamed.ColorPickerDialog;
import unnamed.CommonUtils;
import unnamed.InterstitialAdManager;
import unnamed.LicenseActivity;
import unnamed.MuaCache;
import unnamed.ProcessGuard;
import unnamed.RateController;
import unnamed.WidgetSettings;

public final class WidgetMUAConfWnd extends BaseBridge implements ColorPickerDialog.ColorDialogCallback, BaseController.OnDoneCallback, InterstitialAdManager.AdCallback {
    /**
     * Built lazily in startVerify and reused across resumes.
     */
    public BaseController.ControllerListener verifyCallback;
    public ImageView sampleIcon1;
    /**
     * Set in onCreate from ProcessGuard.isSecondaryProcess and cleared by the listener's onStop;
     * while true, each resume and each onDone re-arm the controller.
     */
    public boolean needVerify;
    public WidgetSettings widgetConf;
    public CheckBox showMoreBtnCheck;
    public ImageView sampleIcon2;
    public ImageView btnIcon1;
    public ImageView btnIcon2;
    public blColorBtn bgColorBtn;
    /**
     * Working copies of the colors; widgetConf only receives them in onPause, so the preview can
     * change freely until then.
     */
    public int iconColor;
    public View moreBtnBar;
    public blColorBtn iconColorBtn;
    public View previewBg;
    public int bgColor;
    public ImageView sampleIcon3;
    /**
     * Zero means no widget id was supplied; onCreate then closes the screen and onPause skips
     * saving.
     */
    public int appWidgetId = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    @SuppressLint("CutPasteId")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Missing extras leave the id at 0, which ends the screen a few lines below.
                appWidgetId = extras.getInt("appWidgetId", 0);
            }
        }
        ProcessGuard guard = ProcessGuard.getInstance();
        // When the guard reports its fallback state, the license state is refreshed before the
        // layout is built.
        if (guard.fallback) {
            LicenseActivity.refreshLicenseState(this, null);
        }
        setContentView(2131493150);
        // Without an id there are no settings to load or save, so the screen closes at once.
        if (appWidgetId == 0) {
            finish();
            return;
        }
        SetSupportActionBar(2131296925);
        needVerify = guard.isSecondaryProcess(this);
        WidgetSettings conf = WidgetSettings.load(this, appWidgetId);
        widgetConf = conf;
        bgColor = conf.backgroundColor;
        iconColor = conf.iconColor;
        previewBg = getView(2131296976);
        sampleIcon1 = (ImageView) CommonUtils.findChildView((ViewGroup) getView(2131296390), R.id.icon);
        sampleIcon2 = (ImageView) CommonUtils.findChildView((ViewGroup) getView(2131296391), R.id.icon);
        sampleIcon3 = (ImageView) CommonUtils.findChildView((ViewGroup) getView(2131296392), R.id.icon);
        blColorBtn bgBtn = (blColorBtn) getView(2131296376);
        bgColorBtn = bgBtn;
        // Both color buttons get shape 2, and invalidate forces a redraw with it.
        bgBtn.shape = 2;
        bgBtn.invalidate();
        bgColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored once the window is no longer usable; the tag passed to the
                // dialog is what onColorSelected uses to tell the two pickers apart.
                if (WidgetMUAConfWnd.this.IsWndInvalid()) {
                    return;
                }
                WidgetMUAConfWnd wnd = WidgetMUAConfWnd.this;
                ColorPickerDialog.show(wnd, "bg_color_picker", wnd.bgColor, true);
            }
        });
        blColorBtn iconBtn = (blColorBtn) getView(2131296590);
        iconColorBtn = iconBtn;
        iconBtn.shape = 2;
        iconBtn.invalidate();
        iconColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (WidgetMUAConfWnd.this.IsWndInvalid()) {
                    return;
                }
                WidgetMUAConfWnd wnd = WidgetMUAConfWnd.this;
                ColorPickerDialog.show(wnd, "icon_color_picker", wnd.iconColor, true);
            }
        });
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(2130903050));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner btnSizeSpinner = (Spinner) getView(2131296397);
        btnSizeSpinner.setAdapter(adapter);
        // The spinner position and the stored bottomTextSize are the same index; WidgetMUAProvider
        // gives 1 and 2 their own layouts and uses its default layout for any other value.
        btnSizeSpinner.setSelection(widgetConf.bottomTextSize);
        btnSizeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
                // Unlike the colors, the size goes straight into the settings object and is saved
                // with them on the next pause.
                if (position >= 0) {
                    WidgetMUAConfWnd.this.widgetConf.bottomTextSize = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        btnIcon1 = (ImageView) getView(2131296694);
        btnIcon2 = (ImageView) getView(2131296677);
        (moreBtnBar = getView(2131296637)).setVisibility(widgetConf.showMenuBar ? 0 : 8);
        (showMoreBtnCheck = (CheckBox) getView(2131296857)).setChecked(widgetConf.showMenuBar);
        // Toggling only shows or hides the preview bar; the checked state is read back into
        // widgetConf in onPause.
        showMoreBtnCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                WidgetMUAConfWnd.this.moreBtnBar.setVisibility(checked ? 0 : 8);
            }
        });
        // A zero timestamp means the cache has never been filled and is shown as a dash
        // placeholder.
        long time = MuaCache.getInstance().getLastUpdate(this);
        ((TextView) getView(2131296949)).setText(time == 0L ? "- -" : DateUtils.formatDateTime(this, time, 524311));
        // The three sample slots get one fixed image; updatePreview never touches them, so only
        // the background, buttons and bar follow the chosen colors.
        sampleIcon1.setVisibility(0);
        sampleIcon1.setImageResource(2131230954);
        sampleIcon2.setVisibility(0);
        sampleIcon2.setImageResource(2131230954);
        sampleIcon3.setVisibility(0);
        sampleIcon3.setImageResource(2131230954);
        // Draws the preview once from the loaded colors before any picker is used.
        updatePreview();
        new Intent().putExtra("appWidgetId", appWidgetId);
        setResult(-1, intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(2131558437, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != 2131296648) {
            return super.onOptionsItemSelected(item);
        }
        // Only this menu item opens the ignore-list editor; every other item goes to the default
        // handling.
        EditMUAIgnoreWnd.launch(this);
        return true;
    }

    @Override
    public void onPause() {
        // The shared controller is cleared on every pause; startVerify sets its context, listener
        // and handler again on the next resume while needVerify is still true.
        AppContext2.getInstance().controller.clear();
        if (appWidgetId != 0) {
            // Copies the working colors and the checkbox into the settings, saves them and redraws
            // the placed widget, so leaving the screen in any way keeps the edits.
            WidgetSettings conf = widgetConf;
            conf.backgroundColor = bgColor;
            conf.iconColor = iconColor;
            CheckBox box = showMoreBtnCheck;
            // If the checkbox was never found, the loaded showMenuBar value is kept.
            if (box != null) {
                conf.showMenuBar = box.isChecked();
            }
            widgetConf.save(this);
            WidgetMUAProvider.updateWidget(this, AppWidgetManager.getInstance(this), appWidgetId);
        }
        super.onPause();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        startVerify();
        // Only the first resume of this window shows an ad, not later returns to it.
        if (GetResumeFragmentsCalledCount() == 1) {
            AdManager adManager = (AdManager) GetAdManager();
            if (adManager != null) {
                adManager.showAd(this, "/Ad/Widget/MostUsedApps");
            }
        }
    }

    /**
     * Keeps the color buttons, the preview background, both button icons and the bar in line with
     * bgColor and iconColor after each pick.
     */
    public final void updatePreview() {
        bgColorBtn.setFillColor(bgColor);
        iconColorBtn.setFillColor(iconColor);
        previewBg.setBackgroundColor(bgColor);
        ImageView view = btnIcon1;
        int color = iconColor;
        // The instanceof test is also false for a null view, so a missing icon is skipped;
        // MULTIPLY tints the drawable with the icon color.
        if (view instanceof ImageView) {
            Drawable drawable = view.getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
            }
        }
        ImageView view2 = btnIcon2;
        int color2 = iconColor;
        if (view2 instanceof ImageView) {
            Drawable drawable = view2.getDrawable();
            if (drawable != null) {
                drawable.setColorFilter(color2, PorterDuff.Mode.MULTIPLY);
            }
        }
        // Uses the provider's formula so the preview bar matches the real widget; for example, a
        // background alpha of 40 gives a bar alpha of 52.
        moreBtnBar.setBackgroundColor(WidgetMUAProvider.getMoreBarColor(bgColor));
    }

    @Override
    public void onDone() {
        // Re-arms verification after the controller reports that it is done.
        startVerify();
    }

    /**
     * Runs again on every resume until onStop clears needVerify. The callback is built once and
     * then reused.
     */
    public final void startVerify() {
        if (needVerify) {
            if (verifyCallback == null) {
                verifyCallback = new BaseController.ControllerListener() {
                    @Override
                    public void onStart() {
                        WidgetMUAConfWnd wnd = WidgetMUAConfWnd.this;
                        // If the window has become unusable by the time the controller starts, the
                        // screen closes instead of showing the rate dialog.
                        if (wnd.IsWndInvalid()) {
                            wnd.finish();
                            return;
                        }
                        RateController.RateDialogFragment.showIfNeeded(wnd);
                    }

                    @Override
                    public void onStop() {
                        // Stops further re-arming from onResumeFragments and onDone.
                        WidgetMUAConfWnd.this.needVerify = false;
                    }
                };
            }
            BaseController verifier = AppContext2.getInstance().controller;
            BaseController.ControllerListener callback = verifyCallback;
            // The cast requires the shared controller to be a RateController; a fresh handler
            // replaces any earlier one and posts its first message after 300 ms.
            RateController verifierImpl = (RateController) verifier;
            verifierImpl.context = this;
            verifierImpl.listener = callback;
            (verifierImpl.handler = new RateController.ControllerHandler(verifierImpl)).sendEmptyMessageDelayed(100, 300L);
        }
    }

    @Override
    public void onColorSelected(ColorPickerDialog dlg, int color) {
        String tag = dlg.getTag();
        // The dialog tag decides which color changes; a tag other than the two used in onCreate is
        // ignored.
        if ("bg_color_picker".equals(tag)) {
            bgColor = color;
            updatePreview();
        } else if ("icon_color_picker".equals(tag)) {
            iconColor = color;
            updatePreview();
        }
    }

    @Override
    public void onAdDismissed() {}

    @Override
    public void setPendingAd(boolean pending) {}

    @Override
    public String getScreenName() {
        return "/Widget/MostUsedApps";
    }

    @Override
    public void onColorCancelled(ColorPickerDialog dlg) {}
}
