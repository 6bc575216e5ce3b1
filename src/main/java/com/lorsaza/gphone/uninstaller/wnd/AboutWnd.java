package com.lorsaza.gphone.uninstaller.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.lorsaza.gphone.base.util.blBaseAnalytics;
import com.lorsaza.gphone.base.widget.blNoLeakWebView;
import com.lorsaza.gphone.base.wnd.blAboutWndHelper;
import com.lorsaza.gphone.uninstaller.R;

import java.util.Locale;

import unnamed.AbstractPreferencesProvider.PreferenceStore;
import unnamed.ActivityHolder;
import unnamed.ActivityLauncher;
import unnamed.ActivityTask;
import unnamed.AdManager;
import unnamed.AnalyticsEvents;
import unnamed.AppContext2;
import unnamed.AppThemeUtils;
import unnamed.AppUtils;
import unnamed.BaseAdActivity;
import unnamed.CommonUtils;
import unnamed.DumpWriter;
import unnamed.InterstitialAdManager;
import unnamed.LocaleManager;
import unnamed.MessageDialogFragment2;
import unnamed.RateUsHelper;
import unnamed.RateUsHelper.RateUsCallback;
import unnamed.ScreenAnalytics;

/**
 * Shows one bundled HTML page (about, What's New, FAQ, licences or a help section) in a WebView.
 * The page is chosen by the int extra "sp", and the What's New page may also show a rate-us panel.
 */
public final class AboutWnd extends BaseAdActivity implements RateUsCallback, blNoLeakWebView.PageListener,
  InterstitialAdManager.AdCallback {

  @Override
  public String getScreenName() {
    return "/About";
  }

  public static final String CLASS_NAME = AboutWnd.class.getName();
  public static final String EXTRA_COMPONENT = CLASS_NAME + ".cr";

  /**
   * Nothing is started when activity is null, because createIntent returns null in that case.
   */
  public static void startForResult(Activity activity, int page, int requestCode) {
    Intent intent = createIntent(activity, page);
    if (intent != null) {
      activity.startActivityForResult(intent, requestCode);
    }
  }

  public ComponentName component;
  public ViewGroup container;
  public blNoLeakWebView webView;
  public int page;
  public String pendingUrl;
  public blAboutWndHelper helper;

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // A back key-down first walks back through the WebView history. Only when there is no history
    // left does the activity handle the key.
    if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
      && (event.getAction() == KeyEvent.ACTION_DOWN)) {
      boolean bHandled = false;
      if ((webView != null) && (webView.canGoBack())) {
        webView.goBack();
        bHandled = true;
      }
      if (bHandled) {
        return true;
      }
    }
    return super.dispatchKeyEvent(event);
  }

  @Override
  public void onBackPressed() {
    // An ad may be shown only when this window was opened from ActivityHolder and nothing is under
    // it in the back stack. If the ad is shown, the back press is consumed and the window stays
    // open.
    if (ActivityLauncher.matchesComponentClass(component, ActivityHolder.class)) {
      ActivityLauncher launcher = ActivityLauncher.getInstance();
      if (launcher.hasEmptyBackStack(this)) {
        if (launcher.tryShowAd(this, true, true)) {
          return;
        }
      }
    }
    super.onBackPressed();
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // If the layout cannot be inflated, the window closes before any view lookup.
    try {
      setContentView(R.layout.bl_wnd_about);
    } catch (Throwable e) {
      // the layout could not be inflated
      finish();
      return;
    }
    SetSupportActionBar(R.id.bab_toolbar);

    // This holds the caller recorded by createIntent. It is null when the window was started
    // without that extra.
    component = getIntent().getParcelableExtra(EXTRA_COMPONENT);

    Bundle param = getIntent().getExtras();

    container = findViewById(R.id.ba_webview_container);
    webView = findViewById(R.id.ba_webview);
    // The WebView is made transparent so the window background shows behind the page.
    webView.setBackgroundColor(0x00000000);

    try {
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
    } catch (Exception e) {
    }

    // Missing extras, or a missing "sp" key, both give 0, which is PAGE_ABOUT.
    int p = AboutWnd.PAGE_ABOUT;
    if (param != null) {
      p = param.getInt("sp", 0);
    }

    String url;
    Locale currentLocale = LocaleManager.getCurrentLocale(this);
    // Lower-casing with Locale.US keeps the comparisons below independent of the device locale.
    String lang = currentLocale.getLanguage().toLowerCase(Locale.US);
    String country = currentLocale.getCountry().toLowerCase(Locale.US);
    String langFolder;
    // The region-specific folders are tested before the plain language list, so zh-CN uses zh-rCN
    // while other zh regions use "zh". Any language not listed falls back to "en".
    if ((lang.equals("zh") && country.equals("cn"))) {
      // Simplified Chinese
      langFolder = "file:///android_asset/zh-rCN/";
    } else if ((lang.equals("pt") && country.equals("br"))) {
      // Brazilian Portuguese
      langFolder = "file:///android_asset/pt-rBR/";
    } else if (lang.equals("da") || lang.equals("de") || lang.equals("es")
      || lang.equals("fa") || lang.equals("fr") || lang.equals("hu")
      || lang.equals("it") || lang.equals("nl") || lang.equals("pl")
      || lang.equals("ru") || lang.equals("sv") || lang.equals("tr")
      || lang.equals("zh")) {
      langFolder = "file:///android_asset/" + lang + "/";
    } else {
      langFolder = "file:///android_asset/en/";
    }
    // Only What's New, FAQ and the licence page use fixed asset paths. Every other page is looked
    // up under langFolder.
    if (p == PAGE_WHATS_NEW) {
      PrefWnd.saveLastVersion(this);

      ViewGroup root = (ViewGroup) requireView(android.R.id.content);

      boolean bShowRateUsPanel = false;
      int iAppStartCount = PrefWnd.getAppUseCount(this);
      PreferenceStore prefs = PrefWnd.PrefWndFragment.getPrefs();
      String appName = AppContext2.getInstance().getAppName();
      blBaseAnalytics ga = ScreenAnalytics.getInstance();

      // Only a PreferenceStore or a SharedPreferences is read. Any other value, including null,
      // leaves bRated false and reads every stored time as 0.
      boolean bRated = false;
      if (prefs instanceof PreferenceStore) {
        bRated = prefs.getBoolean("rate_us", false);
        if (bRated && !prefs.contains("rate_us_time")) {
          RateUsHelper.markRatePrompted(prefs);
        }
      } else if ((Object) prefs instanceof SharedPreferences) {
        SharedPreferences val = (SharedPreferences) (Object) prefs;
        bRated = val.getBoolean("rate_us", false);
        if (bRated && !val.contains("rate_us_time")) {
          RateUsHelper.markRatePrompted(val);
        }
      }
      // The panel shows only when all of these hold: the app is not rated, or was rated at least
      // 365 days ago; the panel was last shown at least 90 days ago; and the app was used 30 or
      // more times, or 10 to 29 times with a known first launch at least 30 days back. Missing
      // times read as 0, so they count as long ago.
      long now = System.currentTimeMillis();
      // The L on the last factor makes the multiply long: 31,536,000 * 1000L = 31,536,000,000 ms.
      // Done in int, this would overflow.
      if ((!bRated) || (now - 60 * 60 * 24 * 365 * 1000L >= (prefs instanceof PreferenceStore ? prefs.getLong(
          "rate_us_time", 0L) : ((Object) prefs instanceof SharedPreferences ? ((SharedPreferences) (Object) prefs).getLong(
          "rate_us_time", 0L) : 0L)))) {
        // The 90-day span is 7,776,000,000 ms, which is also beyond the int range.
        if (now - 60 * 60 * 24 * 90 * 1000L >= (prefs instanceof PreferenceStore ? prefs.getLong(
            "last_show_rate_us_time", 0L) : ((Object) prefs instanceof SharedPreferences ? ((SharedPreferences) (Object) prefs).getLong(
            "last_show_rate_us_time", 0L) : 0L))) {
          if (iAppStartCount >= 10) {
            if (iAppStartCount >= 30) {
              bShowRateUsPanel = true;
            } else {
              long installTime = DumpWriter.getFirstLaunchTime(this);
              // A first-launch time of 0 means unknown, and then 10 to 29 uses never qualify. The
              // 30-day span is 2,592,000,000 ms, which also needs long arithmetic.
              if ((installTime != 0L)
                  && (now - 60 * 60 * 24 * 30 * 1000L >= installTime)) {
                bShowRateUsPanel = true;
              }
            }
          }
        }
      }

      // The stub is inflated only here, so the rate views exist only when the panel is shown.
      if (bShowRateUsPanel) {
        ((ViewStub) CommonUtils.findViewByIdSafe(root, R.id.bab_rate_us_stub)).inflate();
        RateUsHelper rateUsHelper = new RateUsHelper();
        rateUsHelper.activity = this;
        rateUsHelper.listener = this;
        rateUsHelper.prefs = prefs;
        rateUsHelper.analytics = ga;
        CommonUtils.findViewByIdSafe(root, R.id.bab_rate_panel).setVisibility(View.VISIBLE);
        ((TextView) CommonUtils.findViewByIdSafe(root, R.id.bab_rate_title)).setText(
            getString(R.string.bab_rate_title, appName));
        CommonUtils.findViewByIdSafe(root, R.id.bab_rate_yes).setOnClickListener(rateUsHelper);
        if (ga != null) {
          ga.isReady();
          AnalyticsEvents.logEvent(this, "rate_us", "rate", "rate_us_open", 1L);
        }

        // The display time is stored after the panel is set up, so the 90-day gap counts from this
        // display.
        now = System.currentTimeMillis();
        if (prefs instanceof PreferenceStore) {
          PreferenceStore.PreferenceEditor editor = prefs.edit2();
          editor.putLong("last_show_rate_us_time", now);
          editor.apply();
        } else if ((Object) prefs instanceof SharedPreferences) {
          SharedPreferences.Editor editor = ((SharedPreferences) (Object) prefs).edit();
          editor.putLong("last_show_rate_us_time", now);
          DumpWriter.commitEditor(editor);
        }
      }

      url = "file:///android_asset/whats_new.htm";
    } else if (p == PAGE_FAQ) {
      url = "file:///android_asset/faq.htm";
    } else if (p == PAGE_OPEN_SOURCE_NOTICE) {
      setTitle(R.string.str_open_source_license);
      url = "file:///android_asset/oss_licenses.htm";
    } else if (p == PAGE_SUBSCRIPTION_NOTICE) {
      url = langFolder + "subs_notice.htm";
    } else if (p == PAGE_ABOUT_SU) {
      url = langFolder + "desc.htm";
    } else if (p == PAGE_ABOUT_OUR) {
      url = langFolder + "desc.htm#our";
    } else if (p == PAGE_ABOUT_BUA) {
      url = langFolder + "desc.htm#bua";
    } else if (p == PAGE_ABOUT_SUH) {
      url = langFolder + "desc.htm#suh";
    } else if (p == PAGE_ABOUT_PCP) {
      url = langFolder + "desc.htm#pcp";
    } else if (p == PAGE_ABOUT_NTH) {
      url = langFolder + "desc.htm#nth";
    } else if (p == PAGE_ABOUT_BAH) {
      url = langFolder + "desc.htm#bah";
    } else if (p == PAGE_ABOUT_AIR) {
      url = langFolder + "desc.htm#air";
    } else if (p == PAGE_ABOUT_MUA) {
      url = langFolder + "desc.htm#mua";
    } else if (p == PAGE_ABOUT_SIH) {
      url = langFolder + "desc.htm#sih";
    } else if (p == PAGE_ABOUT_BUH2) {
      // This opens the same #bua anchor as PAGE_ABOUT_BUA.
      url = langFolder + "desc.htm#bua";
    } else if (p == PAGE_BUY_PRO) {
      url = langFolder + "free_pro.htm";
    } else {
      url = langFolder + "about.htm";
    }
    page = p;
    helper = new blAboutWndHelper(webView, "file:///android_asset/");
    webView.loadUrl(url);
    // An anchored URL is kept here and loaded a second time 300 ms after resume (see
    // onResumeFragments).
    if (url.lastIndexOf("#") >= 0) {
      pendingUrl = url;
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.bl_menu_about, menu);
    return true;
  }

  @Override
  public void onDestroy() {
    ActivityLauncher.getInstance().removeCallback(this);
    try {
      // The WebView is detached from its container before it is destroyed. Any failure during
      // teardown is swallowed, so super.onDestroy still runs.
      if (container != null) {
        container.removeAllViews();
      }
      if (webView != null) {
        webView.setWebViewClient(null);
        webView.clearView();
        webView.freeMemory();
        webView.destroy();
      }
    } catch (Throwable e) {
    }
    // The null checks in dispatchKeyEvent and onResumeFragments rely on these fields being cleared
    // here.
    container = null;
    webView = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Menu clicks that arrive while the window is not visible are consumed without doing anything.
    if (!IsVisible()) {
      return true;
    }

    switch (item.getItemId()) {
      case R.id.bm_about_share: {
        if (helper != null) {
          helper.shareText(this);
        }
        return true;
      }
      case R.id.bm_about_translate: {
        if (helper != null) {
          // A null URI does nothing. If no browser can open the link, a message is shown instead
          // of letting the exception escape.
          Uri uri = helper.buildTranslateUri(this);
          if (uri != null) {
            try {
              startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
              MessageDialogFragment2.newInstance(this, null, getString(R.string.str_open_web_browser_failed));
            }
          }
        }
        return true;
      }
      default: {
        return super.onOptionsItemSelected(item);
      }
    }
  }

  @Override
  public void onPageFinished2(WebView view, String url) {
    // With the dark theme the page keeps its own styles. With the light theme, main_light.css is
    // appended after every page load.
    if (!AppThemeUtils.isDarkTheme(this)) {
      WebView wv = webView;
      if (wv == null) {
        throw new NullPointerException();
      }
      // inject the light theme style sheet into the loaded page
      String js = "javascript:var ss=document.createElement('link');ss.type='text/css';ss.rel='stylesheet';ss.href='file:///android_asset/main_light.css';document.getElementsByTagName('head')[0].appendChild(ss);";
      // evaluateJavascript exists from API 19. Below that, or if it throws, the script runs as a
      // javascript: URL instead.
      if (Build.VERSION.SDK_INT >= 19) {
        try {
          wv.evaluateJavascript(js, null);
        } catch (Exception e) {
          wv.loadUrl(js);
        }
      } else {
        wv.loadUrl(js);
      }
    }
  }

  @Override
  public void onPageStarted2(WebView view, String url, Bitmap favicon) {
  }

  @Override
  public void onResumeFragments() {
    super.onResumeFragments();
    // Ad tracking and the delayed restart run only on the first resume. What's New is never
    // tracked as an ad screen.
    if (GetResumeFragmentsCalledCount() == 1) {
      if (page != PAGE_WHATS_NEW) {
        AdManager adManager = (AdManager) GetAdManager();
        if (adManager != null) {
          adManager.trackScreen(this, "/Ad/About");
        }
      }
      ActivityLauncher.restartActivityDelayed(this);
    }

    // This repeats on each resume until the delayed load clears pendingUrl.
    if ((pendingUrl != null) && (webView != null)) {
      PostDelayed(new ActivityTask(this) {
        @Override
        public void perform(Activity activity) {
          webView.loadUrl(pendingUrl);
          pendingUrl = null;
        }
      }, 300L);
    }
  }

  @Override
  public void onAdDismissed() {
    ActivityCompat.finishAfterTransition(this);
  }

  @Override
  public void onRateYes() {
    // Choosing to rate opens the store page and closes this window.
    AppUtils.openMarketPage(this, getPackageName(), 0);
    finish();
  }

  @Override
  public void setPendingAd(boolean pendingAd) {
  }

  /**
   * These are the page codes carried in "sp". Page 0 is never written into the intent.
   */
  private static final int PAGE_ABOUT = 0;
  public static final int PAGE_WHATS_NEW = 1;
  public static final int PAGE_FAQ = 2;
  static final int PAGE_BUY_PRO = 3;
  static final int PAGE_OPEN_SOURCE_NOTICE = 4;
  static final int PAGE_SUBSCRIPTION_NOTICE = 5;
  public static final int PAGE_ABOUT_SU = 10;
  public static final int PAGE_ABOUT_OUR = 20;
  public static final int PAGE_ABOUT_BUA = 30;
  static final int PAGE_ABOUT_SUH = 12;
  static final int PAGE_ABOUT_PCP = 14;
  static final int PAGE_ABOUT_NTH = 15;
  static final int PAGE_ABOUT_BAH = 16;
  static final int PAGE_ABOUT_AIR = 21;
  static final int PAGE_ABOUT_MUA = 22;
  static final int PAGE_ABOUT_SIH = 13;
  static final int PAGE_ABOUT_BUH2 = 11;

  /**
   * Returns null for a null activity. The caller's own class is stored under EXTRA_COMPONENT. Page
   * 0 is left out, because a missing "sp" already reads as PAGE_ABOUT.
   */
  public static Intent createIntent(Activity activity, int page) {
    if (activity == null) {
      return null;
    }

    Intent intent = new Intent(activity, AboutWnd.class);
    ComponentName cn = new ComponentName(activity, activity.getClass());
    intent.putExtra(EXTRA_COMPONENT, cn);
    if (page != 0) {
      intent.putExtra("sp", page);
    }
    return intent;
  }
}
