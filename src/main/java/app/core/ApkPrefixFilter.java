/*
 * Accepts names such as "app-1.apk" for prefix "app", but rejects "app.apk" and "app-1.zip".
 */
package app.core;

import java.io.File;
import java.io.FilenameFilter;

public final class ApkPrefixFilter implements FilenameFilter {

	public final String prefix;

	public ApkPrefixFilter(String prefix) {
		this.prefix = prefix;
	}

	@Override
	public final boolean accept(File dir, String name) {
		String str = this.prefix;
		return name.startsWith(String.valueOf(str).concat("-")) && name.endsWith(".apk");
	}

}
