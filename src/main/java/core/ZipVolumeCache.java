package core;

import java.util.ArrayList;

import app.core.ArchiveRegistry;
import app.core.StorageVolume2;

// The ref-counted archive cache of ArchiveRegistry under the name the widget settings use
public abstract class ZipVolumeCache extends ArchiveRegistry {
	public static final ArrayList<StorageVolume2> openVolumes = entries;
	public static final ArrayList<Integer> openCounts = refCounts;

	public static StorageVolume2 openVolume(String path) {
		return open(path);
	}
}
