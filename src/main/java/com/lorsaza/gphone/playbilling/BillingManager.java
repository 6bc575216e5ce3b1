/*
 * Wraps a BillingClient that connects lazily: runWhenReady queues ResultCallbacks on a background
 * executor until the client is connected, then drains them all with one shared result. On that
 * base it launches purchase flows, reads in-app and subscription purchases synchronously, and
 * chains SKU detail queries. Purchases from queries and from onPurchasesUpdated both pass through
 * convertPurchases, which checks each RSA signature against publicKey, needs a SKU type already
 * recorded in skuTypes, and keeps only purchased-state entries that pass isValidPurchase. The
 * flags connecting, connected and purchaseRunning, plus lastError, are state shared between
 * executor tasks and billing callbacks.
 */
package com.lorsaza.gphone.playbilling;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import androidx.collection.ArrayMap;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.lang.ref.WeakReference;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.AcknowledgePurchase;
import unnamed.AppContext;
import unnamed.BillingClient;
import unnamed.BillingOrderStore;
import unnamed.BillingStartListener;
import unnamed.ByteDecoder;
import unnamed.CommonUtils;
import unnamed.FilterSpec;
import unnamed.LicenseEntry;
import unnamed.Purchase;
import unnamed.PurchaseHistoryRecord;
import unnamed.SkuDetailsQuery;
import unnamed.SkuInfo;
import unnamed.TaskExecutor;
import unnamed.ThreadPool;

public class BillingManager
implements BillingClient.PurchasesUpdatedListener
{
	public static final class AutoRegisterLifecycleObserver
	implements
	DefaultLifecycleObserver
	{
		@Override
		public void onDestroy(LifecycleOwner owner) {
			throw null;
		}
	}

	/** Told of purchases made or updated, and of the client's setup. */
	public interface PurchaseListener
	{
		void onPurchasesUpdated(FilterSpec result, List<LicenseEntry> purchases);

		void onSetupFinished(FilterSpec result);
	}

	public interface PurchasesCallback
	{
		void onPurchases(FilterSpec result, List<LicenseEntry> purchases);
	}

	/** The outcome of one purchase flow. */
	public interface BasePurchaseListener
	{
		void onResult(FilterSpec result, List<LicenseEntry> purchases);
	}

	public interface ConsumeCallback
	{
		void onConsumed(FilterSpec result, LicenseEntry purchase);
	}

	public interface HistoryCallback
	{
		void onResult(FilterSpec result, List<PurchaseHistoryRecord> records);
	}

	public interface ProductListCallback
	{
		void onResult(FilterSpec result, List<SkuInfo> skuDetails);
	}

	public interface ResultCallback
	{
		void onResult(FilterSpec result);
	}

	/**
	 * Filled lazily by getEpochMillis; isValidPurchase accepts any purchase whose time is earlier
	 * than this value without further order-id checks.
	 */
	public static Long epochMillis;
	public final Context appContext;
	public final boolean debugEnabled;
	public final String publicKey;
	public BillingClient billing;
	public boolean connecting;
	public boolean connected;
	public boolean flowStarted;
	public boolean purchaseRunning;
	/** Set while a history or product query runs; the licence window waits meanwhile. */
	public boolean busy;
	/** After the first purchases query; purchases can then be read again at any time. */
	public boolean purchasesQueried;
	/**
	 * Callbacks waiting for a connection; drainCallbacks polls until empty, so each queued
	 * callback runs exactly once, with whatever result the drain was given.
	 */
	public final Queue<ResultCallback> pendingCallbacks;
	public final PurchaseListener listener;
	public FilterSpec lastError;
	/**
	 * SKU to "inapp" or "subs", written only by queryPurchases; convertPurchases drops any
	 * purchase whose SKU has no entry here, so a SKU must have appeared in an earlier purchases
	 * query before its purchases are kept.
	 */
	public final Map<String, String> skuTypes = new ArrayMap<>();
	public Set<String> skus;
	public final Map<String, SkuInfo> skuDetails = new ArrayMap<>();
	/**
	 * Purchase tokens whose acknowledgement has already been scheduled, created on first use;
	 * checking it keeps one token from being acknowledged twice.
	 */
	public Set<String> acknowledging;
	public Set<String> consumingTokens;
	/**
	 * Static and null until registerTrustedPackages is first called with a non-null array; guarded
	 * by the class lock through the synchronized statics.
	 */
	public static HashSet<String> trustedPackages;

	public static long getEpochMillis() {
		if(null == epochMillis) {
			synchronized(BillingManager.class) {
				epochMillis = new GregorianCalendar(2013, 0, 1, 0, 0).getTimeInMillis();
			}
		}
		return epochMillis;
	}

	/**
	 * Normalises the context to the application context, then calls runWhenReady right away so the
	 * connection starts at construction; the listener's onSetupFinished receives whatever result
	 * the connection attempt produces.
	 */
	public BillingManager(Context context,
			String publicKey,
			PurchaseListener listener) {
		this.debugEnabled = false;
		this.appContext = (context instanceof Application) ? context : context.getApplicationContext();
		this.pendingCallbacks = new ConcurrentLinkedQueue<>();
		if(debugEnabled) {
			CommonUtils.postNotification(appContext, "IAB: creating a billing client");
		}

		this.publicKey = publicKey;

		this.listener = listener;

		if (appContext == null) {
			throw new IllegalArgumentException("Please provide a valid Context.");
		}
		this.billing = new BillingClient(appContext, this);
		if (debugEnabled) {
			CommonUtils.postNotification(appContext, "IAB: start setup");
		}
		runWhenReady(new ResultCallback() {
			@Override
			public void onResult(FilterSpec result) {
				if(debugEnabled) {
					CommonUtils.postNotification(appContext, "IAB: setup finished, response code: " + CommonUtils.getResponseCodeName(result.responseCode));
				}
				BillingManager.this.listener.onSetupFinished(result);
			}
		});
	}

	public final FilterSpec okResult() {
		return buildError(0, "okay");
	}

	/**
	 * A response code of 0 clears lastError, so it only ever holds the most recent failure.
	 */
	public final void setLastError(FilterSpec result) {
		if(result.responseCode == 0) {
			lastError = null;
		} else {
			lastError = result;
		}
	}

	/**
	 * Runs synchronously and returns the outcome with the converted purchases, or with null on
	 * failure. A null client gives code 5 and a client that is not ready gives -1, both before any
	 * query. In-app purchases are queried first, then subscriptions when the feature is supported;
	 * success of either one is enough.
	 */
	public final Pair<FilterSpec, List<LicenseEntry>> queryPurchases() {
		if (billing == null) {
			final FilterSpec result = nullClientError();
			setLastError(result);
			return new Pair<>(result, null);
		}

		if(!isClientReady()) {
			final FilterSpec result = buildError(-1, "billing client is not ready");
			setLastError(result);
			return new Pair<>(result, null);
		}
		if (debugEnabled) {
			CommonUtils.postNotification(appContext, "IAB: start query orders");
		}

		FilterSpec result = null;
		final ArrayList<Purchase> purchasesList = new ArrayList<>();
		// Starts true and turns false on a non-zero code or a throwable, while querySubsOk starts
		// false and only turns true on success, since the subscription query may not run at all.
		boolean queryInappOk = true;
		try {
			System.currentTimeMillis();
			final Purchase.PurchasesResult session = billing.queryPurchases("inapp");
			result = session.billingResult;
			final List<Purchase> purchases = session.purchasesList;
			if (debugEnabled) {
				CommonUtils.postNotification(appContext, "IAB: query in-app orders finished, response code: " + CommonUtils.getResponseCodeName(result.responseCode) + ", " + ((null == purchases) ? 0 : purchases.size()) + " orders");
			}
			if(result.responseCode == 0) {
				if(null != purchases && purchases.size() > 0) {
					purchasesList.addAll(purchases);
					for(Purchase purchase : purchases) {
						// Records the type so convertPurchases can build the entry; a SKU seen in
						// both queries keeps the type of the later, subscription, query.
						skuTypes.put(purchase.getSku(), "inapp");
					}
				}
			} else {
				queryInappOk = false;
			}
		}catch (Throwable thr0) {
			queryInappOk = false;
			result = errorFrom(thr0);
			logThrowable(thr0);
		}

		boolean subscriptionSupported = false;
		if(null == billing) {
			if(debugEnabled) {
				CommonUtils.postNotification(appContext, "IAB: is subscription supported error as bill client is null");
			}
		} else {
			try {
				final FilterSpec subscriptionsReply = billing.isFeatureSupported("subscriptions");
				subscriptionSupported = (CommonUtils.isResponseOk(subscriptionsReply));
				if(!subscriptionSupported && debugEnabled) {
					CommonUtils.postNotification(appContext, "IAB: is subscription supported error - " + CommonUtils.getPayloadDigest(subscriptionsReply));
				}
			}catch(Throwable thr) {
				logThrowable(thr);
			}
		}

		boolean querySubsOk = false;
		if(subscriptionSupported) {
			try {
				System.currentTimeMillis();
				final Purchase.PurchasesResult session = billing.queryPurchases("subs");
				result = session.billingResult;
				final List<Purchase> purchases = session.purchasesList;
				if (debugEnabled) {
					CommonUtils.postNotification(appContext, "IAB: query subscription orders finished, response code: " + CommonUtils.getResponseCodeName(result.responseCode) + ", " + ((null == purchases) ? 0 : purchases.size()) + " orders");
				}
				if(result.responseCode == 0) {
					if(null != purchases && purchases.size() > 0) {
						purchasesList.addAll(purchases);
						for(Purchase purchase : purchases) {
							skuTypes.put(purchase.getSku(), "subs");
						}
					}
					querySubsOk = true;
				}
			} catch (Throwable thr1) {
				result = errorFrom(thr1);
				logThrowable(thr1);
			}
		} else if(debugEnabled) {
			CommonUtils.postNotification(appContext, "IAB: subscription is not supported");
		}

		// Example: in-app returns 0 and the subscription query throws; the result is still OK and
		// the in-app purchases are converted and handed to BillingOrderStore.
		if(queryInappOk || querySubsOk) {
			result = okResult();
			setLastError(result);
			purchasesQueried = true;
			final List<LicenseEntry> purchases = convertPurchases(purchasesList);
			BillingOrderStore.InstanceHolder.INSTANCE.updateOrders(purchases);
			return new Pair<>(result, purchases);
		}

		// Both failed: the result is the subscription outcome if that query ran, otherwise the
		// in-app outcome.
		setLastError(result);
		return new Pair<>(result, null);
	}

	/**
	 * A null client or a throwing isReady both count as not ready, so callers never see an
	 * exception from this check.
	 */
	public boolean isClientReady() {
		boolean isReady;
		try {
			isReady = (null != billing && billing.isReady());
		}catch (Throwable thr1) {
			isReady = false;
			logThrowable(thr1);
		}
		return isReady;
	}

	/**
	 * Clearing purchaseRunning first lets the next launchPurchase proceed. On OK a null list
	 * converts to an empty list; on any other code the listener gets null.
	 */
	@Override
	public void onPurchasesUpdated(FilterSpec result, List<Purchase> purchases) {
		purchaseRunning = false;
		setLastError(result);
		if(debugEnabled){
			CommonUtils.postNotification(appContext, "IAB: start purchase flow finished, response code: " + CommonUtils.getResponseCodeName(result.responseCode) + ", " + ((null == purchases) ? 0 : purchases.size()) + " new orders");
		}
		if(result.responseCode == 0) {
			if (null != purchases) {
				if (debugEnabled) {
					for (Purchase purchase : purchases) {
						if(debugEnabled) {
							final AppContext appContext = AppContext.getInstance();
							CommonUtils.postNotification(appContext, "IAB: new order=" + LicenseEntry.describe(purchase));
							CommonUtils.postNotification(appContext, "IAB: new order sig=" + purchase.signature);
						}
					}
				}
			}
			final List<LicenseEntry> converts = convertPurchases(purchases);
			if(debugEnabled) {
				CommonUtils.postNotification(appContext, "IAB: purchased " + converts.size() + " orders");
			}
			listener.onPurchasesUpdated(result, converts);
		} else {
			listener.onPurchasesUpdated(result, null);
		}
	}

	/**
	 * True only for a registered package whose order id starts with "PMT." and is exactly 24
	 * characters long, that is, the prefix plus 20 more.
	 */
	public static synchronized boolean isTrustedPurchase(LicenseEntry license) {
		if(null != trustedPackages && trustedPackages.contains(license.getPackageName())) {
			final String orderId = license.getOrderId();
			if (TextUtils.isEmpty(orderId)) {
				return false;
			}
			if(!orderId.startsWith("PMT.")) {
				return false;
			}
			if(orderId.length() != 24) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * A null array is ignored, empty names are skipped and duplicates collapse in the set.
	 */
	public static synchronized void registerTrustedPackages(String... packages) {
		if(null == packages) {
			return;
		}
		if(null == trustedPackages) {
			trustedPackages = new HashSet<>();
		}
		for(String packageName : packages) {
			if(TextUtils.isEmpty(packageName)) {
				continue;
			}
			trustedPackages.add(packageName);
		}
	}

	/**
	 * Checks in order: a trusted purchase passes; an empty order id fails; a purchase older than
	 * getEpochMillis passes; the remaining ids must match one of two formats checked by prefix
	 * hash and length. Any throwable is logged and gives false.
	 */
	public static boolean isValidPurchase(LicenseEntry purchLicense) {
		try {
			if(isTrustedPurchase(purchLicense)) {
				return true;
			}
			final String orderId = purchLicense.getOrderId();
			if(TextUtils.isEmpty(orderId)) {
				return false;
			}
			if(purchLicense.getPurchaseTime() < getEpochMillis()) {
				return true;
			}

			// A dash in the id changes the expected length in both formats below.
			final boolean withDash = (orderId.indexOf('-') >= 0);
			// Compare a hash of the order id prefix against a known value.
			boolean pmt1;
			// Ids of four characters or fewer skip the first format and go on to the second.
			if(orderId.length() <= 4) {
				pmt1 = false;
			} else {
				final String prefix = orderId.substring(0, 4);
				pmt1 = "9FF349F5EFE6F719C1F143B0CAA9C082"
						.equals(CommonUtils.md5HexOfString((Context.class.getSimpleName() + prefix.toLowerCase(Locale.US))));
			}
			if(pmt1) {
				// Anything from the last ".." onward is cut before measuring, so a 24-character
				// dashed id followed by "..1" still passes here.
				int index = orderId.lastIndexOf("..");
				final String id = ((index < 0) ? orderId : orderId.substring(0, index));
				final int len0 = id.length();
				return withDash ? (len0 == 24) : (len0 == 20);
			}
			// Check if it's 37 or 41 chars length.
			int end = orderId.lastIndexOf("..");
			String id = ((end < 0) ? orderId : orderId.substring(0, end));
			int len = id.length();
			// Dashed ids must be exactly 41 characters after the cut, undashed ones exactly 37.
			if(withDash) {
				if(len != 41) {
					return false;
				}
			} else {
				if(len != 37) {
					return false;
				}
			}

			// Check the part before the first dot against a known hash.
			int pos1 = id.indexOf('.');
			// The hash is taken over the text before the first dot, so an id without a dot cannot
			// match.
			if(pos1 < 0) {
				return false;
			}
			return "3AE9ACE749584999358B856904F8996E".equals(CommonUtils.md5HexOfString((id.substring(0, pos1) + Context.class
					.getSimpleName())));
		}catch (Throwable thr1) {
			AppContext.logError(thr1, "", true);
		}
		return false;
	}

	/**
	 * Purchases pass three gates in order (signature, known SKU type, purchase state 1) before
	 * isValidPurchase decides whether the entry is returned. Null purchases and a null list are
	 * skipped, so the result is never null.
	 */
	public final List<LicenseEntry> convertPurchases(List<Purchase> purchs) {
		final ArrayList<LicenseEntry> list = new ArrayList<>();
		if(null != purchs) {
			for (Purchase purch : purchs) {
				if(null == purch) {
					continue;
				}
				final String data = purch.originalJson;
				final String sig = purch.signature;
				final String key = publicKey;
				boolean valid;
				// An empty payload, key or signature marks the purchase invalid without any crypto
				// work.
				if (TextUtils.isEmpty(data) || TextUtils.isEmpty(key) || TextUtils.isEmpty(sig)) {
					valid = false;
				} else {
					PublicKey publicKey = null;
					try {
						// The key is decoded and parsed as an X.509 RSA key again for each
						// purchase; a parse failure leaves publicKey null and the purchase
						// invalid.
						byte[] decodedKey = ByteDecoder.decode(key);
						final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
						X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodedKey);
						publicKey = keyFactory.generatePublic(keySpec);
					} catch (Throwable thr0) {
						AppContext.logError(thr0, "", true);
					}
					boolean finalValid;
					if (null == publicKey) {
						finalValid = false;
					} else {
						byte[] decodedSig = null;
						try {
							decodedSig = ByteDecoder.decode(sig);
						} catch (Throwable thr2) {
							AppContext.logError(thr2, "", true);
						}
						if (null == decodedSig) {
							finalValid = false;
						} else {
							try {
								// Verifies SHA1withRSA over the raw JSON bytes in the platform
								// default charset; any exception counts as a failed check.
								Signature signature = Signature.getInstance("SHA1withRSA");
								signature.initVerify(publicKey);
								signature.update(data.getBytes());
								finalValid = signature.verify(decodedSig);
							} catch (Throwable thr1) {
								AppContext.logError(thr1, "Base64 decoding failed", true);
								finalValid = false;
							}
						}
					}
					valid = finalValid;
				}
				if(!valid) {
					if(debugEnabled) {
						CommonUtils.postNotification(appContext, "IAB: invalid purchase: " + LicenseEntry.describe(purch));
					}
					continue;
				}
				final String productId = purch.getSku();
				final String skuType = skuTypes.get(productId);
				if(null == skuType) {
					if(debugEnabled) {
						CommonUtils.postNotification(appContext, "IAB: invalid purchase as no sku type for sku [" + productId + "]");
					}
					continue;
				}
				// Only state 1 produces an entry; purchases in any other state are dropped and
				// never acknowledged.
				final int state = purch.getPurchaseState();
				if(debugEnabled) {
					CommonUtils.postNotification(appContext, "IAB: convert a " + (purch.parsed.optBoolean("acknowledged", true) ? "purchased" : "new") + " order, " + LicenseEntry.describe(purch));
				}
				LicenseEntry license = null;
				if(1 == state) {
					final LicenseEntry entry = new LicenseEntry(skuType, purch);
					// A missing "acknowledged" field defaults to true, so no acknowledgement is
					// scheduled for it.
					if(!purch.parsed.optBoolean("acknowledged", true)) {
						String token = entry.getPurchaseToken();
						boolean handling = false;
						if(null == acknowledging) {
							acknowledging = new HashSet<>();
						}else {
							if(acknowledging.contains(token)) {
								// Acknowledgement for this token is already in progress.
								handling = true;
							}
						}
						if(!handling) {
							acknowledging.add(token);
							// Acknowledgement is scheduled before isValidPurchase runs, so an
							// entry rejected below is still acknowledged.
							runWhenReady(new AcknowledgePurchase(this, token, null, entry));
						}
					}
					if(isValidPurchase(entry)) {
						license = entry;
					} else {
						if(debugEnabled) {
							CommonUtils.postNotification(appContext, "IAB: illegal order: " + entry);
						}
					}
				}
				if(null != license) {
					list.add(license);
				}
			}
		}
		return list;
	}

	/**
	 * Holds the activity only weakly while waiting for the connection; a failed connection is
	 * passed straight to the listener as the purchase result.
	 */
	public final void launchPurchase(final Activity activity, final String sku, final SkuInfo skuDetail, final String oldSku, final String extra) {
		final WeakReference<Activity> activityRef = new WeakReference<>(activity);
		runWhenReady(new ResultCallback() {
			@Override
			public void onResult(FilterSpec result) {
				if (result.responseCode == 0) {
					if(null == billing) {
						return;
					}
					final Activity activity = activityRef.get();
					if (null == activity) {
						// Code 1 when the activity was collected before the connection came up.
						result = BillingManager.buildErrorFor(BillingManager.this, 1, "activity is null");
						setLastError(result);
						listener.onPurchasesUpdated(result, null);
						return;
					}
					// Code 6 while a flow is running; the flag is cleared only by
					// onPurchasesUpdated or by the catch below.
					if(purchaseRunning) {
						result = buildError(6, "purchase flow already running");
						setLastError(result);
						listener.onPurchasesUpdated(result, null);
						return;
					}
					if (debugEnabled) {
						if(null == oldSku) {
							CommonUtils.postNotification(appContext, "IAB: start purchase flow for [" + sku + "]");
						}else {
							CommonUtils.postNotification(appContext, "IAB: start purchase flow for replacing [" + oldSku + "] with [" + sku + "]");
						}
					}
					// Both flags are set before the launch and reset if it throws, so a failed
					// launch does not block later purchases.
					flowStarted = true;
					purchaseRunning = true;
					try {
						final BillingClient.BillingFlowParams params = new BillingClient.BillingFlowParams();
						params.oldSku = oldSku;
						params.developerPayload = extra;
						params.skuDetails = skuDetail;
						billing.launchBillingFlow(activity, params);
					}catch (Throwable thr) {
						flowStarted = false;
						purchaseRunning = false;
						result = errorFrom(thr);
						setLastError(result);
						listener.onPurchasesUpdated(result, null);
						logThrowable(thr);
					}
				} else {
					listener.onPurchasesUpdated(result, null);
				}
			}
		});
	}

	/**
	 * Runs on ThreadPool.EXECUTOR. If not connected, the callback is queued and a connection is
	 * started unless one is already in progress; a null client or a throwing startConnection
	 * drains the whole queue with that error. If connected, queued callbacks run first with the
	 * same result, then this one.
	 */
	public final void runWhenReady(final ResultCallback callback) {
		TaskExecutor.executeOn(new TaskExecutor.NoErrorListener() {
			@Override
			public void run() {
				if(!connected) {
					pendingCallbacks.add(callback);
					if(connecting) {
						return;
					} else if(null == billing) {
						FilterSpec result = nullClientError();
						setLastError(result);
						drainCallbacks(result);
					} else {
						if (debugEnabled) {
							CommonUtils.postNotification(appContext, "IAB: start connection");
						}
						connecting = true;
						try {
							billing.startConnection(new BillingStartListener(BillingManager.this));
						}catch (Throwable thr) {
							connecting = false;
							FilterSpec result = errorFrom(thr);
							setLastError(result);
							connected = false;
							drainCallbacks(result);
							logThrowable(thr);
						}
					}
				} else {
					final FilterSpec result;
					if(null == billing) {
						result = nullClientError();
					} else {
						result = okResult();
					}

					setLastError(result);
					drainCallbacks(result);
					callback.onResult(result);
				}
			}
		}, ThreadPool.EXECUTOR);
	}

	/**
	 * Callbacks queued by another task while this loop runs are also polled and run here.
	 */
	public final void drainCallbacks(FilterSpec error) {
		ResultCallback cb;
		while(null != (cb = pendingCallbacks.poll())) {
			cb.onResult(error);
		}
	}

	/**
	 * Code 6 carrying the throwable's text as the message.
	 */
	public final FilterSpec errorFrom(Throwable thr) {
		return buildError(6, thr.toString());
	}

	public final FilterSpec buildError(int responseCode, String msg) {
		return CommonUtils.buildResult(appContext, responseCode, msg, debugEnabled);
	}

	public final FilterSpec nullClientError() {
		return buildError(5, "billing client is null");
	}

	public final void logThrowable(Throwable thr) {
		AppContext.logError(thr, "IAB: err, " + thr, false);
	}

	/**
	 * states alternates a SKU type string and a SKU list, and each step removes one pair, so it
	 * needs an even size of at least two and is consumed. Example: [inapp, [a, b], subs, [c]] runs
	 * two queries and then gives outer OK with all details; the first failure stops the chain and
	 * gives outer that result with null.
	 */
	public final void querySkuDetailsChain(final List<Object> states, final List<SkuInfo> results, final ProductListCallback outer) {
		final String skuType = (String)states.remove(0);
		final List<String> skuSet = (List<String>)states.remove(0);
		// step up to high level callback
		final ProductListCallback inner = new ProductListCallback() {
			@Override
			public void onResult(FilterSpec result, List<SkuInfo> skuDetails) {
				if(result.responseCode == 0) {
					if(null != skuDetails) {
						results.addAll(skuDetails);
					}
					if(0 == states.size()) {
						outer.onResult(okResult(), results);
					} else {
						querySkuDetailsChain(states, results, outer);
					}
				}else {
					outer.onResult(result, null);
				}
			}
		};
		runWhenReady(new SkuDetailsQuery(this, skuSet, skuType, inner));
	}

	/**
	 * Same as buildError, but takes the manager explicitly.
	 */
	public static FilterSpec buildErrorFor(BillingManager manager, int code, String msg) {
		return CommonUtils.buildResult(manager.appContext, code, msg, manager.debugEnabled);
	}

}
