/*
 * Maps the spinner position to a mode from the given array, stores it on the export window and
 * asks that window to redraw.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.lorsaza.gphone.uninstaller.wnd.ExportToCsvWnd;

public class ExportSpinnerListener implements AdapterView.OnItemSelectedListener {
	public final ExportToCsvWnd window;
	public final int[] values;

	public ExportSpinnerListener(ExportToCsvWnd window, int[] values) {
		this.window = window;
		this.values = values;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// A negative position is ignored; values needs an entry for every spinner position.
		if (position >= 0) {
			window.mode = values[position];
			window.refreshView();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
