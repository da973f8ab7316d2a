/*
 * ThreadFactory that names each new thread by threadType: 0 gives UpdateListenerExecutor, 1 gives
 * AssetPackBackgroundExecutor, and any other value gives SplitCompatBackgroundThread.
 */
package app.core;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {

    public final int threadType;

    public NamedThreadFactory(int type) {
        this.threadType = type;
    }

    @Override
    public Thread newThread(Runnable r) {
        switch (threadType) {
            case 0:
                return new Thread(r, "UpdateListenerExecutor");
            case 1:
                return new Thread(r, "AssetPackBackgroundExecutor");
            case 2:
                // Type 2 breaks out to the same name used for unknown types.
                break;
        }
        return new Thread(r, "SplitCompatBackgroundThread");
    }
}
