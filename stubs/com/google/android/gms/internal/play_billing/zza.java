// Stand-in for the Play Billing service interface (named as the app's code names it; billing is
// not rebuilt): the one call the app makes on it. Nothing implements it here, so no billing
// service is ever bound and the app stays unpaid.
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;

public interface zza {
    /** Asks the service about billing for apiVersion, packageName and type with extra parameters. */
    Bundle 軉(int apiVersion, String packageName, String type, Bundle extraParams);
}
