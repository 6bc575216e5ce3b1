// Stand-in for Tencent MMKV's log levels (see MMKV.java in this folder).
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelDebug,
    LevelInfo,
    LevelWarning,
    LevelError,
    LevelNone
}
