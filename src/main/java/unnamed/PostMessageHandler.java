/*
 * Lazily creates one process-wide dispatcher and registers it with NonUiHandler under id 1 on the
 * first getInstance call. A message with what 10 carries a MessageData and is passed to
 * CommonUtils.recordWithShutdownFlag with the app context. Other codes are ignored, and
 * getMessageLock hands out the shared token only for code 10.
 */
package unnamed;

import android.os.Message;

public final class PostMessageHandler implements NonUiHandler.MessageDispatcher {
    public final static class MessageData {
        public final int code;
        public final String tag;
        public final long start, end;

        public MessageData(int code, String tag, long start, long end) {
            this.code = code;
            this.tag = tag;
            this.start = start;
            this.end = end;
        }
    }

    public final Object mToken = new Object();
    public volatile static PostMessageHandler sInstance;

    public static PostMessageHandler getInstance() {
        if (sInstance == null) {
            synchronized (PostMessageHandler.class) {
                if (sInstance == null) {
                    sInstance = new PostMessageHandler();
                    // Registering inside the lock makes it run once, for the single instance.
                    NonUiHandler.register(1, sInstance);
                }
            }
        }
        return sInstance;
    }

    @Override
    public Object getMessageLock(int msg) {
        if (msg == 10) {
            return mToken;
        }
        return null;
    }

    @Override
    public void dispatch(Message msg) {
        switch (msg.what) {
            case 10: {
                final MessageData data = (MessageData) msg.obj;
                CommonUtils.recordWithShutdownFlag(AppContext2.getInstance(), data.code,
                        data.tag, data.start, data.end);
                break;
            }
        }
    }
}
