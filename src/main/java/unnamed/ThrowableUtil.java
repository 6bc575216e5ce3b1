/*
 * Makes a copy of an exception. A CopyableThrowable copies itself through createCopy. Any other
 * class goes through a converter cached per class in constructorCache, built once from a public
 * constructor found by reflection. A class that declares instance fields beyond those of Throwable
 * is cached as MISMATCHED, and one with no usable constructor as NO_CONSTRUCTOR, so later calls
 * for it return null at once. Reads of the cache take the read lock and writes take the write
 * lock.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.WeakHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CopyableThrowable;

public final class ThrowableUtil {
	/**
	 * A WeakHashMap holds classes weakly, so a cached exception class can still be unloaded.
	 */
	public static final WeakHashMap<Class<? extends Throwable>, Function1<Throwable, Throwable>> constructorCache = new WeakHashMap<>();
	public static final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();
	/**
	 * Counts the instance fields of Throwable and its superclasses. It is -1 only if reflection
	 * fails, and then no class can match it.
	 */
	public static final int throwableFieldCount = countInstanceFields(Throwable.class, -1);

	@SuppressWarnings("unchecked")
	public static final <E extends Throwable> E copyThrowable(E throwable) {
		// A failing createCopy is caught, and null is returned instead of the exception being
		// rethrown.
		if (throwable instanceof CopyableThrowable) {
			Object copy;
			try {
				copy = ((CopyableThrowable) throwable).createCopy();
			} catch (Throwable th) {
				copy = new Result.Failure(th);
			}
			if (!(copy instanceof Result.Failure)) {
				return (E) copy;
			}
			return null;
		}

		Function1<Throwable, Throwable> converter2;
		ReentrantReadWriteLock.ReadLock readLock = ThrowableUtil.cacheLock.readLock();
		readLock.lock();
		try {
			converter2 = ThrowableUtil.constructorCache.get(throwable.getClass());
		} finally {
			readLock.unlock();
		}
		// A cache hit returns at once; the cached MISMATCHED and NO_CONSTRUCTOR entries yield null
		// here.
		if (converter2 != null) {
			return (E) converter2.apply(throwable);
		}

		// subclasses with extra instance fields are not copied
		if (ThrowableUtil.throwableFieldCount != countInstanceFields(throwable.getClass(), 0)) {
			// A read lock can't be upgraded to a write lock, so the read holds this thread has are
			// released first, the write lock is taken, and they are restored before it is dropped.
			// Keeping them would block the write lock forever.
			ReentrantReadWriteLock reentrantReadWriteLock = ThrowableUtil.cacheLock;
			ReentrantReadWriteLock.ReadLock readLock2 = reentrantReadWriteLock.readLock();
			int r2;
			if (reentrantReadWriteLock.getWriteHoldCount() == 0) {
				r2 = reentrantReadWriteLock.getReadHoldCount();
			} else {
				r2 = 0;
			}
			for (int i = 0; i < r2; i++) {
				readLock2.unlock();
			}
			ReentrantReadWriteLock.WriteLock writeLock = reentrantReadWriteLock.writeLock();
			writeLock.lock();
			try {
				ThrowableUtil.constructorCache.put(throwable.getClass(), NullResultFunction.MISMATCHED);
			} finally {
				for (int i2 = 0; i2 < r2; i2++) {
					readLock2.lock();
				}
				writeLock.unlock();
			}
			return null;
		}

		// try the constructors with the most parameters first
		Object[] constructors = throwable.getClass().getConstructors();
		// Sorts by parameter count, highest first: constructors with 0, 2 and 1 parameters are
		// tried in the order 2, 1, 0.
		Comparator comparator = new Comparator() {
			@Override
			public final int compare(Object t, Object t2) {
				Integer count2 = ((Constructor) t2).getParameterTypes().length;
				Integer count1 = ((Constructor) t).getParameterTypes().length;
				return count2 == count1 ? 0
						: count2 == null ? -1 : count1 == null ? 1 : count2.compareTo(count1);
			}
		};
		if (constructors.length != 0) {
			constructors = Arrays.copyOf(constructors, constructors.length);
			if (constructors.length > 1) {
				Arrays.sort(constructors, comparator);
			}
		}

		Function1 converter = null;
		for (Iterator iterator = Arrays.asList(constructors).iterator(); iterator.hasNext();) {
			Constructor constructor = (Constructor) iterator.next();
			Class<?>[] realParameterTypes = constructor.getParameterTypes();
			int length = realParameterTypes.length;
			if (0 != length) {
				if (1 != length) {
					// The accepted shapes are (String, Throwable), (Throwable), (String) and no
					// arguments. Any other shape, including three or more parameters, leaves
					// converter null, and the loop moves on to the next constructor.
					if (2 == length && ExceptionUtils.equalsNullSafe(realParameterTypes[0], String.class) && ExceptionUtils.equalsNullSafe(realParameterTypes[1], Throwable.class)) {
						converter = new ConstructorConverter(0, constructor);
					} else {
						converter = null;
					}
				} else {
					Class<?> clazz = realParameterTypes[0];
					if (ExceptionUtils.equalsNullSafe(clazz, Throwable.class)) {
						converter = new ConstructorConverter(1, constructor);
					} else if (ExceptionUtils.equalsNullSafe(clazz, String.class)) {
						converter = new ConstructorConverter(2, constructor);
					} else {
						converter = null;
					}
				}
			} else {
				converter = new ConstructorConverter(3, constructor);
			}
			// The first constructor that fits wins, so (String, Throwable) is preferred over
			// (String) when both exist.
			if (converter != null) {
				break;
			}
		}

		// The same read-to-write lock swap as above, this time to cache either the converter found
		// or NO_CONSTRUCTOR.
		ReentrantReadWriteLock reentrantReadWriteLock2 = ThrowableUtil.cacheLock;
		ReentrantReadWriteLock.ReadLock readLock3 = reentrantReadWriteLock2.readLock();
		int r0;
		if (reentrantReadWriteLock2.getWriteHoldCount() == 0) {
			r0 = reentrantReadWriteLock2.getReadHoldCount();
		} else {
			r0 = 0;
		}
		for (int i4 = 0; i4 < r0; i4++) {
			readLock3.unlock();
		}
		ReentrantReadWriteLock.WriteLock writeLock2 = reentrantReadWriteLock2.writeLock();
		writeLock2.lock();
		try {
			ThrowableUtil.constructorCache.put(throwable.getClass(), converter != null ? converter : NullResultFunction.NO_CONSTRUCTOR);
		} finally {
			for (int i5 = 0; i5 < r0; i5++) {
				readLock3.lock();
			}
			writeLock2.unlock();
		}
		if (converter != null) {
			return (E) converter.apply(throwable);
		}
		return null;
	}

	/**
	 * Adds up the non-static fields declared by the class and each of its superclasses, up to
	 * Object.
	 */
	public static final int countInstanceFields(Class<?> cls, int i) {
		Intrinsics.checkNotNullParameter(cls, "cls");
		Object result;
		try {
			int i2 = 0;
			do {
				int i3 = 0;
				for (Field field : cls.getDeclaredFields()) {
					if (!Modifier.isStatic(field.getModifiers())) {
						i3++;
					}
				}
				i2 += i3;
				cls = cls.getSuperclass();
			} while (cls != null);
			result = i2;
			Result.success(result);
		} catch (Throwable th) {
			result = new Result.Failure(th);
		}
		// If reflection throws, the caller's fallback value i is returned instead of a count.
		Integer valueOf = i;
		return ((Number) (Result.isFailure(result) ? valueOf : result)).intValue();
	}
}
