/*
 * Holds triples of getter, setter and checker Method objects. There is one shared instance, a
 * static cached slot that starts null, and an empty triple whose three methods are all null.
 */
package unnamed;

import java.lang.reflect.Method;

public final class ReflectCache {
    public static final ReflectCache instance = new ReflectCache();
    public static MethodRefs cached = null;
    public static final MethodRefs empty = new MethodRefs(null, null, null);

    public static final class MethodRefs {
        public final Method checker;
        public final Method getter;
        public final Method setter;

        public MethodRefs(Method method, Method method2, Method method3) {
            this.getter = method;
            this.setter = method2;
            this.checker = method3;
        }
    }
}
