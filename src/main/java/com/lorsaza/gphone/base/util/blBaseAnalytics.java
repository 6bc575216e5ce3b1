package com.lorsaza.gphone.base.util;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import unnamed.AnalyticsEvents;
import unnamed.BuildTagJob;
import unnamed.TaskExecutor;

public abstract class blBaseAnalytics {

    public static final class ActivityLifecycleObserver implements DefaultLifecycleObserver {

        /**
         * The job argument is not kept; only analytics and screenName are stored.
         */
        public ActivityLifecycleObserver(blBaseAnalytics analytics, String screenName, BuildTagJob job) {
            this.analytics = analytics;
            this.label = screenName;
        }

        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            if (owner instanceof Activity) {
                analytics.isReady();
            }
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            // Non-Activity owners are ignored; Activities record a screen view under label.
            if (owner instanceof Activity) {
                analytics.isReady();
                AnalyticsEvents.trackScreen((Activity) owner, label);
            }
        }

        public final blBaseAnalytics analytics;
        public final String label;
    }

    public blBaseAnalytics() {
        // BuildTagJob receives this instance; isReady blocks on this same monitor.
        TaskExecutor.execute(new BuildTagJob(this));
    }

    /**
     * Always returns true; its only effect is the wait.
     */
    public final boolean isReady() {
        // waits for any thread holding this lock
        synchronized (this) {
        }
        return true;
    }
}
