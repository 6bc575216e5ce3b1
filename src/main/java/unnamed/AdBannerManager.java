/*
 * Holds one window's banner loader and container view, plus static app-wide ad SDK state.
 * loadBanner fills in the container, then loads one of two ads. It loads a native inline ad when
 * native banners are enabled and the display is at least 500 dp tall, and a standard banner
 * otherwise. resume, pause and destroy pass lifecycle calls to whichever banner or native ad the
 * loader holds, and swallow any throwable. adHolder and bannerView must both be set before
 * loadBanner, or it returns without loading anything.
 */
package unnamed;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.lorsaza.gphone.base.NativeAds.NativeBanner.blAdMobNativeBannerAdView;
import com.lorsaza.gphone.base.ad.blAdMobContainerView;
import com.lorsaza.gphone.uninstaller.dash.DashboardWnd;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public abstract class AdBannerManager
{
	/**
	 * Loader whose banner and native ad the lifecycle methods act on; loadBanner and destroy treat
	 * null as nothing loaded.
	 */
	public BannerAdLoader adHolder = null;
	public blAdMobContainerView bannerView = null;

	/**
	 * An ActivityTask that, once given an activity, runs the owner's loadBanner with the stored
	 * request.
	 */
	public static final class BannerLaunchTask extends ActivityTask
	{
		public static boolean autoLoad = true;
		public final BannerRequest callback;
		public final AdBannerManager owner;

		public BannerLaunchTask(Activity activity, BannerRequest callback, AdBannerManager owner)
		{
			super(activity);
			this.callback = callback;
			this.owner = owner;
		}

		@Override
		public void perform(Activity activity)
		{
			owner.loadBanner(activity, callback);
		}
	}

	/**
	 * Returns false with no app id, and true at once when the app context should report, without
	 * touching the SDK. Otherwise it returns whether SDK initialization started.
	 */
	public static boolean canShowAds()
	{
		if (appId == null)
		{
			return false;
		}

		if (AppContext.getInstance().shouldReport())
		{
			return true;
		}

		return initializeAds(AppContext.getInstance());
	}

	public static String appId;
	public static boolean initialized;

	/**
	 * Under the class lock, stores the id and clears the initialized flag, so the next
	 * initializeAds call runs SDK setup again.
	 */
	public static void setAppId(@SuppressWarnings("UnusedParameters") Context context, String adId)
	{
		synchronized (AdBannerManager.class)
		{
			appId = adId;
			initialized = false;
		}
	}

	public interface BannerRequest
	{
	}

	/**
	 * A banner request of a window: the ad id it reports and the manager that loads it.
	 */
	public static final class Request implements BannerRequest
	{
		public String adId;
		public AdBannerManager owner;
	}

	/** Test ad units are requested while set. */
	public boolean testMode;

     public final void resume()
	{
		// Each ad is resumed in its own try block, so a throw from the banner does not stop the
		// native ad from being resumed.
		BannerAdLoader holder = adHolder;
		if (holder == null)
		{
			return;
		}
		AdView mail = holder.bannerView;
		if (mail != null)
		{
			try
			{
				mail.resume();
			}
			catch (Throwable ignored)
			{
			}
		}
		AdController install = holder.nativeAd;
		if (install != null)
		{
			try
			{
				install.Resume();
			}
			catch (Throwable ignored)
			{
			}
		}
	}

	public final void pause()
	{
		// Mirrors resume: each ad is paused separately, and any throwable is swallowed.
		BannerAdLoader holder = adHolder;
		if (holder == null)
		{
			return;
		}
		AdView mail = holder.bannerView;
		if (mail != null)
		{
			try
			{
				mail.pause();
			}
			catch (Throwable ignored)
			{
			}
		}
		AdController install = holder.nativeAd;
		if (install != null)
		{
			try
			{
				install.Pause();
			}
			catch (Throwable ignored)
			{
			}
		}
	}

	public static boolean initializeAds(Context context)
	{
		if (context == null)
		{
			return false;
		}

		// The flag is set inside the lock before the SDK call, so concurrent callers start
		// initialization once. A second caller gets true even while the first call is still
		// running.
		synchronized (AdBannerManager.class)
		{
			if (initialized)
			{
				return true;
			}

			initialized = true;
		}

		try
		{
			MobileAds.initialize(context,
					new OnInitializationCompleteListener()
					{
						@Override
						public void onInitializationComplete(
								InitializationStatus initializationStatus)
						{
						}
					});

			// Ad audio is played at a tenth of the app volume, on the SDK's 0 to 1 scale.
			MobileAds.setAppVolume(0.1f);
		}
		catch (Throwable ignored)
		{
			// The flag stays set after a throw here, so later calls return true without trying
			// again.
			return false;
		}
		return true;
	}

	/**
	 * Detaches each ad from its container before destroying it, then clears the holder's
	 * references and both fields. After this, loadBanner returns early until adHolder and
	 * bannerView are set again.
	 */
	public final void destroy()
	{
		BannerAdLoader holder = adHolder;
		if (holder != null)
		{
			AdView mail = holder.bannerView;
			if (mail != null)
			{
				try
				{
					if (holder.container != null)
					{
						holder.container.removeView(mail);
					}
					holder.bannerView.destroy();
				}
				catch (Throwable ignored)
				{
				}
				holder.bannerView = null;
			}
			AdController install = holder.nativeAd;
			if (install != null)
			{
				try
				{
					// The native ad is removed from the container only when it is itself a View;
					// it is destroyed either way.
					if (holder.container != null && install instanceof View)
					{
						holder.container.removeView((View) install);
					}
					holder.nativeAd.Destroy();
				}
				catch (Throwable ignored)
				{
				}
				holder.nativeAd = null;
			}
			holder.container = null;
			holder.keywordGroups = null;
			holder.categories = null;
			holder.pendingAdUnitId = null;
		}
		adHolder = null;
		bannerView = null;
	}

	public final void loadBanner(Activity activity, BannerRequest callback)
	{
		// result is not used here; the call makes sure the ads SDK is initialized
		AdBannerManager.canShowAds();

		BannerAdLoader holder = adHolder;
		if (holder == null)
		{
			return;
		}

		blAdMobContainerView root = bannerView;
		if (root == null)
		{
			return;
		}

		// callback must be a Request, or this cast throws ClassCastException.
		Request request = (Request) callback;

		String contentId = request.adId;
		ScreenAnalytics analytics = ScreenAnalytics.getInstance();
		root.adId = contentId;
		root.fallbackId = "AppUsage";
		root.analytics = analytics;

		// Animates layout changes in the container, such as the ad view being added.
		root.setLayoutTransition(new LayoutTransition());

		View close = root.findViewById(2131296740);
		if (close != null)
		{
			close.setOnClickListener(new PrefWndClickListener(request, activity));
		}

		int threshold = 0;
		boolean inline = false;
		String shortId = null;

		// Inline is chosen only with native banners enabled and a display height, rounded to dp,
		// of at least 500. For example, 640 dp turns it on and 480 dp leaves it off.
		boolean nativeBannerAd = AdManager.isNativeBannerEnabled(activity);
		if (nativeBannerAd)
		{
			Point point = new Point();
			DisplayUtils.getDisplaySize(activity, point);
			point.set(DisplayUtils.pxToDpRounded(point.x), DisplayUtils.pxToDpRounded(point.y));
			if (point.y >= 500)
			{
				inline = true;
			}
		}

		String bannerId;
		// The test flag is read from the request's owner, not from this manager.
		if (request.owner.testMode)
		{
			bannerId = "ca-app-pub-0000000000000000/0000000001";
		}
		else
		{
			bannerId = "ca-app-pub-0000000000000000/0000000002";
		}

		// threshold is the minimum inline height in dp: 280 on DashboardWnd and 80 on any other
		// activity.
		if (inline)
		{
			if (activity instanceof DashboardWnd)
			{
				threshold = 280;
				shortId = "ca-app-pub-0000000000000000/0000000003";
			}
			else
			{
				threshold = 80;
				shortId = "ca-app-pub-0000000000000000/0000000004";
			}
		}

		if (inline)
		{
			// The dimension resource in pixels is converted to dp and raised to the threshold. For
			// example, 60 dp on a non-dashboard window becomes 80.
			int dimension = activity.getResources().getDimensionPixelSize(2131165277);
			int pxHeight = DisplayUtils.pxToDpRounded(dimension);
			if (pxHeight < threshold)
			{
				pxHeight = threshold;
			}

			RemoteConfig flags = AppThemeUtils.initConfig();
			String skin = flags.getString("native_banner_ad");
			// The native view takes its skin from the remote config key and its theme from the
			// current dark or light mode.
			String theme = AppThemeUtils.isDarkTheme(activity) ? "dark_theme" : "light_theme";
			blAdMobNativeBannerAdView view = new blAdMobNativeBannerAdView(activity, skin, theme);

			holder.loadAd(activity, root, shortId, 1, false, view,
					-1, pxHeight, null, null);
			// After the native load starts, the standard banner id is kept as the pending unit.
			// The standard path clears it and loads that banner directly.
			holder.pendingAdUnitId = bannerId;
		}
		else
		{
			holder.pendingAdUnitId = null;
			holder.loadAd(activity, root, bannerId, 0, true, null, 0, 0,
					null, null);
		}
	}
}
