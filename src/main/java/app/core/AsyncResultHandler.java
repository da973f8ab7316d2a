/*
 * Runs on the given looper's thread and unpacks each message's TaskMessage. The first of its
 * values goes to BackgroundTask4.finish for its task, or the whole values array goes to that
 * task's onProgressUpdate; any other what code is ignored.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class AsyncResultHandler extends Handler {
        public AsyncResultHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            // 1 delivers the result, 2 a progress update
            try {
                final TaskMessage data = (TaskMessage) message.obj;
                switch (message.what) {
                    case 1:
                        BackgroundTask4.finish(data.task, data.values[0]);
                        break;
                    case 2:
                        data.task.onProgressUpdate(data.values);
                        break;
                }
            } catch (Throwable e) {
                // Any throwable, including a failed cast of message.obj, becomes a crash report
                // instead of escaping into the looper.
                AppHelper.writeCrashReport(true, e);
            }
        }
    }
