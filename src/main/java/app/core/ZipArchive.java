/*
 * Lists and reads the entries of a ZIP archive given by path. A path starting with "/" is opened
 * as a random-access ZipFile; any other path is resolved through AppHelper.openFileSource and read
 * as a forward-only ZipInputStream. readEntries fills the entries list once, adding entries for
 * parent folders that the archive does not list itself. openStream returns entry data, reopening
 * the source when the archive is stream-backed. On API N and later the charset goes to
 * ContextMenuHelper, and names that are malformed in UTF-8 trigger one retry with ISO-8859-1.
 */
package app.core;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public final class ZipArchive implements Archive, Comparable {
	/**
	 * The constructor sets at most one of zipFile and zipStream; isValid is true when either one
	 * is set.
	 */
	public java.util.zip.ZipInputStream zipStream = null;
	public java.util.zip.ZipFile zipFile = null;
	/**
	 * Filled by readEntries; a non-empty list counts as already loaded.
	 */
	public ArrayList<FileEntryInfo> entries = new ArrayList<>();
	/**
	 * The path is kept for reopening in openStream, for the charset retry, and for ordering and
	 * equality.
	 */
	public String path = null;

	/**
	 * Constructor for a ZIP file
	 *
	 * @param filename the filename to process
	 *
	 */
	public ZipArchive(String filename) {
		this(filename, true);
	}

	public ZipArchive(String filename, boolean loadEntries) {
		this(filename, loadEntries, StandardCharsets.UTF_8);
	}

	@SuppressWarnings("deprecation")
	public ZipArchive(String filename, boolean loadEntries, Charset charset) {
		path = filename;
		try {
			if (filename.startsWith("/")) {
				if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.N)) {
					zipFile = ContextMenuHelper.openZipFile(filename, charset);
				}
				else {
					zipFile = new java.util.zip.ZipFile(filename);
				}
			}
			else {
				// If the source is invalid or gives no stream, both handles stay null and isValid
				// returns false.
				FileHandle dir = AppHelper.openFileSource(filename);
				if (dir.isValid()) {
					InputStream is = dir.openInputStream();
					if (is != null) {
						if (AppHelper.isSdkAtLeast(Build.VERSION_CODES.N)) {
							zipStream = ContextMenuHelper.openZipStream(is, charset);
						}
						else {
							zipStream = new java.util.zip.ZipInputStream(is);
						}
						if (loadEntries) {
							readEntries(true);
						}
					}
				}
			}
			if (loadEntries)
				readEntries(true);
		}
		catch (Exception e) {
			if (zipFile != null) {
				try {
					zipFile.close();
				}
				catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Read all entries in a ZIP file
	 * @return true if it worked
	 */
	public boolean readEntries(boolean canRetryUTF8) {

		// An archive that never opened reports success with no entries.
		if (zipFile == null && zipStream == null)
			// nothing to read
			return true;

		// Because entries are read only once, refresh has no effect on a list that is already
		// filled.
		if (entries.size() != 0)
			// got them already
			return true;

		// Remember folders processed
		ArrayList<String> already = new ArrayList<>();
		// Remember folders to add
		ArrayList<String> to_add = new ArrayList<>();

		try {
			if (zipFile != null) {
				Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();

				while (zipEntries.hasMoreElements()) {
					ZipEntry inEntry = zipEntries.nextElement();
					// Directory entries are added once, while file entries are always added.
					if (!inEntry.isDirectory() || !already.contains(inEntry.getName())) {
						entries.add(new ZipFileEntry(inEntry));
					}
					if (inEntry.isDirectory())
						already.add(inEntry.getName());

					// Go up the path to add the needed parent folders
					String current = inEntry.getName();
					// Keeps the name up to and including its last '/': "a/b/c.txt" gives "a/b/",
					// and a top-level "c.txt" queues no folder.
					int last = current.lastIndexOf('/');
					if (last != -1) {
						last++;
						current = current.substring(0, last);
						// Add folder
						if (!to_add.contains(current)) {
							// A folder not seen yet is queued in to_add and marked in already.
							if (!already.contains(current)) {
								already.add(current);
								to_add.add(current);
							}
							else {
								// Could be the leaf folder already exists, dir the parent!
								last = current.lastIndexOf('/', current.length() - 2);
								// When the folder is already known, for example because the
								// directory entry "a/b/" yields "a/b/" itself, its parent "a/" is
								// queued instead.
								if (last != -1) {
									last++;
									current = current.substring(0, last);
									// Add folder
									if (!to_add.contains(current) && !already.contains(current)) {
										already.add(current);
										to_add.add(current);
									}
								}
							}
						}
					}
				}
			}
			else {
				// This branch mirrors the ZipFile branch above, reading the stream forward once.
				java.util.zip.ZipEntry inEntry;
				while ((inEntry = zipStream.getNextEntry()) != null) {
					if (!inEntry.isDirectory() || !already.contains(inEntry.getName())) {
						entries.add(new ZipFileEntry(inEntry));
					}
					if (inEntry.isDirectory())
						already.add(inEntry.getName());

					// Go up the path to add the needed parent folders
					String current = inEntry.getName();
					int last = current.lastIndexOf('/');
					if (last != -1) {
						last++;
						current = current.substring(0, last);
						// Add folder
						if (!to_add.contains(current)) {
							if (!already.contains(current)) {
								already.add(current);
								to_add.add(current);
							}
							else {
								// Could be the leaf folder already exists, dir the parent!
								last = current.lastIndexOf('/', current.length() - 2);
								if (last != -1) {
									last++;
									current = current.substring(0, last);
									// Add folder
									if (!to_add.contains(current) && !already.contains(current)) {
										already.add(current);
										to_add.add(current);
									}
								}
							}
						}
					}
				}
			}
		}
		catch (IllegalArgumentException e) {
			// On API N and later, a "MALFORMED" IllegalArgumentException leads to one ISO-8859-1
			// retry; passing false on the retry stops any further recursion.
			if (canRetryUTF8 && AppHelper.isSdkAtLeast(Build.VERSION_CODES.N) && (e.getMessage() != null && (e.getMessage().contains("MALFORMED")))) {
				// try loading ISO-8859-1 charset around
				ZipArchive test = new ZipArchive(path, false, StandardCharsets.ISO_8859_1);
				if (test.readEntries(false)) {
					// On success, this archive closes its own source and takes over the test's
					// handles, entries and path.
					close();
					zipStream = test.zipStream;
					zipFile = test.zipFile;
					entries = test.entries;
					path = test.path;
					return true;
				}
				test.close();
			}
			return false;
		}
		catch (IOException e) {
			// keep the entries read so far
		}

		// Add missing folders
		for (String add : to_add) {
			int last = add.length() - 1;
			do {
				add = add.substring(0, last + 1);
				// Check if exists
				boolean duplicate = false;
				// The duplicate check is a linear scan over the entries by exact name.
				for (int count = 0, entriesSize = entries.size(); count < entriesSize; count++) {
					FileEntryInfo m = entries.get(count);
					if (m.getName().equals(add)) {
						duplicate = true;
						break;
					}
				}
				// Once a folder is found to exist, its ancestors are not checked.
				if (duplicate)
					break;

				// Add entry
				entries.add(new ZipFileEntry(new java.util.zip.ZipEntry(add)));

				// Process parent
				last = add.lastIndexOf('/', add.length() - 2); // Ignore last separator (dir marker)
			} while (last != -1);
		}
		return true;
	}

	/**
	 * Closes whichever source is open and ignores errors on close.
	 */
	@Override
	public void close() {
		if (zipFile != null) {
			try {
				zipFile.close();
			}
			catch (IOException ignored) {
			}
			zipFile = null;
		}
		else if (zipStream != null) {
			try {
				zipStream.close();
			}
			catch (IOException ignored) {
			}
		}
	}

	/**
	 * Returns the first entry whose name matches exactly, or null; folder names end in '/'.
	 */
	@Override
	public FileEntryInfo findEntry(String filename) {
		for (int count = 0, entriesSize = entries.size(); count < entriesSize; count++) {
			FileEntryInfo m = entries.get(count);
			if (m.getName().equals(filename)) {
				return entries.get(count);
			}
		}
		return null;
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public ArrayList<FileEntryInfo> listEntries() {
		return entries;
	}

	@Override
	public void refresh() {
		readEntries(true);
	}

	@Override
	public boolean isValid() {
		return (zipFile != null || zipStream != null);
	}

	/**
	 * For a ZipFile, the entry must be a ZipFileEntry. For a stream, a fresh archive on the same
	 * path is read forward to the entry with the same name. The result is null on no match or on
	 * any error.
	 */
	@Override
	public InputStream openStream(FileEntryInfo entry) {
		if (entry != null) {
			try {
				if (zipFile != null)
					return zipFile.getInputStream(((ZipFileEntry) entry).zipEntry);
				else if (zipStream != null) {
					// Re-open the stream and skip to the wanted entry
					ZipArchive work = new ZipArchive(path, false);
					while (true) {
						try {
							java.util.zip.ZipEntry inEntry = work.zipStream.getNextEntry();
							if (inEntry == null) {
								work.close();
								break;
							}
							if (inEntry.getName().equals(entry.getName())) {
								// The returned stream belongs to the work archive and is
								// positioned at this entry's data; closing it closes that source.
								return work.zipStream;
							}
						}
						catch (IOException e) {
							Log.d("3c.files", "Failed loading ZIP content from input stream", e);
							work.close();
							work = null;
							break;
						}
					}
				}
			}
			catch (IOException e) {
				Log.e("3c.files", "Failed to get input stream", e);
			}
		}
		return null;
	}

	@Override
	public int compareTo(Object another) {
		ZipArchive option = (ZipArchive) another;
		return path.compareTo(option.path);
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof ZipArchive) {
			ZipArchive t = (ZipArchive) o;
			return path.compareTo(t.path) == 0;
		}
		return false;
	}

	@Override
	public void finalize() throws Throwable {
		close();
		super.finalize();
	}

}
