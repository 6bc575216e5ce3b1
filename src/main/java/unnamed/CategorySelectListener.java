/*
 * Turns a spinner selection into a category change. The position is mapped into the window's items
 * list, and the window's view model is pointed at that category and reloaded asynchronously.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.lorsaza.gphone.uninstaller.cat.ui.EditAppCategory2Wnd;

public final class CategorySelectListener implements AdapterView.OnItemSelectedListener
{
	public final EditAppCategory2Wnd wnd;

	public CategorySelectListener(EditAppCategory2Wnd wnd)
	{
		this.wnd = wnd;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions outside items are ignored, which covers AdapterView.INVALID_POSITION (-1) and
		// a stale position after the list shrank.
		if( (position >= 0) && (position < wnd.items.size()) ) {
			final WidgetCatalog.WidgetEntry category = wnd.items.get(position);
			final CategoryAppsViewModel viewModel = wnd.getCategoryViewModel();
			final int categoryId = category.id;
			// Reloads when no list is loaded yet or the category changed. Reselecting an already
			// loaded category does nothing.
			if( (viewModel.getAppsLiveData().getValue() == null) || (viewModel.getActiveCategory() != categoryId) ) {
				viewModel.setActiveCategory(categoryId);
				viewModel.reloadAsync(false);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
