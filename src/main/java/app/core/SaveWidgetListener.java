package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import ccc71.nm.R;

/**
 * Dialog OK/item listener. Kind 0: the firewall rules are saved under the name typed, in the
 * firewall folder that the firewall's "load" menu lists. Kind 2: a favourite picked in the favourites list opens its folder in
 * the file chooser (row 0 is the "new favourite" row). Kind 3: the text edited in the translation
 * editor's dialog goes into the row and into the adapter's buffered translations.
 */
public final class SaveWidgetListener implements DialogInterface.OnClickListener {
    public final Object owner;
    public final Object view;
    public final Object target;
    public final int kind;

    public SaveWidgetListener(Object owner, Object view, Object target, int kind) {
        this.owner = owner;
        this.view = view;
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                Firewall firewall = ((FirewallFragment) owner).firewall;
                Activity activity = (Activity) target;
                String name = ((EditText) view).getText().toString().trim();
                if (firewall == null || name.length() == 0) {
                    break;
                }
                File dir = new File(AppHelper.getDataDirectory(activity) + "/firewall/");
                dir.mkdirs();
                try (FileWriter writer = new FileWriter(new File(dir, name))) {
                    writer.write(firewall.toString());
                    writer.write('\n');
                    CommonUtils.showToastRes(activity, R.string.text_op_success);
                } catch (IOException e) {
                    Log.e("3c.app.network", "Failed to save firewall rules " + name, e);
                    CommonUtils.showToastRes(activity, R.string.text_op_failed);
                }
                break;
            }
            case 2: {
                FavoritesAdapter adapter = (FavoritesAdapter) view;
                RefreshListener listener = (RefreshListener) target;
                if (which > 0 && which <= adapter.favorites.right.length) {
                    listener.dialog.refresh(FileNode.openFileSource(adapter.favorites.right[which - 1]));
                }
                break;
            }
            case 3: {
                TranslationAdapter adapter = (TranslationAdapter) owner;
                EditText translation = (EditText) view;
                EditText edited = (EditText) target;
                String text = edited.getText().toString();
                translation.setText(text);
                int index = (int) translation.getTag();
                adapter.translations[index] = text;
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }
}
