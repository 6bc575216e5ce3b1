package unnamed;

import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

/**
 * MMKV's error handler: a CRC failure reports flag 2 and a file length error flag 4 for the
 * store's id; the store's data is then discarded, as MMKV does without a handler. MMKV's own log
 * is redirected here and dropped.
 */
public abstract class MmkvFlagCallback implements MMKVHandler {
    public abstract void onFlag(String mmapID, int flag);

    @Override
    public MMKVRecoverStrategic onMMKVCRCCheckFail(String mmapID) {
        onFlag(mmapID, 2);
        return MMKVRecoverStrategic.OnErrorDiscard;
    }

    @Override
    public MMKVRecoverStrategic onMMKVFileLengthError(String mmapID) {
        onFlag(mmapID, 4);
        return MMKVRecoverStrategic.OnErrorDiscard;
    }

    @Override
    public boolean wantLogRedirecting() {
        return true;
    }

    @Override
    public void mmkvLog(MMKVLogLevel level, String file, int line, String function, String message) {
    }
}
