/*
 * runs one of three background jobs picked by mode, passing results from doInBackground to
 * onPostExecute through the untyped fields result, data, extra and items, whose meaning depends on
 * the mode. Mode 0 loads a cached app icon for a firewall list row and shows it, dimmed when the
 * app is checked; mode 3 makes the destination directory, lists the source files and starts an
 * Installer to move them; any other mode reads the translation keys, the saved translations for
 * the current locale and the US English strings, orders the keys by status and fills the
 * translation table.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import ccc71.nm.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import lib3c.ui.settings.activities.lib3c_translate;
import lib3c.ui.settings.activities.lib3c_versioning;
import lib3c.ui.settings.lib3c_ui_settings;

public final class TranslationLoadTask extends BackgroundTask4 {
   /**
    * the row View in mode 0, the listed source files in mode 3, otherwise the saved translation
    * for each key, in the same order as items.
    */
   public Object result;
   public final int mode;
   public final Object target;
   /**
    * the image view in mode 0, the destination in mode 3, otherwise the US English string for each
    * key.
    */
   public Object data;
   /**
    * the loaded Drawable in mode 0, the source in mode 3, otherwise the display order as key
    * indexes.
    */
   public Object extra;
   /**
    * the app info in mode 0, the files to move in mode 3, otherwise the key names that exist as
    * string resources.
    */
   public Object items;

   public TranslationLoadTask(Object target, int mode) { super();
      this.mode = mode;
      this.target = target;
   }

   /**
    * fixes mode 3 and starts items as an empty list that onPostExecute fills with the listed
    * files.
    */
   public TranslationLoadTask(lib3c_ui_settings activity, FileHandle destination, FileHandle source) { super();
      this.mode = 3;
      this.data = destination;
      this.extra = source;
      this.target = activity;
      this.items = new ArrayList();
   }

   @Override
   public final Object doInBackground(Object[] params) {
      int mode = this.mode;
      Object target = this.target;
      switch (mode) {
         case 0: {
            // the adapter refers to its fragment weakly; a collected fragment, a detached activity
            // or a cancel skips loading, leaving extra null so nothing is shown.
            FirewallFragment fragment = (FirewallFragment) ((FirewallListAdapter) target).activityRef.get();
            if (fragment != null && fragment.getActivity() != null && !this.isCancelled()) {
               // params must hold the app info, row view and image view in that order; they are
               // stored before the null check so onPostExecute can still release the row.
               BaseAppInfo appInfo = (BaseAppInfo) params[0];
               this.items = appInfo;
               this.result = (View) params[1];
               this.data = (AppCompatImageView) params[2];
               if (appInfo != null && !this.isCancelled()) {
                  AppDatabase database = fragment.database;
                  ApplicationInfo info = ((BaseAppInfo) this.items).appInfo;
                  this.extra = database.getCachedIcon(info.packageName, AppInfoUtils.getSourceApkPath(info));
               }
            }
            return null;
         }
         case 3: {
            ((FileNode) (FileHandle) this.data).ensureDirectory();
            this.result = ((FileNode) (FileHandle) this.extra).listFiles();
            return null;
         }
         default: {
            lib3c_translate app = (lib3c_translate) target;
            lib3c_translate[] activities = { app };
            String keysPath = app.getApplicationInfo().dataDir + "/translations.txt";
            // the saved translations file path is built from the key file path plus the locale's
            // language and country, so each locale has its own file.
            AppHelper.installBinary(app, "translations.txt", keysPath);
            String localePath = StringHelper.builderOf(keysPath, ".").append(app.locale.getLanguage()).append("-")
                  .append(app.locale.getCountry()).append(".txt").toString();
            this.items = DrawableUtils.readLines(keysPath);
            ArrayList<String> knownKeys = new ArrayList<>();
            Context context = app.getApplicationContext();
            String packageName = context.getPackageName();
            // getIdentifier returns 0 for a name with no string resource, so keys with no matching
            // string in this package are dropped and items becomes the filtered array.
            for (String key : (String[]) this.items) {
               if (context.getResources().getIdentifier(key, "string", packageName) > 0) {
                  knownKeys.add(key);
               }
            }
            this.items = knownKeys.toArray(new String[0]);

            File file = new File(localePath);
            BufferedReader reader = null;
            String[] lines;
            try {
               reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8), 20);
               ArrayList<String> readLines = new ArrayList<>();
               while (true) {
                  String line = reader.readLine();
                  if (line == null) {
                     break;
                  }
                  readLines.add(line);
               }
               lines = readLines.toArray(new String[0]);
            } catch (IOException e) {
               Log.e("3c.files", "Cannot load array from file " + file.getPath());
               lines = new String[0];
            } finally {
               if (reader != null) {
                  try {
                     reader.close();
                  } catch (Exception ignored) {
                  }
               }
            }

            String header;
            if (lines.length > 0) {
               header = lines[0];
            } else {
               header = null;
            }
            // saved translations only count when written for the installed version
            if (header == null || !header.startsWith("version:")
                  || !header.substring(8).equals(lib3c_versioning.getInstalledVersion())) {
               lines = null;
            }

            int keyCount = ((String[]) this.items).length;
            // every slot starts as an empty string, so keys absent from the file stay empty rather
            // than null.
            this.result = new String[keyCount];
            for (int i = 0; i < keyCount; i++) {
               ((String[]) this.result)[i] = "";
            }
            if (lines != null) {
               // the first line is the version header, the rest are key:value pairs
               for (int i = 1; i < lines.length; i++) {
                  // splits at the first colon only, so values may hold colons and lines without
                  // one are skipped; e.g. title:A:B gives key title and value A:B.
                  int separator = lines[i].indexOf(':');
                  if (separator != -1) {
                     String key = lines[i].substring(0, separator);
                     String value = lines[i].substring(separator + 1);
                     int index;
                     // a linear search over the filtered keys; a key not found is ignored, and a
                     // repeated key keeps the value from its last line.
                     for (index = 0; index < keyCount && !((String[]) this.items)[index].equals(key); index++) {
                     }
                     if (index < keyCount) {
                        ((String[]) this.result)[index] = value.replace("\\n", "\n");
                     }
                  }
               }
            }

            Resources resources = activities[0].getResources();
            // a copy of the configuration set to Locale.US builds a second Resources so the
            // English text of each key can be read beside the localized one.
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = Locale.US;
            Resources englishResources = new Resources(resources.getAssets(), resources.getDisplayMetrics(), configuration);
            int length = ((String[]) this.items).length;
            // an English slot stays null when the key has no identifier and becomes empty when the
            // lookup throws.
            this.data = new String[length];
            for (int i = 0; i < length; i++) {
               int identifier = englishResources.getIdentifier(((String[]) this.items)[i], "string",
                     activities[0].getPackageName());
               if (identifier != 0) {
                  try {
                     ((String[]) this.data)[i] = englishResources.getString(identifier);
                  } catch (Exception e) {
                     ((String[]) this.data)[i] = "";
                  }
               }
            }
            // reapplies the selected locale to the shared assets
            configuration.locale = activities[0].locale;
            new Resources(englishResources.getAssets(), englishResources.getDisplayMetrics(), configuration);

            ArrayList<Integer> untranslated = new ArrayList<>();
            ArrayList<Integer> translated = new ArrayList<>();
            ArrayList<Integer> localized = new ArrayList<>();
            // compares each key with the string the activity shows now: a non-empty saved
            // translation that differs makes it translated; otherwise an English original that
            // differs makes it localized; anything else, including a null original, is
            // untranslated. E.g. shown Enregistrer, English Save and saved empty gives localized,
            // while saved Sauver gives translated.
            for (int i = 0; i < length; i++) {
               int identifier = activities[0].getResources()
                     .getIdentifier(((String[]) this.items)[i], "string", activities[0].getPackageName());
               String current;
               if (identifier != 0) {
                  try {
                     current = activities[0].getString(identifier);
                  } catch (Exception e) {
                     current = "";
                  }
               } else {
                  current = "";
               }
               String translation = ((String[]) this.result)[i];
               if (translation != null && !translation.isEmpty() && !((String[]) this.result)[i].equals(current)) {
                  translated.add(Integer.valueOf(i));
               } else {
                  String original = ((String[]) this.data)[i];
                  if (original != null && !original.equals(current)) {
                     localized.add(Integer.valueOf(i));
                  } else {
                     untranslated.add(Integer.valueOf(i));
                  }
               }
            }

            // display order: untranslated first, then translated, then localized
            this.extra = new int[length];
            // each index lands in exactly one of the three lists, so the fills below write exactly
            // length entries.
            int position = 0;
            for (int i = 0; i < untranslated.size(); i++) {
               ((int[]) this.extra)[position] = untranslated.get(i);
               position++;
            }
            for (int i = 0; i < translated.size(); i++) {
               ((int[]) this.extra)[position] = translated.get(i);
               position++;
            }
            for (int i = 0; i < localized.size(); i++) {
               ((int[]) this.extra)[position] = localized.get(i);
               position++;
            }
            return null;
         }
      }
   }

   @Override
   public final void onCancelled() {
      switch (this.mode) {
         case 0:
            // removing the row here, as onPostExecute does, keeps pendingLoaders from holding rows
            // whose load was cancelled.
            super.onCancelled();
            ((FirewallListAdapter) this.target).pendingLoaders.remove((View) this.result);
            return;
         default:
            super.onCancelled();
      }
   }

   @Override
   public final void onPostExecute(Object object) {
      switch(this.mode) {
         case 0:
            this.onPostExecute((Void)object);
            return;
         case 3:
            this.onPostExecute((Void)object);
            return;
         default:
            this.onPostExecute((Void)object);
            return;
      }
   }

   public final void onPostExecute(Void unused) {
      int mode = this.mode;
      Object target = this.target;
      switch (mode) {
         case 0: {
            // the icon is shown only when one was loaded and the task was not cancelled; a checked
            // app gets alpha 160 of 255, about 63% opacity, and the row view leaves pendingLoaders
            // either way.
            if ((Drawable) this.extra != null && !this.isCancelled()) {
               if (((BaseAppInfo) this.items).checked) {
                  ((Drawable) this.extra).setAlpha(160);
               } else {
                  ((Drawable) this.extra).setAlpha(255);
               }
               ((AppCompatImageView) this.data).setImageDrawable((Drawable) this.extra);
            }
            ((FirewallListAdapter) target).pendingLoaders.remove((View) this.result);
            return;
         }
         case 3: {
            FileHandle[] files = (FileHandle[]) this.result;
            // a null listing moves nothing; otherwise the listed files are added to the list given
            // to the Installer.
            if (files != null) {
               ((ArrayList) this.items).addAll(Arrays.asList(files));
               Activity activity = (Activity) target;
               ArrayList items = (ArrayList) this.items;
               FileHandle destination = (FileHandle) this.data;
               // clears the shared stop and error flags in CommonUtils before a new Installer
               // runs, so a previous run's values do not carry over.
               CommonUtils.stopRequested = false;
               CommonUtils.errorOccurred = false;
               new Installer(activity, activity.getString(R.string.text_moving), items, destination).executeParallel(new Void[0]);
            }
            return;
         }
         default: {
            AppCompatActivity activity = (lib3c_translate) target;
            ListView view = (ListView) activity.findViewById(R.id.translation_table);
            // 262144 is FOCUS_AFTER_DESCENDANTS, so the rows' child views get focus before the
            // list itself.
            view.setDescendantFocusability(262144);
            String[] keys = (String[]) this.items;
            String[] translations = (String[]) this.result;
            String[] originals = (String[]) this.data;
            int[] order = (int[]) this.extra;
            TranslationAdapter adapter = new TranslationAdapter();
            adapter.activityRef = new WeakReference<>((lib3c_translate) activity);
            adapter.keys = keys;
            adapter.translations = translations;
            adapter.originals = originals;
            adapter.order = order;
            view.setAdapter(adapter);
            // 8 is View.GONE, hiding the progress indicator once the table has its adapter.
            activity.findViewById(R.id.progress_indicator).setVisibility(8);
            return;
         }
      }
   }
}
