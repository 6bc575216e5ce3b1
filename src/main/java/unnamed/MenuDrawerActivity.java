/*
 * Base activity that wraps any content in a drawer layout whose left drawer lists a menu. Each
 * setContentView overload first loads the drawer window layout and then calls setupDrawer.
 * setupDrawer places the content in the content frame, lets a subclass fill a MenuBuilder through
 * populateMenu, and binds it to the list through MenuAdapter. onPostCreate creates the
 * ActionBarDrawerToggle when an action bar exists and registers the activity as drawer listener.
 * The drawer callbacks forward to that toggle and to the OnLeftDrawerOpened and OnLeftDrawerClosed
 * hooks, while Back and the home item close or open the left drawer.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lorsaza.gphone.base.appdrawer.blBaseDrawerLayout;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.base.widget.blTintImageView;

import java.util.ArrayList;

/**
 * 抽屉式菜单基类。
 */
public abstract class MenuDrawerActivity extends blBaseGgFrgWnd implements DrawerLayout.DrawerListener {
    /**
     * Stays null when there is no support action bar. The drawer listener is registered only in
     * the same branch that creates the toggle, so the drawer callbacks run only once it exists.
     */
    public ActionBarDrawerToggle drawerToggle;
    public blBaseDrawerLayout drawerLayout;
    /**
     * Null after setupDrawer when populateMenu added no items. The adapter then shows zero rows.
     */
    public MenuBuilder menuBuilder;
    public FrameLayout leftDrawer;
    /** 使用文字背景。 */
    public boolean textBackdrop = false;
    /** 图标着色色彩，不着色为 null。 */
    public Integer iconTint = null;
    public ListView menuList;
    public MenuAdapter menuAdapter;
    public ViewGroup headerView;
    public ViewGroup fixedFooter;

    /**
     * Adapts a Menu to list rows. Items with id 0 are category rows with their own layout, and all
     * other items are normal rows with an optional check indicator. Row positions equal menu
     * positions.
     */
    public static class MenuAdapter extends BaseAdapter {
        public Menu menu;
        public LayoutInflater inflater;
        public boolean textBackdrop;
        public Integer iconTint;

        /**
         * The activity's textBackdrop and iconTint are copied once here. They must be set before
         * setupDrawer builds the adapter, and later changes do not reach an existing adapter.
         */
        public MenuAdapter(MenuDrawerActivity ctx, Menu menu) {
            this.menu = menu;
            inflater = ctx.getLayoutInflater();
            textBackdrop = ctx.textBackdrop;
            iconTint = ctx.iconTint;
        }

        @Override
        public int getCount() {
            // A null menu, as setupDrawer leaves when the MenuBuilder is empty, gives zero rows.
            return menu == null ? 0 : menu.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position, not the menu item id.
            return position;
        }

        @Override
        public MenuItem getItem(int position) {
            // Out-of-range positions and a missing menu give null, which isEnabled treats as a
            // disabled row.
            if (menu == null || position < 0 || position >= getCount()) {
                return null;
            }
            return menu.getItem(position);
        }

        @Override
        public boolean isEnabled(int position) {
            // A row is clickable only when its item exists, is visible and enabled, and is not a
            // category row.
            final MenuItem menuItem = getItem(position);
            if (menuItem == null || !menuItem.isVisible() || !menuItem.isEnabled()) {
                return false;
            }
            // 分类行（id 为 0）不可点击
            final MenuItem rowItem = getItem(position);
            return !(rowItem != null && rowItem.getItemId() == 0);
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Category rows and hidden or disabled items can appear, so the list has to ask
            // isEnabled for each position.
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final MenuItem rowItem = getItem(position);
            final boolean isCategoryRow = rowItem != null && rowItem.getItemId() == 0;

            // The two row layouts are told apart by the indicator view. A category row's layout
            // must lack it and a normal row's must have it. A recycled view of the wrong kind, or
            // one a hidden item collapsed, is dropped so the right layout gets inflated.
            final View defaultTile = convertView == null ? null : convertView.findViewById(IdRes.apdw_menurowindicator);
            if (convertView != null && (convertView.getVisibility() == View.GONE
                    || (isCategoryRow ? defaultTile != null : defaultTile == null))) {
                convertView = null;
            }

            final ViewHolder holder;
            // New rows are inflated with the layout for their kind, and their views are cached in
            // a ViewHolder that is stored as the view's tag and read back in the reuse branch. The
            // divider and indicator are looked up as optional and checked for null before use.
            if (convertView == null) {
                final int layoutId = isCategoryRow ? LayoutIds2.apdw_menu_category_item : LayoutIds2.apdw_menu_item;
                convertView = inflater.inflate(layoutId, parent, false);
                holder = new ViewHolder();
                holder.dividerView = CommonUtils.findViewByIdSafe(convertView, IdRes.apdw_menurowdivider);
                holder.indicatorView = (ImageView) CommonUtils.findViewByIdSafe(convertView, IdRes.apdw_menurowindicator);
                holder.titleView = (TextView) CommonUtils.findRequiredView(convertView, IdRes.apdw_menurowtitle);
                holder.iconView = (blTintImageView) CommonUtils.findRequiredView(convertView, IdRes.apdw_menurowicon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MenuItem menuItem = getItem(position);
            if (isCategoryRow) {
                if (holder.dividerView != null) {
                    // The divider above a category is hidden for position 0, so the list does not
                    // start with a line. INVISIBLE keeps the divider's space.
                    holder.dividerView.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
                }
                final Drawable icon = menuItem.getIcon();
                // A category without an icon keeps the icon slot's space by making it INVISIBLE.
                if (icon == null) {
                    holder.iconView.setVisibility(View.INVISIBLE);
                } else {
                    if (iconTint != null) {
                        holder.iconView.setTint(iconTint);
                    }
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setImageDrawable(icon);
                }
                holder.titleView.setText(menuItem.getTitle());

                // The background is cleared first so that the colour replaces any drawable from
                // the layout. 0x20000000 is black at alpha 0x20 of 0xFF, about 12 percent.
                if (textBackdrop) {
                    holder.titleView.setBackground(null);
                    holder.titleView.setBackgroundColor(0x20000000);
                }

                // A hidden item still takes a list position, so its row is collapsed to GONE with
                // no padding instead of being removed. The recycle check above drops such views
                // before they are reused.
                if (!menuItem.isVisible()) {
                    convertView.setPadding(0, 0, 0, 0);
                    convertView.setVisibility(View.GONE);

                    holder.iconView.setVisibility(View.GONE);
                    holder.titleView.setVisibility(View.GONE);
                }
            } else {
                // This result also dims the icon and title of disabled rows below.
                final boolean isEnabled = isEnabled(position);
                if (holder.indicatorView != null) {
                    // For checkable items, a tint view fades between alpha 0xFF and 0x30, while
                    // any other image view swaps between the on and off drawables. Non-checkable
                    // items keep the indicator slot as INVISIBLE.
                    if (menuItem.isCheckable()) {
                        if (holder.indicatorView instanceof blTintImageView) {
                            holder.indicatorView.setImageAlpha(menuItem.isChecked() ? 0xFF : 0x30);
                        } else {
                            holder.indicatorView.setImageResource(menuItem.isChecked() ? DrawableIds3.apdw_active_menuitem_on : DrawableIds3.apdw_active_menuitem_off);
                        }
                        holder.indicatorView.setVisibility(View.VISIBLE);
                    } else {
                        holder.indicatorView.setVisibility(View.INVISIBLE);
                    }
                }

                if (iconTint != null) {
                    holder.iconView.setTint(iconTint);
                }
                // An exception while getting or setting the icon is ignored, and the row is still
                // bound.
                try {
                    final Drawable icon = menuItem.getIcon();
                    if (icon == null) {
                        holder.iconView.setImageResource(DrawableIds3.apdw_defaultmenuitem_icon_dark);
                    } else {
                        holder.iconView.setImageDrawable(icon);
                    }
                } catch (Throwable e) {
                }
                // Disabled rows draw the icon at alpha 80 of 255, about 31 percent, and mark the
                // title as disabled.
                int alpha = 0xFF;
                if (!isEnabled) {
                    alpha = 80;
                }
                holder.iconView.setImageAlpha(alpha);

                holder.titleView.setText(menuItem.getTitle());
                holder.titleView.setEnabled(isEnabled);

                if (!menuItem.isVisible()) {
                    convertView.setPadding(0, 0, 0, 0);
                    convertView.setVisibility(View.GONE);

                    holder.indicatorView.setVisibility(View.GONE);
                    holder.iconView.setVisibility(View.GONE);
                    holder.titleView.setVisibility(View.GONE);
                }
            }

            return convertView;
        }
    }

    /**
     * Caches a row's views. It is stored as the row's tag so that reused rows skip the lookups.
     */
    public static class ViewHolder {
        public View dividerView;
        public ImageView indicatorView;
        public blTintImageView iconView;
        public TextView titleView;
    }

    /**
     * Hook called by onPostCreate when the drawer starts closed and by onDrawerClosed on each
     * close. It does nothing unless a subclass overrides it.
     */
    public void OnLeftDrawerClosed(View view) {
    }

    /**
     * Hook called by onPostCreate when the drawer starts open and by onDrawerOpened on each open.
     * It does nothing unless a subclass overrides it.
     */
    public void OnLeftDrawerOpened(View view) {
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // The toggle is told about configuration changes so that it can update its indicator.
        super.onConfigurationChanged(configuration);
        if (drawerToggle != null) {
            drawerToggle.onConfigurationChanged(configuration);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key-up, and only for a tracked press that was not canceled. When the
        // left drawer is open, it is closed and the key is consumed. Otherwise the base class
        // handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            boolean handled = false;
            if (drawerLayout.isDrawerOpen(leftDrawer)) {
                if (drawerLayout.isDrawerOpen(leftDrawer)) {
                    final blBaseDrawerLayout vLay = drawerLayout;
                    final FrameLayout drawer = leftDrawer;
                    vLay.closeDrawer(drawer, true);
                }
                handled = true;
            }
            if (handled) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null) {
            final int itemId = item.getItemId();
            // While the drawer layout is disabled, every options item is reported as unhandled,
            // and the base class is not asked.
            if (!drawerLayout.isEnabled()) {
                return false;
            }
            // Home acts only while the toggle shows the drawer indicator. A visible left drawer is
            // closed, a hidden one opened, and the event is consumed either way.
            if (itemId == android.R.id.home && drawerToggle.isDrawerIndicatorEnabled()) {
                if (drawerLayout.isDrawerVisible(leftDrawer)) {
                    final blBaseDrawerLayout act = drawerLayout;
                    final FrameLayout lht = leftDrawer;
                    act.closeDrawer(lht, true);
                } else {
                    final blBaseDrawerLayout act2 = drawerLayout;
                    final FrameLayout lht2 = leftDrawer;
                    act2.openDrawer(lht2, true);
                }
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        final ActionBar abr = getSupportActionBar();
        if (abr != null) {
            // The open and close descriptions both use the same up-navigation string.
            final int miwOpen = StringIds3.abc_action_bar_up_description;
            final int miwClose = StringIds3.abc_action_bar_up_description;
            // The toggle is built with drawerLayout, so setupDrawer must have run through a
            // setContentView overload before onPostCreate.
            drawerToggle = new SlidingMenuToggle(this, this, drawerLayout, miwOpen, miwClose);
            // 注册抽屉监听
            drawerLayout.addDrawerListener(this);
            abr.setHomeButtonEnabled(true);
        }

        if (drawerToggle != null) {
            // Calling syncState after super.onPostCreate aligns the indicator with the drawer's
            // current open state.
            drawerToggle.syncState();
        }

        // Fires the matching hook once for the state the drawer starts in. An open drawer also
        // gets focus, as it does in onDrawerOpened.
        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            OnLeftDrawerOpened(leftDrawer);
            drawerLayout.requestFocus();
        } else {
            OnLeftDrawerClosed(leftDrawer);
        }
    }

    /**
     * Must run after the drawer window layout is set, because every view is looked up in it. A
     * given view is added to content_frame, with params when they are non-null. resId is inflated
     * into the frame only when no view is given.
     */
    public final void setupDrawer(int resId, View layoutRes, ViewGroup.LayoutParams params) {
        drawerLayout = (blBaseDrawerLayout) requireView(IdRes.apdw_drawer_top);
        leftDrawer = (FrameLayout) requireView(IdRes.apdw_left_drawer);
        menuList = (ListView) requireView(IdRes.apdw_menu_container);
        final ViewGroup fixedHeader = (ViewGroup) requireView(IdRes.apdw_fixed_header);
        fixedFooter = (ViewGroup) getView(IdRes.apdw_fixed_footer);

        final FrameLayout contentFrame = (FrameLayout) requireView(IdRes.content_frame);
        if (layoutRes != null && null != params) {
            contentFrame.addView(layoutRes, params);
        } else if (layoutRes != null) {
            contentFrame.addView(layoutRes);
        } else {
            getLayoutInflater().inflate(resId, contentFrame);
        }

        // The menu is built off-screen with MenuBuilder and the activity's menu inflater. An empty
        // result becomes null, which MenuAdapter treats as zero rows.
        menuBuilder = new MenuBuilder(this);
        final MenuInflater inflater = GetActivityMenuInflater();
        populateMenu(inflater, menuBuilder);

        if (menuBuilder.size() == 0) {
            menuBuilder = null;
        }

        final Menu menu = menuBuilder;
        final ListView menuContainer = menuList;
        // The header is inflated with the list as parent but not attached, so it gets layout
        // params that suit the list.
        headerView = (ViewGroup) LayoutInflater.from(this).inflate(LayoutIds2.apdw_drawer_header, menuContainer, false);
        if (headerView != null) {
            // On Lollipop and later, while the status bar is visible, the header's children are
            // removed and it becomes a transparent spacer exactly as tall as the status bar, so
            // the menu starts below the bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (BarUtils.isStatusBarVisible(this)) {
                    headerView.removeAllViews();
                    headerView.setBackgroundColor(Color.TRANSPARENT);
                    headerView.getLayoutParams().height = BarUtils.getStatusBarHeight(this);
                    headerView.setVisibility(View.VISIBLE);
                    headerView.requestLayout();
                }
            }
        }
        // The header is added before setAdapter, so it takes list position 0. For example, menu
        // item 0 appears at list position 1.
        menuContainer.addHeaderView(headerView);

        // 设置菜单
        menuAdapter = new MenuAdapter(this, menu);
        menuContainer.setAdapter(menuAdapter);
        menuContainer.setOnItemClickListener(new NavigationItemClickListener(this));
    }

    /**
     * 用来配置抽屉式菜单。
     */
    public void populateMenu(MenuInflater rc, Menu optionsMenu) {
    }

    @Override
    public boolean ShowTransparentNavigationBar(View statusBarTintView, View navigationBarTintView) {
        // When the base class makes the bars transparent, the drawer layout stops fitting system
        // windows. The left drawer then gets bottom padding equal to the navigation bar height, so
        // its last rows are not covered by that bar.
        if (super.ShowTransparentNavigationBar(statusBarTintView, navigationBarTintView)) {
            requireView(IdRes.apdw_drawer_top).setFitsSystemWindows(false);
            final View leftDrawerContainer = requireView(IdRes.apdw_left_drawer);
            final int NavigationHeight = BarUtils.getNavigationBarHeight(this);
            CommonUtils.addPadding(leftDrawerContainer, 0, 0, 0, NavigationHeight);
            return true;
        } else {
            return false;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Every overload swaps in the drawer window layout and puts the caller's content inside it
        // through setupDrawer. It passes 0 for resId whenever a view is given.
        super.setContentView(LayoutIds2.apdw_appdrawer_wnd);
        setupDrawer(0, view, params);
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(LayoutIds2.apdw_appdrawer_wnd);
        setupDrawer(resId, null, null);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(LayoutIds2.apdw_appdrawer_wnd);
        setupDrawer(0, view, null);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (null == drawerToggle) {
            throw new NullPointerException();
        }
    }

    @Override
    public void onDrawerSlide(View view, float slideOffset) {
        // Slide, open and close events are forwarded so that the toggle's indicator moves with the
        // drawer.
        drawerToggle.onDrawerSlide(view, slideOffset);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerToggle.onDrawerClosed(drawerView);
        OnLeftDrawerClosed(drawerView);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerToggle.onDrawerOpened(drawerView);
        OnLeftDrawerOpened(drawerView);
        // Focus goes to the drawer layout on each open, matching onPostCreate for a drawer that
        // starts open.
        drawerLayout.requestFocus();
    }
}
