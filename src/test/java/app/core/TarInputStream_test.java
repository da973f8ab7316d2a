package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class TarInputStream_test {
    private static void entry(ByteArrayOutputStream out, String name, char type, byte[] data, long mtime) {
        byte[] header = new byte[512];
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(n, 0, header, 0, Math.min(n.length, 100));
        byte[] size = String.format("%011o", data.length).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(size, 0, header, 124, size.length);
        byte[] time = String.format("%011o", mtime).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(time, 0, header, 136, time.length);
        header[156] = (byte) type;
        out.write(header, 0, 512);
        out.write(data, 0, data.length);
        out.write(new byte[(512 - data.length % 512) % 512], 0, (512 - data.length % 512) % 512);
    }

    private static byte[] archive() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        entry(out, "dir/", '5', new byte[0], 0);
        entry(out, "dir/a.txt", '0', "hello".getBytes(StandardCharsets.US_ASCII), 1000);
        String longName = "dir/" + "x".repeat(120) + ".txt";
        entry(out, "././@LongLink", 'L', (longName + "\0").getBytes(StandardCharsets.US_ASCII), 0);
        entry(out, longName.substring(0, 100), '0', new byte[600], 0);
        entry(out, "pax", 'x', "20 path=ignored.txt\n".getBytes(StandardCharsets.US_ASCII), 0);
        entry(out, "b.bin", '0', new byte[]{1, 2, 3}, 0);
        out.write(new byte[1024], 0, 1024);
        return out.toByteArray();
    }

    @Test
    public void entriesAreReadInTurnWithTheirDataAndHeaderPositions() throws Exception {
        TarInputStream in = new TarInputStream(new ByteArrayInputStream(archive()));
        TarHeader dir = in.getNextEntry();
        assertEquals("dir/", dir.getName());
        assertTrue(dir.isDirectory());

        TarHeader a = in.getNextEntry();
        assertEquals("dir/a.txt", a.getName());
        assertFalse(a.isDirectory());
        byte[] buffer = new byte[64];
        int n = in.read(buffer, 0, buffer.length);
        assertEquals("hello", new String(buffer, 0, n, StandardCharsets.US_ASCII));
        assertEquals(-1, in.read());
        // closing one entry leaves the archive open
        in.close();
        in.skipEntry();
        assertEquals(3 * 512, in.position);

        // the GNU long name names the entry after it; its data is skipped unread
        TarHeader longEntry = in.getNextEntry();
        assertEquals("dir/" + "x".repeat(120) + ".txt", longEntry.getName());
        assertEquals(600, longEntry.getSize());

        // the pax header is passed over
        TarHeader b = in.getNextEntry();
        assertEquals("b.bin", b.getName());
        assertEquals(1, in.read());
        assertNull(in.getNextEntry());
    }

    @Test
    public void skipToReachesAHeaderOfAReopenedStream() throws Exception {
        byte[] tar = archive();
        TarInputStream first = new TarInputStream(new ByteArrayInputStream(tar));
        first.getNextEntry();
        first.skipEntry();
        long position = first.position;

        TarInputStream reopened = new TarInputStream(new ByteArrayInputStream(tar));
        reopened.skipTo(position);
        TarFileEntry entry = new TarFileEntry();
        entry.header = reopened.getNextEntry();
        entry.name = entry.header.getName();
        assertEquals("dir/a.txt", entry.getName());
        assertEquals(5, entry.getSize());
        assertEquals(1000_000L, entry.getTime());
        assertFalse(entry.isDirectory());
        // a folder known only by name has no header
        assertTrue(new TarFileEntry("dir/sub/").isDirectory());
    }
}
