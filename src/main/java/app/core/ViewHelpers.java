/*
 * Static UI helpers for dialogs, search and power settings. The largest is setupSearchView, which
 * wires listeners and searchable info into a new search view and styles its hint with a sized
 * search icon. It then installs the view in a menu item and expands or collapses it depending on
 * whether a query was passed. requestDozeWhitelisting tries three system settings screens in turn
 * and stops at the first one that starts. The remaining helpers build a cancel/OK button bar,
 * start a settings zip task, hide the keyboard and test for large screens.
 */
package app.core;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SearchView;

import ccc71.nm.R;

import lib3c.ui.settings.lib3c_ui_settings;
import lib3c.ui.widgets.lib3c_search_view;

public abstract class ViewHelpers {
  /**
   * Builds a horizontal bar with Cancel (id button2), an optional explorer button when extra is
   * true, and OK (id button1). All buttons share one listener, which must tell them apart by id,
   * and the explorer button has none.
   */
  public static LinearLayout createButtonBar(Context context, View.OnClickListener listener, boolean extra) {
    LinearLayout llExport = new LinearLayout(context);
    int w = 1;
    int h = -1;
    // The -1 and -2 values are MATCH_PARENT and WRAP_CONTENT; with full width and an equal weight
    // of 1 each, the buttons end up sharing the bar's width equally.
    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(-1, -2, w);

    AppCompatButton bt = new AppCompatButton(context);
    bt.setText(android.R.string.cancel);
    bt.setId(android.R.id.button2);
    bt.setOnClickListener(listener);
    llExport.addView(bt, p);

    if (extra) {
      bt = new AppCompatButton(context);
      bt.setText(R.string.activity_explorer);
      bt.setOnClickListener(listener);
      // Unlike the other two buttons, this one's height is MATCH_PARENT and it gets no id.
      llExport.addView(bt, new LinearLayout.LayoutParams(h, -1, w));
    }

    p = new LinearLayout.LayoutParams(h, -2, w);
    bt = new AppCompatButton(context);
    bt.setText(android.R.string.ok);
    bt.setId(android.R.id.button1);
    bt.setOnClickListener(listener);
    llExport.addView(bt, p);

    return llExport;
  }

  /**
   * Passes the settings activity both as context and as a further argument, hands cb to the task,
   * and runs it through executeParallel.
   */
  public static void startZipping(lib3c_ui_settings context, CompletionCallback cb) {
    (new SettingsZipTask(context, context.getString(R.string.text_zipping), context, cb)).executeParallel();
  }

  /**
   * Try to hide a keyboard for the provided view
   *
   * @param context the UI context
   * @param search  the search view
   */
  public static void hideKeyboard(Context context, lib3c_search_view search) {
    // Any exception here is swallowed, so hiding the keyboard is best-effort.
    try {
      // helper function to make sure keyboard is closed.
      InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
      if (mgr != null) {
        mgr.hideSoftInputFromWindow(search.getWindowToken(), 0);
      }
      search.setSelected(true);
    }
    catch (Exception e) {
      // Ignore
    }
  }

  /**
   * Gets if current device layout is considered to be a large screen
   *
   * @param activity the current activity
   * @return true if current device is considered a large screen
   */
  public static boolean isLargeScreen(Context activity) {
    // consider large devices all layouts that are large or bigger
    int screenLayout = activity.getResources().getConfiguration().screenLayout;
    // The size bits are SMALL 1, NORMAL 2, LARGE 3, XLARGE 4, so a value of 4 gives true and 2
    // gives false; an undefined size of 0 counts as not large.
    return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
  }

  /**
   * Needs a non-null item; the returned view is already installed as that item's action view.
   */
  public static lib3c_search_view setupSearchView(Activity context, int hint, String query, MenuItem item, SearchView.OnQueryTextListener listener, SearchListener onClose, SearchListener onSuggestions) {
    final lib3c_search_view search = new lib3c_search_view(context);

    search.setOnQueryTextListener(listener);
    search.setOnCloseListener(onClose);
    String cHint = null;
    // A hint of 0 means no custom hint, so the generic search label is used instead.
    if (hint != 0) {
      cHint = context.getString(hint);
    }
    if (cHint == null) {
      cHint = context.getString(R.string.menu_text_search);
    }
    // Associate searchable configuration with the SearchView
    SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);
    if (searchManager != null) {
      search.setSearchableInfo(searchManager.getSearchableInfo(context.getComponentName()));
    }
    // Turning off suggestions keeps the keyboard's own word suggestions out of the search text.
    search.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_CLASS_TEXT);
    search.setQueryHint(cHint);
    search.setOnSuggestionListener(onSuggestions);
    // no full-screen extract UI for the keyboard
    search.setImeOptions(search.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

    String tab = null;
    // Only activities implementing OptionalMarker load saved suggestions, and they use the fixed
    // key below.
    if ((context instanceof OptionalMarker)) {
      tab = "ui.hidden.tabs.net";
    }
    if (tab != null) {
      search.loadSuggestions(tab);
    }

    // hint should be shown in the AutoCompleteTextView
    AutoCompleteTextView searchEdit = (AutoCompleteTextView) search.findViewById(androidx.appcompat.R.id.search_src_text);
    if (searchEdit != null) {
      searchEdit.setTypeface(Typeface.DEFAULT);
      searchEdit.setTextSize(AppHelper.getFontSize());
      Drawable drawable;
      if (AppHelper.isLightTheme()) {
        drawable = DrawableUtils.getDrawableSafe(context, R.drawable.action_search_light);
      }
      else {
        drawable = DrawableUtils.getDrawableSafe(context, R.drawable.action_search);
      }
      /* size the search icon to the text and tint it */
      int bsize = (int) (1.25 * searchEdit.getTextSize());
      drawable.setBounds(0, 0, bsize, bsize);
      drawable.setColorFilter(0xAAAAAAAA, PorterDuff.Mode.SRC_IN);

      // Three spaces leave a slot for the icon: the ImageSpan replaces the middle character (index
      // 1 to 2), keeping one space on each side before the hint text is appended.
      SpannableStringBuilder ssb = new SpannableStringBuilder("   ");
      ssb.setSpan(new ImageSpan(drawable), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
      ssb.append(cHint);
      searchEdit.setHint(ssb);
    }

    item.setActionView(search);
    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    /* if there's a query transmitted when we're instantiating, expand it and set query */
    if (query != null) {
      item.expandActionView();
      search.setIconified(false);
      // Passing false sets the text without submitting it to the query listener.
      search.setQuery(query, false);
      // Focus is cleared so the restored query is shown without the field keeping input focus.
      search.clearFocus();
    }
    else {
      /* otherwise iconify */
      item.collapseActionView();
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_ALWAYS);
      item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      search.setIconified(true);
      search.setQuery(null, false);
      search.clearFocus();
    }

    // Both icons are swapped for light- or dark-theme drawables; a missing view only logs a
    // warning.
    AppCompatImageView closeView = (AppCompatImageView) search.findViewById(androidx.appcompat.R.id.search_button);
    if (closeView != null) {
      if (AppHelper.isLightTheme()) {
        closeView.setImageResource(R.drawable.action_search_light);
      }
      else {
        closeView.setImageResource(R.drawable.action_search);
      }
    }
    else {
      Log.w("3c.ui", "Cannot set search icon, view not found");
    }
    closeView = (AppCompatImageView) search.findViewById(androidx.appcompat.R.id.search_close_btn);
    if (closeView != null) {
      if (AppHelper.isLightTheme()) {
        closeView.setImageResource(R.drawable.navigation_cancel_light);
      }
      else {
        closeView.setImageResource(R.drawable.navigation_cancel);
      }
    }
    else {
      Log.w("3c.ui", "Cannot set search close icon, view not found");
    }

    return search;
  }

  /**
   * Call the Android request doze white-listing activity
   *
   * @param context the context to be used for the intent
   */
  public static void requestDozeWhitelisting(Context context) {
    // The battery-optimization exemption calls used below exist only from API 23.
    if (Build.VERSION.SDK_INT < 23) {
      return;
    }

    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    String packageName = context.getPackageName();
    // An app that is already exempt returns early; a null PowerManager still goes on to the
    // request.
    if (pm != null && pm.isIgnoringBatteryOptimizations(packageName)) {
      return;
    }

    AppHelper.writeLog("Requesting Doze white-listing");
    Intent intent = new Intent();
    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
    if (!(context instanceof Activity))
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setData(Uri.parse("package:" + packageName));
    try {
      context.startActivity(intent);
    }
    catch (Exception e) {
      Log.e("3c.ui", "Cannot start doze request white-listing activity");
      AppHelper.writeLog("Cannot start doze request white-listing activity");

      // Falls back from the per-app request, to the exemption list, to the battery saver screen;
      // each reuses the same intent without the package URI.
      intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
      // addFlags ORs the flag in, so adding it again on each fallback changes nothing.
      if (!(context instanceof Activity))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setData(null);
      try {
        context.startActivity(intent);
      }
      catch (Exception e1) {
        Log.e("3c.ui", "Cannot start doze white-listing activity");
        AppHelper.writeLog("Cannot start doze white-listing activity");

        intent.setAction(Settings.ACTION_BATTERY_SAVER_SETTINGS);
        if (!(context instanceof Activity))
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(null);
        try {
          context.startActivity(intent);
        }
        catch (Exception e2) {
          Log.e("3c.ui", "Cannot start battery saver activity");
          AppHelper.writeLog("Cannot start battery saver activity");
        }
      }
    }
  }
}
