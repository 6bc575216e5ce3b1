/*
 * A list page fragment that receives swipe-to-refresh callbacks. It builds its view exactly as the
 * superclass does, and onRefresh does nothing unless a subclass overrides it.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class RefreshFragment extends ListPageFragment implements SwipeRefreshLayout.OnRefreshListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onRefresh() {
	}
}
