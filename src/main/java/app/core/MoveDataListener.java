package app.core;

import android.app.Activity;

import ccc71.nm.R;

import lib3c.lib3c_root;

/**
 * Answer to the offer to move the app data to its new folder (kind 0 a standard folder, 1 a
 * picked folder): on yes the data is moved in the background.
 */
public final class MoveDataListener implements ResultCallback6 {
    public final Activity activity;
    public final FileNode source;
    public final FileNode target;
    public final int kind;

    public MoveDataListener(Activity activity, FileNode source, FileNode target, int kind) {
        this.activity = activity;
        this.source = source;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public final void onResult(boolean yes) {
        if (!yes) return;
        new ProgressTask(activity, R.string.text_moving_data, R.drawable.ic_action_move_data, true) {
            boolean moved;

            @Override
            public void doWork() {
                moved = lib3c_root.move(source.getPath(), target.getPath());
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                CommonUtils.showToastRes(activity, moved ? R.string.text_op_success : R.string.text_op_failed);
            }
        }.executeUI();
    }
}
