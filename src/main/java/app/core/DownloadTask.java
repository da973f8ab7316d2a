/*
 * Downloads one URL into a cache file on a background thread, then hands the result to the UI
 * through the task's callbacks. doInBackground picks the target path, streams the body while
 * publishing {bytes so far, content length} pairs, and records success. onProgressUpdate feeds
 * those pairs to the holder's progress bar. onPostExecute either starts BackgroundTask2 with the
 * saved path, or deletes the file and, unless the activity is finishing, restores the download
 * button. Both callbacks do nothing when holder is null and reach the activity through
 * holder.owner as a PackDownloadClickListener.
 */
package app.core;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import ccc71.nm.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import lib3c.lib3c_root;
import lib3c.ui.widgets.lib3c_progress_bar;

public final class DownloadTask extends BackgroundTask4 {
    public final boolean externalCache;
    public final Context context;
    public final String url;
    /**
     * Set at the start of doInBackground and read by onPostExecute, which either passes the path
     * on or deletes the file.
     */
    public String cachePath;
    public final TimerWrapper holder;
    /**
     * True only when the copy loop ended without cancellation and without an exception, including
     * one thrown while closing the output file.
     */
    public boolean success;

    public DownloadTask(Context context, TimerWrapper holder, String url, boolean externalCache) {
        this.externalCache = externalCache;
        this.context = context;
        this.url = url;
        this.holder = holder;
    }

    @Override
    public final Object doInBackground(Object[] params) {
        if (externalCache) {
            File externalFilesDir = this.context.getExternalFilesDir("cache");
            // The file name is the part of the URL after its last lastIndexOf(47) match, so a URL
            // with no match keeps its whole text as the name. The external files directory is used
            // when available, otherwise the internal cache directory.
            cachePath = (externalFilesDir == null ? this.context.getCacheDir() : externalFilesDir).getPath() + "/" + this.url.substring(this.url.lastIndexOf(47) + 1);
        }
        else
            cachePath = this.context.getCacheDir().getPath() + "/" + this.url.substring(this.url.lastIndexOf(47) + 1);
        HttpURLConnection connection = null;
        OutputStream output = null;
        BufferedInputStream input = null;
        try {
            URL target = new URL(this.url);
            connection = (HttpURLConnection) target.openConnection();
            // The length comes from this connection, while the bytes are read through
            // target.openStream(); getContentLength returns -1 when the server sends no length.
            int contentLength = connection.getContentLength();
            publishProgress(new Integer[]{0, contentLength});
            input = new BufferedInputStream(target.openStream());
            output = new BufferedOutputStream(new FileOutputStream(cachePath));
            // One percent of the length, but never below 1024 bytes: a length of 500000 gives a
            // 5000-byte buffer, while an unknown length of -1 gives -1/100 = 0 and so 1024.
            byte[] buffer = new byte[contentLength / 100 > 1024 ? contentLength / 100 : 1024];
            int total = 0;
            while (true) {
                int length = input.read(buffer);
                if (length <= 0) break;
                // Cancellation is checked after each read, so the chunk just read is not written
                // and success is left false below.
                if (isCancelled()) {
                    break;
                }
                output.write(buffer, 0, length);
                total += length;
                publishProgress(new Integer[]{total, contentLength});
            }
            lib3c_root.chmod("777", cachePath, false, false);
            this.success = !isCancelled();
        }
        catch (Exception e) {
            Log.e("3c.lib", "Failed to download " + this.url, e);
            this.success = false;
        }
        finally {
            if (input != null) {
                try {
                    input.close();
                }
                catch (IOException iOException) {}
            }
            if (output != null) {
                try {
                    output.close();
                }
                catch (IOException iOException) {
                    Log.e("3c.lib", "Failed to download " + this.url, iOException);
                    this.success = false;
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object result) {
        if (holder != null) {
            String cp = cachePath;
            if (success)
                new BackgroundTask2(holder, cp).executeUI(new Void[0]);
            else {
                CommonUtils.showToastRes(((PackDownloadClickListener) holder.owner).activity, R.string.text_download_pack_failed);
                new File(cp).delete();
                // reset UI
                if (!((PackDownloadClickListener) holder.owner).activity.isFinishing()) {
                    if (((PackDownloadClickListener) holder.owner).activity.lightTheme)
                        ((AppCompatImageView) holder.icon).setImageResource(R.drawable.ic_cloud_download_black);
                    else
                        ((AppCompatImageView) holder.icon).setImageResource(R.drawable.ic_cloud_download_white);
                    ((AppCompatImageView) holder.icon).setOnClickListener(((PackDownloadClickListener) holder.owner).activity.downloadClickListener);
                    ((lib3c_progress_bar) holder.progressBar).setProgress(0);
                    ((lib3c_progress_bar) holder.progressBar).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        if (holder != null) {
            int pos = ((Integer)values[0]);
            int max = ((Integer)values[1]);
            if (!((PackDownloadClickListener) holder.owner).activity.isFinishing()) {
                ((lib3c_progress_bar) holder.progressBar).setMax(max);
                ((lib3c_progress_bar) holder.progressBar).setProgress(pos);
            }
        }
    }
}
