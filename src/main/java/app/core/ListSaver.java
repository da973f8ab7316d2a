package app.core;

import java.util.ArrayList;

/**
 * Saves one of the process lists off the UI thread: kind 0 the excluded packages, 1 the known
 * processes.
 */
public final class ListSaver extends Thread {
    public final ArrayList list;
    public final int kind;

    public ListSaver(ArrayList list, int kind) {
        this.list = list;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0)
            ProcessMonitor.saveExcludedList(list);
        else
            ProcessMonitor.saveKnownList(list);
    }
}
