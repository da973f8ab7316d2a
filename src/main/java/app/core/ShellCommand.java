package app.core;

import java.util.ArrayList;

import lib3c.lib3c_root;

/**
 * One or more shell command lines run through lib3c_root, in the root shell or the app's own
 * shell; output holds the lines they printed (empty when the shell could not run them).
 */
public final class ShellCommand {
    public final String command;
    public final boolean root;
    public final ArrayList<String> output = new ArrayList<>();

    public ShellCommand(String command) {
        this(command, false);
    }

    public ShellCommand(String command, boolean root) {
        this.command = command;
        this.root = root;
    }

    /**
     * Runs the commands and waits for them, at most timeout ms.
     */
    public void runAndWait(int timeout) {
        ArrayList<String> lines = lib3c_root.runCommand(timeout, command, root);
        synchronized (output) {
            output.clear();
            if (lines != null) output.addAll(lines);
        }
    }
}
