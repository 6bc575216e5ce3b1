/*
 * Holds one app's package name and optional label, passes both through a Parcel, and hands out the
 * app's icon through a weakly held cache. The icon cache is not written to the Parcel, so a copy
 * rebuilt from a Parcel starts with no cached icon and loads it on first request.
 */
package com.lorsaza.gphone.uninstaller.mua;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;

import unnamed.AppContext2;
import unnamed.AppUtils2;

public final class MUAppObj extends AppUtils2 implements Parcelable {

	public String packageName;
	public String label;

	public WeakReference<Drawable> iconCache;

	public MUAppObj(Context ctx, String packageName) {
		super();
		this.packageName = packageName;
		this.label = null;
		this.iconCache = null;
	}

	public MUAppObj(String packageName, String label) {
		super();
		this.packageName = packageName;
		this.label = label;
		this.iconCache = null;
	}

	MUAppObj(Parcel src) {
		super();

		// Must read in the same order writeToParcel writes: package name first, then label.
		packageName = src.readString();
		label = src.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(packageName);
		dest.writeString(label);
	}

	/**
	 * Returns the cached icon while the garbage collector has not cleared it; otherwise loads it
	 * again through the shared app context and caches only a non-null result. Returns null when no
	 * app context instance exists. Locking on this makes a second caller wait and then find the
	 * icon the first caller cached.
	 */
	public Drawable getIcon(PackageManager pm) {
		synchronized (this) {
			if (null != iconCache) {
				Drawable ret = iconCache.get();
				if (null != ret) {
					return ret;
				}
				// Drops the cleared reference so the steps below reload the icon.
				iconCache = null;
			}

			AppContext2 ctx = AppContext2.getInstance();
			if (null == ctx) {
				return null;
			}
			Drawable ret = getIcon(ctx, pm, packageName);
			if (null != ret) {
				iconCache = new WeakReference<Drawable>(ret);
			}
			return ret;
		}
	}

	public static final Parcelable.Creator<MUAppObj> CREATOR = new Parcelable.Creator<MUAppObj>() {
		@Override
		public MUAppObj createFromParcel(Parcel source) {
			return new MUAppObj(source);
		}

		@Override
		public MUAppObj[] newArray(int size) {
			return new MUAppObj[size];
		}
	};

	@Override
	public String getPackageName() {
		return packageName;
	}
}
