/*
 * List fragment that uses a ScrollInterceptListView, adds a hidden centred TextView below the list
 * content for empty-state text, scrolls to an item after a delay, and delivers a stored activity
 * result through onResult in onResume.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * List fragment that adds an empty-state text view and holds one activity result until
 * onResume delivers it.
 */
public class ListPageFragment extends BaseListFragment {
	public TextView emptyView;
	/**
	 * -1 means no result is held. onActivityResult keeps only the latest one.
	 */
	public int pendingRequestCode = -1;
	public int pendingResultCode;
	public Intent pendingData;

	public void scrollToItem(int pos) {
		// Makes sure listView exists before it is read.
		ensureListView();
		final ListView list = listView;
		// After 250 ms the selection moves to pos with a 16dp top offset, unless the host window
		// is no longer valid by then.
		list.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (ActivityBase.IsWndInvalid(getHostActivity())) {
					return;
				}
				list.setSelectionFromTop(pos, DisplayUtils.dpToPxInt(16));
			}
		}, 250L);
	}

	@Override
	public ListView createListView() {
		return new ScrollInterceptListView(getHostActivity());
	}

	@Override
	public void onResume() {
		if (pendingRequestCode != -1) {
			// The result is delivered before super.onResume and then cleared, so it reaches
			// onResult only once.
			onResult(pendingRequestCode, pendingResultCode, pendingData);
			pendingRequestCode = -1;
			pendingData = null;
		}
		super.onResume();
	}

	/**
	 * No-op hook for subclasses, called from onResume.
	 */
	public void onResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The text view is added only when the view with this id is a LinearLayout; otherwise
		// emptyView stays null.
		View contentView = view.findViewById(16711682);
		if (contentView instanceof LinearLayout) {
			FragmentActivity ctx = getHostActivity();
			LinearLayout viewGroup = (LinearLayout) contentView;
			TextView view1 = new TextView(ctx);
			view1.setGravity(Gravity.CENTER);
			view1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, DisplayUtils.dpToPxInt(8), 0, 0);
			viewGroup.addView(view1, lp);
			emptyView = view1;
			if (emptyView != null) {
				emptyView.setVisibility(View.GONE);
			}
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Does not call super, and replaces any result that is already being held.
		this.pendingRequestCode = requestCode;
		this.pendingResultCode = resultCode;
		this.pendingData = data;
	}
}
