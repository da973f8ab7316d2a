package ccc71.nm;

import java.io.File;

import org.junit.Test;

/**
 * The start with root: the root shell setting of lib3c_root names the stand-in stubs/su.
 */
public class StartRunnerRoot extends StartRunner {

    @Override
    @Test
    public void start() throws Exception {
        Class.forName("lib3c.lib3c_root").getField("rootShell").set(null, new File("stubs/su").getAbsolutePath());
        start("start-root");
    }
}
