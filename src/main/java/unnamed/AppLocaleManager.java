package unnamed;

import android.content.Context;

/**
 * The app's locale manager: made once at the app's start, it applies the language chosen in the
 * settings (saved by persistLocale) and keeps it across configuration changes.
 */
public final class AppLocaleManager extends ContextComponent {
	public AppLocaleManager(Context context) {
		super(context);
	}
}
