/*
 * Supplies the rows of a home-screen collection widget that lists apps taken from the shared
 * MuaCache. onDataSetChanged reloads the app list under the cache lock, recomputes row sizes
 * through updateSizes and keeps a spacer bitmap of the row height. getViewAt then builds each row:
 * an icon, which is grayscale once the app's usage time has run out while the usage-limit
 * preference is on, the spacer, and a click fill-in intent for the package. getCount, getViewAt
 * and onDataSetChanged synchronize on the factory, so the list is not rebuilt while a row is being
 * read. The service makes a new factory per request, and that factory serves the widget id carried
 * by the intent.
 */
package com.lorsaza.gphone.uninstaller.widget41.mua;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.lorsaza.gphone.uninstaller.mua.MUAppObj;
import com.lorsaza.gphone.uninstaller.wnd.OpenAppWnd;
import com.lorsaza.gphone.uninstaller.wnd.PrefWnd;
import com.google.firebase.crashlytics.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import unnamed.AppUtils;
import unnamed.AppUtils2;
import unnamed.CommonUtils;
import unnamed.DisplayUtils;
import unnamed.MuaCache;
import unnamed.ProcessGuard;
import unnamed.UsageMonitor;
import unnamed.WidgetSettings;

@TargetApi(16)
public final class WidgetMUARemoteViewsSrvc extends RemoteViewsService
{
    @Override
    public RemoteViewsFactory onGetViewFactory(
            final Intent intent)
    {
        // Each request gets its own factory, bound to the application context and to the widget id
        // taken from the intent.
        return new WidgetMUAViewsFactory(getApplicationContext(), intent);
    }

    public static final class WidgetMUAViewsFactory
            implements RemoteViewsFactory
    {
        public Context context;

        /**
         * Rows in display order. The list is rebuilt in onDataSetChanged and read by getCount and
         * getViewAt under the same monitor.
         */
        public ArrayList<MUAppObj> apps;

        public WidgetSettings widgetConfig;
        /**
         * padding is the menu-bar height in pixels, or 0 when the menu bar is hidden. itemHeight
         * is the pixel height each row is stretched to.
         */
        public int padding, itemHeight;
        /**
         * A 1-pixel-wide bitmap that is itemHeight tall. Its height sets the row height through
         * the spacer view.
         */
        public Bitmap blankBitmap;

        public int appWidgetId;

        public WidgetMUAViewsFactory(
                final Context ctx,
                final Intent intent)
        {
            context = ctx;
            apps = new ArrayList<>();
            // If the extra is absent, this is INVALID_APPWIDGET_ID, and WidgetSettings.load is
            // later called with that value.
            appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        @Override
        public void onCreate()
        {
        }

        @Override
        public void onDestroy()
        {
        }

        @Override
        public synchronized int getCount()
        {
            return apps.size();
        }

        @Override
        public synchronized RemoteViews getViewAt(final int position)
        {
            // The loading view can be requested before onDataSetChanged has run, so settings are
            // loaded on demand here.
            if (null == widgetConfig) {
                updateSizes();
            }
            // item layout chosen by the configured text size
            final int layout;
            switch (widgetConfig.bottomTextSize) {
                case 1:
                    layout = 2131493149;
                    break;
                case 2:
                    layout = 2131493148;
                    break;
                default:
                    layout = 2131493147;
            }
            final RemoteViews rv = new RemoteViews(context.getPackageName(), layout);
            // getLoadingView passes -1, which lands here. So does any position past the end of the
            // list after it shrank.
            if (position < 0 || position >= apps.size()) {
                // loading view or out-of-range position
                rv.setImageViewUri(R.id.icon, AppUtils2.getIconUri(context, "x"));
                return rv;
            }

            if (null == context) {
                return rv;
            }
            final MUAppObj app = apps.get(position);
            if (null == app) {
                return rv;
            }

            final String packageName = app.packageName;
            // The grayscale icon is used only for a negative remaining time. A remaining time of
            // exactly 0 still shows the normal icon.
            final boolean disabled = PrefWnd.isHighAppUsageEnabled(context)
                    && UsageMonitor.getInstance(context).getRemainingTime(context, packageName) < 0;
            if (disabled) {
                final Bitmap bmp = AppUtils.getGrayscaleIcon(context, packageName);
                rv.setImageViewBitmap(R.id.icon, bmp);
            } else {
                final Uri uri = AppUtils2.getIconUri(context, packageName);
                rv.setImageViewUri(R.id.icon, uri);
            }
            // spacer image that keeps the row height
            if (null != blankBitmap) {
                // INVISIBLE keeps the spacer's height in the layout while hiding its pixels. GONE
                // is used when no bitmap exists yet, so the row falls back to its natural height.
                rv.setImageViewBitmap(2131296524, blankBitmap);
                rv.setViewVisibility(2131296524, View.INVISIBLE);
            } else {
                rv.setImageViewBitmap(2131296524, null);
                rv.setViewVisibility(2131296524, View.GONE);
            }

            // The fill-in intent is merged into the collection's pending-intent template when the
            // row's top view is clicked.
            rv.setOnClickFillInIntent(R.id.top, OpenAppWnd.newPackageIntent(packageName));
            return rv;
        }

        @Override
        public RemoteViews getLoadingView()
        {
            return getViewAt(-1);
        }

        @Override
        public int getViewTypeCount()
        {
            // This must cover every layout getViewAt can return: one for text size 1, one for 2,
            // and one for the default.
            return 3;
        }

        @Override
        public long getItemId(final int position)
        {
            return position;
        }

        @Override
        public boolean hasStableIds()
        {
            // Ids are plain positions, and the list is rebuilt on every refresh, so ids are not
            // stable.
            return false;
        }

        @Override
        public synchronized void onDataSetChanged()
        {
            // The old height is kept to detect, after updateSizes, whether the spacer bitmap must
            // be replaced.
            final int oldItemHeight = itemHeight;
            updateSizes();
            // A zero height means the widget has no size yet. The list is emptied and the spacer
            // is left unchanged.
            if (0 == widgetConfig.maxHeight || 0 == widgetConfig.minHeight)
            {
                apps.clear();
                return;
            }

            // load MUAs
            final MuaCache cache = MuaCache.getInstance();
            // The lock is held across both the refresh and the copy, so the cached collection
            // cannot change while it is iterated.
            synchronized (cache.lock)
            {
                cache.refreshIfNeeded(context, false);
                final Collection<MUAppObj> apps2 = cache.getApps();
                apps.clear();
                if (null != apps2) {
                    final ProcessGuard guard = ProcessGuard.getInstance();
                    // The whole list is shown in a secondary process or once the guard is ready.
                    // Otherwise it is capped: 50 cached apps give 32 rows, and 10 give 10.
                    if (guard.isSecondaryProcess(context)
                            || guard.isReady) {
                        apps.addAll(apps2);
                    } else {
                        // otherwise only the first 32 apps are shown
                        final int count = Math.min(32, apps2.size());
                        final Iterator<MUAppObj> it = apps2.iterator();
                        for (int i = 0; i < count; ++i) {
                            apps.add(it.next());
                        }
                    }
                }
            }
            // The old spacer is recycled only when the height changed. The check below then
            // creates one at the new height.
            if (oldItemHeight != itemHeight
                    && null != blankBitmap)
            {
                blankBitmap.recycle();
                blankBitmap = null;
            }
            if (null == blankBitmap) {
                // Math.max keeps the height at least 1 pixel. If itemHeight is still 0, the result
                // is a 1x1 bitmap.
                blankBitmap = Bitmap.createBitmap(1,
                        Math.max(1, itemHeight),
                        Bitmap.Config.ARGB_8888);
            }
        }

        public final void updateSizes()
        {
            // Settings are reloaded on every call, so changes saved by the configuration screen
            // are picked up on the next refresh.
            widgetConfig = WidgetSettings.load(context, appWidgetId);

            if (widgetConfig.showMenuBar) {
                padding = context.getResources().getDimensionPixelSize(2131165537);
            } else {
                padding = 0;
            }
            // Without both heights, itemHeight keeps its previous value.
            if (0 == widgetConfig.maxHeight
                    || 0 == widgetConfig.minHeight)
            {
                return;
            }
            final boolean portrait = CommonUtils.isPortrait(context);
            // row height chosen by the configured text size
            final int resId;
            switch (widgetConfig.bottomTextSize)
            {
                default:
                    resId = 2131165534;
                    break;
                case 1:
                    resId = 2131165536;
                    break;
                case 2:
                    resId = 2131165535;
                    break;
            }
            final int rowHeight = context.getResources().getDimensionPixelSize(resId);
            // Portrait uses maxHeight and landscape uses minHeight. Example: if dpToPxInt gives
            // 400 and padding is 40, totalHeight is 360. A rowHeight of 100 gives rowCount 3 and
            // itemHeight 120, so the rows fill the space. If rowHeight exceeds totalHeight,
            // rowCount is 0 and one row takes all 360.
            final int totalHeight = DisplayUtils.dpToPxInt(
                    portrait ? widgetConfig.maxHeight : widgetConfig.minHeight)
                    - padding;
            final int rowCount = totalHeight / rowHeight;
            itemHeight = totalHeight / (rowCount > 0 ? rowCount : 1);
        }
    }
}
