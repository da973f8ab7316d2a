/*
 * Static one-line wrappers around Android platform calls: configuring a StaticLayout.Builder,
 * querying network usage through NetworkStatsManager, checking one permission, looking up a color
 * and setting a print duplex mode. The layout helpers all work on one builder: obtainLayoutBuilder
 * creates it, the setters change that same object in place, and buildLayout then calls build on
 * it.
 */
package app.core;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.RemoteException;
import android.print.PrintAttributes;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

public abstract class AndroidCompat {
   public static void buildLayout(StaticLayout.Builder builder) {
      builder.build();
   }

   /**
    * Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the full-screen intent
    * permission, as seen by the given context.
    */
   public static int checkFullScreenIntentPermission(Context context) {
      return context.checkSelfPermission("android.permission.USE_FULL_SCREEN_INTENT");
   }

   /**
    * Passing a null theme resolves the color without applying any theme attributes.
    */
   public static int getColorCompat(Resources resources, int colorId) {
      return resources.getColor(colorId, null);
   }

   public static void getNextBucket(NetworkStats stats, NetworkStats.Bucket bucket) {
      stats.getNextBucket(bucket);
   }

   /**
    * The layout covers characters 0 to end, and a width of Integer.MAX_VALUE stops lines from
    * wrapping by width, so only explicit line breaks split the text.
    */
   public static StaticLayout.Builder obtainLayoutBuilder(CharSequence text, int end, TextPaint paint) {
      return StaticLayout.Builder.obtain(text, 0, end, paint, Integer.MAX_VALUE);
   }

   // network type 1: Wi-Fi
   public static NetworkStats.Bucket querySummaryForDevice(NetworkStatsManager manager, long startTime, long endTime) throws RemoteException {
      // The subscriber id is null, and the returned bucket sums usage for the whole device between
      // the two epoch-millisecond times.
      return manager.querySummaryForDevice(1, null, startTime, endTime);
   }

   // network type 0: mobile
   public static NetworkStats.Bucket querySummaryForPackage(NetworkStatsManager manager, String subscriberId, long startTime, long endTime) throws RemoteException {
      // Queries the whole-device summary, not a per-package one, for the given subscriber over the
      // same time window.
      return manager.querySummaryForDevice(0, subscriberId, startTime, endTime);
   }

   public static void setAlignment(StaticLayout.Builder builder, Layout.Alignment alignment) {
      builder.setAlignment(alignment);
   }

   public static void setDuplexMode(PrintAttributes.Builder builder, int duplexMode) {
      builder.setDuplexMode(duplexMode);
   }

   public static void setEllipsize(StaticLayout.Builder builder, TextUtils.TruncateAt truncateAt) {
      builder.setEllipsize(truncateAt);
   }

   public static void setHyphenationFrequency(StaticLayout.Builder builder, int frequency) {
      builder.setHyphenationFrequency(frequency);
   }

   public static void setIncludePad(StaticLayout.Builder builder, boolean includePad) {
      builder.setIncludePad(includePad);
   }

   public static void setLineSpacing(StaticLayout.Builder builder, float spacingAdd, float spacingMult) {
      builder.setLineSpacing(spacingAdd, spacingMult);
   }

   /**
    * Lines past maxLines are not shown; if an ellipsize mode is set, the last shown line gets the
    * ellipsis.
    */
   public static void setMaxLines(StaticLayout.Builder builder, int maxLines) {
      builder.setMaxLines(maxLines);
   }

   public static void setTextDirection(StaticLayout.Builder builder, TextDirectionHeuristic heuristic) {
      builder.setTextDirection(heuristic);
   }
}
