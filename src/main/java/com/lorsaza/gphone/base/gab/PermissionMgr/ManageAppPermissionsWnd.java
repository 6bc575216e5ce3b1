/*
 * Shows the app's special permissions as a list and lets the user open the system settings page
 * for each one that is not yet granted. startWithTheme passes the caller's theme and status-bar
 * color as extras, and onCreate applies them before building the window. The list fragment loads
 * the states into its permissions field, which the adapter reads on each call. After a settings
 * page returns, onResult shows a waiting dialog and posts a delayed _PV message, and the handler
 * then reloads the states, refreshes the list and re-checks whether the close button may be
 * enabled.
 */
package com.lorsaza.gphone.base.gab.PermissionMgr;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.base.wnd.blBaseWnd;

import java.util.ArrayList;

import unnamed.AdBannerManager;
import unnamed.AlertDialogFragment;
import unnamed.AppContext;
import unnamed.BarUtils;
import unnamed.CommonUtils;
import unnamed.ConfirmDialogFragment;
import unnamed.ItemInfo2;
import unnamed.LayoutIds;
import unnamed.ListPageFragment;
import unnamed.PermissionUtils;
import unnamed.ResIds;
import unnamed.StringIds;
import unnamed.StringUtils2;

final public class ManageAppPermissionsWnd
extends blBaseGgFrgWnd {

	/**
	 * Both keys are built from this class plus a suffix, and onCreate reads the extras back with
	 * the same constants.
	 */
	public static final String EXTRA_THEME = StringUtils2.buildExtraKey(ManageAppPermissionsWnd.class, new StringBuilder(), ".tri");
	public static final String EXTRA_COLOR = StringUtils2.buildExtraKey(ManageAppPermissionsWnd.class, new StringBuilder(), ".sc");

	public Button closeButton;

	public ManageAppListFragment listFragment;

	public static void startWithTheme(
		blBaseGgFrgWnd wnd) {

		// Nothing is launched below API 23, and onCreate finishes the window on those versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return;
		}

		final int tri = wnd.GetThemeResId();
		// sc stays 0 if the styled-attribute lookup throws, and getColor also yields 0 when the
		// theme lacks colorPrimaryDark.
		int sc = 0;
		try {
			final TypedArray a = wnd.getTheme().obtainStyledAttributes(
				new int[]{ android.R.attr.colorPrimaryDark });
			final int color = a.getColor(0, 0);
			a.recycle();
			sc = color;
		}
		catch (Exception e){ }

		final Intent intent = new Intent(wnd, ManageAppPermissionsWnd.class);
		intent.putExtra(EXTRA_THEME, tri);
		intent.putExtra(EXTRA_COLOR, sc);

		wnd.startActivity(intent);
	}

	/* (non-Javadoc)
	 * @see com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd#CreateAdManager()
	 */
	@Override
	public AdBannerManager CreateAdManager() {
		// This window shows no ad banner.
		return null;
	}

	/* (non-Javadoc)
	 * @see androidx.fragment.app.FragmentActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(
			Bundle savedInstanceState) {

		final Intent intent = this.getIntent();
		// The theme is applied before super.onCreate and setContentView so that views inflated
		// afterwards use it.
		if (null != intent) {
			this.setTheme(intent.getIntExtra(EXTRA_THEME, 0));
			final int sc = intent.getIntExtra(EXTRA_COLOR, 0);
			// A zero color is skipped, which covers both a missing extra and a failed lookup in
			// startWithTheme.
			if (0 != sc) {
				BarUtils.setStatusBarColor(this, sc);
			}
		}

		super.onCreate(savedInstanceState);

		// This check runs after super.onCreate and returns before any layout is set.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			this.finish();
			return;
		}

		this.setContentView(LayoutIds.gab__manage_app_permissions_wnd);

		this.SetSupportActionBar(ResIds.toolbar_top);

		final ActionBar ab = this.getSupportActionBar();
		if (null != ab) {
			ab.setDisplayShowTitleEnabled(true);
		}

		// The button only closes the window, and updateCloseButton controls whether it is enabled.
		closeButton = (Button)this.requireView(ResIds.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ManageAppPermissionsWnd.this.finish();
			}
		});

		// An existing fragment is reused by tag, so a recreated activity does not add a second
		// list.
		listFragment = ManageAppListFragment.getOrAddFragment(
			this, ResIds.container);
	}

	/**
	 * Enables the close button only when every item's selected flag is true, so an empty list
	 * enables it and one ungranted item disables it. A null fragment leaves the button as it was.
	 */
	public static void updateCloseButton(
		ManageAppPermissionsWnd wnd) {

		final ManageAppListFragment frg = wnd.listFragment;
		if (frg != null) {
			boolean enable = true;
			for (ItemInfo2 item : frg.permissions) {
				if (!item.selected) {
					enable = false;
					break;
				}
			}
			wnd.closeButton.setEnabled(enable);
		}
	}

	/**
	 * Owns the permission list that the adapter and the handler both read and rewrite.
	 */
	public static final class ManageAppListFragment
	extends ListPageFragment {

		/**
		 * Created in onCreate, and onResult uses it to post the delayed refresh.
		 */
		public ManageAppListHandler handler;
		/**
		 * Stays null until onActivityCreated, and the adapter treats null as an empty list.
		 */
		public ArrayList<ItemInfo2> permissions;

		public static ManageAppListFragment 
		getOrAddFragment(
			FragmentActivity activity,
			int container) {

			final FragmentManager fm = activity.getSupportFragmentManager();

			// The lookup uses TAG, which is the tag the new fragment is added under below.
			ManageAppListFragment frg = (ManageAppListFragment)fm.findFragmentByTag(TAG);
			if (null == frg) {
				frg = new ManageAppListFragment();
				final FragmentTransaction trans = fm.beginTransaction();
				trans.add(container, frg, TAG);
				PermissionUtils.commitTransactionSafely(
					activity, trans);
			}

			return frg;
		}

		/**
		 * Reads the fragment's permissions field on every call, so changing the list contents and
		 * then calling notifyDataSetChanged redraws the rows.
		 */
		public final class PermissionListAdapter
		extends BaseAdapter {

			public LayoutInflater inflater;

			public PermissionListAdapter(
				Context ctx) {

				inflater = LayoutInflater.from(ctx); 
			}

			/* (non-Javadoc)
			 * @see android.widget.Adapter#getCount()
			 */
			@Override
			public int getCount() {
				final ArrayList<ItemInfo2> permissions =
						ManageAppListFragment.this.permissions;
				return (null == permissions ? 0 : permissions.size());
			}

			/* (non-Javadoc)
			 * @see android.widget.Adapter#getItem(int)
			 */
			@Override
			public Object getItem(
				int position) {

				final ArrayList<ItemInfo2> permissions =
						ManageAppListFragment.this.permissions;
				return (null == permissions ? null : permissions.get(position));
			}

			/* (non-Javadoc)
			 * @see android.widget.Adapter#getItemId(int)
			 */
			@Override
			public long getItemId(
				int position) {

				return position;
			}

			/* (non-Javadoc)
			 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
			 */
			@Override
			public View getView(
				int position,
				View convertView,
				ViewGroup parent) {

				final View view;
				// A recycled row is reused and only its fields are reset below.
				if (null == convertView) {
					view = this.inflater.inflate(
						LayoutIds.gab__permission_list_item,
						parent,
						false /* attachToRoot */);
				}
				else {
					view = convertView;
				}

				final TextView text1 =
					(TextView)CommonUtils.findRequiredView(view, ResIds.text1);
				final TextView desc =
					(TextView)CommonUtils.findRequiredView(view, ResIds.desc);
				final SwitchCompat onoff =
					(SwitchCompat)CommonUtils.findRequiredView(view, ResIds.onoff);
				final Button enable =
					(Button)CommonUtils.findRequiredView(view, ResIds.enable);

				// The description line is always hidden.
				desc.setVisibility(View.GONE);

				final ArrayList<ItemInfo2> permissions =
						ManageAppListFragment.this.permissions;
				final ItemInfo2 info = (null == permissions ? null : permissions
						.get(position));

				if (null != info) {
					text1.setText(info.subtitle);
					// A granted item shows a checked switch and an ungranted one shows the enable
					// button. INVISIBLE keeps the hidden view's space so the row does not shift
					// between the two states.
					if (info.selected) {
						onoff.setChecked(true);
						onoff.setVisibility(View.VISIBLE);
						enable.setVisibility(View.INVISIBLE);
					}
					else {
						onoff.setChecked(false);
						onoff.setVisibility(View.INVISIBLE);
						enable.setVisibility(View.VISIBLE);
					}
				}

				return view;
			}
		}//PermissionListAdapter

		/**
		 * Tracks the waiting dialog shown after a settings page returns and performs the _PV
		 * refresh.
		 */
		public static final class ManageAppListHandler
		extends blBaseWnd.WndHandler {

			/**
			 * Tag of the waiting dialog in the fragment's child fragment manager, or null when
			 * none is pending.
			 */
			public String pendingFragmentTag;

			public ManageAppListHandler(Fragment fragment) {
				super(fragment, true);
			}

			@Override
			public void clearTarget() {
				// Dismisses any pending waiting dialog and forgets its tag before the base class
				// clears the target.
				final ManageAppListFragment fragment =
					(ManageAppListFragment)this.getFragment();
				if (null != fragment) {
					final AlertDialogFragment dialog =
						this.findPendingFragment(fragment);
					if (dialog != null) {
						dialog.dismissIfAttached();
					}
					this.pendingFragmentTag = null;
				}
				super.clearTarget();
			}

			public final AlertDialogFragment 
			findPendingFragment(
				ManageAppListFragment fragment) {

				// Returns null when no tag is pending, or when the tag finds no fragment or a
				// fragment that is not an AlertDialogFragment.
				if (null != this.pendingFragmentTag) {
					final FragmentManager fm = fragment.getChildFragmentManager();
					final Fragment f = fm.findFragmentByTag(this.pendingFragmentTag);
					if (f instanceof AlertDialogFragment) {
						return (AlertDialogFragment)f;
					}
				}
				return null;
			}

			@Override
			public void processMessage(Message msg) {
				// Only _PV is handled, and all other messages are ignored.
				if (msg.what == ManageAppListFragment._PV) {
					final ManageAppListFragment fragment =
						(ManageAppListFragment)this.getFragment();
					if (null != fragment) {

						final AlertDialogFragment dialog =
							this.findPendingFragment(fragment);
						if (dialog != null) {
							dialog.dismissIfAttached();
						}
						this.pendingFragmentTag = null;

						final ManageAppPermissionsWnd wnd =
							(ManageAppPermissionsWnd)this.getActivity();
						if (null != wnd) {
							// The list is cleared and refilled rather than replaced, so the
							// adapter keeps reading the same instance.
							fragment.permissions.clear();
							fragment.permissions.addAll(
								PermissionUtils.getSpecialPermissionStates(wnd));
							ManageAppPermissionsWnd.updateCloseButton(wnd);
							// The list view is ensured before its adapter is used. The cast relies
							// on the adapter set in onActivityCreated.
							fragment.ensureListView();

							final PermissionListAdapter adapter =
								(PermissionListAdapter)fragment.listView.getAdapter();
							adapter.notifyDataSetChanged();
						}
					}
				}
			}
		}//ManageAppListHandler

		final static String TAG = "MyListFrg";

		/**
		 * Message code of the delayed refresh posted by onResult.
		 */
		final static int _PV = 100;

		@Override
		public void onCreate(
				Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			this.handler = new ManageAppListHandler(this);
		}

		@Override
		public void onResult(
				int requestCode, int resultCode, Intent data) {

			switch (requestCode) {
			// Both settings launches in onListItemClick use this request code.
			case 0xfe01:
				final ManageAppListHandler h = this.handler;
				final ManageAppListFragment fragment = (ManageAppListFragment)h.getFragment();
				if (null != fragment) {
					// A waiting dialog is shown only if none is pending, so repeated results do
					// not stack dialogs.
					if (null == h.findPendingFragment(fragment)) {
						final Fragment dialog = ConfirmDialogFragment.newInstance(fragment,
							null, fragment.getString(StringIds.bl_waiting));
						if (null != dialog) {
							h.pendingFragmentTag = dialog.getTag();
						}
						else {
							h.pendingFragmentTag = null;
						}
					}

					// Any queued refresh is dropped before a new one is posted, so several results
					// produce one reload. The delay is 800 ms above API 25 and 0 on older
					// versions.
					h.removeMessages(_PV);
					h.sendMessageDelayed(Message.obtain(
						h, _PV, requestCode, resultCode, data),
						 Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 ?
								800 : 0);

				}
				break;

			default:
				break;
			}
		}

		@Override
		public void onListItemClick(
				ListView l, View v, int position, long id) {

			// Clicks are ignored before the list loads and for positions outside it.
			if (null == this.permissions) {
				return;
			}

			if ((position < 0) || (position >= this.permissions.size())) {
				return;
			}

			final Context ctx = this.getContext();
			final ItemInfo2 item = this.permissions.get(position);
			// Items are matched by their title against the permission name, and a click on any
			// other title does nothing.
			if (item.title.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) {
				try {
					final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + ctx.getPackageName()));
					this.startActivityForResult(intent, 0xfe01 /* requestCode */);
				}
				catch (Exception e) {
					// If no activity can be launched, an error dialog is shown and the exception
					// is logged.
					ConfirmDialogFragment.newInstance(this, this.getString(StringIds.bl_error),
							this.getString(StringIds.bl_no_app_found));
					AppContext.logError(e, "failed to launch ACTION_MANAGE_OVERLAY_PERMISSION wnd!", false);
				}
			}
			else if(item.title.equals(Manifest.permission.WRITE_SETTINGS)) {
				try {
					final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
							Uri.parse("package:" + ctx.getPackageName()));
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					this.startActivityForResult(intent, 0xfe01 /* requestCode */);
				}
				catch (Exception e) {
					ConfirmDialogFragment.newInstance(this, this.getString(StringIds.bl_error),
							this.getString(StringIds.bl_no_app_found));
					AppContext.logError(e, "failed to launch ACTION_MANAGE_WRITE_SETTINGS wnd!", false);
				}
			}
		}

		/* (non-Javadoc)
		 * @see androidx.fragment.app.Fragment#onActivityCreated(android.os.Bundle)
		 */
		@Override
		public void onActivityCreated(
				Bundle savedInstanceState) {

			super.onActivityCreated(savedInstanceState);

			final FragmentActivity activity = this.getActivity();
			// Loads the states before the close button check reads them. The cast assumes the host
			// activity is ManageAppPermissionsWnd.
			this.permissions = PermissionUtils.getSpecialPermissionStates(activity);
			ManageAppPermissionsWnd.updateCloseButton((ManageAppPermissionsWnd)activity);

			final FragmentActivity activity2 = this.getActivity();
			// The adapter is set only after permissions is assigned.
			this.setListAdapter(new PermissionListAdapter(activity2));
			this.setListShown(true, true);
		}
	}//ManageAppListFragment
}
