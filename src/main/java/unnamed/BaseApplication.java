/*
 * Abstract subclass of AppContext whose onCreate override adds nothing beyond calling super.
 */
package unnamed;

public abstract class BaseApplication extends AppContext {
    @Override public void onCreate() {
        super.onCreate();
    }
}
