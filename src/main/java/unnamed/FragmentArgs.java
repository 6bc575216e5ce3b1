/*
 * Holds a fragment argument Bundle in one final field.
 */
package unnamed;

import android.os.Bundle;

public class FragmentArgs {
    public final Bundle args;

    public FragmentArgs(Bundle args) {
        this.args = args;
    }
}
