/*
 * Reads and writes a T value on an R, and each call is also given a ResultProvider.
 */
package unnamed;

/**
 * 设置类接口。
 */
public interface PropertyAccessor<R, T> {
    public void set(R rc, ResultProvider<?> job, T value);

    public T get(R rc, ResultProvider<?> job);
}
