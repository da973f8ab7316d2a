/*
 * Finishes a pack by name. It queries the manager for the pack's info and logs when the pack is
 * missing or its status is 4, 5 or 6. It then deletes the pack's folder for this mode, stamp and
 * name, and sets the status to 4. complete always returns null.
 */
package app.core;

import java.util.Arrays;
import java.util.Map;

public final class PackCompletion implements PackTask {
    public final PackManager manager;
    public final String packName;
    public final int mode;
    public final long stamp;

    public PackCompletion(PackManager manager, String packName, int mode, long stamp) {
        this.manager = manager;
        this.packName = packName;
        this.mode = mode;
        this.stamp = stamp;
    }

    @Override
    public final Object complete() {
        PackManager manager = this.manager;
        String packName = this.packName;
        Map infos = (Map) manager.execute(new EventLogger(15, manager, Arrays.asList(new String[]{packName})));
        PackEntry2 packInfo = (PackEntry2) infos.get(packName);
        // This check only logs, so a missing pack still gets its folder removed.
        if(packInfo == null || packInfo.state.status == 5 || packInfo.state.status == 6 || packInfo.state.status == 4) {
            String logMessage = StringBuilderUtil.concat("Could not find pack ", packName, " while trying to complete it");
            Object[] emptyArgs = new Object[0];
            PackManager.logger.log(logMessage, emptyArgs);
        }

        // Remove the pack's folder if it exists
        PackStorage storage = manager.storage;
        // The folder is located from mode, stamp and name together. The existence check keeps
        // deleteFolder from running on an absent path.
        if (storage.getPackFolder(this.mode, this.stamp, this.packName).exists()) {
            PackStorage.deleteFolder(storage.getPackFolder(this.mode, this.stamp, this.packName));
        }

        // Update installation status
        if (packInfo != null) {
            packInfo.state.status = 4;
        }
        return null;
    }
}
