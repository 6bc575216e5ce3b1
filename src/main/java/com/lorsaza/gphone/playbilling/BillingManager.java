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
import unnamed.BillingHelper;
import unnamed.BillingOrderStore;
import unnamed.BillingStartListener;
import unnamed.ByteDecoder;
import unnamed.CommonUtils;
import unnamed.LicenseActivity;
import unnamed.LicenseEntry;
import unnamed.LicenseHost;
import unnamed.SetupResultRunnable;
import unnamed.SkuDetailsQuery;
import unnamed.TaskExecutor;
import unnamed.ThreadPool;
import unnamed.aup;
import unnamed.dmi;
import unnamed.ger;
import unnamed.glx;
import unnamed.hdb;
import unnamed.hkw;
import unnamed.ifh;
import unnamed.iob;

public class BillingManager
implements hdb
{
	public static final class AutoRegisterLifecycleObserver
	implements
	DefaultLifecycleObserver
	{
		@Override
		public void 軉(LifecycleOwner owner) {
			throw null;
		}
	}

	public interface PurchaseBase {
		void onPurchases(glx result, List<LicenseEntry> purchases);
	}

	public interface PurchaseSink
	extends PurchaseBase
	{}

	public interface PurchasesCallback
	{
		void onPurchases(glx result, List<LicenseEntry> purchases);
	}

	public interface ItemCallback
	{
		void onResult(glx result, LicenseEntry entry);
	}

	public interface ItemResultCallback
	{
		void onResult(glx result, LicenseEntry entry);
	}

	public interface HistoryCallback
	{
		void onResult(glx result, List<dmi> records);
	}

	public interface SkuDetailsCallback
	{
		void onResult(glx result, List<aup> skuDetails); }

	public interface ResultCallback
	{
		void onResult(glx result);
	}

	public static Long epochMillis;
	public final Context appContext;
	public final boolean debugEnabled;
	public final String publicKey;
	public iob billing;
	public boolean connecting;
	public boolean connected;
	public boolean flowStarted;
	public boolean purchaseRunning;
	public final Queue<ResultCallback> pendingCallbacks;
	public final PurchaseSink listener;
	public glx lastError;
	public final Map<String, String> skuTypes = new ArrayMap<>();
	public Set<String> skus;
	public final Map<String, aup> skuDetails = new ArrayMap<>();
	public Set<String> acknowledging;
	public static HashSet<String> trustedPackages;

	public static long getEpochMillis() {
		if(null == epochMillis) {
			synchronized(BillingManager.class) {
				epochMillis = new GregorianCalendar(2013, 0, 1, 0, 0).getTimeInMillis();
			}
		}
		return epochMillis;
	}

	public BillingManager(Context context,
			String publicKey,
			PurchaseSink listener) {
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
		this.billing = new ifh(null, true, 0, appContext, this, 0);
		if (debugEnabled) {
			CommonUtils.postNotification(appContext, "IAB: start setup");
		}
		runWhenReady(new ResultCallback() {
			@Override
			public void onResult(glx result) {
				if(debugEnabled) {
					CommonUtils.postNotification(appContext, "IAB: setup finished, response code: " + CommonUtils.getResponseCodeName(result.齃));
				}
				final BillingHelper.PurchaseUpdateListener updateListener = (BillingHelper.PurchaseUpdateListener) BillingManager.this.listener;
				if(result.齃 == 0) {
					updateListener.helper.post(new SetupResultRunnable(updateListener, result));
				} else {
					LicenseActivity.refreshLicenseState(((LicenseHost) updateListener.host).context, null);
				}
			}
		});
	}

	public final glx okResult() {
		return buildError(0, "okay");
	}

	public final void setLastError(glx result) {
		if(result.齃 == 0) {
			lastError = null;
		} else {
			lastError = result;
		}
	}

	public final Pair<glx, List<LicenseEntry>> queryPurchases() {
		if (billing == null) {
			final glx result = nullClientError();
			setLastError(result);
			return new Pair<>(result, null);
		}

		if(!isClientReady()) {
			final glx result = buildError(-1, "billing client is not ready");
			setLastError(result);
			return new Pair<>(result, null);
		}
		if (debugEnabled) {
			CommonUtils.postNotification(appContext, "IAB: start query orders");
		}

		glx result = null;
		final ArrayList<hkw> purchasesList = new ArrayList<>();
		boolean queryInappOk = true;
		try {
			System.currentTimeMillis();
			final hkw.bkl session = billing.軉("inapp");
			result = session.軉;
			final List<hkw> purchases = session.齃;
			if (debugEnabled) {
				CommonUtils.postNotification(appContext, "IAB: query in-app orders finished, response code: " + CommonUtils.getResponseCodeName(result.齃) + ", " + ((null == purchases) ? 0 : purchases.size()) + " orders");
			}
			if(result.齃 == 0) {
				if(null != purchases && purchases.size() > 0) {
					purchasesList.addAll(purchases);
					for(hkw purchase : purchases) {
						skuTypes.put(purchase.キ(), "inapp");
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
				final glx subscriptionsReply = billing.齃("subscriptions");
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
				final hkw.bkl session = billing.軉("subs");
				result = session.軉;
				final List<hkw> purchases = session.齃;
				if (debugEnabled) {
					CommonUtils.postNotification(appContext, "IAB: query subscription orders finished, response code: " + CommonUtils.getResponseCodeName(result.齃) + ", " + ((null == purchases) ? 0 : purchases.size()) + " orders");
				}
				if(result.齃 == 0) {
					if(null != purchases && purchases.size() > 0) {
						purchasesList.addAll(purchases);
						for(hkw purchase : purchases) {
							skuTypes.put(purchase.キ(), "subs");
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

		if(queryInappOk || querySubsOk) {
			result = okResult();
			setLastError(result);
			final List<LicenseEntry> purchases = convertPurchases(purchasesList);
			BillingOrderStore.Holder.INSTANCE.updateOrders(purchases);
			return new Pair<>(result, purchases);
		}

		setLastError(result);
		return new Pair<>(result, null);
	}

	public boolean isClientReady() {
		boolean isReady;
		try {
			isReady = (null != billing && billing.齃());
		}catch (Throwable thr1) {
			isReady = false;
			logThrowable(thr1);
		}
		return isReady;
	}

	public void 齃(glx result, List<hkw> purchases) {
		purchaseRunning = false;
		setLastError(result);
		if(debugEnabled){
			CommonUtils.postNotification(appContext, "IAB: start purchase flow finished, response code: " + CommonUtils.getResponseCodeName(result.齃) + ", " + ((null == purchases) ? 0 : purchases.size()) + " new orders");
		}
		if(result.齃 == 0) {
			if (null != purchases) {
				if (debugEnabled) {
					for (hkw purchase : purchases) {
						if(debugEnabled) {
							final AppContext appContext = AppContext.getInstance();
							CommonUtils.postNotification(appContext, "IAB: new order=" + LicenseEntry.describe(purchase));
							CommonUtils.postNotification(appContext, "IAB: new order sig=" + purchase.軉);
						}
					}
				}
			}
			final List<LicenseEntry> converts = convertPurchases(purchases);
			if(debugEnabled) {
				CommonUtils.postNotification(appContext, "IAB: purchased " + converts.size() + " orders");
			}
			listener.onPurchases(result, converts);
		} else {
			listener.onPurchases(result, null);
		}
	}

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

			final boolean withDash = (orderId.indexOf('-') >= 0);
			// Compare a hash of the order id prefix against a known value.
			boolean pmt1;
			if(orderId.length() <= 4) {
				pmt1 = false;
			} else {
				final String prefix = orderId.substring(0, 4);
				pmt1 = "9FF349F5EFE6F719C1F143B0CAA9C082"
						.equals(CommonUtils.md5HexOfString((Context.class.getSimpleName() + prefix.toLowerCase(Locale.US))));
			}
			if(pmt1) {
				int index = orderId.lastIndexOf("..");
				final String id = ((index < 0) ? orderId : orderId.substring(0, index));
				final int len0 = id.length();
				return withDash ? (len0 == 24) : (len0 == 20);
			}
			// Check if it's 37 or 41 chars length.
			int end = orderId.lastIndexOf("..");
			String id = ((end < 0) ? orderId : orderId.substring(0, end));
			int len = id.length();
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

	public final List<LicenseEntry> convertPurchases(List<hkw> purchs) {
		final ArrayList<LicenseEntry> list = new ArrayList<>();
		if(null != purchs) {
			for (hkw purch : purchs) {
				if(null == purch) {
					continue;
				}
				final String data = purch.齃;
				final String sig = purch.軉;
				final String key = publicKey;
				boolean valid;
				if (TextUtils.isEmpty(data) || TextUtils.isEmpty(key) || TextUtils.isEmpty(sig)) {
					valid = false;
				} else {
					PublicKey publicKey = null;
					try {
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
				final String productId = purch.キ();
				final String skuType = skuTypes.get(productId);
				if(null == skuType) {
					if(debugEnabled) {
						CommonUtils.postNotification(appContext, "IAB: invalid purchase as no sku type for sku [" + productId + "]");
					}
					continue;
				}
				final int state = purch.齃();
				if(debugEnabled) {
					CommonUtils.postNotification(appContext, "IAB: convert a " + (purch.キ.optBoolean("acknowledged", true) ? "purchased" : "new") + " order, " + LicenseEntry.describe(purch));
				}
				LicenseEntry license = null;
				if(1 == state) {
					final LicenseEntry entry = new LicenseEntry(skuType, purch);
					if(!purch.キ.optBoolean("acknowledged", true)) {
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

	public final void launchPurchase(final Activity activity, final String sku, final aup skuDetail, final String oldSku, final String extra) {
		final WeakReference<Activity> activityRef = new WeakReference<>(activity);
		runWhenReady(new ResultCallback() {
			@Override
			public void onResult(glx result) {
				if (result.齃 == 0) {
					if(null == billing) {
						return;
					}
					final Activity activity = activityRef.get();
					if (null == activity) {
						result = BillingManager.buildErrorFor(BillingManager.this, 1, "activity is null");
						setLastError(result);
						listener.onPurchases(result, null);
						return;
					}
					if(purchaseRunning) {
						result = buildError(6, "purchase flow already running");
						setLastError(result);
						listener.onPurchases(result, null);
						return;
					}
					if (debugEnabled) {
						if(null == oldSku) {
							CommonUtils.postNotification(appContext, "IAB: start purchase flow for [" + sku + "]");
						}else {
							CommonUtils.postNotification(appContext, "IAB: start purchase flow for replacing [" + oldSku + "] with [" + sku + "]");
						}
					}
					flowStarted = true;
					purchaseRunning = true;
					try {
						final ger params = new ger();
						params.齃 = null;
						params.軉 = null;
						params.鰹 = null;
						params.キ = oldSku;
						params.鱒 = extra;
						params.龤 = 0;
						params.攢 = skuDetail;
						params.轤 = false;
						billing.齃(activity, params);
					}catch (Throwable thr) {
						flowStarted = false;
						purchaseRunning = false;
						result = errorFrom(thr);
						setLastError(result);
						listener.onPurchases(result, null);
						logThrowable(thr);
					}
				} else {
					listener.onPurchases(result, null);
				}
			}
		});
	}

	public final void runWhenReady(final ResultCallback callback) {
		TaskExecutor.executeOn(new TaskExecutor.NoErrorListener() {
			@Override
			public void onRun() {
				if(!connected) {
					pendingCallbacks.add(callback);
					if(connecting) {
						return;
					} else if(null == billing) {
						glx result = nullClientError();
						setLastError(result);
						drainCallbacks(result);
					} else {
						if (debugEnabled) {
							CommonUtils.postNotification(appContext, "IAB: start connection");
						}
						connecting = true;
						try {
							billing.齃(new BillingStartListener(BillingManager.this));
						}catch (Throwable thr) {
							connecting = false;
							glx result = errorFrom(thr);
							setLastError(result);
							connected = false;
							drainCallbacks(result);
							logThrowable(thr);
						}
					}
				} else {
					final glx result;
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

	public final void drainCallbacks(glx error) {
		ResultCallback cb;
		while(null != (cb = pendingCallbacks.poll())) {
			cb.onResult(error);
		}
	}

	public final glx errorFrom(Throwable thr) {
		return buildError(6, thr.toString());
	}

	public final glx buildError(int responseCode, String msg) {
		return CommonUtils.buildResult(appContext, responseCode, msg, debugEnabled);
	}

	public final glx nullClientError() {
		return buildError(5, "billing client is null");
	}

	public final void logThrowable(Throwable thr) {
		AppContext.logError(thr, "IAB: err, " + thr, false);
	}

	public final void querySkuDetailsChain(final List<Object> states, final List<aup> results, final SkuDetailsCallback outer) {
		final String skuType = (String)states.remove(0);
		final List<String> skuSet = (List<String>)states.remove(0);
		// step up to high level callback
		final SkuDetailsCallback inner = new SkuDetailsCallback() {
			@Override
			public void onResult(glx result, List<aup> skuDetails) {
				if(result.齃 == 0) {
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

	public static glx buildErrorFor(BillingManager manager, int code, String msg) {
		return CommonUtils.buildResult(manager.appContext, code, msg, manager.debugEnabled);
	}

}
