/*
 * Drives a long-lived shell process, root or plain sh, by writing commands to its stdin and
 * reading stdout and stderr. start launches the shell twice: first as a test run that is told to
 * exit at once, then, if that exited with 0, as the shell that is kept. execute must follow a
 * successful start. It sends the command followed by an echo of a SU_SHELL_OK marker, collects
 * stdout lines until the marker appears, then appends any stderr lines. close stops the process
 * and drops all streams.
 */
package app.core;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import lib3c.lib3c_root;

public final class RootShell {

    /**
     * A lone newline written to nudge the shell while stdout is idle.
     */
    public static final byte[] NEWLINE = { '\n' };

    public boolean busy;
    public String lastCommand;

    public ProcessHolder process;

    public OutputStream stdin;
    public BufferedReader stdout;
    public BufferedReader stderr;

    public final void close() {
        if (this.process != null) {
            this.process.stopProcess();
            this.process = null;
        }

        this.stdin = null;
        this.stdout = null;
        this.stderr = null;

    }

    public final boolean isRunning() {
        return this.process != null;
    }

    /**
     * Returns true at once when a shell is already running, so lastCommand keeps the value from
     * the first successful start.
     */
    public final synchronized boolean start(String command, boolean suMode) {
        if (isRunning()) {
            return true;
        } else {
            this.lastCommand = command;

            try {
                String suBinary = suMode ? lib3c_root.rootShell : "sh";
                // The root shell is a setting (lib3c_root.rootShell), the device's su by default
                String suPath = suMode ? lib3c_root.getRootShellPath() : AppHelper.findInPath(suBinary);
                if (suPath != null) {
                    // First run only checks that the shell can be started
                    this.process = CommonUtils.execProcess(suPath);
                    this.stdin = (OutputStream)this.process.target;
                    if (this.stdin != null) {
                        // make the test shell exit at once
                        this.stdin.write("exit\n".getBytes());
                        this.stdin.flush();
                    }
                    this.stdin.flush();
                    // Exit code 1 from the test run is logged as access refused. Any other
                    // non-zero code in su mode is logged as a non-rooted device.
                    int result = this.process.waitForProcess(); // exit code of the test shell
                    if (result != 0) {
                        if (result == 1) {
                            Log.w("3c.lib", suBinary + " access refused!");
                        } else if (suMode) {
                            Log.w("3c.lib", "Non-rooted device!");
                        }
                        this.close();
                        this.process = null;
                    } else {
                        // The kept process is a fresh launch, because the test process has already
                        // exited.
                        this.process = CommonUtils.execProcess(suPath);
                        this.stdin = (OutputStream)this.process.target;
                        // The process holder's stream field feeds stdout and its intent field
                        // feeds stderr.
                        this.stdout = new BufferedReader(new InputStreamReader((InputStream)this.process.stream), 2048);
                        this.stderr = new BufferedReader(new InputStreamReader((InputStream)this.process.intent), 128);
                    }
                } else {
                    Log.w("3c.lib", suBinary + " binary not found, non-rooted device!");
                }
            } catch (Exception e) {
                Log.e("3c.lib", "Cannot start " + (suMode ? "root" : "user") + " shell!", e);
                this.close();
            }

            return this.isRunning();
        }
    }

    /**
     * Lines are appended to the caller's list, so a reused list keeps earlier content. busy stays
     * true if an exception escapes.
     */
    public final synchronized void execute(String command, ArrayList<String> result, int timeout) throws IOException {
        int i;
        this.busy = true;

        // Send new command content
        if (command != null && this.stdin != null) {
            this.stdin.write(command.getBytes());
            this.stdin.flush();
        }

        // Send command termination tag
        if (this.stdin != null) {
            // The marker is preceded by a newline so it always starts its own line, and $? carries
            // the command's exit status after the colon.
            this.stdin.write("echo \"\nSU_SHELL_OK:$?\"\n".getBytes());
            this.stdin.flush();
        }

        if (this.stdin != null) {
            this.stdin.flush();
        }

        // Read the results
        int counter = timeout;
        if (timeout < 0) {
            counter = -timeout;
        }
        while (counter >= 0) {
            if (!this.stdout.ready()) {
                // Nudge the shell with a newline, unless still waiting for a command's first output
                if (command != null && result.size() == 0) {
                    SystemClock.sleep(100L);
                    if (timeout != 0) {
                        // Each idle round costs 100 ms: a timeout of 1000 reaches -100 after
                        // eleven rounds, ends the loop and throws.
                        counter -= 100;
                    }
                } else {
                    this.stdin.write(NEWLINE, 0, NEWLINE.length);
                    SystemClock.sleep(100L);
                    if (timeout != 0) {
                        counter -= 100;
                    }
                }
                continue;
            }
            String line = this.stdout.readLine();

            // "SU_SHELL_OK:" is 12 characters, so substring(12) is the exit status, and the length
            // check requires at least one digit after it.
            if (line.startsWith("SU_SHELL_OK") && line.length() > 12) {
                i = result.size();
                if (i > 0) {
                    Integer.parseInt(line.substring(12));
                }
                break; // Exit normally
            }
            else {
                // Save to output
                result.add(line);
            }
        }
        // If the time-out elapsed, raise an error
        if (counter < 0 && timeout > 0)
            throw new IOException("Time-out");

        // Remove last line if empty
        if (result.size() != 0)
            if (result.get(result.size() - 1).equals("")) {
                result.remove(result.size() - 1);
            }

        // Read error output buffer
        while (this.stderr.ready()) {
            String line = this.stderr.readLine();
            if (line != null && line.length() != 0)
                result.add(line);
        }

        // Done
        this.busy = false;
    }
}
