package unnamed;

import android.app.Activity;

/**
 * The prompt a window shows a PRO user once it is created. The first commit holds no step for it
 * (no layout, text or setting names it), so it shows nothing; it is reached only with a PRO
 * licence, which this build never holds.
 */
public final class SetupPrompt {
	private SetupPrompt() {
	}

	public static void show(Activity activity) {
	}
}
