/*
 * Builds each list row as a LinearLayout with two text views, creating it once and then reusing
 * recycled rows by child index. Screen density, read once in the constructor, sets padding and
 * margins. The activity is held only through a weak reference.
 */
package app.core;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import lib3c.ui.settings.activities.lib3c_versioning;
import lib3c.ui.widgets.lib3c_text_view;

/**
 * List adapter showing one VersionInfo per row, with a header style for rows marked header.
 */
public final class InfoAdapter extends BaseAdapter {
   public final WeakReference activityRef;
   public final float density;
   public final VersionInfo[] items;

   public InfoAdapter(lib3c_versioning activity, VersionInfo[] items) {
      this.activityRef = new WeakReference(activity);
      this.items = items;
      this.density = activity.getResources().getDisplayMetrics().density;
   }

   @Override
   public final int getCount() {
      return this.items.length;
   }

   @Override
   public final Object getItem(int position) {
      return this.items[position];
   }

   @Override
   public final long getItemId(int position) {
      // The id is the row position, and hasStableIds reports these ids as stable.
      return (long)position;
   }

   @Override
   public final View getView(int position, View convertView, ViewGroup parent) {
      lib3c_versioning activity = (lib3c_versioning)this.activityRef.get();
      VersionInfo item = this.items[position];
      // Spacing in pixels: at density 3.0, s is 15, h is 7 and h >> 1 is 3.
      int s = (int)(this.density * 5.0F);
      int h = s / 2;
      LinearLayout layout;
      TextView line1;
      TextView line2;
      // A new row must add line1 first and line2 second, because the recycle branch finds them by
      // child index 0 and 1.
      if (convertView == null) {
         layout = new LinearLayout(activity);
         layout.setPadding(h, h, h, h);
         line1 = new lib3c_text_view(activity);
         line1.setGravity(17);
         layout.addView(line1, new LinearLayout.LayoutParams(-2, -1));
         ((LinearLayout.LayoutParams)line1.getLayoutParams()).setMargins(s, s, s, h >> 1);
         line2 = new lib3c_text_view(activity);
         line2.setGravity(8388627);
         line2.setAutoLinkMask(1);
         line2.setGravity(16);
         layout.addView(line2, new LinearLayout.LayoutParams(-1, -1));
      } else {
         layout = (LinearLayout)convertView;
         line1 = (TextView)layout.getChildAt(0);
         line2 = (TextView)layout.getChildAt(1);
      }

      // Recycled rows keep their old text, typeface and margins, so both branches below reset all
      // three.
      line2.setText(item.text);
      UiHelper.scaleViewGroup(activity, layout);
      // Header rows show the title and bold both lines, giving line2 a large top margin. Other
      // rows clear the title and give line2 a small top margin and a large bottom one.
      if (item.header) {
         line1.setText(item.title);
         line1.setTypeface(Typeface.DEFAULT_BOLD);
         line2.setTypeface(Typeface.DEFAULT_BOLD);
         ((LinearLayout.LayoutParams)line2.getLayoutParams()).setMargins(s, s, s, h >> 1);
      } else {
         line1.setText("");
         line1.setTypeface(Typeface.DEFAULT);
         line2.setTypeface(Typeface.DEFAULT);
         ((LinearLayout.LayoutParams)line2.getLayoutParams()).setMargins(s, h >> 1, s, s);
      }

      return layout;
   }

   @Override
   public final boolean hasStableIds() {
      return true;
   }
}
