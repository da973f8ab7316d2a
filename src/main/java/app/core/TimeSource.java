package app.core;

import android.os.SystemClock;

public final class TimeSource implements Clock {
    public final int kind;

    public TimeSource(int kind) {
        this.kind = kind;
    }

    // Kind 0 gives time since boot, any other kind wall-clock time
    public final long now() {
        switch (this.kind) {
            case 0:
                return SystemClock.elapsedRealtime();
            default:
                return System.currentTimeMillis();
        }
    }
}
