/*
 * Event bus whose plain register and unregister first check current registration and log failures
 * instead of throwing, plus an observer that ties a subscriber's registration to a lifecycle.
 * AutoRegisterLifecycleObserver registers its target on every start and unregisters it on every
 * stop, so the target gets events only while its owner is started.
 */
package com.lorsaza.gphone.base.blEventBusExt;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import de.greenrobot.event.EventBus;

import unnamed.AppContext;
import unnamed.CommonUtils;

/**
 * EventBus with StartResumePauseStopDestroy support.
 *
 */
@SuppressWarnings("unused")
public class blEventBus extends de.greenrobot.event.EventBus {

    /**
     * Constructing one is enough: it adds itself to the owner's lifecycle, which brings it up to
     * the owner's current state, so an already started owner registers the target at once.
     */
    public final static class AutoRegisterLifecycleObserver implements DefaultLifecycleObserver {
        public final EventBus bus;
        public final Object target;
        public final boolean sticky;
        public final int priority;

        public AutoRegisterLifecycleObserver(EventBus bus, Object target, LifecycleOwner owner, boolean sticky, int priority) {
            this.bus = bus;
            this.target = target;
            this.sticky = sticky;
            this.priority = priority;
            owner.getLifecycle().addObserver(this);
        }

        @Override
        public void onStart(@NonNull LifecycleOwner owner) {
            if (sticky) {
                // Sticky registration also hands the target the latest sticky events again on each
                // start.
                bus.registerSticky(target, priority);
            } else {
                bus.register(target, priority);
            }
        }

        @Override
        public void onStop(@NonNull LifecycleOwner owner) {
            bus.unregister(target);
        }

        @Override
        public void onResume(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onResume(owner);
        }

        @Override
        public void onPause(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onPause(owner);
        }

        @Override
        public void onCreate(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onCreate(owner);
        }

        @Override
        public void onDestroy(@NonNull LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onDestroy(owner);
        }
    }

    @Override
    public void register(Object subscriber) {
        // EventBus refuses a second registration of the same subscriber with an exception, so the
        // check skips duplicates; priority defaults to 0 and any other failure is logged.
        if (!isRegistered(subscriber)) {
            try {
                register(subscriber, 0);
            } catch (Throwable e) {
                CommonUtils.logError(AppContext.getInstance(), "blEventBus.register", e);
            }
        }
    }

    @Override
    public void unregister(Object subscriber) {
        if (isRegistered(subscriber)) {
            try {
                super.unregister(subscriber);
            } catch (Throwable e) {
                CommonUtils.logError(AppContext.getInstance(), "blEventBus.unregister", e);
            }
        }
    }
}
