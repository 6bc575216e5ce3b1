/*
 * Callback that fills a row view from an item, given N.
 */
package unnamed;

import android.view.View;

public interface ItemPopulator {
	public void Populate(int N,View row,NativeAd2 item);
}
