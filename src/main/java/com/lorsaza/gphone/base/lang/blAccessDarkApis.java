package com.lorsaza.gphone.base.lang;

import android.os.Build;

import androidx.annotation.Keep;

import java.lang.reflect.Field;

import unnamed.HiddenApiExemptions;

/**
 * Both methods share the initialized flag, so whichever runs first does its work and later calls
 * to either return its result.
 */
public final class blAccessDarkApis {

    public static boolean isSupported() {
        if (!initialized) {
            synchronized (blAccessDarkApis.class) {
                if (!initialized) {
                    boolean result = false;
                    try {
                        // Success means exemptHiddenApis returns 0; any exception counts as
                        // failure.
                        result = HiddenApiExemptions.exemptHiddenApis() == 0;
                    } catch (Exception e) {
                        // no op
                    }
                    succeeded = result;
                    initialized = true;
                    return result;
                }
            }
        }
        return succeeded;
    }

    /**
     * @return true on success
     */
    public static boolean clearClassLoaderField() {
        if (!initialized) {
            synchronized (blAccessDarkApis.class) {
                if (!initialized) {
                    boolean result = true;

                    // Below Android P nothing is changed and the result stays true.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P) {
                        try {
                            final Field declaredField = Class.class.getDeclaredField("classLoader");
                            declaredField.setAccessible(true);
                            // Uses reflection to set Class.classLoader of this class to null.
                            declaredField.set(blAccessDarkApis.class, null);
                        } catch (Exception e) {
                            result = false;
                        }
                    }

                    succeeded = result;
                    initialized = true;
                    return result;
                }
            }
        }
        return succeeded;
    }

    public static boolean initialized;
    public static boolean succeeded;
    @Keep
    public Object classLoaderOffsetHelper;
}
