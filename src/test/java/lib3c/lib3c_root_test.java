package lib3c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class lib3c_root_test {

	private static String log() throws Exception {
		File log = new File(System.getenv().getOrDefault("SU_STUB_LOG", System.getenv().getOrDefault("TMPDIR", "/tmp") + "/su-stub.log"));
		return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
	}

	@Test
	public void withoutRootShell_rootCommandsDoNotRun() {
		lib3c_root.rootShell = "su";
		assertFalse(lib3c_root.checkRoot());
		assertNull(lib3c_root.runCommand("id", true));
	}

	@Test
	public void rootShellStandIn_readsAndRecords() throws Exception {
		lib3c_root.init(RuntimeEnvironment.getApplication());
		lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();
		assertTrue(lib3c_root.hasRoot());

		// a reading command runs and returns its output
		File f = File.createTempFile("root", ".txt");
		Files.write(f.toPath(), "line1\nline2\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("[line1, line2]", String.valueOf(lib3c_root.readLines(f.getPath(), true)));
		// a missing file is not read, an empty one reads as no lines
		assertNull(lib3c_root.readLines(f.getPath() + ".missing", true));
		File empty = File.createTempFile("root", ".txt");
		assertEquals("[]", String.valueOf(lib3c_root.readLines(empty.getPath(), true)));
		empty.delete();

		// a changing command is recorded, not run, and answers as a device does
		String value = "10.0.0." + (System.nanoTime() % 250);
		ArrayList<String> out = lib3c_root.runCommand("setprop net.dns1 " + value, true);
		assertTrue(out != null && out.isEmpty());
		assertTrue(log().contains("setprop net.dns1 " + value));
		assertEquals("[" + value + "]", String.valueOf(lib3c_root.runCommand("getprop net.dns1", true)));

		assertTrue(lib3c_root.delete(f.getPath(), false));
		assertTrue("rm is recorded, not run", f.exists());
		assertTrue(log().contains("rm -f '" + f.getPath() + "'"));
		f.delete();
	}
}
