/*
 * Contract for scanning an open ZipFile into a caller-supplied HashSet, allowed to throw
 * IOException.
 */
package app.core;

import java.io.IOException;
import java.util.HashSet;
import java.util.zip.ZipFile;

public interface ZipScanner {
    void scan(ZipFile zipFile, HashSet hashSet) throws IOException;
}
