/*
 * Abstract base that hands the Context straight to LocaleManager.
 */
package unnamed;

import android.content.Context;

public abstract class ContextComponent extends LocaleManager {
	public ContextComponent(Context ctx) {
		super(ctx);
	}
}
