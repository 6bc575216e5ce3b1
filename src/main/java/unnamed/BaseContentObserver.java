/*
 * Content observer with a null Handler, so onChange runs without being posted to a Handler.
 */
package unnamed;

import android.database.ContentObserver;

public abstract class BaseContentObserver extends ContentObserver {

    public BaseContentObserver() {
        super(null);
    }
}
