/*
 * Shows a per-app action dialog and routes each button to a launcher, file explorer, log reader,
 * settings or store. The constructor works out which companion app opened the dialog and reads the
 * package from a spec string. It then wires the buttons, hiding those that need root or log
 * permission or that would reopen the calling app. Background tasks hide the backup button or
 * reveal the logcat button later. onClick starts the chosen intent; most branches then dismiss,
 * while some return early and dismiss from a callback. show() does nothing unless an activity and
 * a package name are set.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ccc71.nm.R;

import lib3c.lib3c_root;

/**
 * The dialog is its own click listener, so every wired button lands in onClick and is told apart
 * there by view id.
 */
public final class AppActionsDialog extends AppDialog implements View.OnClickListener {

    /**
     * Null only when the spec was null; show() uses that to refuse to display.
     */
    public final Activity ownerActivity;
    /**
     * Either the whole spec or field 3 of a '|' record; null for a null spec, a record with 25 or
     * fewer fields, or a field 3 of "null".
     */
    public final String packageName;
    /**
     * Set to 0 by the constructor; the log branches treat 0 as not yet known and run a
     * BackgroundTask before calling showLog.
     */
    public int pid;

    public AppActionsDialog(Activity activity, String spec) {
        super(activity);
        // The AppDialog constructor has already run, but no layout or listener is set, so show()
        // later returns without displaying anything.
        if (spec == null) {
            ownerActivity = null;
            packageName = null;
            return;
        }
        String callingPackage;
        // A calling activity from another package wins outright; calls from this app fall through
        // to the extra or the activity's own class name.
        ComponentName cn = activity.getCallingActivity();
        if (cn != null && !cn.getPackageName().equals(activity.getPackageName()))
            callingPackage = cn.getPackageName();
        else {
            Intent intent = activity.getIntent();
            if (intent != null) {
                // Callers inside this app can name the real caller through this extra; without it
                // the activity's own class name is matched instead.
                String name = intent.getStringExtra("lib3c.calling");
                if (name == null)
                    name = activity.getClass().getName();

                // Prefix match on a class name, so for example
                // "lib3c.app.sqlite.activities.sqlite_tabs" maps to SQLITE and the SQL button
                // below is hidden. A name matching no prefix maps to this app's own package, which
                // hides none of the caller-specific buttons.
                if (name.startsWith("lib3c.app.log"))
                    callingPackage = PackageNames.LOG_READER;
                else if (name.startsWith("lib3c.app.task_manager"))
                    callingPackage = PackageNames.TASK_MANAGER;
                else if (name.startsWith("lib3c.app.sqlite"))
                    callingPackage = PackageNames.SQLITE;
                else if (name.startsWith("lib3c.app.usage_manager"))
                    callingPackage = PackageNames.USAGE;
                else if (name.startsWith("lib3c.app.network") || name.startsWith("ccc71.at.activities.network"))
                    callingPackage = PackageNames.NETWORK;
                else
                    callingPackage = activity.getPackageName();
            } else
                callingPackage = activity.getPackageName();
        }
        ownerActivity = activity;

        // A spec without '|', such as "com.example.app", is taken whole as the package name.
        if (spec.contains("|")) {
            String[] data = AppHelper.splitString(spec, '|');
            String pkg;
            // At least 26 fields are needed because indexes up to 25 are read below; a shorter
            // record leaves packageName null and the dialog will not show.
            if (data.length > 25) {
                // only the package name is kept, the other fields are parsed and discarded
                String name = data[0];
                try {
                    Integer.parseInt(data[1]);
                } catch (NumberFormatException ignored) {
                }
                data[2].equals("null");
                // The literal text "null" marks an absent package in the record and becomes a real
                // null.
                pkg = data[3];
                if (pkg.equals("null"))
                    pkg = null;
                data[4].equals("null");
                data[5].equals("null");
                data[6].equals("1");
                data[7].equals("1");
                AppHelper.parseLongOr(data[8], 0L);
                AppHelper.parseLongOr(data[9], 0L);
                AppHelper.parseLongOr(data[10], 0L);
                AppHelper.parseLongOr(data[11], 0L);
                try {
                    Integer.parseInt(data[12]);
                } catch (NumberFormatException ignored) {
                }
                try {
                    Integer.parseInt(data[13]);
                } catch (NumberFormatException ignored) {
                }
                try {
                    Integer.parseInt(data[14]);
                } catch (NumberFormatException ignored) {
                }
                try {
                    Integer.parseInt(data[15]);
                } catch (NumberFormatException ignored) {
                }
                AppHelper.parseLongOr(data[16], 0L);
                AppHelper.parseLongOr(data[17], 0L);
                AppHelper.parseLongOr(data[18], 0L);
                AppHelper.parseLongOr(data[19], 0L);
                AppHelper.parseLongOr(data[20], 0L);
                AppHelper.parseLongOr(data[21], 0L);
                try {
                    Integer.parseInt(data[22]);
                } catch (NumberFormatException ignored) {
                }
                try {
                    Integer.parseInt(data[23]);
                } catch (NumberFormatException ignored) {
                }
                data[24].equals("1");
                data[25].equals("1");
            }
            else {
                pkg = null;
            }

            packageName = pkg;
            // pid is 0 on both paths, which sends the log buttons through their BackgroundTask
            // branch.
            pid = 0;
        } else {
            packageName = spec;
            pid = 0;
        }

        // Must come before setContentView, since the window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.at_open_app);
        // Set click listener on "open" button
        View v = findViewById(R.id.button_open);
        if (v != null)
            v.setOnClickListener(this);
        // Without a launch intent (no package, or an app with no launcher entry) both the open and
        // view-log buttons are hidden. Later code only ever hides the view-log button again and
        // never shows it.
        Intent intent = packageName != null ? activity.getPackageManager().getLaunchIntentForPackage(packageName) : null;
        if (intent == null) {
            if (v != null)
                v.setVisibility(View.GONE);
            v = findViewById(R.id.button_open_log);
            if (v != null)
                v.setVisibility(View.GONE);
        }
        // Set click listener on "market" button
        v = findViewById(R.id.button_market);
        if (v != null)
            v.setOnClickListener(this);
        // Set click listener on "view log" button
        v = findViewById(R.id.button_open_log);
        if (v != null) {
            v.setOnClickListener(this);
            // && binds tighter than ||, so the button is hidden when there is neither root nor
            // READ_LOGS, or whenever the log reader itself opened the dialog.
            if (!lib3c_root.rootAvailable && activity.checkCallingOrSelfPermission(Manifest.permission.READ_LOGS) == PackageManager.PERMISSION_DENIED || callingPackage.equals(PackageNames.LOG_READER)) {
                v.setVisibility(View.GONE);
            }
            else
                v.setOnClickListener(this);
        }
        v = findViewById(R.id.button_open_sql);
        if (v != null) {
            // Needs root, and is hidden when the SQLite app is the caller so it does not open
            // itself again.
            if (!lib3c_root.rootAvailable || callingPackage.equals(PackageNames.SQLITE)) {
                v.setVisibility(View.GONE);
            }
            else
                v.setOnClickListener(this);
        }
        v = findViewById(R.id.button_open_usage);
        if (v != null) {
            // Only the caller check applies here; no root is required.
            if (callingPackage.equals(PackageNames.USAGE)) {
                v.setVisibility(View.GONE);
            }
            else
                v.setOnClickListener(this);
        }
        v = findViewById(R.id.button_open_firewall);
        if (v != null) {
            // Same rule as the SQL button: needs root and must not point back at the network
            // caller.
            if (!lib3c_root.rootAvailable || callingPackage.equals(PackageNames.NETWORK)) {
                v.setVisibility(View.GONE);
            }
            else
                v.setOnClickListener(this);
        }
        // Set click listener on "settings" button
        v = findViewById(R.id.button_settings);
        if (v != null)
            v.setOnClickListener(this);
        // Set click listener on "search" button
        v = findViewById(R.id.button_search);
        if (v != null)
            v.setOnClickListener(this);
        // Set click listener on "data" button
        v = findViewById(R.id.button_open_data);
        if (v != null) {
            v.setOnClickListener(this);
            // The listener is set first and the button then hidden without root, so it can never
            // be clicked in that case.
            if (!lib3c_root.rootAvailable)
                v.setVisibility(View.GONE);
        }
        // Set click listener on user_de "data" button
        v = findViewById(R.id.button_open_user_data);
        if (v != null) {
            v.setOnClickListener(this);
            if (!lib3c_root.rootAvailable)
                v.setVisibility(View.GONE);
        }
        // Set click listener on "app" button
        v = findViewById(R.id.button_open_app);
        if (v != null) {
            v.setOnClickListener(this);
            if (!lib3c_root.rootAvailable)
                v.setVisibility(View.GONE);
        }
        // Set click listener on "ext" button
        v = findViewById(R.id.button_open_ext);
        if (v != null) {
            v.setOnClickListener(this);
            // The button is wired first and then handed to a BackgroundTask, which works on it off
            // the constructor path.
            new BackgroundTask(this).execute(new View[]{v});
        }
        // Set click listener on "backup" button
        v = findViewById(R.id.button_open_backup);
        if (v != null) {
            v.setOnClickListener(this);
            v.requestLayout();
            // The lookup result only sets up the backup button, which is hidden when no backup
            // exists.
            NetworkTask task = new NetworkTask(packageName, results -> {
                View backup = findViewById(R.id.button_open_backup);
                if (backup != null && results.length == 0)
                    backup.setVisibility(View.GONE);
            });
            // The callback finds the button again by id rather than capturing v, because v is
            // reassigned by the steps that follow.
            task.execute();
        }
        // Set click listener on "details" button
        v = findViewById(R.id.button_details);
        // Hidden when the task manager is the caller, since this button would open its task viewer
        // again.
        if (v != null)
            if (callingPackage.equals(PackageNames.TASK_MANAGER)) {
                v.setVisibility(View.GONE);
            }
            else
                v.setOnClickListener(this);

        // Set click listener on "log" buttons
        if (lib3c_root.rootAvailable || activity.checkCallingOrSelfPermission(Manifest.permission.READ_LOGS) == PackageManager.PERMISSION_GRANTED) {
            if (pid == 0) {
                // false here, against true in onClick, is the second constructor argument; on
                // success the logcat button is shown and wired to this dialog.
                BackgroundTask task = new BackgroundTask(this, false, new ResultCallback() {
                    @Override
                    public void handle(boolean success) {
                        if (success) {
                            View view = findViewById(R.id.button_logcat);
                            if (view != null) {
                                view.setVisibility(View.VISIBLE);
                                view.setOnClickListener(AppActionsDialog.this);
                            }
                        }
                    }
                });
                task.execute();
            } else {
                v = findViewById(R.id.button_logcat);
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                    v.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Explorer is opened on the first backup found and the dialog is dismissed when it reports
     * back; with no backups it is dismissed right away.
     */
    public static void onBackupsFound(AppActionsDialog dialog, FileHandle[] results) {
        if (results.length > 0) {
            AppHelper.openExplorer(dialog.activity, results[0], new ResultCallback() {
                @Override
                public void handle(boolean success) {
                    dialog.dismiss();
                }
            });
        }
        else {
            dialog.dismiss();
        }
    }

    /**
     * Delegates to onBackupsFound.
     */
    public static void handleResults(AppActionsDialog dialog, FileHandle[] results) { onBackupsFound(dialog, results); }

    /**
     * Exposes the inherited activity field to callers outside this class.
     */
    public static Activity getActivity(AppActionsDialog dialog) {
        return dialog.activity;
    }

    /**
     * Targets the log reader class inside this app when it is on the classpath and otherwise names
     * it in the separate log reader package. The pid goes as a string extra. If starting fails, a
     * confirm dialog offers to install the log reader from the store.
     */
    public final void showLog(int processId) {
        // Start the log reader activity
        Activity activity = this.activity;
        Intent intent = new Intent("lib3c.show_log");
        try {
            intent.setClass(activity, Class.forName("lib3c.app.log_reader.logreader"));
        }
        catch (ClassNotFoundException ignored) {
            intent.setClassName(PackageNames.LOG_READER, "lib3c.app.log_reader.logreader");
        }
        intent.putExtra("ccc71.at.pid", String.valueOf(processId));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e("3c.ui.utils", "Failed to start log activity: ", e);
            new ConfirmDialog(activity, activity.getString(R.string.text_install_feature, "3C Logs"),
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void ok(String text, boolean checked) {
                            CommonUtils.launchPlayStore(activity, PackageNames.LOG_READER, checked);
                        }
                    }, true);
        }
    }

    /**
     * @see app.core.AppDialog#getAndroidIcons()
     */
    @Override
    public final int[][] getAndroidIcons() {
        // Each row holds a button id followed by two drawable ids, the second being the _light
        // variant; buttons are matched by id, so a new button needs a row here to get an icon.
        return new int[][]{
            { R.id.button_details, R.drawable.action_search, R.drawable.action_search_light},
            { R.id.button_open, R.drawable.av_play, R.drawable.av_play_light },
            { R.id.button_logcat, R.drawable.collections_view_as_list, R.drawable.collections_view_as_list_light },
            { R.id.button_open_log, R.drawable.content_paste, R.drawable.content_paste_light },
            { R.id.button_market, R.drawable.ic_store, R.drawable.ic_store_light },
            { R.id.button_open_sql, R.drawable.ic_db, R.drawable.ic_db_light },
            { R.id.button_open_usage, R.drawable.ic_alarm, R.drawable.ic_alarm_light },
            { R.id.button_open_firewall, R.drawable.holo_firewall, R.drawable.holo_firewall_light },
            { R.id.button_search, R.drawable.action_search, R.drawable.action_search_light },
            { R.id.button_open_data, R.drawable.ic_folder_data, R.drawable.ic_folder_data_light },
            { R.id.button_open_user_data, R.drawable.ic_folder_user, R.drawable.ic_folder_user_light },
            { R.id.button_open_backup, R.drawable.ic_backup, R.drawable.ic_backup_light},
            { R.id.button_open_ext, R.drawable.ic_folder, R.drawable.ic_folder_light },
            { R.id.button_open_app, R.drawable.ic_folder_app, R.drawable.ic_folder_app_light },
            { R.id.button_settings, R.drawable.ic_action_settings, R.drawable.ic_action_settings_light }
        };
    }

    @Override
    public final void onClick(View view) {
        int id = view.getId();

        // Branches that end in return skip the dismiss() at the bottom and either dismiss from a
        // callback or leave the dialog open; the rest fall through to it.
        if (id == R.id.button_open) {
            try {
                // getLaunchIntentForPackage can return null for a package with no launcher entry;
                // the Throwable catch turns any such failure into a toast.
                ownerActivity.startActivity(ownerActivity
                        .getPackageManager().getLaunchIntentForPackage(packageName));
            } catch (Throwable ex) {
                Log.e("3c.ui", "Could not launch package " + packageName);
                Toast.makeText(ownerActivity, R.string.text_op_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.button_open_user_data) {
            // Paths are built by appending packageName to a fixed base path such as /data/data/;
            // the dialog is dismissed only once the explorer callback reports back.
            AppHelper.openExplorer(activity, AppHelper.openFileSource("/data/user_de/0/" + packageName),
                                   new ResultCallback() {
                                       @Override
                                       public void handle(boolean success) {
                                           AppActionsDialog.this.dismiss();
                                       }
                                   });
            return;
        } else if (id == R.id.button_open_data) {
            AppHelper.openExplorer(activity, AppHelper.openFileSource("/data/data/" + packageName),
                                   new ResultCallback() {
                                       @Override
                                       public void handle(boolean success) {
                                           AppActionsDialog.this.dismiss();
                                       }
                                   });
            return;
        } else if (id == R.id.button_open_ext) {
            // getParentFile() opens the folder that holds the app's external folder rather than
            // the folder itself.
            AppHelper.openExplorer(activity, AppHelper.openFileSource("/sdcard/Android/data/" + packageName).getParentFile(),
                                   new ResultCallback() {
                                       @Override
                                       public void handle(boolean success) {
                                           AppActionsDialog.this.dismiss();
                                       }
                                   });
            return;
        } else if (id == R.id.button_open_app) {
            // The dialog is passed in with the value 6; this branch returns, so the dialog is not
            // dismissed here.
            AppListLoader task = new AppListLoader(AppActionsDialog.this, 6);
            task.execute();
            return;
        } else if (id == R.id.button_open_log) {
            try {
                // The app is launched first and its log shown after; a failed launch dismisses and
                // returns so no log is shown for an app that did not start.
                ownerActivity.startActivity(ownerActivity
                        .getPackageManager().getLaunchIntentForPackage(packageName));
            } catch (Exception ex) {
                Log.e("3c.ui", "Could not launch package " + packageName, ex);
                Toast.makeText(ownerActivity, R.string.text_op_failed, Toast.LENGTH_SHORT).show();
                dismiss();
                return;
            }
            if (pid == 0) {
                BackgroundTask task = new BackgroundTask(this, true, new ResultCallback() {
                    @Override
                    public void handle(boolean success) {
                        // pid is read when the callback runs, not when it is created, so a value
                        // set meanwhile is the one used.
                        if (success)
                            showLog(pid);
                    }
                });
                task.execute();
            } else {
                showLog(pid);
            }
        } else if (id == R.id.button_logcat) {
            if (pid == 0) {
                BackgroundTask task = new BackgroundTask(this, true, new ResultCallback() {
                    @Override
                    public void handle(boolean success) {
                        if (success)
                            showLog(pid);
                    }
                });
                task.execute();
            } else {
                showLog(pid);
            }
        } else if (id == R.id.button_details) {
            // Typed as Object so the instanceof checks below can accept either an Activity or a
            // Fragment as the host.
            Object host = this.activity;
            ResultCallback callback = new ResultCallback() {
                @Override
                public void handle(boolean success) {
                    AppActionsDialog.this.dismiss();
                }
            };
            Activity hostActivity = null;
            Context context = null;
            Context applicationContext;
            Fragment fragment;
            // The task viewer can be started from an activity or from a fragment
            if (host instanceof Activity) {
                hostActivity = (Activity) host;
                applicationContext = hostActivity.getApplicationContext();
                context = hostActivity;
                fragment = null;
            } else if (host instanceof Fragment) {
                fragment = (Fragment) host;
                hostActivity = fragment.getActivity();
                // A fragment that is not attached yields a null activity, which leads to the
                // logged error below rather than a crash.
                applicationContext = hostActivity != null ? hostActivity.getApplicationContext() : null;
                context = hostActivity;
            } else {
                fragment = null;
                applicationContext = null;
            }
            if (context != null && applicationContext != null) {
                Intent intent = new Intent("lib3c.show_task");
                try {
                    intent.setClass(applicationContext, Class.forName("lib3c.app.task_manager.activities.task_viewer"));
                }
                catch (ClassNotFoundException ignored) {
                    intent.setClassName(PackageNames.TASK_MANAGER, "lib3c.app.task_manager.activities.task_viewer");
                }
                intent.putExtra("ccc71.at.packagename", packageName);
                try {
                    if (fragment != null) {
                        // Request code 101 is used for both hosts; starting from the fragment
                        // sends the result to that fragment rather than to its activity.
                        fragment.startActivityForResult(intent, 101);
                    } else {
                        hostActivity.startActivityForResult(intent, 101);
                    }
                    // Dismisses only after a successful start; on failure the dialog stays open
                    // under the install prompt.
                    callback.handle(true);
                } catch (Exception e) {
                    Log.e("3c.ui.utils", "Could not launch package process details for " + packageName, e);
                    // Copied to a final local so the anonymous listener can capture it.
                    final Activity myactivity = hostActivity;
                    new ConfirmDialog(hostActivity, applicationContext.getString(R.string.text_install_feature, "3C Task Manager"),
                                      new ConfirmDialog.ConfirmListener() {
                                          @Override
                                          public void ok(String text, boolean checked) {
                                              CommonUtils.launchPlayStore(myactivity, PackageNames.TASK_MANAGER, checked);
                                          }
                                      }, true);
                }
            } else {
                Log.e("3c.ui", "Cannot start manage app, no activity or fragment",
                        new IllegalArgumentException("requires fragment or activity"));
            }
            return;
        } else if (id == R.id.button_open_backup) {
            BackupSelectDialog dlg = new BackupSelectDialog(activity, packageName);
            // The listener gets this dialog and the value 16 and takes over once a backup is
            // picked; this branch returns, so the dialog stays open meanwhile.
            dlg.listener = new BackupListener(this, 16);
            dlg.show();
            return;
        } else if (id == R.id.button_settings) {
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // NEW_TASK opens the system app-details screen in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Builds a package: URI from the bare package name, the form the app-details
                // settings action reads.
                intent.setData(Uri.fromParts("package", packageName, null));
                ownerActivity.startActivity(intent);
            } catch (Exception ex) {
                Log.e("3c.ui", "Could not launch package " + packageName + " settings", ex);
                CommonUtils.showToastRes(ownerActivity, R.string.text_op_failed);
            }
        } else if (id == R.id.button_open_sql) {
            // The SQL, usage and firewall branches share a pattern: prefer the class inside this
            // app, else name it in its own package, pass the package as "app.package", dismiss on
            // success, and offer a store install on failure.
            Activity activity = this.activity;
            ResultCallback callback = new ResultCallback() {
                @Override
                public void handle(boolean success) {
                    AppActionsDialog.this.dismiss();
                }
            };
            final Activity myactivity = activity;
            Intent intent = new Intent("lib3c.sql");
            try {
                intent.setClass(activity, Class.forName("lib3c.app.sqlite.activities.sqlite_tabs"));
            }
            catch (ClassNotFoundException ignored) {
                intent.setClassName(PackageNames.SQLITE, "lib3c.app.sqlite.activities.sqlite_tabs");
            }
            intent.putExtra("app.package", packageName);
            try {
                activity.startActivity(intent);
                callback.handle(true);
            } catch (Exception e) {
                new ConfirmDialog(activity, activity.getString(R.string.text_install_feature, "3C SQLite Manager"),
                                  new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void ok(String text, boolean checked) {
                        CommonUtils.launchPlayStore(myactivity, PackageNames.SQLITE, checked);
                    }
                }, true);
            }
            return;
        } else if (id == R.id.button_open_usage) {
            Activity activity = this.activity;
            ResultCallback callback = new ResultCallback() {
                @Override
                public void handle(boolean success) {
                    AppActionsDialog.this.dismiss();
                }
            };
            final Activity myactivity = activity;
            Intent intent = new Intent("lib3c.usage");
            try {
                intent.setClass(activity, Class.forName("lib3c.app.usage_manager.activities.usage_manager"));
            }
            catch (ClassNotFoundException ignored) {
                intent.setClassName(PackageNames.USAGE, "lib3c.app.usage_manager.activities.usage_manager");
            }
            intent.putExtra("app.package", packageName);
            try {
                activity.startActivity(intent);
                callback.handle(true);
            } catch (Exception e) {
                new ConfirmDialog(activity, activity.getString(R.string.text_install_feature, "3C Usage Manager"),
                                  new ConfirmDialog.ConfirmListener() {
                                      @Override
                                      public void ok(String text, boolean checked) {
                                          CommonUtils.launchPlayStore(myactivity, PackageNames.USAGE, checked);
                                      }
                                  }, true);
            }
            return;
        } else if (id == R.id.button_open_firewall) {
            Activity activity = this.activity;
            ResultCallback callback = new ResultCallback() {
                @Override
                public void handle(boolean success) {
                    AppActionsDialog.this.dismiss();
                }
            };
            final Activity myactivity = activity;
            Intent intent = new Intent("lib3c.firewall");
            try {
                intent.setClass(activity, Class.forName("ccc71.at.activities.network.at_network_tabs"));
            }
            catch (ClassNotFoundException ignored) {
                intent.setClassName(PackageNames.NETWORK, "ccc71.at.activities.network.at_network_tabs");
            }
            intent.putExtra("app.package", packageName);
            try {
                activity.startActivity(intent);
                callback.handle(true);
            } catch (Exception e) {
                new ConfirmDialog(activity, activity.getString(R.string.text_install_feature, "3C Network Manager"),
                                  new ConfirmDialog.ConfirmListener() {
                                      @Override
                                      public void ok(String text, boolean checked) {
                                          CommonUtils.launchPlayStore(myactivity, PackageNames.NETWORK, checked);
                                      }
                                  }, true);
            }
            return;
        } else if (id == R.id.button_search) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The engine depends on this app's own package name: a name ending in "huawei"
                // gets a Qwant query, any other a Google query, with packageName appended to the
                // URL.
                if (ownerActivity.getPackageName().endsWith("huawei"))
                    intent.setData(Uri.parse("https://www.qwant.com/?q=" + packageName));
                else
                    intent.setData(Uri.parse("http://www.google.com/search?q=" + packageName));
                ownerActivity.startActivity(intent);
            } catch (Exception ex) {
                Log.e("3c.ui", "Failed to start Internet activity for " + packageName + ": " + ex.getMessage());
                Toast.makeText(ownerActivity, R.string.text_op_failed, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.button_market) {
            try {
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                intent.setData(Uri.parse(activity.getString(R.string.text_store_url) + packageName));
                activity.startActivity(intent);
            } catch (Exception storeException) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    Log.e("3c.ui", "Failed to start market activity for " + packageName + ": "+ex.getMessage());
                    Toast.makeText(activity, R.string.text_op_failed, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }

        dismiss();
    }

    @Override
    public final void show() {
        // Blocks display for a null spec or an unusable package, both of which leave a field null
        // in the constructor.
        if (ownerActivity == null || packageName == null) {
            return;
        }

        super.show();
    }

    /** Boolean result callback of this dialog's tasks, written as handle(success). */
    public abstract static class ResultCallback extends BooleanCallback {
        public abstract void handle(boolean success);

        /**
         * Maps the inherited onResult onto handle, so the anonymous callbacks in this class only
         * implement handle(success).
         */
        @Override
        public void onResult(boolean result) {
            handle(result);
        }
    }
}
