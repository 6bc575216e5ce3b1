/*
 * Computes a value once, on the first getValue call, using double-checked locking on a lock that
 * defaults to the instance itself. It then drops the initializer. isInitialized and toString
 * report whether that has happened without running the initializer.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;

import java.io.Serializable;

public final class SafeLazy<T> implements Lazy<T>, Serializable {
    public volatile Object value;
    public ResultProvider2<? extends T> initializer;
    public final Object lock;

    public SafeLazy(ResultProvider2 initializer, Object lock, int mask) {
        // Bit 2 of the mask marks the lock argument as defaulted
        lock = (mask & 2) != 0 ? null : lock;
        this.initializer = initializer;
        this.value = UNINITIALIZED_VALUE.INSTANCE;
        this.lock = lock == null ? this : lock;
    }

    @Override
    public T getValue() {
        // value is volatile, so this unlocked read sees a value published by another thread. Only
        // while it still holds the sentinel does the code lock and check again, so the initializer
        // runs once.
        T result = (T) this.value;
        Object uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if (result != uninitialized) {
            return result;
        } else {
            Object object = this.lock;
            synchronized (object) {
                T current = (T) this.value;
                if (current == uninitialized) {
                    ResultProvider2<? extends T> provider = this.initializer;
                    if (provider == null) {
                        ExceptionUtils.throwUnchecked();
                        throw null;
                    }
                    // If invoke throws, value stays the sentinel and a later call tries again.
                    current = (T) provider.invoke();
                    this.value = current;
                    // value is set before the initializer is cleared, so no thread can reach the
                    // null check above afterwards.
                    this.initializer = null;
                }
                result = current;
            }
        }
        return result;
    }

    @Override
    public boolean isInitialized() {
        return this.value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public String toString() {
        return (this.value != UNINITIALIZED_VALUE.INSTANCE ? 1 : 0) != 0
                ? String.valueOf(getValue())
                : "Lazy value not initialized yet.";
    }
}
