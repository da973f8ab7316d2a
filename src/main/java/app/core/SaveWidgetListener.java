package app.core;

import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Dialog OK/item listener. Kind 2: a favourite picked in the favourites list opens its folder in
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
