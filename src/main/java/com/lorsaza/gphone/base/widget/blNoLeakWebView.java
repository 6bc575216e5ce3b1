/*
 * Hosts web pages and passes page events to listeners while the client holds the activity only
 * through a WeakReference. On each page start or finish the client first notifies the activity if
 * it implements PageListener, then every listener in the view's pageListeners. Links with web,
 * mail or store schemes go to an external ACTION_VIEW activity, and anything else loads in this
 * view. Outside edit mode the constructor's context must be an Activity, because setupClient casts
 * it.
 */
package com.lorsaza.gphone.base.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.DisplayUtils;

/**
 * WebView whose client holds the activity only through a weak reference.
 */
public class blNoLeakWebView extends WebView {

	/**
	 * Created only outside edit mode, and emptied on detach.
	 */
	public ArrayList<PageListener> pageListeners;
	
	public static class LeakSafeWebViewClient extends WebViewClient
	{
		public WeakReference<Activity> mActivityRef;

		public LeakSafeWebViewClient(Activity pActivity) {
			mActivityRef = new WeakReference<Activity>(pActivity);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			Activity activity = mActivityRef.get();
			if(activity != null) {
				if(activity instanceof PageListener) {
					((PageListener)activity).onPageFinished2(view, url);
				}
			}
			// This cast means the client works only with a blNoLeakWebView.
			ArrayList<PageListener> listeners = ((blNoLeakWebView)view).pageListeners;
			for(PageListener listener : listeners) {
				listener.onPageFinished2(view, url);
			}
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			Activity activity = mActivityRef.get();
			if(activity != null) {
				if(activity instanceof PageListener) {
					((PageListener)activity).onPageStarted2(view, url, favicon);
				}
			}
			ArrayList<PageListener> listeners = ((blNoLeakWebView)view).pageListeners;
			for(PageListener listener : listeners) {
				listener.onPageStarted2(view, url, favicon);
			}
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				// Example: a url starting with "https:" opens externally and returns true, while
				// "about:blank" skips this branch and is loaded here.
				if (url.startsWith("http:")
						|| url.startsWith("mailto:") || url.startsWith("https:")
						|| url.startsWith("market:")) {
					Activity activity = mActivityRef.get();
					if(activity != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						// FLAG_ACTIVITY_NEW_TASK starts the target in a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activity.startActivity(intent);
					}
					// Returns true even when the activity has been collected, so the link is then
					// neither opened nor loaded.
					return true;
				}
			} catch (Exception e) {
				//nothing
			}
			// Reached for other schemes, and also when the block above throws, for example when no
			// app can handle the intent.
			view.loadUrl(url);
			return true;
		}
		
		
	}

	public blNoLeakWebView(Context context) {
		super(context);
		setupClient(context);
	}

	public blNoLeakWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupClient(context);
	}

	public blNoLeakWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setupClient(context);
	}

	public blNoLeakWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		//the view itself is created with the application context
		super(context.getApplicationContext(), attrs, defStyleAttr, defStyleRes);
		setupClient(context);
	}

	@Override
	public void onDetachedFromWindow() {
		// Listeners are dropped here, so they must be registered again after a reattach.
		pageListeners.clear();
        try {
        	// Any Throwable from the WebView's own detach is swallowed.
        	super.onDetachedFromWindow();
        } catch(Throwable ignored) {}
	}

	@SuppressLint("NewApi")
	public final void setupClient(final Context context) {
		if(isInEditMode()) {
			DisplayUtils.init(context);
		}
		else {
			pageListeners = new ArrayList<PageListener>();
			// A context that is not an Activity makes this cast throw ClassCastException.
			setWebViewClient(new LeakSafeWebViewClient((Activity)context));
		}
	}
	
	public interface PageListener {
		void onPageStarted2(WebView view, String url, Bitmap favicon);
		void onPageFinished2(WebView view, String url);
	}

}
