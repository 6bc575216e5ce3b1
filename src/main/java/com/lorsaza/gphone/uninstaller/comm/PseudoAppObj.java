/*
 * Holds one package's name, label, version, install and update times, install state, category and
 * sort order, and can travel in a Parcel. loadPackageInfo resets these fields and refills them
 * from PackageManager. A lastUpdateTime of Long.MIN_VALUE means nothing has been loaded yet, which
 * isLoaded checks.
 */
package com.lorsaza.gphone.uninstaller.comm;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.AppInfoUtil;
import unnamed.AppUtils2;

public final class PseudoAppObj extends AppUtils2 implements Parcelable {
    public String packageName;
    public String appName;
    public String versionName;
    public long lastUpdateTime;
    public long firstInstallTime;
    public boolean installed;
    public int installState;
    public int category; // App category
    public int sortOrder;

    public PseudoAppObj(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;

        // Long.MIN_VALUE is the "not loaded" marker that isLoaded tests.
        lastUpdateTime = Long.MIN_VALUE;
        firstInstallTime = Long.MIN_VALUE;

        versionName = null;

        installState = 0;
        installed = false;

        // The same -1 and Integer.MIN_VALUE defaults are restored at the start of loadPackageInfo.
        category = -1;
        sortOrder = Integer.MIN_VALUE;
    }

    public static final Parcelable.Creator<PseudoAppObj> CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new PseudoAppObj(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new PseudoAppObj[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly; installState comes before the
     * installed byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(appName);
        dest.writeString(versionName);
        dest.writeLong(lastUpdateTime);
        dest.writeLong(firstInstallTime);
        dest.writeInt(installState);
        dest.writeByte((byte) (installed ? 1 : 0));

        dest.writeInt(category);
        dest.writeInt(sortOrder);
    }

    /**
     * Returns true when the package is found and also when it is not installed (state 2). It
     * returns false for a null name, a null PackageInfo or any other exception, which leave the
     * fields reset. installState is not reset, so on those false paths it keeps its old value.
     */
    public boolean loadPackageInfo(PackageManager pkgMgr) {
        if (packageName == null) {
            return false;
        }

        installed = false;
        category = -1;
        sortOrder = Integer.MIN_VALUE;

        lastUpdateTime = Long.MIN_VALUE;
        firstInstallTime = Long.MIN_VALUE;

        versionName = null;

        try {
            PackageInfo packageInfo = pkgMgr.getPackageInfo(packageName, 0);
            if (packageInfo == null) {
                return false;
            }

            installed = true;
            category = AppInfoUtil.getCategory(packageInfo.applicationInfo);
            lastUpdateTime = packageInfo.lastUpdateTime;
            firstInstallTime = packageInfo.firstInstallTime;
            // State 1 means the install and update times are equal, 3 means they differ, and 0
            // means never loaded.
            if (lastUpdateTime == firstInstallTime) {
                // Never updated since first install.
                installState = 1;
            } else {
                // Updated since first install.
                installState = 3;
            }
            versionName = packageInfo.versionName;
            // A found package always ends up with a non-null versionName.
            if (versionName == null) {
                versionName = "";
            }

            return true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
            lastUpdateTime = 0; // To distinguish from Long.MIN_VALUE.

            installState = 2;
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; only a byte of 1 means installed.
     */
    public PseudoAppObj(Parcel in) {
        packageName = in.readString();
        appName = in.readString();
        versionName = in.readString();
        lastUpdateTime = in.readLong();
        firstInstallTime = in.readLong();
        installState = in.readInt();
        installed = (in.readByte() == 1);

        category = in.readInt();
        sortOrder = in.readInt();
    }

    /**
     * True after any loadPackageInfo that returned true, including the not-installed case, which
     * sets lastUpdateTime to 0.
     */
    public boolean isLoaded() {
        return lastUpdateTime != Long.MIN_VALUE;
    }
}
