/*
 * Defines a single-method test that accepts or rejects a given fragment.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public interface FragmentFilter {
    boolean accept(Fragment fragment);
}
