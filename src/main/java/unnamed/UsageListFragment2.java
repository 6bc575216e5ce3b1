/*
 * Shows a checkable list of apps delivered by AppListLoader and reports the total and checked
 * counts to the host activity through SelectionListener. The adapter owns the checked packages.
 * This fragment tracks whether they changed (selectionChanged) and whether the rows need
 * rebuilding (rebuildList). Both flags survive recreation through the saved state. The options
 * menu checks or clears every row, and each check change marks the selection as changed for
 * onFinish.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.uninstaller.wnd.AboutWnd;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * Checkable list of apps. When the check state has changed, finishing saves the checked packages
 * to UsageIgnoredApps.
 */
public final class UsageListFragment2 extends TrackedBase implements
		AppListAdapter.OnItemCheckListener, AppListLoader.ItemsListener {
	/**
	 * The host activity implements this. onCountChanged gets the number of rows and
	 * onSelectionChanged gets the number checked.
	 */
	public static interface SelectionListener {
		void onSelectionChanged(int count);
		void onCountChanged(int count);
	}

	/**
	 * The "liao" flag is read in onCreate into allMode and passed on to the adapter.
	 */
	public static UsageListFragment2 newInstance(boolean isLiao) {
		Bundle b = new Bundle();
		b.putBoolean("liao", isLiao);
		UsageListFragment2 f = new UsageListFragment2();
		f.setArguments(b);
		return f;
	}

	public AppListAdapter adapter;
	public boolean allMode;
	public ArrayList<AppItem> originalItems;
	public SelectionListener listener;
	public boolean selectionChanged, rebuildList;

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity does not implement SelectionListener.
		listener = (SelectionListener) activity;
	}

	@Override
	public void onDestroyView() {
		// Cleared here so the notify methods drop updates once the view is gone.
		listener = null;
		super.onDestroyView();
	}

	public final void notifyCount(int count) {
		// The update is dropped when no listener is attached or isActive() is false.
		if (null != listener && isActive()) {
			listener.onCountChanged(count);
		}
	}

	public final void notifyChecked(int count) {
		if (null != listener && isActive()) {
			listener.onSelectionChanged(count);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// listView must exist before it is styled and given a header.
		ensureListView();
		{
			ListView lv = listView;
			lv.setDivider(null);
			lv.setClipToPadding(true);
			lv.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_OVERLAY);
			lv.requestFocus();
			// The header is added before setListAdapter, the order ListView needs on older
			// platforms.
			setHeader(createHeader(R.string.usage));
		}

		adapter = new AppListAdapter(getActivity(), this, allMode);
		setListAdapter(adapter);

		// The row count is reported as 0 until onItemsLoaded delivers items.
		notifyCount(0);
		notifyChecked(adapter.getCheckedCount());

		// Saved checks are restored into the new adapter, so the checked count is reported again.
		if (null != savedInstanceState) {
			adapter.restoreState(savedInstanceState);
			notifyChecked(adapter.getCheckedCount());
		}
		setListShown(false, true);
		// Registers this fragment as the ItemsListener that receives onItemsLoaded.
		AppListLoader.attachTo(this);
		setHasOptionsMenu(true);
	}

	@Override
	public void onItemsLoaded(ArrayList<AppItem> items) {
		FragmentActivity act = getActivity();
		// A null activity means the fragment is detached, so the result is dropped.
		if (null == act) {
			return;
		}
		if (allMode) {
			// Shallow copy kept so onBegin can reapply the loaded list when rebuildList is set.
			originalItems = new ArrayList<AppItem>(items);
		}
		setItems(items, false);
	}

	public final void setItems(ArrayList<AppItem> items, boolean jumpTop) {
		adapter.setItems(items);

		// The second argument to setListShown is true only when the fragment is resumed.
		if (isResumed()) {
			setListShown(true, true);
		} else {
			setListShown(true, false);
		}
		notifyCount(adapter.getCount());
		notifyChecked(adapter.getCheckedCount());
		if (jumpTop) {
			scrollToItem(0);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		selectionChanged = false;
		rebuildList = false;
		// The keys match onSaveInstanceState. Missing keys default to false.
		if (null != savedInstanceState) {
			selectionChanged = savedInstanceState.getBoolean("sel_changed",
					false);
			rebuildList = savedInstanceState
					.getBoolean("rebuild_list", rebuildList);
		}
		Bundle b = getArguments();
		// Missing arguments leave allMode false.
		allMode = null == b ? false : b.getBoolean("liao", false);
	}

	@Override
	public void onBegin() {
		helper.markStarted();
		
		if (null != adapter) {
			// In allMode the list is rebuilt from originalItems, which exist only after
			// onItemsLoaded. Otherwise the adapter reloads and the visible rows are redrawn. In
			// both cases the flag is cleared, even when originalItems is still null.
			if (rebuildList) {
				if (allMode) {
					if (null != originalItems && null != adapter) {
						adapter.reloadItems();
						setItems(originalItems, false);
					}
				} else {
					if (null != adapter) {
						adapter.reloadItems();
						ensureListView();
						listView.invalidateViews();
					}
				}
				rebuildList = false;
			}
			notifyCount(adapter.getCount());
			notifyChecked(adapter.getCheckedCount());
		}
	}

	@Override
	public void onPause() {
		if (null != adapter) {
			// Icon loading stays paused until onResume resumes it and refreshes the rows.
			adapter.imageLoader.setPaused(true);
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != adapter) {
			adapter.imageLoader.setPaused(false);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate.
		outState.putBoolean("sel_changed", selectionChanged);
		outState.putBoolean("rebuild_list", rebuildList);
		if (null != adapter) {
			adapter.saveState(outState);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// List positions count the header row first.
		adapter.toggleItem(position - l.getHeaderViewsCount());
	}

	/** A line of text over the list. */
	public final View createHeader(int textRes) {
		TextView header = new TextView(getActivity());
		header.setText(textRes);
		int pad = DisplayUtils.dpToPxInt(8);
		header.setPadding(pad, pad, pad, pad);
		return header;
	}

	public final void setHeader(View header) {
		// Passing false makes the header unselectable, so only app rows reach onListItemClick.
		listView.addHeaderView(header, null, false);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.usage_list, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (null == getActivity()) {
			return false;
		}
		int id = item.getItemId();
		switch (id) {
		// Adds every unchecked package straight to checkedPackages. The new total is reported
		// through the adapter's check listener only when at least one package was added.
		case R.id.select_all: {
			int count = 0;
			for (AppItem item2 : adapter.items) {
				String pkg = item2.packageName;
				if (!adapter.isChecked(pkg)) {
					adapter.checkedPackages.add(pkg);
					++count;
				}
			}
			if (count > 0) {
				adapter.notifyDataSetChanged();
				adapter.listener.onItemChecked(adapter.getCheckedCount());
			}
		}
			break;
		case R.id.deselect_all:
			// Does nothing when no row is checked.
			if (adapter.getCheckedCount() > 0) {
				adapter.clearChecked();
				adapter.notifyDataSetChanged();
				adapter.listener.onItemChecked(adapter.getCheckedCount());
			}
			break;
		case R.id.about:
			// Request code 12.
			AboutWnd.startForResult(getActivity(), 12, -1);
			break;
		default:
			// Unhandled ids return false so other handlers can take them.
			return false;
		}
		return true;
	}

	@Override
	public void onFinish() {
		// Runs only when a check changed since the last save. It replaces ignoredApps with a copy
		// of the checked packages, saves it, and restarts the MuaCache load. Clearing the flag
		// stops a later finish from saving again.
		if (selectionChanged) {
			if (null != adapter) {
				UsageIgnoredApps store = UsageIgnoredApps.getInstance(adapter.context);
				Collection<String> checked = adapter.checkedPackages;
				store.ignoredApps = new HashSet<>(checked);
				store.save();
			}
			MuaCache.getInstance().startLoad(true);
			selectionChanged = false;
		}
		super.onFinish();
	}

	@Override
	public void onItemChecked(int count) {
		// Any check change counts, even one that restores the original selection.
		selectionChanged = true;
		notifyChecked(count);
	}

}
