package app.core;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * OK button of the favourite editor: hands the typed name (with its "URI:" or "SD:" prefix kept)
 * and path to the callback.
 */
public final class FavoriteEditClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final String fav;
    public final boolean isURI;
    public final boolean isSD;
    public final EditText nameText;
    public final EditText pathText;
    public final FavoriteEditCallback callback;

    public FavoriteEditClickListener(Activity activity, String fav, boolean isURI, boolean isSD, EditText nameText, EditText pathText, FavoriteEditCallback callback) {
        this.activity = activity;
        this.fav = fav;
        this.isURI = isURI;
        this.isSD = isSD;
        this.nameText = nameText;
        this.pathText = pathText;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameText.getText().toString();
        if (isURI) name = "URI:" + name;
        else if (isSD) name = "SD:" + name;
        callback.onFavoriteEdited(fav, name, pathText.getText().toString());
    }
}
