/*
 * Takes a snapshot of a posted status bar notification that can travel through a Parcel. The first
 * constructor copies the identity fields and rebuilds the Notification through
 * NotificationCompat.Builder from a chosen subset of fields, keeping only text-related extras.
 * writeToParcel flattens that same subset, and the Parcel constructor rebuilds a Notification from
 * it in the same way. Writer and reader must stay in lockstep: the same field order, the same SDK
 * checks, and the same 1/0 presence flag before each nullable string.
 */
package com.lorsaza.gphone.uninstaller.util;

import android.app.Notification;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.AppContext2;
import unnamed.CommonUtils;

public final class SimpleStatusBarNotification implements Parcelable
{
    public final String packageName;
    public final String tag;
    public final int id;
    public final long postTime;
    public final boolean isGroup;
    /**
     * Holds the rebuilt copy, not the caller's Notification; it stays null when the source carried
     * none.
     */
    public final Notification notification;

    /**
     * On an SDK that lacks a field, the constructor falls back to null, 0, false or COLOR_DEFAULT
     * instead of calling the missing API.
     */
    public SimpleStatusBarNotification(StatusBarNotification orgin)
    {
        super();
        packageName = orgin.getPackageName();
        id = orgin.getId();
        tag = orgin.getTag();
        postTime = orgin.getPostTime();
        // StatusBarNotification.isGroup exists only from N, so older systems always report a
        // non-group snapshot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            isGroup = orgin.isGroup();
        } else {
            isGroup = false;
        }
        Notification org = orgin.getNotification();
        if (org != null) {
            // Channel ids exist only from O; before that the builder gets a null channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext2.getContext(),
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? org.getChannelId() : null);
            builder.setSmallIcon(org.icon, org.iconLevel);
            builder.setWhen(org.when);
            builder.setNumber(org.number);
            /* Caution: LED, sound, vibrate -> default; DEFAULT_LIGHTS also sets FLAG_SHOW_LIGHTS */
            builder.setDefaults(org.defaults);
            builder.setPriority(org.priority);

            builder.setColor((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? org.color : Notification.COLOR_DEFAULT);
            builder.setShortcutId((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? org.getShortcutId() : null);
            builder.setTimeoutAfter((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? org.getTimeoutAfter() : 0);
            builder.setTicker(org.tickerText);
            builder.setCategory((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? org.category : null);
            builder.setGroup(NotificationCompat.getGroup(org));
            builder.setSortKey(NotificationCompat.getSortKey(org));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setVisibility(org.visibility);
            }
            // Flags are copied after build() so they replace whatever the builder derived from
            // defaults, such as FLAG_SHOW_LIGHTS, with the source's exact flags.
            Notification cv = builder.build();
            cv.flags = org.flags;
            /* keep only the text related extras of the original notification */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Extras exist on the Notification field only from KitKat; on older systems the
                // copy keeps the builder's own extras.
                Bundle bundle = org.extras;
                if (bundle != null) {
                    ArrayList<String> removes = new ArrayList<>();
                    for (String key : bundle.keySet()) {
                        // Null or empty keys are never added to the removal list, so they survive
                        // in the copy along with the kept text keys.
                        if (TextUtils.isEmpty(key)) continue;
                        switch (key) {
                            case Notification.EXTRA_TITLE:
                            case Notification.EXTRA_TEXT:
                            case Notification.EXTRA_SUB_TEXT:
                            case Notification.EXTRA_TITLE_BIG:
                            case Notification.EXTRA_BIG_TEXT:
                            case Notification.EXTRA_INFO_TEXT:
                            case Notification.EXTRA_TEXT_LINES:
                            case Notification.EXTRA_SHOW_WHEN:
                            case Notification.EXTRA_SUMMARY_TEXT:
                                break;

                            default:
                                removes.add(key);
                                break;
                        }
                    }

                    // Removal runs on a copy of the bundle, so the source notification's extras
                    // are not changed.
                    Bundle keep = new Bundle(bundle);
                    for (String remove : removes) {
                        keep.remove(remove);
                    }

                    cv.extras = keep;
                }
            }
            // Swapping in the rebuilt copy means the stored notification never shares the
            // original's icons, intents or other extras.
            org = cv;
        }
        notification = org;
    }

    @Override
    public String toString() {
        // Prints the Notification with its own toString, so the output depends on the platform's
        // format.
        return String.format(Locale.US,
                "SimpleStatusBarNotification(pkg=%s id=%d tag=%s: %s)",
                packageName, id, tag, notification);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every value is written in exactly the order the Parcel constructor reads it; adding or
        // moving a field means changing both places.
        dest.writeString(packageName);
        dest.writeInt(id);
        // A nullable string is written as 1 plus the string, or as 0 alone; for example, a null
        // tag costs just one int.
        if (tag != null) {
            dest.writeInt(1);
            dest.writeString(tag);
        } else {
            dest.writeInt(0);
        }
        dest.writeLong(postTime);
        dest.writeInt(isGroup ? 1 : 0);

        dest.writeInt(notification.flags);
        dest.writeInt(notification.icon);
        dest.writeInt(notification.iconLevel);
        dest.writeLong(notification.when);
        dest.writeInt(notification.number);
        dest.writeInt(notification.defaults);
        dest.writeInt(notification.priority);
        // Colour is written only from Lollipop, and the reader skips it under the same check, so
        // the stream stays aligned on older systems.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dest.writeInt(notification.color);
        }
        // The timeout is always written (0 before O) because the reader always reads this long.
        dest.writeLong((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? notification.getTimeoutAfter() : 0);
        if (notification.tickerText != null) {
            dest.writeInt(1);
            // tickerText is a CharSequence, and flattening it to a String drops any styling spans.
            dest.writeString(notification.tickerText.toString());
        } else {
            dest.writeInt(0);
        }

        String text = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? notification.getChannelId() : null;
        if (text != null) {
            dest.writeInt(1);
            dest.writeString(text);
        } else {
            dest.writeInt(0);
        }
        text = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? notification.category : null;
        if (text != null) {
            dest.writeInt(1);
            dest.writeString(text);
        } else {
            dest.writeInt(0);
        }
        text = NotificationCompat.getGroup(notification);
        if (text != null) {
            dest.writeInt(1);
            dest.writeString(text);
        } else {
            dest.writeInt(0);
        }
        text = NotificationCompat.getSortKey(notification);
        if (text != null) {
            dest.writeInt(1);
            dest.writeString(text);
        } else {
            dest.writeInt(0);
        }
        text = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ? notification.getShortcutId() : null;
        if (text != null) {
            dest.writeInt(1);
            dest.writeString(text);
        } else {
            dest.writeInt(0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The extras bundle goes in only from KitKat, matching the reader's guarded
            // readBundle.
            dest.writeBundle(NotificationCompat.getExtras(notification));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dest.writeInt(notification.visibility);
        }
    }

    public static final Creator<SimpleStatusBarNotification> CREATOR = new Creator<SimpleStatusBarNotification>() {
        @Override
        public SimpleStatusBarNotification createFromParcel(Parcel source) {
            return new SimpleStatusBarNotification(source);
        }

        @Override
        public SimpleStatusBarNotification[] newArray(int size) {
            return new SimpleStatusBarNotification[size];
        }
    };

    /**
     * Rebuilds a snapshot from a Parcel filled by writeToParcel, reading each value in the order
     * it was written.
     */
    public SimpleStatusBarNotification(Parcel parcel) {
        super();
        packageName = parcel.readString();
        id = parcel.readInt();
        if (parcel.readInt() != 0) {
            tag = parcel.readString();
        } else {
            tag = null;
        }
        postTime = parcel.readLong();
        isGroup = (parcel.readInt() != 0);

        int flags = parcel.readInt();
        int icon = parcel.readInt();
        int iconLevel = parcel.readInt();
        long when = parcel.readLong();
        int number = parcel.readInt();
        int defaults = parcel.readInt();
        int priority = parcel.readInt();
        // Before Lollipop no colour was written, so nothing is read and COLOR_DEFAULT is used.
        int color = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? parcel.readInt() : Notification.COLOR_DEFAULT;
        long timeoutAfter = parcel.readLong();
        String ticker = (parcel.readInt() != 0) ? parcel.readString() : null;
        String channelId = (parcel.readInt() != 0) ? parcel.readString() : null;
        String category = (parcel.readInt() != 0) ? parcel.readString() : null;
        String group = (parcel.readInt() != 0) ? parcel.readString() : null;
        String sortKey = (parcel.readInt() != 0) ? parcel.readString() : null;
        String shortcutId = (parcel.readInt() != 0) ? parcel.readString() : null;
        Bundle extras = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // This class's loader is passed so Parcelable values inside the extras can be
                // resolved; on failure the error is logged and extras stay null.
                extras = parcel.readBundle(getClass().getClassLoader());
            } catch (Exception ex) {
                CommonUtils.logError(AppContext2.getContext(), "new SimpleStatusBarNotification err", ex);
            }
        }
        int visibility = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? parcel.readInt() : 0;

        // channelId is null whenever the writer found none or ran before O.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(AppContext2.getContext(), channelId);
        builder.setSmallIcon(icon, iconLevel);
        builder.setWhen(when);
        builder.setNumber(number);
        // DEFAULT_LIGHTS also sets FLAG_SHOW_LIGHTS
        builder.setDefaults(defaults);
        builder.setPriority(priority);
        builder.setColor(color);
        builder.setTimeoutAfter(timeoutAfter);
        builder.setTicker(ticker);
        builder.setCategory(category);
        builder.setGroup(group);
        builder.setSortKey(sortKey);
        builder.setShortcutId(shortcutId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(visibility);
        }

        Notification cv = builder.build();
        // As in the other constructor, the stored flags overwrite those the builder derived.
        cv.flags = flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The bundle read from the parcel replaces the builder's extras outright, including
            // with null when reading failed.
            cv.extras = extras;
        }
        notification = cv;
    }
}
