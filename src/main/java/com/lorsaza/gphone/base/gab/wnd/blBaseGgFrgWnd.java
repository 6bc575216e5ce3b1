/*
 * Provides an abstract AppCompat activity base that tracks lifecycle flags, sets up a top toolbar
 * and an optional bottom split toolbar, spreads menu items across them, and adds back-press,
 * up-navigation, ad and permission handling. SetSupportActionBar looks toolbars up by id, so it
 * has to run after the content view is set. InflateMenu is meant for onCreateOptionsMenu, and
 * items on a kept split toolbar come back through onMenuItemClick into onOptionsItemSelected.
 * Lifecycle callbacks keep the flags behind the Is... getters current; for example, m_bDestroyed,
 * set in onDestroy, feeds IsWndInvalid and stops Post from queuing work. The subclass's ad manager
 * follows the activity through pause, resume and destroy, and a stored activity result is replayed
 * to onActivityResultFragments at the next onResumeFragments.
 */
package com.lorsaza.gphone.base.gab.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.Space;
import android.widget.Spinner;

import androidx.annotation.Keep;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.widget.ThemedSpinnerAdapter;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;

import com.lorsaza.gphone.base.gab.PermissionMgr.ManageAppPermissionsWnd;
import com.lorsaza.gphone.base.wnd.blBaseWnd;
import com.lorsaza.gphone.uninstaller.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import unnamed.AppContext;
import unnamed.RunnableScheduler;
import unnamed.ActivityBase;
import unnamed.AppInfoUtil;
import unnamed.ActivityTask;
import unnamed.ItemInfo2;
import unnamed.DisplayUtils;
import unnamed.PermissionUtils;
import unnamed.CommonUtils;
import unnamed.LocaleManager;
import unnamed.ViewQueueHandler;
import unnamed.ColorHelper;
import unnamed.FullWidthToolbar;
import unnamed.ThemeUtils;
import unnamed.PendingView;
import unnamed.AppCompatWndBase;
import unnamed.AdBannerManager;
import unnamed.BarUtils;

/**
 * Base activity; subclasses must supply CreateAdManager, which onCreate calls once after the base
 * class has been created.
 */
@Keep
public abstract class blBaseGgFrgWnd extends AppCompatWndBase implements Toolbar.OnMenuItemClickListener, RunnableScheduler {
    /**
     * Bound to the main looper, so runnables posted through Post and PostDelayed run on the UI
     * thread; onDestroy clears its queue.
     */
    public final Handler m_handler = new Handler(Looper.getMainLooper());
    public Toolbar m_tbTop;
    /**
     * Stays null unless SetSupportActionBar found a split toolbar and chose to show it;
     * InflateMenu picks its path on this field.
     */
    public FullWidthToolbar m_tbSplit;
    public boolean m_bIsTopWnd;
    public boolean m_bIsWndReCreated;
    public boolean m_bIsInstanceStateSaved;
    public boolean m_bDisableBackPressCloseWnd;
    public boolean m_bIsChangeConfig;
    public boolean m_bVisible;
    public int m_nThemeResId;
    public boolean m_bOnCreateOptionsMenuCalled;
    public boolean m_bDestroyed;
    public MenuInflater m_mi;
    public ActionMode m_oActionMode;
    public int m_nResumeCalledCount;
    public int m_nResumeFragmentsCalledCount;
    public AdBannerManager m_mgrAd;
    /**
     * -1 means no stored activity result waits for onResumeFragments; any other value is the
     * pending request code.
     */
    public int m_nLastActivityResultRequestCode = -1;
    public int m_nLastActivityResultResultCode;
    public Intent m_itLastActivityResultIntentData;
    public boolean m_bHasTransparentNavigationBar;
    
    /**
     * The footer is added as not selectable and its divider is turned off, so the blank space at
     * the list's end doesn't look like a row.
     */
    public static void AddFooterViewForFab(Context ctx, ListView lv) {
        lv.addFooterView(CreateFooterViewForFab(ctx), null, false);
        lv.setFooterDividersEnabled(false);
    }

    public Spinner AddSpinnerToToolBar(Toolbar toolbar, int resId, ThemedSpinnerAdapter applyAdapter) {
        // Inflates with the toolbar's context so the spinner takes the toolbar's theme, and with
        // attachToRoot false so the explicit addView below adds it exactly once.
        final Spinner spinner = (Spinner) LayoutInflater.from(toolbar.getContext()).inflate(resId, toolbar, false);
        spinner.setAdapter(applyAdapter);
        toolbar.addView(spinner);
        return spinner;
    }

    public static void CleanupMemLeaksWhenOnDestroy(Activity wnd) {
        blBaseWnd.releaseInputMethodWindow(wnd);
    }

    public static View CreateFooterViewForFab(Context ctx) {
        final Space footerView = new Space(ctx);
        // The dimension is in pixels as a float; adding 0.5 before truncating rounds to nearest,
        // e.g. 72.4 gives 72 and 72.6 gives 73.
        float h = ctx.getResources().getDimension(R.dimen.bl_footer_h_for_fab);
        footerView.setMinimumHeight((int)(h + 0.5F));
        return footerView;
    }

    public void InflateMenu(int nActionBarMenuResId, Menu menu) {
        InflateMenu(nActionBarMenuResId, 0, menu);
    }
    
    /** 加载菜单
     *  注: 没有 Split ActionBar 时, 菜单加载到 'menu' 中, 并返回 'null'
     * @param menu: 一般为: onCreateOptionsMenu(Menu menu) 传的 'menu'
     * @return 可能为 'null'
     */
    public Menu InflateMenu(int nActionBarMenuResId, int nSplitActionBarMenuResId, Menu menu) {
        final MenuInflater mi = getMenuInflater();
        // With a split toolbar, the first resource goes into the passed menu and the second into
        // the split toolbar's own menu, which is returned; without one, both go into the passed
        // menu and null is returned.
        if (m_tbSplit != null) {
            if (nActionBarMenuResId != 0) {
                mi.inflate(nActionBarMenuResId, menu);
            }
            if (nSplitActionBarMenuResId != 0) {
                //首先删除 '菜单' 所有项, 然后重建 '菜单' 所有项
                final FullWidthToolbar tb = m_tbSplit;
                final Menu tbMenu = tb.getMenu();
                // Clearing first keeps repeated calls from stacking duplicate items in the split
                // toolbar.
                tbMenu.clear();
                mi.inflate(nSplitActionBarMenuResId, tbMenu);
                
                final int nMenuCount = tbMenu.size();
                int nShowAlwaysCount = 0;
                int nShowIfRoomCount = 0;
                int nNormalCount = 0;
                for (int i = 0; i < nMenuCount; ++i) {
                    final MenuItem item = tbMenu.getItem(i);
                    // Hidden items take no slot, and only MenuItemImpl exposes the show-as-action
                    // checks, so other items are left out of all three counts.
                    if (!item.isVisible() || (item instanceof MenuItemImpl == false)) {
                        continue;
                    }
                    final MenuItemImpl macItem = (MenuItemImpl)item;
                    if (macItem.requiresActionButton()) {
                        nShowAlwaysCount++;
                    } else if (macItem.requestsActionButton()) {
                        nShowIfRoomCount++;
                    } else {
                        nNormalCount++;
                    }
                }
                final Point ptSize = new Point();
                DisplayUtils.getDisplaySize(tb.getContext(), ptSize);
                //最多可显示的项数
                final int nMaxItemCount = (ptSize.x / DisplayUtils.dpToPxInt(56));
                // An overflow button is needed when any item has no action flag, or when always
                // and if-room items together outnumber the slots.
                final boolean bIsNeedMore = !((nNormalCount <= 0) && ((nShowAlwaysCount + nShowIfRoomCount) <= nMaxItemCount));
                
                //减一个, "更多选项"
                final int nMaxItemCount2 = bIsNeedMore ? (nMaxItemCount - 1) : nMaxItemCount;
                // Always-items already hold their slots; if-room items are promoted in menu order
                // until the limit is met. E.g. 6 slots, 2 always, 5 if-room, 0 normal: 7 > 6 needs
                // overflow, limit 5, so the first 3 if-room items become always.
                int nShowCount = nShowAlwaysCount;
                if (nShowCount < nMaxItemCount2) {
                    for (int i = 0; i < nMenuCount; ++i) {
                        final MenuItem item = tbMenu.getItem(i);
                        if (item.isVisible() && ((MenuItemImpl)item).requestsActionButton()) {
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                            if (++nShowCount >= nMaxItemCount2) {
                                break;
                            }
                        }
                    }
                }
            }
            return m_tbSplit.getMenu();
        }
        
        if (nActionBarMenuResId != 0) {
            mi.inflate(nActionBarMenuResId, menu);
        }
        if (nSplitActionBarMenuResId != 0) {
            mi.inflate(nSplitActionBarMenuResId, menu);
        }
        return null;
    }

    @SuppressLint("PrivateResource")
    public static void FixBackgroundForWndAndActionBar(Activity wnd, ActionBar actionBar) {
        // This check returns false as written, so the method returns here; the background
        // rewriting below runs only when it reports true.
        if (!HasTileBitmapSystemBug()) {
            return;
        }
        
        if (!(wnd instanceof PreferenceActivity)) {
            // Preference activities keep their decor background; the rest get the bitmap tile
            // modes reapplied.
            final ViewGroup contentView = (ViewGroup)wnd.getWindow().getDecorView();
            if (contentView != null) {
                final Drawable orgObj = contentView.getBackground();
                if (orgObj != null) {
                    final Drawable newObj = FixTileBitmapOnV13Devices(orgObj);
                    if (newObj != null) {
                        contentView.setBackgroundDrawable(newObj);
                    }
                }
            }
        }
        
        if (actionBar != null) {
            // Reads the three background drawables from the theme's action bar style; each is
            // replaced only when it is a BitmapDrawable. The TypedArray is recycled once all three
            // are read.
            final TypedArray abStyle = wnd.obtainStyledAttributes(null, androidx.appcompat.R.styleable.ActionBar, androidx.appcompat.R.attr.actionBarStyle, 0);
            Drawable orgObj;
            Drawable newObj;
            orgObj = abStyle.getDrawable(androidx.appcompat.R.styleable.ActionBar_background);
            if (orgObj != null) {
                newObj = FixTileBitmapOnV13Devices(orgObj);
                if (newObj != null) {
                    actionBar.setBackgroundDrawable(newObj);
                }
            }
            orgObj = abStyle.getDrawable(androidx.appcompat.R.styleable.ActionBar_backgroundSplit);
            if (orgObj != null) {
                newObj = FixTileBitmapOnV13Devices(orgObj);
                if (newObj != null) {
                    actionBar.setSplitBackgroundDrawable(newObj);
                }
            }
            orgObj = abStyle.getDrawable(androidx.appcompat.R.styleable.ActionBar_backgroundStacked);
            if (orgObj != null) {
                newObj = FixTileBitmapOnV13Devices(orgObj);
                if (newObj != null) {
                    actionBar.setStackedBackgroundDrawable(newObj);
                }
            }
            abStyle.recycle();
        }
    }

    public static Drawable FixTileBitmapOnV13Devices(Drawable orgObj) {
        // Reapplies the drawable's own X and Y tile modes and returns the same instance;
        // non-bitmap drawables give null, so callers keep the original.
        if (orgObj instanceof BitmapDrawable) {
            final BitmapDrawable bmpDrawable = ((BitmapDrawable)orgObj);
            bmpDrawable.setTileModeXY(bmpDrawable.getTileModeX(), bmpDrawable.getTileModeY());
            return bmpDrawable;
        }
        return null;
    }

    public AdBannerManager GetAdManager() {
        return m_mgrAd;
    }

    public Lifecycle.State GetCurrentLifecycleState() {
        // Reads the state from the lifecycle registry; IsStarted below is true only at STARTED or
        // RESUMED.
        return ((LifecycleRegistry)getLifecycle()).getCurrentState();
    }

    public MenuInflater GetActivityMenuInflater() {
        // Created lazily on first call and then reused, so every caller shares one inflater bound
        // to this activity.
        if (m_mi == null) {
            m_mi = new MenuInflater(this);
        }
        return m_mi;
    }

    public Toolbar GetMainToolbar() {
        return m_tbTop;
    }

    public final int GetResumeCalledCount() {
        return m_nResumeCalledCount;
    }

    public final int GetResumeFragmentsCalledCount() {
        return m_nResumeFragmentsCalledCount;
    }

    public View GetRootView() {
        return blBaseWnd.getContentView(this);
    }
    
    public FullWidthToolbar GetSplitToolbar() {
        return m_tbSplit;
    }
    
    public int GetThemeResId() {
        return m_nThemeResId;
    }
    
    public final boolean HasTransparentNavigationBar() {
        return m_bHasTransparentNavigationBar;
    }

    public boolean IsChangingConfigurations() {
        return m_bIsChangeConfig;
    }

    @Keep
    public boolean IsDestroyed() {
        return m_bDestroyed;
    }

    @Keep
    public boolean IsInstanceStateSaved() {
        return m_bIsInstanceStateSaved;
    }

    public final boolean IsOnCreateOptionsMenuCalled() {
        return m_bOnCreateOptionsMenuCalled;
    }
    
    public boolean IsReCreated() {
        return m_bIsWndReCreated;
    }

    public boolean IsStarted() {
        return GetCurrentLifecycleState().isAtLeast(Lifecycle.State.STARTED);
    }
    
    @Keep
    public boolean IsWndInvalid() {
        return IsWndInvalid(this);
    }

    public abstract AdBannerManager CreateAdManager();

    public static boolean HasTileBitmapSystemBug() {
        return false;
    }

    public static boolean _IsWndInvalid(blBaseGgFrgWnd wnd) {
        // A finishing activity or one without a window counts as invalid before the destroyed
        // check is made.
        if (wnd.isFinishing() || wnd.getWindow() == null) {
            return true;
        }
        
        // From API 17 the platform's isDestroyed is used; older versions fall back to
        // m_bDestroyed, which onDestroy sets.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return wnd.isDestroyed();
        }
        return wnd.IsDestroyed();
    }
    
    /**
     * Accepts any context: null counts as invalid, this class is checked directly or after
     * unwrapping, and any other context goes to ActivityBase.IsWndInvalid.
     */
    public static boolean IsWndInvalid(Context wnd) {
        if (wnd == null) {
            return true;
        }
        
        if (wnd instanceof blBaseGgFrgWnd) {
            return _IsWndInvalid((blBaseGgFrgWnd)wnd);
        } else {
            final Context wndCtx = ActivityBase.unwrapContext(wnd);
            if (wndCtx instanceof blBaseGgFrgWnd) {
                return _IsWndInvalid((blBaseGgFrgWnd)wndCtx);
            }
        }
        
        return ActivityBase.IsWndInvalid(wnd);
    }

    public boolean IsTopWnd() {
        return m_bIsTopWnd;
    }

    public boolean IsVisible() {
        return m_bVisible;
    }
    
    /**
     * Handles only the home item, and only when a parent activity intent exists; returns true when
     * it navigated. Any exception inside, including those thrown below, is swallowed and gives
     * false, so onOptionsItemSelected then tries PreOnOptionsItemSelected.
     */
    private boolean _HandleNavigationUp(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            try {
                Intent upIntent = NavUtils.getParentActivityIntent(this);
                if (upIntent != null) {
                    // A new task stack is built when the parent's task differs from this one;
                    // otherwise the parent is brought forward with CLEAR_TOP.
                    if (shouldUpRecreateTask(upIntent)) {
                        // This activity is not part of the application's task, so we
                        // need to synthesize a back stack.
                        ArrayList<Intent> autoGenIntents = new ArrayList<Intent>();
    
                        ComponentName destInfo = upIntent.getComponent();
                        if (destInfo == null) {
                            // An implicit up intent is resolved through the package manager so its
                            // parent chain can be walked.
                            destInfo = upIntent.resolveActivity(getPackageManager());
                        }
        
                        if (destInfo != null) {
                            // A backward synthesized stack.
                            int insertAt = autoGenIntents.size();
                            try {
                                Intent parent = NavUtils.getParentActivityIntent(this, destInfo);
                                while (parent != null) {
                                    autoGenIntents.add(insertAt, parent);
                                    parent = NavUtils.getParentActivityIntent(this, parent.getComponent());
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                throw new IllegalArgumentException(e);
                            }
                        }
        
                        // Finally add the original intent to finish the stack.
                        autoGenIntents.add(upIntent);
        
                        if (!autoGenIntents.isEmpty()) {
                            final Intent[] intents = autoGenIntents.toArray(new Intent[autoGenIntents.size()]);
                            // Only the first intent, the root-most ancestor, gets the new-task,
                            // clear-task and task-on-home flags, so the whole synthesized stack
                            // replaces the current task.
                            intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                            ContextCompat.startActivities(this, intents, null);
                        } else {
                            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot startActivities");
                        }
                    } else {
                        // This activity is part of the application's task, so simply
                        // navigate up to the hierarchical parent activity.
                        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(upIntent);
                        // This activity finishes after starting the parent so it leaves the back
                        // stack.
                        finish();
                    }
                    return true;
                }
            } catch (Exception e) {
                //ignore
            }
        }
        return false;
    }

    /**
     * Called at the start of onSaveInstanceState, so every bundle saved by this class holds this
     * fixed entry.
     */
    public static void PreOnSaveInstanceState(Bundle outState) {
        // workaround for Android issue #19917
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    }
    
    /**
     * For the home item, goes up to the manifest parent when one is declared and otherwise acts
     * like back; other items return false and are left to the caller.
     */
    public static boolean PreOnOptionsItemSelected(Activity wnd, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (NavUtils.getParentActivityIntent(wnd) != null) {
                NavUtils.navigateUpFromSameTask(wnd);
            } else {
                wnd.onBackPressed();
            }
            return true;
        }
        return false;
    }

    @Override
    public void Post(ActivityTask r) {
        // Once destroyed, new tasks are dropped; onDestroy empties the handler after setting the
        // flag, so no task runs on a destroyed window.
        if (!IsDestroyed()) {
            m_handler.post(r);
        }
    }

    @Override
    public void PostDelayed(ActivityTask r, long delayMillis) {
        if (!IsDestroyed()) {
            m_handler.postDelayed(r, delayMillis);
        }
    }

    @Override
    public void RemovePostedRunnable(ActivityTask r) {
        m_handler.removeCallbacks(r);
    }

    /** Sets the ActionBar custom view and its layout gravity.
     * 
     * @return the custom view
     */
    public static View SetActionBarCustomView(ActionBar actionBar, int resId, int gravity) {
        // Inflates the layout into the action bar, then sets gravity on whichever
        // ActionBar.LayoutParams type the view holds; any other params type leaves gravity
        // unchanged.
        actionBar.setCustomView(resId);
        final View customView = actionBar.getCustomView();
        final ViewGroup.LayoutParams lp = customView.getLayoutParams();
        if (lp instanceof ActionBar.LayoutParams) {
            ((ActionBar.LayoutParams)lp).gravity = gravity;
        } else if (lp instanceof android.app.ActionBar.LayoutParams) {
            ((android.app.ActionBar.LayoutParams)lp).gravity = gravity;
        }
        return customView;
    }

    public static void SetDefaultNightMode() {
        // Sets the process-wide night mode to follow the system setting.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Deprecated
    public static void SetDefaultNightMode(boolean enableAutoNightMode) {
        // true maps to following the system and false to MODE_NIGHT_AUTO.
        AppCompatDelegate.setDefaultNightMode(enableAutoNightMode ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM : AppCompatDelegate.MODE_NIGHT_AUTO);
    }

    public void SetBackPressToCloseWndDisabled(boolean bDisabled) {
        // When set, onBackPressed still ends action modes and collapses action views but no longer
        // passes the press to the base class.
        m_bDisableBackPressCloseWnd = bDisabled;
    }

    public void SetSupportActionBar(int nToolBarTopRootId) {
        SetSupportActionBar(nToolBarTopRootId, false, 0);
    }

    /**
     * 
     * @param nToolBarTopRootId id of the top 'Toolbar'
     * @param bUseSplitActionBarWhenNarrow
     * @param nToolBarSplitRootId id of the split 'FullWidthToolbar', or 0
     */
    public void SetSupportActionBar(int nToolBarTopRootId, boolean bUseSplitActionBarWhenNarrow, int nToolBarSplitRootId) {
        boolean bUseSplitActionBar;
        // When asked to split only on narrow screens, a boolean resource decides; otherwise a
        // split is used exactly when a split toolbar id is given.
        if (bUseSplitActionBarWhenNarrow) {
            final Resources res = getResources();
            bUseSplitActionBar = res.getBoolean(R.bool.abc___split_action_bar_is_narrow);
        } else {
            bUseSplitActionBar = (nToolBarSplitRootId != 0);
        }
        
        // The top toolbar becomes the support action bar only when found; a missing id leaves the
        // action bar unset.
        m_tbTop = (Toolbar)getView(nToolBarTopRootId);
        if (m_tbTop != null) {
            setSupportActionBar(m_tbTop);
        }
        
        if (nToolBarSplitRootId != 0) {
            m_tbSplit = (FullWidthToolbar)getView(nToolBarSplitRootId);
            if (m_tbSplit != null) {
                if (bUseSplitActionBar) {
                    m_tbSplit.setVisibility(View.VISIBLE);
                    m_tbSplit.setOnMenuItemClickListener(this);
                } else {
                    m_tbSplit.setVisibility(View.GONE);
                    m_tbSplit.setOnMenuItemClickListener(null);
                    // Dropping the reference makes InflateMenu and later code treat this window as
                    // having a single action bar.
                    m_tbSplit = null;   //默认当成老版本'ActionBar'而已, 以后就不用再判断了
                }
            }
        }
    }
    
    public void SetTopWnd(boolean bIsTopWnd) {
        m_bIsTopWnd = bIsTopWnd;
    }

    public boolean ShowTransparentNavigationBar(View toolbarTop, View toolbar) {
        // Proceeds only on API 23+ with a navigation bar at the bottom; otherwise nothing changes
        // and the flag is set false.
        boolean bTry = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && BarUtils.hasNavigationBar(this));
        bTry = bTry && BarUtils.isNavigationBarAtBottom(this);
        if (bTry) {
            
            Window w = getWindow();
            
            // Lays content out behind the navigation bar while keeping stable insets; on API 26+
            // light themes also ask for dark navigation icons.
            int navigationFlags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | 
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ThemeUtils.isLightTheme(this)) {
                navigationFlags = navigationFlags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            }
            
            View decor = w.getDecorView();
            decor.setSystemUiVisibility(navigationFlags);
            
            
            if (toolbarTop != null) {
                // Padding the top view by the status bar height, and the bottom view by the
                // navigation bar height, keeps their content clear of the system bars;
                // clipToPadding false lets children draw into that padding.
                final int top = BarUtils.getDimenPixelSize(getResources(), "status_bar_height");
                CommonUtils.addPadding(toolbarTop, 0, top, 0, 0);
                if (toolbarTop instanceof ViewGroup) {
                    ((ViewGroup)toolbarTop).setClipToPadding(false);
                }
            }
            if (toolbar != null) {
                final int bottom = BarUtils.getNavigationBarHeight(this);
                CommonUtils.addPadding(toolbar, 0, 0, 0, bottom);
                if (toolbar instanceof ViewGroup) {
                    ((ViewGroup)toolbar).setClipToPadding(false);
                }
            }
            if (BarUtils.canSetStatusBarColor(this)) {
                final int colorPrimaryDark = ThemeUtils.getThemeColor(this, androidx.appcompat.R.attr.colorPrimaryDark, Color.BLACK);
                // The status bar takes the theme's colorPrimaryDark at alpha 240 of 255, and
                // Color.BLACK is used when the theme lacks it.
                BarUtils.setStatusBarColor(this, ColorHelper.withAlpha(colorPrimaryDark, 240));
            }
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final boolean bLightStyle = ThemeUtils.isLightTheme(this);
                // Light themes on API 26+ get the lighter translucent bar color; all other cases
                // use the darker one.
                BarUtils.setNavigationBarColor(this, bLightStyle ? 0x80ffffff : 0x60000000);
            } else {
                BarUtils.setNavigationBarColor(this, 0x60000000);
            }
            
            m_bHasTransparentNavigationBar = true;
        } else {
            m_bHasTransparentNavigationBar = false;
        }
        return m_bHasTransparentNavigationBar;
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // LocaleManager adjusts the override configuration before the base class applies it, and
        // attachBaseContext wraps the base context the same way.
        LocaleManager.applyActivityConfig(this, overrideConfiguration);
        super.applyOverrideConfiguration(overrideConfiguration);
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.wrapContext(newBase));
    }

    /**
     * <p>Finds a view that was identified by the id attribute
     * from the XML that was processed in onCreate().<p>
     *
     * @return The view if found or null otherwise.
     */
    @SuppressWarnings({"unchecked", "TypeParameterUnusedInFormals"})
    public final <E extends View> E getView(int id) {
        try {
            // The cast is unchecked, so a wrong target type fails with ClassCastException where
            // the result is assigned.
            return (E) findViewById(id);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    @SuppressWarnings("unchecked")
    public final <E extends View> E requireView(int id) {
        try {
            View view = getView(id);
            // Unlike getView, a missing id raises NullPointerException instead of returning null.
            if (view == null) {
                throw new NullPointerException();
            }
            return (E) view;
        } catch (NullPointerException e) {
            throw e;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stored so onResumeFragments can replay the result to onActivityResultFragments after
        // fragments have resumed.
        m_nLastActivityResultRequestCode = requestCode;
        m_nLastActivityResultResultCode = resultCode;
        m_itLastActivityResultIntentData = data;
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onBackPressed() {
        // Back first ends an open action mode, then collapses an expanded action view; each
        // consumes the press.
        if (m_oActionMode != null) {
            m_oActionMode.finish();
            m_oActionMode = null;
            return;
        }
        
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (ab.collapseActionView()) {
                return;
            }
        }
        if (m_bDisableBackPressCloseWnd) {
            return;
        }
        
        try {
            // Exceptions from the base back handling are swallowed, so a failed back press leaves
            // the window open without a crash.
            super.onBackPressed();
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A non-null saved state means the activity is being recreated, e.g. after rotation.
        m_bIsWndReCreated = (savedInstanceState != null);
        m_bIsChangeConfig = false;
        
        //ignore errors thrown by super.onCreate()
        try {
            // Errors from the base onCreate are logged instead of rethrown, so setup below still
            // runs.
            super.onCreate(savedInstanceState);
        } catch (java.lang.IllegalStateException e) {
            AppContext.logError(e, "blBaseGgFrgWnd.onCreate()", true);
        } catch (Exception e) {
            AppContext.logError(e, "blBaseGgFrgWnd.onCreate()", true);
        }
        
        DisplayUtils.init(this);
        
        // Created after super.onCreate so the subclass can rely on a created activity; may be
        // null, which the lifecycle methods check.
        m_mgrAd = CreateAdManager();
        
        blBaseWnd.setTitleFromManifest(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Lets subclasses check whether the options menu has been built yet.
        m_bOnCreateOptionsMenuCalled = true;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // The ad manager is destroyed and dropped before the base teardown.
        if (m_mgrAd != null) {
            m_mgrAd.destroy();
            m_mgrAd = null;
        }
        
        //drop the queued views that belong to this window
        final ViewQueueHandler viewMgr = ViewQueueHandler.getInstance();
            // Each pending view tied to this activity is detached from its parent if showing, has
            // its pending messages for the three listed codes removed, and is taken out of the
            // shared queue; entries from other activities stay.
            final Queue<PendingView> queue = viewMgr.queue;
            if (queue != null) {
                final Iterator<PendingView> it = queue.iterator();
                while (it.hasNext()){
                    final PendingView viewItem = it.next();
                    
                    if (viewItem.activity != null && viewItem.activity.equals(this)) {
                        if(viewItem.isShowing()) {
                            ((ViewGroup)viewItem.getView().getParent()).removeView(viewItem.getView());
                        }
                        viewMgr.removeMessages(-1040157475, viewItem);
                        viewMgr.removeMessages(794631, viewItem);
                        viewMgr.removeMessages(-1040155167, viewItem);
                        it.remove();
                    }
                }
            }
        
        try {
            super.onDestroy();
        } catch (Throwable e) {
            AppContext.logError(e, "error", true);
        }
        // Set after the base onDestroy; on devices before API 17, IsWndInvalid and Post rely on
        // this flag.
        m_bDestroyed = true;
        // A null token removes every pending runnable and message on this handler.
        m_handler.removeCallbacksAndMessages(null);
        
        // Passes this activity to blBaseWnd.releaseInputMethodWindow.
        CleanupMemLeaksWhenOnDestroy(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key events on a finishing or destroyed window are reported as not handled; an
        // IllegalStateException from the base is treated as consumed.
        if (IsWndInvalid()) {
            return false;
        }
        
        try {
            return super.onKeyDown(keyCode, event);
        } catch (IllegalStateException e) {
            //ignore the error
            return true;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (IsWndInvalid()) {
            return false;
        }
        
        try {
            return super.onKeyUp(keyCode, event);
        } catch (IllegalStateException e) {
            //ignore the error
            return true;
        }
    }
    
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Routes split toolbar clicks through the same handling as action bar items.
        return onOptionsItemSelected(item);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation is tried first; PreOnOptionsItemSelected then covers home when no parent
        // or an error was met, and the base class gets everything else.
        if (_HandleNavigationUp(item)) {
            return true;
        }
        if (PreOnOptionsItemSelected(this, item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Cleared before the base pause, so IsVisible is false from the start of pausing; onResume
        // sets it only after the base resume.
        m_bVisible = false;
        
        if (m_mgrAd != null) {
            m_mgrAd.pause();
        }
        
        super.onPause();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        FixBackgroundForWndAndActionBar(this, getSupportActionBar());
        
        // Runs only for a top window on API 23+ whose app targets an older SDK; if any special
        // permission item is not selected, the permission management window is opened.
        if (m_bIsTopWnd && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int nTargetSdkVer = AppInfoUtil.getTargetSdkVersion(this);
            //used only when '(nTargetSdkVer < Build.VERSION_CODES.M) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M'
            if (!(nTargetSdkVer >= Build.VERSION_CODES.M) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //上次有权限没通过检测, 则弹出 '权限管理' 框
                final java.util.ArrayList<ItemInfo2> itperm = PermissionUtils.getSpecialPermissionStates(this);
                if (itperm.size() > 0) {
                    boolean bNeed = false;
                    for (final ItemInfo2 item : itperm) {
                        if (!item.selected) {
                            bNeed = true;
                        }
                    }
                    if (bNeed) {
                        ManageAppPermissionsWnd.startWithTheme(this);
                    }
                }
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Any restore, start or resume means state is no longer frozen, so the saved flag is
        // cleared.
        m_bIsInstanceStateSaved = false;
        
        try {
            super.onRestoreInstanceState(savedInstanceState);
        } catch (Throwable throwable) {
            AppContext.logError(throwable, "onRestoreInstanceState err:", true);
        } 
    }

    @Override
    public void onResume() {
        // Counts every resume, including the first, for GetResumeCalledCount.
        m_nResumeCalledCount++;
        m_bIsInstanceStateSaved = false;
        try {
            super.onResume();
        } catch (Throwable e) {
            //ignore
        }
        
        m_bVisible = true;
        
        if (m_mgrAd != null) {
            m_mgrAd.resume();
        }
    }

    @Override
    public void onResumeFragments() {
        m_nResumeFragmentsCalledCount++;
        // Delivers a stored result once: e.g. after onActivityResult(5, RESULT_OK, data), this
        // call passes those values on and resets the request code to -1 so later resumes skip it.
        if (m_nLastActivityResultRequestCode != -1) {
            onActivityResultFragments(m_nLastActivityResultRequestCode, m_nLastActivityResultResultCode, m_itLastActivityResultIntentData);
            m_nLastActivityResultRequestCode = -1;
            m_itLastActivityResultIntentData = null;
        }
        super.onResumeFragments();
    }

    /**
     * Empty hook; subclasses override it to receive results after fragments have resumed.
     */
    public void onActivityResultFragments(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a configuration change in progress; onCreate clears the flag on the next instance.
        m_bIsChangeConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Set before saving so code can see that fragment transactions now risk state loss; errors
        // from the base save are swallowed.
        m_bIsInstanceStateSaved = true;
        PreOnSaveInstanceState(outState);
        try {
            super.onSaveInstanceState(outState);
        } catch (Throwable ignore) {
        } 
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        // Clearing here keeps onBackPressed from finishing an action mode that has already ended;
        // onSupportActionModeStarted records the new one after the base call.
        m_oActionMode = null;
        super.onSupportActionModeFinished(mode);
    }

    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        m_oActionMode = mode;
    }

    @Override
    public void onStart() {
        m_bIsInstanceStateSaved = false;
        super.onStart();
    }

    @Override
    public void setTheme(int resid) {
        try {
            // A failing theme set is logged, yet m_nThemeResId still records the requested id, and
            // the translucent-window adjustment still runs.
            super.setTheme(resid);
        } catch (Throwable e) {
            AppContext.logError(e, "blBaseGgFrgWnd.setTheme()", true);
        }
        
        m_nThemeResId = resid;
        
        blBaseWnd.fixTranslucentWindow(this);
    }
    
}
