/*
 * Accepts a file name only when ArchiveNames.NAME_PATTERN matches the whole name; the directory
 * argument is never read.
 */
package app.core;

import java.io.File;
import java.io.FilenameFilter;

public final class ArchiveNameFilter implements FilenameFilter {
  @Override
  public final boolean accept(File dir, String name) {
    return ArchiveNames.NAME_PATTERN.matcher(name).matches();
  }
}
