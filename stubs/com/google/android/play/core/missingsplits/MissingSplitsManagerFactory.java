// Stand-in for Play Core's MissingSplitsManagerFactory: the app is installed whole, so no
// required split is missing.
package com.google.android.play.core.missingsplits;

import android.content.Context;

public final class MissingSplitsManagerFactory {
    private MissingSplitsManagerFactory() {
    }

    public static MissingSplitsManager create(Context context) {
        return new MissingSplitsManager() {
            @Override
            public boolean isMissingRequiredSplits() {
                return false;
            }
        };
    }
}
