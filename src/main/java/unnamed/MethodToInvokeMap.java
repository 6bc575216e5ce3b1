/*
 * Builds a table from GeneratedMessageLite.MethodToInvoke ordinals to case numbers 1 to 8, which
 * lets code switch on the enum through plain ints. Each slot is written in its own try block. A
 * missing enum constant raises NoSuchFieldError only there, so that slot stays 0 and class
 * initialisation goes on.
 */
package unnamed;

import com.google.protobuf.GeneratedMessageLite;

public class MethodToInvokeMap {
    // Maps MethodToInvoke ordinals to switch case labels.
    public static final int[] SWITCH_MAP = new int[GeneratedMessageLite.MethodToInvoke.values().length];

    static {
        try {
            // The constant is read only so that its absence throws. The slot index is written as a
            // fixed number rather than taken from ordinal(), so each entry holds only while the
            // enum keeps that order.
            GeneratedMessageLite.MethodToInvoke invoke = GeneratedMessageLite.MethodToInvoke.NEW_MUTABLE_INSTANCE;
            SWITCH_MAP[4] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            GeneratedMessageLite.MethodToInvoke invoke = GeneratedMessageLite.MethodToInvoke.IS_INITIALIZED;
            SWITCH_MAP[0] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            GeneratedMessageLite.MethodToInvoke invoke = GeneratedMessageLite.MethodToInvoke.MAKE_IMMUTABLE;
            SWITCH_MAP[3] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            GeneratedMessageLite.MethodToInvoke invoke = GeneratedMessageLite.MethodToInvoke.NEW_BUILDER;
            SWITCH_MAP[5] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            GeneratedMessageLite.MethodToInvoke invoke = GeneratedMessageLite.MethodToInvoke.VISIT;
            SWITCH_MAP[1] = 5;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            GeneratedMessageLite.MethodToInvoke invoke = GeneratedMessageLite.MethodToInvoke.MERGE_FROM_STREAM;
            SWITCH_MAP[2] = 6;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            GeneratedMessageLite.MethodToInvoke invoke = GeneratedMessageLite.MethodToInvoke.GET_DEFAULT_INSTANCE;
            SWITCH_MAP[6] = 7;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            GeneratedMessageLite.MethodToInvoke invoke = GeneratedMessageLite.MethodToInvoke.GET_PARSER;
            SWITCH_MAP[7] = 8;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
