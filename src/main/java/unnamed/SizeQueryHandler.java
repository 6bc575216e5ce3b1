/*
 * Answers a provider call by using the method string as the key for BgSrvc.getAppUsageTime and
 * returning the result under "t". A null method yields 0.
 */
package unnamed;

import android.os.Bundle;

import com.lorsaza.gphone.uninstaller.bg.BgSrvc;

public final class SizeQueryHandler extends ProviderCaller {
    @Override
    public Bundle invoke(String method, Bundle args) {
        long use = (method == null) ? 0 : BgSrvc.getAppUsageTime(AppContext2.getContext(), method);
        Bundle resultData = new Bundle();
        resultData.putLong("t", use);
        return resultData;
    }
}
