package lib3c.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class file_provider_test {
	// this host's pipe is a file: read it once the copy thread is done
	private static void copied() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("ParcelFileDescriptor Transfer Thread")) t.join(5000);
		}
	}

	@Test
	public void rootFileUriStreamsTheFileThroughAPipe() throws Exception {
		File f = File.createTempFile("shared", ".txt");
		byte[] content = "line one\nline two\n".getBytes(StandardCharsets.UTF_8);
		Files.write(f.toPath(), content);
		file_provider provider = Robolectric.buildContentProvider(file_provider.class).create(RuntimeEnvironment.getApplication()
				.getPackageManager().resolveContentProvider("ccc71.nm.fileprovider", PackageManager.GET_META_DATA)).get();
		Uri uri = Uri.parse("content://ccc71.nm.fileprovider/root_files" + f.getAbsolutePath());

		Cursor c = provider.query(uri, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(f.getName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
		assertEquals(content.length, c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
		c.close();

		ParcelFileDescriptor pfd = provider.openFile(uri, "r");
		copied();
		try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(pfd)) {
			assertArrayEquals(content, in.readAllBytes());
		}
		AssetFileDescriptor afd = provider.openAssetFile(uri, "r");
		copied();
		assertEquals(content.length, afd.getLength());
		try (InputStream in = afd.createInputStream()) {
			assertArrayEquals(content, in.readAllBytes());
		}
		f.delete();
	}
}
