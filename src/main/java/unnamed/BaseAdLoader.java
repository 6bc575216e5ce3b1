/*
 * Loads native ads for a host and passes each result, or a null ad when a step yields none, to the
 * host's ItemPopulator with its kind and view. loadNext walks the type sequence. showAd serves
 * type 5 from the NativeAdCache when it can, posting the delivery or a 1 s retry to the main
 * thread through AdCallbacks. Otherwise it starts a NativeAdLoader that reports back to onProgress
 * or onResult. Once releaseAll sets dirty, those methods stop before reaching the host.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract
class BaseAdLoader extends WeakHostHolder implements ProgressListener {

	public BaseAdLoader(Context context, String tags[], boolean testEnabled, int kind, ItemPopulator nativeAdCallback) {
		super(nativeAdCallback, kind);

		hostClass = context.getClass();
		appContext = (context.getApplicationContext() == null) ? AppContext.getInstance() : context.getApplicationContext();
		this.tags = tags;
		enabled = testEnabled;
	}

	/**
	 * Cancels the running loader, removes posted callbacks and clears the weak reference, so
	 * callbacks that run afterwards find no loader. Moving sequencePos to the end makes loadNext
	 * return false.
	 */
	public final void releaseAll() {
		if (ad != null) {
			NativeAdLoader.AdLoadScheduler.cancelFor(ad);
			ad = null;
		}
		if (m_AdCb != null) {
			final MainThreadPoster poster = MainThreadPoster.instance;
			poster.removeCallbacks(m_AdCb.m_LoadedCb);
			poster.removeCallbacks(m_AdCb.m_RetryCb);
			m_AdCb.m_AdRef.clear();
		}
		sequencePos = sequence.size();
		if (view != null) {
			view.clear();
			view = null;
		}
		if (host != null) {
			host.clear();
			host = null;
		}

		dirty = true;
	}

	public final String getUnitId(int type) {
		return resolveUnitId(appContext, hostClass, type);
	}

	/** @return true if loading an ad of this type */
	public final boolean loadNext() {
		// Example: sequence [5, 3] at position 0 starts a type-5 load, moves to 1 and returns
		// true. The next call consumes 3, moves to 2 and returns false, since only type 5 starts a
		// load.
		if (dirty) {
			return false;
		}

		if (sequencePos >= sequence.size()) {
			return false;
		}
		final int type = sequence.get(sequencePos);
		++sequencePos;

		if (type == 5) {
			showAd(type, false);
			// wait to invoke us back
			return true;
		}

		return false;
	}

	/** @return the ad request queue, created on first use */
	public final NativeAdCache getCache() {
		// Cache and AdCallbacks are created together, so showAd may use m_AdCb once it has called
		// getCache.
		if (m_Cache == null) {
			m_Cache = new NativeAdCache(this);
			m_AdCb = new AdCallbacks(this);
		}

		return m_Cache;
	}

	@Override
	public void onDone() {
		if (dirty) {
			return;
		}

		getHost();
	}

	public final NativeAdLoader createAd(int type, ProgressListener cb, boolean cacheMode) {
		return new NativeAdLoader(appContext,
				resolveUnitId(appContext, hostClass, type),
				3,
				1,
				enabled, type == 5, cb, cacheMode);
	}

	public final void showAd(int type, boolean cacheMode) {
		if (type == 5) {
			// type 5 ads are served from the request queue when possible
			final String unitId = resolveUnitId(appContext, hostClass, type);
			final NativeAdCache cache = getCache();
			NativeAd2 ad2 = null;
			// In cache mode an entry is taken only if one exists; otherwise takeEntry is tried
			// directly. Either way fillIfNeeded follows a take.
			if (cacheMode) {
				if (NativeAdCache.hasEntry(unitId)) {
					ad2 = cache.takeEntry(unitId);
					cache.fillIfNeeded();
				}
			} else {
				ad2 = cache.takeEntry(unitId);
				cache.fillIfNeeded();
			}
			if (ad2 != null) {
				final MainThreadPoster poster = MainThreadPoster.instance;
				// Dropping an earlier pending delivery leaves at most one queued; the ad reaches
				// onResult through m_LoadedCb 10 ms later.
				poster.removeCallbacks(m_AdCb.m_LoadedCb);
				PostHelper.postDelayed(poster, m_AdCb.m_LoadedCb, ad2, 10L);
				return;
			}
			// With no entry, a paused queue gets a retry 1000 ms later stamped with the request
			// time, and an unpaused one falls through to a direct load.
			if (cache.isPaused()) {
				// not cached yet, retry later
				final long now = System.currentTimeMillis();
				final MainThreadPoster poster = MainThreadPoster.instance;
				poster.removeCallbacks(m_AdCb.m_RetryCb);
				PostHelper.postDelayed(poster, m_AdCb.m_RetryCb, new AdCallbacks.PendingRequest(type, now), 1000L);
				return;
			}
		}

		this.ad = createAd(type, this, false);
	}

	@Override
	public void onProgress(int type) {
		// Type and loader are updated before the dirty check. The host gets a null ad only when
		// loadNext starts no further load.
		currentType = type;
		ad = null;

		if (dirty) {
			return;
		}

		if (loadNext()) {
			return;
		}

		final ItemPopulator callback = getHost();
		if (callback != null) {
			callback.Populate(kind, (view == null) ? null : view.get(), null);
		}
	}

	@Override
	public void onResult(NativeAd2 nativeAd) {
		ad = null;

		if (dirty) {
			return;
		}

		final ItemPopulator callback = getHost();
		if (callback != null) {
			callback.Populate(kind, (view == null) ? null : view.get(), nativeAd);
			// The ad is refreshed only after a host took it; with no host it is neither populated
			// nor refreshed.
			nativeAd.refresh();
		}
	}

	public abstract String resolveUnitId(Context context, Class<?> clazz, int type);

	/** Callback or context wrapper to avoid memory leak */
	public static final
	class AdCallbacks {
		public AdCallbacks(BaseAdLoader loader) {
			m_AdRef = new WeakReference<BaseAdLoader>(loader);
			m_LoadedCb = new Consumer<NativeAd2>() {
				@Override
				public void accept(NativeAd2 ad) {
					final BaseAdLoader obj = m_AdRef.get();
					if (obj != null && ad != null) {
						obj.onResult(ad);
					}
				}
			};
			m_RetryCb = new Consumer<AdCallbacks.PendingRequest>() {
				@Override
				public void accept(PendingRequest req) {
					final BaseAdLoader obj = m_AdRef.get();
					if (obj != null && req != null) {
						final int type = req.type;
						final long since = req.timestamp;
						// Waiting stops once an entry exists or the queue is unpaused, and showAd
						// then runs in cache mode. Otherwise the retry reposts itself with the
						// first request's timestamp, so a request made at T still carries T on
						// every 1 s retry.
						if (type == 5) {
							final NativeAdCache cache = obj.getCache();
							final String unitId = obj.getUnitId(type);
							if (NativeAdCache.hasEntry(unitId) ||
									!cache.isPaused()) {
								obj.showAd(type, true);
							} else {
								final MainThreadPoster poster = MainThreadPoster.instance;
								poster.removeCallbacks(AdCallbacks.this.m_RetryCb);
								PostHelper.postDelayed(poster, AdCallbacks.this.m_RetryCb, new PendingRequest(type, since), 1000L);
							}
						}
					}
				}
			};
		}

		public final WeakReference<BaseAdLoader> m_AdRef;

		public final Consumer<NativeAd2> m_LoadedCb;
		public final Consumer<PendingRequest> m_RetryCb;

		public static final
		class PendingRequest {
			public PendingRequest(int type, long since) {
				this.type = type;
				timestamp = since;
			}

			public final int type;
			public final long timestamp;
		}
	}

	public final Class<?> hostClass;
	public final Context appContext;
	public final String tags[];
	public final boolean enabled;
	public int currentType;
	public NativeAdLoader ad;
	public ArrayList<Integer> sequence;
	public int sequencePos;
	public NativeAdCache m_Cache;
	public AdCallbacks m_AdCb;

}
