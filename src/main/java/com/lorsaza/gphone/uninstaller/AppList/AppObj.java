/*
 * Holds one installed package's facts for the app list and carries them between components as a
 * Parcelable. These are its identity and label, system and user flags, version and install times,
 * size figures, usage figures and a cached launchability flag. Objects are built either from an
 * ApplicationInfo via loadFromInfo or from stored values via the six-argument constructor, and
 * both end in reset(). reset() puts sizes, times, version and counters back to negative or null
 * markers meaning not loaded yet. setupPackageInfo and isInstalled fill some of those later on
 * demand, and the getters turn a negative marker into 0.
 */
package com.lorsaza.gphone.uninstaller.AppList;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppInfoUtil;
import unnamed.AppUtils2;
import unnamed.CommonUtils;

public final class AppObj extends AppUtils2 implements Parcelable {
    public String packageName;
    // application label
    public String label;
    public String extraLabel;
    public ApplicationInfo appInfo;
    public String versionName;
    public long firstInstallTime;
    public long lastUpdateTime;
    public long cacheTime;
    public long appSize, cacheSize, dataSize, codeSize;
    public long extDataSize, extCodeSize;
    /* is this application an user's one */
    public boolean userApp;
    /* set for system apps, updated or not */
    public boolean disabled;
    public int category;
    public int usageCount;
    public int sortOrder;
    public long lastUsed;
    public int launchable;

    @Override
    public String getPackageName() {
        return packageName;
    }

    /**
     * Sizes are gated on appSize alone: while it is still the -1 marker from reset(), each size
     * getter reports 0, so an unmeasured app sorts and sums as 0.
     */
    public long getAppAndCache() {
        if (appSize >= 0) {
            return appSize + cacheSize;
        } else {
            return 0;
        }
    }

    public long getCodeSize() {
        if (appSize >= 0) {
            return codeSize + extCodeSize;
        } else {
            return 0;
        }
    }

    public long getDataTotal() {
        if (appSize >= 0) {
            return dataSize + extDataSize;
        } else {
            return 0;
        }
    }

    /**
     * Adds every stored size component; e.g. appSize 10, codeSize 4, dataSize 3, cacheSize 2,
     * extCodeSize 1 and extDataSize 0 gives 20.
     */
    public long getTotalSize() {
        if (appSize >= 0) {
            return appSize + codeSize + dataSize + cacheSize + extCodeSize
                    + extDataSize;
        } else {
            return 0;
        }
    }

    /**
     * cacheTime, usageCount and lastUsed each use a negative value as the unknown marker and read
     * back as 0 in that case.
     */
    public long getCacheTime() {
        if (cacheTime >= 0) {
            return cacheTime;
        } else {
            return 0;
        }
    }

    public int getUsageCount() {
        if (usageCount >= 0) {
            return usageCount;
        } else {
            return 0;
        }
    }

    public long getLastUsed() {
        if (lastUsed >= 0) {
            return lastUsed;
        } else {
            return 0;
        }
    }

    /**
     * Marks the lazily loaded values unknown: -1 for sizes, counters and launchable,
     * Long.MIN_VALUE for install times, and null for version and extra label. Identity, label,
     * flags, category, sortOrder and lastUsed are left alone.
     */
    public void reset() {
        appSize = -1;
        dataSize = -1;
        codeSize = -1;
        cacheSize = -1;
        extCodeSize = -1;
        extDataSize = -1;
        lastUpdateTime = Long.MIN_VALUE;
        firstInstallTime = Long.MIN_VALUE;
        versionName = null;
        cacheTime = -1;
        usageCount = -1;
        launchable = -1;
        extraLabel = null;
    }

    /**
     * Copies identity and flags from the package manager entry, falling back to the package name
     * when no label loads. reset() runs last, so values left from an earlier package become
     * unknown again.
     */
    public void loadFromInfo(final PackageManager pm, final ApplicationInfo info) {
        packageName = info.packageName;
        appInfo = info;
        final CharSequence loaded = info.loadLabel(pm);
        label = loaded == null ? info.packageName : loaded.toString();
        setUserApp(info.flags);
        setDisabled(info.flags);
        category = AppInfoUtil.getCategory(info);
        reset();
    }

    /**
     * True when either the system flag or the updated-system flag is set, so plain user installs
     * get false.
     */
    public void setDisabled(final int flags) {
        disabled = (flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
    }

    /**
     * True for any app without the system flag and also for updated system apps; a system app that
     * was never updated is the only case that yields false.
     */
    public void setUserApp(final int flags) {
        userApp = (flags & ApplicationInfo.FLAG_SYSTEM) == 0
                || (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * Clears version and times before the lookup, so a failed lookup leaves them at their unknown
     * markers. A missing version name becomes an empty string, so null keeps meaning not loaded.
     * Any exception, such as the package having been removed, is logged and reported as false.
     */
    public boolean setupPackageInfo(final Context cntx, final PackageManager pm) {
        lastUpdateTime = Long.MIN_VALUE;
        firstInstallTime = Long.MIN_VALUE;
        versionName = null;
        try {
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            lastUpdateTime = packageInfo.lastUpdateTime;
            firstInstallTime = packageInfo.firstInstallTime;
            versionName = packageInfo.versionName;
            if (versionName == null) {
                versionName = "";
            }
            return true;
        } catch (final Exception e) {
            CommonUtils.logError(cntx, "SetupPackageInfo()", e);
        }
        return false;
    }

    /**
     * Rebuilds an entry from stored values without querying the system. A flags value of 0 is
     * treated as no information and leaves both userApp and disabled false, whereas setUserApp(0)
     * would give true. reset() then clears the loaded values.
     */
    public AppObj(final String _packageName, final String _label,
                  final int flags, final long lastUsed, final int category, final int sortOrder) {
        packageName = _packageName;
        label = _label;
        appInfo = null;
        extraLabel = null;

        this.lastUsed = lastUsed;
        this.category = category;
        this.sortOrder = sortOrder;

        if (flags == 0) {
            userApp = false;
            disabled = false;
        } else {
            setUserApp(flags);
            setDisabled(flags);
        }
        reset();
    }

    /**
     * Appends a marker by case: FLAG_SYSTEM alone gives userApp false, so "Foo" shows as "Foo*".
     * FLAG_SYSTEM plus FLAG_UPDATED_SYSTEM_APP makes userApp and disabled both true, so it shows
     * "Foo#". Neither flag shows plain "Foo".
     */
    public String getDisplayLabel() {
        if (!userApp) {
            return label + "*";
        } else if (disabled) {
            return label + "#";
        } else {
            return label;
        }
    }

    @Override
    public boolean isInstalled(PackageManager pm) {
        // Asks the package manager for a launch intent only while launchable is -1, then caches 1
        // or 0; reset() clears the cache so the next call asks again.
        if (launchable < 0) {
            launchable = AppUtils2.hasLaunchIntent(pm, getPackageName()) ? 1 : 0;
        }
        return launchable == 1;
    }

    //#region Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: the Parcel constructor must read the same types in
        // the same sequence, and a field added to one side only shifts every later read.
        dest.writeString(packageName);
        dest.writeString(label);
        dest.writeString(versionName);
        dest.writeLong(appSize);
        dest.writeLong(codeSize);
        dest.writeLong(dataSize);
        dest.writeLong(cacheSize);
        dest.writeLong(extCodeSize);
        dest.writeLong(extDataSize);
        dest.writeLong(lastUpdateTime);
        dest.writeLong(firstInstallTime);
        // Booleans travel as single bytes, 1 for true, and are read back by comparing with 1.
        dest.writeByte((byte) (userApp ? 1 : 0));
        dest.writeByte((byte) (disabled ? 1 : 0));
        dest.writeInt(launchable);
        // appInfo is null when the object came from the stored-values constructor; writeParcelable
        // records the null and readParcelable gives null back.
        dest.writeParcelable(appInfo, 0);
        dest.writeLong(cacheTime);
        dest.writeInt(usageCount);
        dest.writeLong(lastUsed);
        dest.writeInt(category);
        dest.writeInt(sortOrder);
        dest.writeString(extraLabel);
    }

    /**
     * Lets intents and bundles rebuild AppObj instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<AppObj> CREATOR = new Parcelable.Creator<AppObj>() {
        @Override
        public AppObj createFromParcel(Parcel in) {
            return new AppObj(in);
        }

        @Override
        public AppObj[] newArray(int size) {
            return new AppObj[size];
        }
    };

    public AppObj(Parcel in) {
        packageName = in.readString();
        label = in.readString();
        versionName = in.readString();
        appSize = in.readLong();
        codeSize = in.readLong();
        dataSize = in.readLong();
        cacheSize = in.readLong();
        extCodeSize = in.readLong();
        extDataSize = in.readLong();
        lastUpdateTime = in.readLong();
        firstInstallTime = in.readLong();
        userApp = (in.readByte() == 1);
        disabled = (in.readByte() == 1);
        launchable = in.readInt();
        // The class loader of this class is passed so the stored ApplicationInfo can be
        // instantiated on read.
        appInfo = in.readParcelable(AppObj.class.getClassLoader());
        cacheTime = in.readLong();
        usageCount = in.readInt();
        lastUsed = in.readLong();
        category = in.readInt();
        sortOrder = in.readInt();
        extraLabel = in.readString();
    }
    //#endregion
}
