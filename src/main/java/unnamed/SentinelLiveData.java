/*
 * LiveData that keeps the last value in its own field and passes a set or post to the parent only
 * for the first value, a change by equals, or a call flagged fromServer; plain setValue and
 * postValue pass the flag false.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

public class SentinelLiveData<T> extends MutableLiveData<T> {
    /**
     * Marks that nothing has been stored yet, and also serves as the lock guarding value in both
     * update methods.
     */
    public static final Object NOT_SET = new Object();

    public volatile Object value = NOT_SET;

    @Override public void setValue(T newValue) {
        setValueWithFlag(newValue, false);
    }
    @Override public void postValue(T newValue) {
        postValueWithFlag(newValue, false);
    }

    public void setValueWithFlag(T newValue, boolean fromServer) {
        final boolean wasLastValueSet;
        boolean different = false;
        synchronized (NOT_SET) {
            final Object lastValue = value;
            wasLastValueSet = (lastValue != NOT_SET);

            // Example: stored "a" and new "a" leave different false, so the parent is skipped
            // unless fromServer; stored "a" and new null count as different, while null after null
            // does not.
            if (wasLastValueSet && ((lastValue != null && !lastValue.equals(newValue))
                || (lastValue == null && newValue != null))) {
                different = true;
            }

            value = newValue;
        }
        if (fromServer || !wasLastValueSet || different) {
            super.setValue(newValue);
        }
    }

    public void postValueWithFlag(T newValue, boolean fromServer) {
        final boolean wasLastValueSet;
        boolean different = false;
        synchronized (NOT_SET) {
            final Object lastValue = value;
            wasLastValueSet = (lastValue != NOT_SET);

            if (wasLastValueSet &&
                  ((lastValue != null && !lastValue.equals(newValue))
                  || (lastValue == null && newValue != null))) {
                different = true;
            }

            value = newValue;
        }
        if (fromServer || !wasLastValueSet || different) {
            super.postValue(newValue);
        }
    }
}
