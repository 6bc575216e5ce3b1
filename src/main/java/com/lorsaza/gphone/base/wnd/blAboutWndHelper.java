/*
 * Captures the markup of the page shown in a blNoLeakWebView and turns it into plain text for
 * sharing or translation. The constructor registers a JavaScript bridge object and adds this
 * helper as a page listener. When a page finishes loading, injected script sends the document
 * markup into the bridge, and when a new page starts the stored markup is cleared. shareText and
 * buildTranslateUri read that markup under the bridge's lock and strip tags with htmlToText, so
 * both fail until a page has finished loading.
 */
package com.lorsaza.gphone.base.wnd;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.lorsaza.gphone.base.widget.blNoLeakWebView;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.Locale;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import unnamed.CommonUtils;
import unnamed.HtmlTextExtractor;
import unnamed.LocaleManager;
import unnamed.StringRes;

public class blAboutWndHelper implements blNoLeakWebView.PageListener {
	/**
	 * JavascriptInterface methods run off the UI thread, so the write here and the reads in
	 * shareText and buildTranslateUri lock on this class object.
	 */
	public static final class MyJavaScriptCallback {
		public String content;

		public MyJavaScriptCallback() {
		}

		@JavascriptInterface
		public void GetContent(final String content) {
			synchronized (MyJavaScriptCallback.class) {
				this.content = content;
			}
		}
	}

	public MyJavaScriptCallback javascriptCallback;

	@SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
	public blAboutWndHelper(final blNoLeakWebView webView, final String html) {
		javascriptCallback = new MyJavaScriptCallback();
		// This name must match window.JSblAboutWndCallback in the script built in onPageFinished2.
		webView.addJavascriptInterface(javascriptCallback, "JSblAboutWndCallback");
		try {
			final WebSettings set = webView.getSettings();
			if (!set.getJavaScriptEnabled()) {
				set.setJavaScriptEnabled(true);
			}
		} catch (final Exception e) {
		}
		webView.pageListeners.add(this);
	}

	/**
	 * Parses with TagSoup into HtmlTextExtractor and returns the text trimmed; parse errors are
	 * swallowed, so text collected before a failure is still returned.
	 */
	public static String htmlToText(final String html) {
		if (null == CommonUtils.cachedMeta) {
			CommonUtils.cachedMeta = new HTMLSchema();
		}
		final StringReader sr = new StringReader(html);
		// Initial capacity is two thirds of the markup length, e.g. 300 chars gives 200.
		final StringBuilder sb = new StringBuilder(html.length() * 2 / 3);
		final HtmlTextExtractor extractor = new HtmlTextExtractor(sb,
				Integer.MAX_VALUE, true);
		final Parser parser = new Parser();
		try {
			parser.setProperty(
					"http://www.ccil.org/~cowan/tagsoup/properties/schema",
					CommonUtils.cachedMeta);
			parser.setContentHandler(extractor);
			parser.setFeature("http://xml.org/sax/features/namespaces", false);
			parser.parse(new InputSource(sr));
		} catch (final SAXException e) {
		} catch (final IOException e) {
		}
		sr.close();
		return sb.toString().trim();
	}

	public boolean shareText(final Context context) {
		if (null == javascriptCallback) {
			return false;
		}
		if (null == javascriptCallback.content) {
			return false;
		}
		synchronized (MyJavaScriptCallback.class) {
			final String str = htmlToText(javascriptCallback.content);
			try {
				final Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, str);
				// FLAG_ACTIVITY_NEW_TASK lets the chooser start even when the context is not an
				// activity.
				sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sendIntent.setType("text/plain");
				context.startActivity(Intent.createChooser(sendIntent,
						context.getString(StringRes.bl_menu_email)));
				return true;
			} catch (final ActivityNotFoundException ex) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(StringRes.bl_no_email_app);
				builder.setPositiveButton(StringRes.bl_close, null);
				builder.show();
				return false;
			}
		}
	}

	public Uri buildTranslateUri(final Context context) {
		if (null == javascriptCallback) {
			return null;
		}
		if (null == javascriptCallback.content) {
			return null;
		}
		synchronized (MyJavaScriptCallback.class) {
			// Chinese gets a region suffix: zh_CN gives "zh-CN", zh_TW or zh_HK gives "zh-TW",
			// bare "zh" stays; other languages use the plain code, e.g. "en".
			final Locale loc = LocaleManager.getCurrentLocale(context);
			String lang = loc.getLanguage().toLowerCase(Locale.ENGLISH);
			if (lang.equals("zh")) {
				final String country = loc.getCountry().toUpperCase(
						Locale.ENGLISH);
				if (!TextUtils.isEmpty(country)) {
					if (!country.equals("CN")) {
						lang += "-TW";
					} else {
						lang += "-CN";
					}
				}
			}
			final String str = htmlToText(javascriptCallback.content);
			try {
				return Uri.parse("http://translate.google.com/#auto/" + lang
						+ "/" + URLEncoder.encode(str, "UTF-8"));
			} catch (final Exception ex) {
				return null;
			}
		}
	}

	@Override
	public void onPageFinished2(final WebView view, final String url) {
		if (view instanceof blNoLeakWebView) {
			final blNoLeakWebView webView = (blNoLeakWebView) view;
			final String script = "javascript:window.JSblAboutWndCallback.GetContent('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');";
			// Before KITKAT, or if evaluateJavascript throws, the script runs as a javascript:
			// URL.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				try {
					webView.evaluateJavascript(script, null);
				} catch (final Exception e) {
					webView.loadUrl(script);
				}
			} else {
				webView.loadUrl(script);
			}
		}
	}

	@Override
	public void onPageStarted2(final WebView view, final String url,
			final Bitmap favicon) {
		// Without this, markup from the previous page could be shared while the new one loads.
		if (javascriptCallback != null) {
			javascriptCallback.content = null;
		}
	}
}
