/*
 * Runs one upload attempt for an upload context. It first runs a storage task inside the storage's
 * critical section, then checks connectivity. Without a connected network, it opens a database
 * transaction and schedules attempt retryCount + 1 inside it. With a network, it passes the
 * context and the current count to the uploader. A SyncException also reschedules with retryCount
 * + 1, and onComplete runs last whatever the outcome.
 */
package app.core;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import java.util.Objects;

public final class DbRetryTask implements Runnable {
    public final UploadContext callback;
    public final EventUploader helper;
    public final Runnable onComplete;
    public final int retryCount;

    public DbRetryTask(EventUploader uploader, DefaultUploadContext uploadContext, int attempt, Runnable runnable) {
        this.helper = uploader;
        this.callback = uploadContext;
        this.retryCount = attempt;
        this.onComplete = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.retryCount;
        RetryScheduler scheduler = this.helper.scheduler;
        CriticalSectionGuard guard = this.helper.guard;
        try {
            EventStorage storage = this.helper.eventStorage;
            // Throws NullPointerException before any work if storage is absent. That exception is
            // not caught below, but onComplete still runs.
            Objects.requireNonNull(storage);
            ((SqliteEventStorage) guard).runCritical(new StorageTask(storage, 3));
            // getActiveNetworkInfo returns null when there is no default network, so both null and
            // not-connected count as offline.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) this.helper.context.getSystemService("connectivity"))
                    .getActiveNetworkInfo();
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                SqliteEventStorage sqlStorage = (SqliteEventStorage) guard;
                SQLiteDatabase db = sqlStorage.getDatabase();
                LockFailureHandler failureHandler = new LockFailureHandler(16);
                TimeSource clock = (TimeSource) sqlStorage.clock;
                long start = clock.now();
                // Wait for the database lock until the configured timeout runs out
                while (true) {
                    try {
                        db.beginTransaction();
                        break;
                    } catch (SQLiteDatabaseLockedException e) {
                        // Keeps retrying a locked database every 50 ms until the storage clock
                        // passes start plus lockTimeoutMs. With a 1000 ms timeout starting at 0,
                        // that is about 20 tries. After that, the last lock exception goes to
                        // failureHandler and the loop ends.
                        if (clock.now() < sqlStorage.config.lockTimeoutMs + start) {
                            SystemClock.sleep(50);
                        } else {
                            failureHandler.apply(e);
                            break;
                        }
                    }
                }
                // Scheduling runs inside the transaction. endTransaction sits in finally so the
                // transaction is always closed; without setTransactionSuccessful it rolls back.
                try {
                    ((JobRetryScheduler) scheduler).schedule(this.callback, i + 1, false);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } else {
                // Passes the unchanged count; only the offline and failure paths increment it.
                this.helper.upload(this.callback, i);
            }
        } catch (SyncException e2) {
            ((JobRetryScheduler) scheduler).schedule(this.callback, i + 1, false);
        } finally {
            // In finally, so the caller is notified even when an exception propagates.
            this.onComplete.run();
        }
    }
}
