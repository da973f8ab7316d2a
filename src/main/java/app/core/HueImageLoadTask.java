package app.core;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import ccc71.nm.R;

public final class HueImageLoadTask extends BackgroundTask4 {
    public BitmapDrawable drawable;
    public final Context context;
    public final int width;
    public final int height;
    public final ImageView imageView;

    // keeps the view the image is loaded into
    public HueImageLoadTask(int width, int height, Context ctx, ImageView view) {
       context = ctx;
       this.width = width;
       this.height = height;
       imageView = view;
   }

   // retrieves image in a separate thread
   @Override
   public Object doInBackground(Object[] params) {
       drawable = IconHelper.getHueDrawable(context, width, height);

       return null;
   }

   // sets image on ImageView after it has been retrieved
   @Override
   public void onPostExecute(Object nothing) {
       ImageView localView = imageView;
       Object tag = localView.getTag(R.id.tag_hue);
       // Same task?
       if (tag instanceof Object[]) {
           Object [] data = (Object []) tag;
           if (data[0] == this && !isCancelled() && localView.getParent() != null) {
               localView.setImageDrawable(drawable);
               localView.invalidate();
           }
       }
   }
}
