/*
 * Picks a house promotion for one of a fixed set of apps and opens its store page. getPromoAd
 * builds a static app list once, starts at a random index and walks the list circularly. It
 * returns a cached PromoAd for the first app that the device SDK supports, that is not the calling
 * app, and that the PackageManager reports as not installed. Install state and ad objects are
 * cached on the shared PromoApp entries. openMarketAd does not use the list: it turns campaign
 * values into either the house ad screen or a market link.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public final class PromoAdProvider {

    /**
     * Equality goes by the wrapped app, so an ad with a null app is equal only to itself.
     */
    public static class PromoAd {
        public PromoApp app;

        public PromoAd(PromoApp app) {
            this.app = app;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (!(obj instanceof PromoAd)) {
                return false;
            }
            return this.app != null && ((PromoAd) obj).app != null && ((PromoAd) obj).app.equals(this.app);
        }
    }

    /**
     * One promoted package with its minimum SDK, display text and icon. installed stays null until
     * getPromoAd queries the PackageManager, and ad holds the single PromoAd handed out for this
     * app.
     */
    public static class PromoApp {
        public String packageName;
        public int minSdk;
        public String blurb;
        public int drawableId;
        public Boolean installed;
        public PromoAd ad;

        public PromoApp(Context ctx, String pkgName, int minSdk, String blurb, int drawableId) {
            this.packageName = pkgName;
            this.minSdk = minSdk;
            this.blurb = blurb;
            this.drawableId = drawableId;
            ctx.getString(R.string.bl_install);
            // installation state is checked lazily
            this.installed = null;
            this.ad = null;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null) {
                return false;
            }
            if (!(o instanceof PromoApp)) {
                return false;
            }
            // Only the package name counts, so blurb, icon and minSdk do not affect equality.
            return ((PromoApp) o).packageName.equals(this.packageName);
        }
    }

    /**
     * Shared by all providers and filled by the first getPromoAd call, so installed flags cached
     * on its entries are not rechecked while the list lives.
     */
    public static ArrayList<PromoApp> apps;
    public Context context;

    public PromoAdProvider(Context ctx, String cacheKey) {
        this.context = ctx;
    }

    /**
     * Leaves out the caller's own package. Entries keep the order of the calls.
     */
    public static void addApp(
            ArrayList<PromoApp> list,
            String myPkg,
            Context ctx,
            String pkg,
            int minSdk,
            String blurb,
            int icon) {
        if (!myPkg.equals(pkg)) {
            list.add(new PromoApp(ctx, pkg, minSdk, blurb, icon));
        }
    }

    public PromoAd getPromoAd() {
        Context ctx = this.context;
        // The context of the provider that first gets here decides which package is left out of
        // the shared list.
        if (apps == null) {
            String myPkg = this.context.getPackageName();
            apps = new ArrayList<PromoApp>(9);
            addApp(
                    apps,
                    myPkg,
                    ctx,
                    "com.lorsaza.gphone.app2sd",
                    9,
                    "AppMgr III (App 2 SD)",
                    R.drawable.had_appmgr);
            addApp(
                    apps,
                    myPkg,
                    ctx,
                    "com.lorsaza.gphone.acc.free",
                    9,
                    "1Tap Cleaner (Cache, History)",
                    R.drawable.had_1tap_cleaner);
            addApp(
                    apps,
                    myPkg,
                    ctx,
                    "com.lorsaza.gphone.aprofile",
                    16,
                    "aProfiles - Auto tasks, schedule profiles",
                    R.drawable.had_autoprofile);
            addApp(
                    apps,
                    myPkg,
                    ctx,
                    "com.lorsaza.gphone.aCompassPlus",
                    9,
                    "3D Compass+ (AR, map, more)",
                    R.drawable.had_compass);
            addApp(
                    apps,
                    myPkg,
                    ctx,
                    "com.lorsaza.gphone.bfont",
                    9,
                    "Big Font (change font size)",
                    R.drawable.had_bigfont);
            addApp(
                    apps,
                    myPkg,
                    ctx,
                    "com.lorsaza.gphone.uninstaller",
                    9,
                    "App Usage - Manage/Track Usage",
                    R.drawable.had_appusage);
            addApp(
                    apps,
                    myPkg,
                    ctx,
                    "com.lorsaza.gphone.aCurrency",
                    9,
                    "aCurrency (exchange rate)",
                    R.drawable.had_currency);
        }
        ArrayList<PromoApp> progs = apps;
        int len = progs.size();
        // Math.random is below 1, so off runs from 0 to len-1. With 7 entries and a random value
        // of 0.5, off is 3 and the scan visits 3, 4, 5, 6, 0, 1, 2.
        int off = (int) (Math.random() * ((double) len));
        int sdk = Build.VERSION.SDK_INT;
        // Fetched only when an entry first needs its install state checked.
        PackageManager pm = null;
        String myPkg = this.context.getPackageName();
        int i = off;
        while (true) {
            PromoApp p = progs.get(i);
            // Entries that need a newer SDK are skipped, e.g. minSdk 16 on a device at SDK 15.
            if (sdk >= p.minSdk && !myPkg.equals(p.packageName)) {
                if (p.installed == null) {
                    if (pm == null) {
                        pm = this.context.getPackageManager();
                    }
                    boolean installed = false;
                    try {
                        // getPackageInfo throws when the package is absent. Any exception leaves
                        // installed false.
                        pm.getPackageInfo(p.packageName, 0);
                        installed = true;
                    } catch (Exception e) {
                        // not installed
                    }
                    p.installed = installed;
                }
                if (!p.installed) {
                    // Creating the PromoAd once per app makes repeated picks of the same app
                    // return the same object.
                    if (p.ad == null) {
                        p.ad = new PromoAd(p);
                    }
                    return p.ad;
                }
            }
            i++;
            if (i >= len) {
                i = 0;
            }
            // Returning to off means every entry was rejected. The ad returned then may be for an
            // installed app or one above the device SDK.
            if (i == off) {
                // nothing suitable found, fall back to the first picked app
                p = progs.get(off);
                if (p.ad == null) {
                    p.ad = new PromoAd(p);
                }
                return p.ad;
            }
        }
    }

    public static void openMarketAd(
            Context ctx, String source, String medium, String campaign, String pkg) {
        // These two campaigns open the house ad screen instead of the market and ignore pkg.
        if ("sponsored".equals(campaign) || "big_image".equals(campaign)) {
            HouseAdScreen.show(ctx, 0, 0, 0, 0);
            return;
        }
        // Without a package nothing is opened.
        if (pkg != null) {
            try {
                // If encoding throws, both values stay raw: medium is encoded only after source
                // succeeds, and source is reassigned last.
                String utmSource = URLEncoder.encode(source, "UTF-8");
                medium = URLEncoder.encode(medium, "UTF-8");
                source = utmSource;
            } catch (UnsupportedEncodingException e) {
                // keep the values unencoded
            }
            // The referrer value is pre-escaped (%3D for =, %26 for &) so it stays one query
            // parameter. The campaign part is fixed and does not use the campaign argument.
            // Example: source a and medium b give
            // referrer=utm_source%3Da%26utm_medium%3Db%26utm_campaign%3DHouseNativeAd.
            Uri uri =
                    Uri.parse(
                            "market://details?id="
                                    + pkg
                                    + "&referrer=utm_source%3D"
                                    + source
                                    + "%26utm_medium%3D"
                                    + medium
                                    + "%26utm_campaign%3DHouseNativeAd");
            Intent it = new Intent("android.intent.action.VIEW", uri);
            it.setFlags(268435456);
            // If no activity handles the market link, the exception is swallowed and the call has
            // no visible effect.
            try {
                ctx.startActivity(it);
            } catch (ActivityNotFoundException e) {
                // no market app available
            }
        }
    }
}
