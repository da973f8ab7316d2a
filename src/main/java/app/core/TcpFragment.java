/*
 * Runs the boot toggle screen for the kernel's TCP congestion control setting and stores the
 * choice in a saved profile. getStateCount reads the profile and returns 0 when nothing is saved,
 * 1 when a value is saved, and 2 when a value is saved and bit 0x4000 is set. The result is
 * negated when the live kernel value differs from the saved one. getStateLabel writes the chosen
 * state back. It records or clears the live value, runs the script path for state 2 or the loader
 * for other states, saves or updates the profile row, and refreshes the boot receiver.
 */
package app.core;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ccc71.nm.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import lib3c.lib3c_root;
import lib3c.service.boot.lib3c_boot_service;
import lib3c.ui.widgets.lib3c_drop_down;

public class TcpFragment extends BootToggleFragment implements DropDownListener {
    @Override
    public void onSelected(lib3c_drop_down tv, int newValue) {
        // Any drop-down choice starts AppListLoader in mode 0 with this fragment and the
        // drop-down, and newValue itself is not passed on.
        new AppListLoader(0, this, tv).execute(new Context[]{getAppContext()});
    }

    @Override
    public String getHelpURL() {
        return "https://tools.example/wp/?page_id=278";
    }

    @Override
    public void applyFilter() {
        // The parent's applyFilter runs before the UI task is started.
        super.applyFilter();

        new UiAsyncTask(this, 0).executeUI(new Context[]{getAppContext()});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        // inflateLayout inflates the layout into rootView, and that field is what gets
        // returned.
        inflateLayout(root, inflater, R.layout.at_network_tcp);

        return rootView;
    }

    @Override
    public int getStateCount() {
        WifiOffDbHelper profiler = new WifiOffDbHelper(getAppContext(), 1);
        PackEntry pe = profiler.getProfile();
        int ret = 0;
        // A missing profile, or one without a saved congestion value, leaves ret at 0.
        if (pe != null && pe.startSchedule.tcp_congestion != null) {
            ret = 1;
            // For example, nextRunTime 0x4001 has the bit set, which gives 2, while 0x0001 stays
            // at 1.
            if ((pe.nextRunTime & 0x4000L) != 0)
                ret = 2;
        }
        profiler.close();
        if (ret != 0) {
            new ScriptRunner(getAppContext());
            // check current value and report on UI accordingly
            String tcp = KeyValueLookup.get("net.ipv4.tcp_congestion_control");
            // If the saved value differs from the live one, 2 becomes -2 and 1 becomes -1.
            if (pe.startSchedule.tcp_congestion == null || !pe.startSchedule.tcp_congestion.equals(tcp))  {
                // return opposite value to highlight issue
                return -ret;
            }
        }
        return ret;
    }

    @Override
    public int getStateLabel(int state) {
        Context context = getAppContext();
        Log.e("tools.app.network", "set tcp boot state " + state);

        ScriptRunner sr = new ScriptRunner(context);

        WifiOffDbHelper profiler = new WifiOffDbHelper(context, 1);
        PackEntry pe = profiler.getProfile();
        // With no saved profile, a fresh entry is built with nextRunTime 1. Its lastRunTime
        // decides below whether it is inserted or updated.
        if (pe == null) {
            pe = new PackEntry(null);
            pe.nextRunTime = 1L;
        }
        // Any non-zero state stores the current live kernel value, and state 0 clears it.
        if (state != 0)
            pe.startSchedule.tcp_congestion = KeyValueLookup.get("net.ipv4.tcp_congestion_control");
        else
            pe.startSchedule.tcp_congestion = null;

        if (state == 2) {
            // The exec result is written to a temp file under the app's data directory, copied to
            // sr.tcpPath as root, then removed, and the target is given mode 755.
            String supercharger = sr.exec(KeyValueLookup.get("net.ipv4.tcp_congestion_control"));
            boolean written = true;
            // Holding AbstractTcpPath.lock keeps the write, copy and chmod sequence from running
            // alongside other code that takes the same lock.
            synchronized (AbstractTcpPath.lock) {
                if (supercharger != null) {
                    try {
                        File f = new File(context.getApplicationInfo().dataDir + "/at_script_param.tmp");
                        BufferedWriter bw = new BufferedWriter(new FileWriter(f), 256);
                        bw.write(supercharger);
                        bw.close();
                        lib3c_root.copy(f.getAbsolutePath(), sr.tcpPath);
                        lib3c_root.delete(f.getAbsolutePath(), false);
                        lib3c_root.chmod("755", sr.tcpPath, true, false);
                    } catch (IOException e) {
                        // the script is not applied when it could not be written
                        written = false;
                    }
                }
            }

            // written is false only after an IOException. A null exec result leaves it true, so
            // apply still runs on whatever is at sr.tcpPath.
            if (written) {
                lib3c_root.runCommand("sh " + sr.tcpPath, true);
            }

            // Setting this bit is what makes getStateCount report 2 later.
            pe.nextRunTime |= 0x4000L;
        }
        else {
             // States 0 and 1 start loader mode 5 and clear the bit, so getStateCount reports at
             // most 1.
             new AppListLoader(5, sr, context).execute(new Void[0]);
             pe.nextRunTime &= ~0x4000L;
        }
        // A lastRunTime of -1 means there is no stored row yet, so the entry is inserted.
        // Otherwise the row with that id is updated.
        if (pe.lastRunTime == -1) {
            profiler.save(pe);
        }
        else {
            try {
                ContentValues values = new ContentValues();
                // The type column holds the flag bits and the profile column holds the entry's
                // string form.
                values.put("type", pe.nextRunTime);
                values.put("profile", pe.toString());
                // Update existing profile
                profiler.getDB().update("profile", values, "id = " + pe.lastRunTime, null);

                // When the flags are exactly 1 and no profile id is set yet, this row's id becomes
                // the current profile id.
                if (pe.nextRunTime == 1L && AppHelper.getProfileId() == -1L) {
                    AppHelper.setProfileId(pe.lastRunTime);
                }
            }
            catch (Exception e) {
                Log.w("tools.profiles", "Failed to update profile " + pe, e);
                try {
                    // If the update fails, the old row is deleted and lastRunTime is reset to -1,
                    // so save inserts a new row instead.
                    profiler.getDB().delete("profile", "id = '" + pe.lastRunTime + "'", null);
                }
                catch (Exception e1) {
                    Log.e("tools.profiles", "Failed to delete profile " + pe, e1);
                }
                pe.lastRunTime = -1;
                profiler.save(pe);
            }
        }

        profiler.close();

        // The boot receiver is refreshed after the profile changes, and the requested state is
        // returned unchanged.
        lib3c_boot_service.updateReceiverState(context);
        return state;
    }
}
