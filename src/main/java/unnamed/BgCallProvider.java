/*
 * Answers a provider call whose argument is a decimal uid with a Bundle holding that uid's usage
 * time under "t". Integer.MIN_VALUE yields 0, and null or unparsable input yields null.
 */
package unnamed;

import android.os.Bundle;

import com.lorsaza.gphone.uninstaller.bg.BgSrvc;

public final class BgCallProvider extends ProviderCaller {

	@Override
	public Bundle invoke(String arg, Bundle extras) {
		if(arg != null) {
			final int uid;
			try {
				uid = Integer.parseInt(arg);
			} catch(Exception e) {
				return null;
			}

			final long t;
			if(uid == Integer.MIN_VALUE) {
				t = 0;
			} else {
				t = BgSrvc.getUsageTime(AppContext2.getInstance(), uid);
			}
			final Bundle r = new Bundle();
			r.putLong("t", t);
			return r;
		} else {
			return null;
		}
	}
}
