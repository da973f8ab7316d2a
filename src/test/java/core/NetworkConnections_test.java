package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import app.core.Connection2;
import lib3c.lib3c_root;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkConnections_test {
	private static final String HEADER = "  sl  local_address rem_address   st tx_queue rx_queue tr tm->when retrnsmt   uid  timeout inode\n";

	@Rule
	public TemporaryFolder proc = new TemporaryFolder();

	@After
	public void restore() {
		NetworkConnections.procDir = "/proc/net";
		lib3c_root.rootShell = "su";
		lib3c_root.checkRoot();
	}

	private void table(String name, String... rows) throws IOException {
		try (FileWriter w = new FileWriter(new File(proc.getRoot(), name))) {
			w.write(HEADER);
			for (String row : rows) {
				w.write(row + "\n");
			}
		}
	}

	@Test
	public void tablesAreReadThroughTheRootShellInProtocolOrderWithDecodedAddresses() throws IOException {
		table("tcp",
				"   0: 0100007F:0035 00000000:0000 0A 00000000:00000000 00:00000000 00000000     0        0 1 1 0000000000000000 100 0 0 10 0",
				"   1: 0F02000A:A2D2 22D8B85D:01BB 01 00000000:00000000 00:00000000 00000000 10123        0 2 1 0000000000000000 20 4 30 10 -1");
		table("tcp6",
				"   0: B80D01200000000067452301EFCDAB89:1F90 0000000000000000FFFF00000F02000A:0050 06 00000000:00000000 00:00000000 00000000 10050        0 3");
		table("udp", "   0: 00000000:0044 00000000:0000 07 00000000:00000000 00:00000000 00000000  1000        0 4");
		table("udp6");
		NetworkConnections.procDir = proc.getRoot().getPath();
		lib3c_root.rootShell = new File("stubs/su").getAbsolutePath();
		assertTrue(lib3c_root.checkRoot());
		lib3c_root.lastRootOutput = null;

		ArrayList<Connection2> list = new NetworkConnections().getConnections();

		assertEquals(4, list.size());
		Connection2 dns = list.get(0);
		assertEquals("127.0.0.1", dns.local.second);
		assertEquals(53, dns.local.type);
		assertEquals(0x0A, dns.state);
		Connection2 https = list.get(1);
		assertEquals("10.0.2.15", https.local.second);
		assertEquals(41682, https.local.type);
		assertEquals("93.184.216.34", https.remote.second);
		assertEquals(443, https.remote.type);
		assertEquals(10123, https.uid);
		Connection2 udp = list.get(2);
		assertEquals(1, udp.protocol);
		assertEquals(1000, udp.uid);
		Connection2 v6 = list.get(3);
		assertEquals(2, v6.protocol);
		assertEquals("2001:db8:0:0:123:4567:89ab:cdef", v6.local.second);
		// an IPv4-mapped IPv6 address reads as the IPv4 address
		assertEquals("10.0.2.15", v6.remote.second);
		assertEquals(80, v6.remote.type);
		// the last table came through the root shell
		assertEquals(HEADER.trim(), String.valueOf(lib3c_root.lastRootOutput).trim());
	}
}
