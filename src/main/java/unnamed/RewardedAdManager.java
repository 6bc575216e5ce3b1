package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A class to manage rewarded ads for activities.
 */
public abstract class RewardedAdManager implements RewardedVideoAdListener {
    {
        // Instance initializer: runs for every manager, before any constructor body.
        CrashHandler2.installIfAllowed();
    }

    /**
     * A couple of callbacks, just in case you need them.
     */
    public interface RewardCallbacks {
    	/**
    	 * Request of a reward ad was initiated
    	 */
        void onRequestStarted();

        /**
         * Called when a request could not be issued: the ad's activity is
         * finishing, an ad is open, or issuing the request failed.
         */
        void onRequestError();

        /**
         * 因沒rewarded所以提早close
         */
        void onClosedWithoutReward();

        /**
         * Called just after the ad has been closed after a reward.
         *
         * @param userLeftApplication true if user left the application while
         * the ad was shown
         */
        void onClosed(boolean userLeftApplication);

        /**
         * Ad loaded and ready to show
         */
        void onLoaded();

        /**
         * Could not load the ad
         */
        void onLoadFailed();

        /**
         * 類型和數量 
         */
        void onRewarded2(String type, int amount);
    }

    // This is needed to track activity-to-ad(unit) associations internally
    public static final SimpleArrayMap<Integer,Integer> activityByAdHash = new SimpleArrayMap<>();
    //this is needed in case an ad's activity is being closed,
    public static final ArraySet<Integer> adHashes = new ArraySet<>(0);

    /**
     * lock guards activityAds and lifecycleCallbacks. adHashes and activityByAdHash are guarded by
     * their own monitors instead.
     */
    public static Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    /**
     * Weak keys: an entry does not keep its activity alive, and it disappears once the activity is
     * collected.
     */
    public static WeakHashMap<Activity,RewardedVideoAd> activityAds;
    public static final Object lock = new Object();

    public String adKey = null;
    public RewardedVideoAd rewardedAd = null;
    public boolean adOpened;
    public RewardCallbacks listener = null;
    public SharedPreferences prefs = null;
    public boolean rewarded;
    /**
     * true (default) if an ad request should be issued right after closing
     */
    public boolean retryOnClose = true;
    public boolean leftApplication;

    /**
     * Checks whether an activity the given ad is registered to is finishing.
     *
     * @param rewardedAd the ad being checked
     * @return true if such an activity is finishing
     */
    public static boolean isAdActivityFinishing(RewardedVideoAd rewardedAd){
        // Unlocked null check first, then the same check again under lock.
        if(activityAds != null){
            synchronized(lock){
                if(activityAds != null) {
                    // Ads are matched by identity, not by equals.
                    for (Map.Entry<Activity, RewardedVideoAd> entry : activityAds.entrySet()) {
                        if(entry == null) continue;
                        RewardedVideoAd a = entry.getValue();
                        if(a == rewardedAd){
                            Activity act = entry.getKey();
                            if (act != null && act.isFinishing()) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Check whether the given ad instance has been flagged (when the activity
     * has ended)
     *
     * @param rewardedAd the ad instance in question
     * @return true if the ad has been flagged
     */
    public static boolean isAdFlagged(RewardedVideoAd rewardedAd){
        // Flags are stored by hash code, so ads with equal hash codes share one flag.
        if(rewardedAd != null){
            synchronized (adHashes) {
                return adHashes.contains(rewardedAd.hashCode());
            }
        }
        return false;
    }

    /**
     * Clears the flag set by {@link #flagAd(RewardedVideoAd)} for the given ad.
     *
     * @param rewardedAd the ad instance in question
     */
    public static void clearAdFlag(RewardedVideoAd rewardedAd){
        if(rewardedAd != null){
            synchronized (adHashes) {
                adHashes.remove(rewardedAd.hashCode());
            }
        }
    }

    /**
     * Binds the ad to the given activity.
     *
     * @param rewardedAd the ad to bind
     * @param activity the activity to bind it to
     */
    public static void bindAdToActivity(RewardedVideoAd rewardedAd, Activity activity){
        // Throws NullPointerException for a null ad or activity. A later bind of the same ad
        // replaces the earlier activity.
        synchronized (activityByAdHash) {
            activityByAdHash.put(rewardedAd.hashCode(), activity.hashCode());
        }
    }

    /**
     * Checks whether the ad is bound to the given activity.
     *
     * @param rewardedAd the ad to check
     * @param activity  the activity to check
     * @return true if the ad is bound to the activity
     */
    public static boolean isAdBoundTo(RewardedVideoAd rewardedAd, Activity activity){
        synchronized (activityByAdHash) {
            Integer i = activityByAdHash.get(rewardedAd.hashCode());
            // Compares activity hash codes, not activity identity.
            if(i != null && activity.hashCode() == i){
                return true;
            }
        }
        return false;
    }

    public static void unbindAd(RewardedVideoAd rewardedAd){
        synchronized (activityByAdHash) {
            activityByAdHash.remove(rewardedAd.hashCode());
        }
    }

    /**
     * Used at destroy of an activity to flag the given ad instance
     *
     * @param rewardedAd the ad
     */
    public static void flagAd(RewardedVideoAd rewardedAd){
        if(rewardedAd != null){
            synchronized (adHashes) {
                adHashes.add(rewardedAd.hashCode());
            }
        }
    }

    /**
     * Removes the activity-ad association for the given activity.
     *
     * @param activity the activity to remove
     */
    public static void removeActivityAd(Activity activity){
        if(activityAds != null) {
            synchronized (lock) {
                if (activityAds != null) { //for data race
                    RewardedVideoAd a = activityAds.remove(activity);
                }
            }
        }
    }

    @Override
    final public void onRewardedVideoAdLoaded() {
        // A fresh load clears the destroy flag, so isAdReady can report this ad again.
        clearAdFlag(this.rewardedAd);
        if(this.adKey != null){
            SharedPreferences.Editor ed = getPrefs().edit();
            ed.putLong("_lalt"+adKey, System.currentTimeMillis()); // time of ad load
            DumpWriter.applyEditor(ed);
        }
        if(this.listener != null) {
            this.listener.onLoaded();
        }
    }

    /**
     * Private reward callback. You won't need this.
     *
     * This one translates to the callback `onRewarded2(String, int)` for convenience
     *
     * @param rewardItem the reward
     */
    @Override
    final public void onRewarded(RewardItem rewardItem) {
        if(this.adKey != null){
            SharedPreferences prefs = getPrefs();
            // The count starts at 0 when absent, so the first reward stores 1.
            final int prev = prefs.getInt("_rcn"+adKey, 0);
            SharedPreferences.Editor ed = prefs.edit();
            ed.putLong("_lrt"+adKey, System.currentTimeMillis()); // time of ad reward
            ed.putInt("_rcn"+adKey, prev+1); // rewarded count for ad
            DumpWriter.applyEditor(ed);
        }
        // Set before the callback. onRewardedVideoAdClosed uses it to pick onClosed or
        // onClosedWithoutReward.
        this.rewarded = true;
        if(this.listener != null && rewardItem != null)
            this.listener.onRewarded2(rewardItem.getType(),rewardItem.getAmount());
    }

    /**
     * Private close callback. You won't need this.
     *
     * This one translates to the callback `onClosed(boolean)` for convenience
     */
    @Override
    final public void onRewardedVideoAdClosed() {
        // ad has been closed/shut down.
        adOpened = false;
        if(this.listener != null){
            if(!this.rewarded) {
                this.listener.onClosedWithoutReward();
            }else{
                this.listener.onClosed(leftApplication);
            }
        }
        // request a new ad if the ad id is known
        if(retryOnClose || !this.rewarded) {
            if (this.adKey != null) {
                this.requestAd(this.adKey);
            }
        }
    }

    @Override
    final public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Until rewardedAd is set again, isAdReady returns false, and requestAd ends in its catch
        // block and reports onRequestError.
        this.rewardedAd = null;
        if(this.listener != null){
            this.listener.onLoadFailed();
        }
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    final public void onRewardedVideoAdLeftApplication() {
        this.leftApplication = true;
    }

    @Override
    final public void onRewardedVideoAdOpened() {
        this.adOpened = true;
    }

    @Override
    final public void onRewardedVideoStarted() {
    }

    /**
     * Fills adKey lazily from the subclass. Returns 0 when there is no ad unit id or no reward has
     * been recorded.
     */
    public final long getLastRewardTime(Context ctx){
        if(this.adKey == null){
            this.adKey = this.getAdUnitId(ctx);
        }
        long t = 0;
        if(this.adKey != null){
            SharedPreferences prefs = getPrefs();
            t = prefs.getLong("_lrt"+this.adKey, 0);
        }
        return t;
    }

    /**
     * Based on the context, the subclass should determine whether to show a reward
     * ad or not (for example, premium users should opt for not showing ads).
     *
     * @param context the context that might need to decide whether to show ads or not
     * @return true if reward ads may be shown
     */
    public abstract boolean isRewardEnabled(Context context);

    /**
     * Subclasses implement this to identify the ad to show.
     *
     * @param context the context to use for retrieving the ad unit id
     * @return an ad unit id or <code>null</code>
     */
    public abstract String getAdUnitId(Context context);

    /**
     * Before checking show() see if this is the case
     *
     * @return true if an ad is fully loaded and displayable
     */
    public final boolean isAdReady(){
        // Ads flagged by an activity's destruction are never reported ready, even if still loaded.
        if(this.rewardedAd != null && !isAdFlagged(this.rewardedAd)){
            return this.rewardedAd.isLoaded();
        }
        return false;
    }

    /**
     * Assign an ad to an activity. Returns false if the activity is already
     * associated with an ad.
     *
     * @param activity the activity
     * @param rewardedAd the ad
     * @return false if already got an ad assigned
     */
    public static boolean registerAd(Activity activity, RewardedVideoAd rewardedAd){
        // The first successful registration also installs one app-wide lifecycle callback. Later
        // calls skip that step, because lifecycleCallbacks is then non-null.
        synchronized(lock){
            if(activityAds == null){
                activityAds = new WeakHashMap<>(4);
            }
            if(activityAds.containsKey(activity)){
                return false;
            }
            activityAds.put(activity, rewardedAd);
            if(lifecycleCallbacks != null)
                return true;
            lifecycleCallbacks = 
                new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityResumed(Activity a) {
                        synchronized(lock) {
                            for(Map.Entry<Activity, RewardedVideoAd> entry : activityAds.entrySet()){
                                Activity k = entry != null ? entry.getKey() : null;
                                if (k != null && a == k) {
                                    entry.getValue().resume(k);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onActivityDestroyed(Activity a) {
                        synchronized(lock) {
                            for(Map.Entry<Activity, RewardedVideoAd> entry : activityAds.entrySet()){
                                if(entry == null)
                                    continue;
                                Activity k = entry.getKey();
                                if(k != null && a == k){
                                    RewardedVideoAd ad = entry.getValue();
                                    // Order: flag first so isAdReady stops accepting the ad, then
                                    // drop its binding, destroy it for this activity, and detach
                                    // its listener so no further events reach a manager.
                                    flagAd(ad);
                                    unbindAd(ad);
                                    ad.destroy(k);
                                    ad.setRewardedVideoAdListener(null);
                                    break;
                                }
                            }
                            // The entry is removed after the loop, not during iteration, which
                            // would throw ConcurrentModificationException.
                            activityAds.remove(a);
                        }
                    }

                    @Override
                    public void onActivityPaused(Activity a) {
                        synchronized(lock) {
                            for(Map.Entry<Activity, RewardedVideoAd> entry : activityAds.entrySet()){
                                if(entry == null)
                                    continue;
                                Activity k = entry.getKey();
                                if(k != null && a == k){
                                    RewardedVideoAd ad = entry.getValue();
                                    ad.pause(k);
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onActivityStopped(Activity a) {
                    }

                    @Override
                    public void onActivityStarted(Activity a) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                    }

                    @Override
                    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    }
                };
            AppContext ctx = AppContext.getInstance();
            // Registered on the application object, so it receives events from every activity, not
            // only registered ones.
            ctx.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
        return true;
    }

    /**
     * Request a reward ad by using a specific ad unit id.
     *
     * @param adKey the ad unit id to ask a reward ad for
     * @return true if the request was issued
     */
    public final boolean requestAd(final String adKey){
        AppContext ctx = AppContext.getInstance();
        // With no registered activity, or a non-finishing one, this check passes.
        if(isAdActivityFinishing(this.rewardedAd)){
            // no point in requesting if it's coming from an activity that's finishing
            if(this.listener != null)
                this.listener.onRequestError();
            return false;
        }
        if(adOpened){
            if(this.listener != null)
                this.listener.onRequestError();
            return false;
        }
        try{
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            // Without consent to personalised ads (non-personalised chosen, or not asked yet) the
            // request carries the AdMob extra "npa"="1", which asks for non-personalized ads.
            final int consent = AdsConsentHelper.getConsentCode(ctx);
            if(consent == 2 || consent == -1){
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
        
            // Reset before loading so a reward or exit from the previous ad does not carry over
            // into the next close.
            this.rewarded = false;
            this.leftApplication = false;
            if(this.listener != null){
                this.listener.onRequestStarted();
            }
            
            final AdRequest request = adRequestBuilder.build();
            // The timestamp is keyed by the adKey field, which can differ from the adKey argument
            // passed to loadAd.
            if(this.adKey != null){
                // time of ad request
                SharedPreferences.Editor ed = getPrefs().edit();
                ed.putLong("_lart"+this.adKey, System.currentTimeMillis());
                DumpWriter.applyEditor(ed);
            }
            this.rewardedAd.loadAd(adKey, request);
            // The following just indicates that the request was issued - the
            // ad can still fail to load later.
            return true;
        } catch(Throwable t){
            // Any failure, including a null rewardedAd, is reported as onRequestError and makes
            // the method return false.
            if(this.listener != null){
                this.listener.onRequestError();
            }
        }
        return false;
    }

    /**
     * Retrieves previously used shared preferences object for lazy init.
     * @return the shared preferences of the rewarded video manager
     */
    public final SharedPreferences getPrefs(){
        // Created on first use from the application context, then reused for the life of this
        // manager.
        if(this.prefs == null){
            Context ctx = AppContext.getInstance();
            this.prefs = ctx.getSharedPreferences("rewarded_video_mgr", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * Counts the activities the given ad is registered to.
     */
    public static int countAdEntries(RewardedVideoAd rewardedAd){
        // Counts identity matches, so one ad shared by several activities is counted once per
        // activity.
        if(activityAds != null){
            synchronized(lock){
                if(activityAds != null) {
                    int c = 0;
                    for (Map.Entry<Activity, RewardedVideoAd> entry : activityAds.entrySet()) {
                        if(entry == null) continue;
                        RewardedVideoAd r = entry.getValue();
                        if(r == rewardedAd)
                            c++;
                    }
                    return c;
                }
            }
        }
        return 0;
    }
}
