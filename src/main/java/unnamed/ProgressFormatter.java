/*
 * Formats a progress preference value as plain decimal text, so 42 becomes "42".
 */
package unnamed;

import com.lorsaza.gphone.uninstaller.pref.MostMUAppsPref;
import com.lorsaza.gphone.uninstaller.pref.ProgressPref;

public class ProgressFormatter implements ProgressPref.ValueFormatter {
	public ProgressFormatter(MostMUAppsPref pref) {
	}

	@Override
	public String format(int value) {
		return Integer.toString(value);
	}
}
