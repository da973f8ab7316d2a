/*
 * Loads the stored favorite names and paths off the UI thread, then shows them as a cancelable
 * list dialog. doInBackground fills the shared results pair, and onPostExecute builds its adapter
 * from that pair, so it must run after the pair is filled.
 */
package app.core;

import android.app.Activity;

import ccc71.nm.R;

public final class FavoritesTask extends BackgroundTask4 {
    public final Activity activity;
    public final RefreshListener listener;
    public final StringArrayPair results = new StringArrayPair();
    public static final int MODE_DEFAULT = 0;

    public FavoritesTask(Activity activity, RefreshListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        FavoritesStore favorites = new FavoritesStore(this.activity);
        this.results.left = favorites.getFavoriteNames();
        this.results.right = favorites.getFavoritePaths();
        // The store is closed once both arrays have been read, before the dialog uses them.
        favorites.close();

        return null;
    }

    @Override
    public final void onPostExecute(Object unused) {
        AlertBuilder builder = new AlertBuilder(this.activity);
        builder.setCancelable(true);
        builder.setTitle(R.string.text_favs);
        FavoritesAdapter adapter = new FavoritesAdapter(this.activity, this.results);
        // Row taps go to SaveWidgetListener, which gets this task, the adapter and the refresh
        // listener along with the fixed value 2.
        builder.setAdapter(adapter, new SaveWidgetListener(this, adapter, this.listener, 2));
        builder.show(false);
    }
}
