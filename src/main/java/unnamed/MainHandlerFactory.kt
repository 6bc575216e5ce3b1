/*
 * Builds Android handlers, using the async kind when asked, and on first access wraps an async
 * main-looper handler in a MainHandlerHolder, discarding any failure.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper

object MainHandlerFactory {

    init {
        runCatching {
            MainHandlerHolder(createHandler(Looper.getMainLooper(), true), "Main", false)
        }.getOrNull()
    }

    @JvmStatic
    @Suppress("MemberVisibilityCanBePrivate")
    fun createHandler(looper: Looper, async: Boolean): Handler {
        if (async) {
            // From API 28, the static createAsync factory is looked up by reflection and invoked
            // with a null receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Handler::class.java.getDeclaredMethod(
                    "createAsync",
                    Looper::class.java
                ).invoke(null, looper) as Handler
            }

            // Before API 28, the hidden constructor that takes an async flag is tried; if it is
            // absent, a plain synchronous Handler is returned.
            try {
                val ctor = Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java,
                    Boolean::class.java,
                )

                return ctor.newInstance(
                    looper, null,
                    true,
                )
            } catch (e: NoSuchMethodException) {
                // no async constructor: fall back to a plain handler
            }
        }

        return Handler(looper)
    }
}
