/*
 * Click listener that starts the host fragment's launchIntent through that fragment's current
 * activity, whichever view is clicked.
 */
package unnamed;

import android.view.View;

public class ActivityStarterListener implements View.OnClickListener {
    public final ComponentListFragment host;

    public ActivityStarterListener(ComponentListFragment host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        host.getActivity().startActivity(host.launchIntent);
    }
}
