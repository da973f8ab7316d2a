package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;

import ccc71.nm.R;

import lib3c.ui.browse.ilib3c_ui_browse_listener;

/**
 * Directory browser dialog: lists a folder (first row goes up to the parent), opens folders on
 * click and hands the chosen file (or, in folder mode, the current folder) to the listener.
 */
public final class FileChooserDialog implements AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {
    public final Activity activity;
    public final String title;
    public final boolean selectFolder;
    public final ilib3c_ui_browse_listener listener;
    public final ilib3c_ui_browse_listener iconProvider;
    public final ArrayList<FileHandle> files = new ArrayList<>();
    public FileHandle currentDir;
    public FileHandle selectedFile;
    public FilenameFilter filter;
    public boolean select_files;
    public boolean optionsEnabled;
    public View optionsView;
    public View select_view;
    public TextView pathView;
    public ListView listView;
    public SwipeRefreshLayout refreshLayout;
    public AlertDialog dialog;

    public FileChooserDialog(Activity activity, String title, String path, boolean selectFolder, ilib3c_ui_browse_listener listener) {
        this.activity = activity;
        this.title = title;
        this.selectFolder = selectFolder;
        this.listener = listener;
        this.iconProvider = listener;
        this.currentDir = FileNode.openFileSource(path);
    }

    public static Activity getContext(FileChooserDialog dialog) {
        return dialog.activity;
    }

    public void prepare() {
        if (dialog != null)
            return;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);

        pathView = new TextView(activity);
        root.addView(pathView);

        LinearLayout options = new LinearLayout(activity);
        options.setOrientation(LinearLayout.HORIZONTAL);
        Button favs = new Button(activity);
        favs.setText(R.string.text_favs);
        favs.setOnClickListener(v -> new FavoritesTask(activity, new RefreshListener(this)).execute());
        options.addView(favs);
        options.setVisibility(optionsEnabled ? View.VISIBLE : View.GONE);
        optionsView = options;
        root.addView(options);

        Button select = new Button(activity);
        select.setText(R.string.text_select);
        select.setOnClickListener(v -> selectFile(currentDir));
        select.setVisibility(selectFolder ? View.VISIBLE : View.GONE);
        select_view = select;
        root.addView(select);

        listView = new ListView(activity);
        listView.setOnItemClickListener(this);
        refreshLayout = new SwipeRefreshLayout(activity);
        refreshLayout.addView(listView);
        refreshLayout.setOnRefreshListener(new RefreshListener(this));
        root.addView(refreshLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(root)
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancelled())
                .setOnCancelListener(this)
                .create();
    }

    public void show() {
        prepare();
        refresh(currentDir);
        dialog.show();
    }

    public void resetFilters() {
        filter = null;
    }

    /**
     * Lists dir: the parent folder (when there is one) first, then the entries the filter keeps,
     * in path order.
     */
    public void refresh(FileHandle dir) {
        prepare();
        currentDir = dir;
        files.clear();
        String path = dir.getPath();
        String parent = path == null ? null : new File(path).getParent();
        if (parent != null)
            files.add(FileNode.openFileSource(parent));
        ArrayList<FileHandle> children = new ArrayList<>();
        FileHandle[] list = dir.listFiles();
        if (list != null) {
            for (FileHandle f : list) {
                if (filter == null || filter.accept(new File(f.getPath()), f.getName()))
                    children.add(f);
            }
        }
        Collections.sort((ArrayList) children);
        files.addAll(children);
        pathView.setText(path);
        listView.setAdapter(new ItemAdapter(this));
        refreshLayout.setRefreshing(false);
    }

    public void selectFile(FileHandle file) {
        if (file == null)
            return;
        selectedFile = file;
        if (dialog != null)
            dialog.dismiss();
        listener.onSelected(file);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileNode item = (FileNode) files.get(position);
        if (item.isDirectory())
            refresh(item);
        else
            selectFile(item);
    }

    @Override
    public void onCancel(DialogInterface d) {
        listener.onCancelled();
    }
}
