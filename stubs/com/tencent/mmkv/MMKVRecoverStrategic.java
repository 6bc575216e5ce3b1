// Stand-in for Tencent MMKV's recovery choice (see MMKV.java in this folder).
package com.tencent.mmkv;

public enum MMKVRecoverStrategic {
    OnErrorDiscard,
    OnErrorRecover
}
