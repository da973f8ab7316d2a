package app.core;

import lib3c.ui.shortcuts.lib3c_shortcut_create;

/**
 * Result listener shared by several screens, the kind says which: 14 the confirmation to remove
 * the navigation bar (NavBarActivity), 18 the colour picked for the shortcut icons, which becomes
 * the theme of the shortcut creation list and rebuilds it.
 */
public final class BackupListener implements IntResultCallback, ResultCallback6 {
    public final Object owner;
    public final int kind;

    public BackupListener(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onResult(int color) {
        switch (kind) {
            case 18: {
                lib3c_shortcut_create shortcutCreate = (lib3c_shortcut_create) owner;
                shortcutCreate.theme = color;
                shortcutCreate.onSelected(null, shortcutCreate.iconType);
                break;
            }
        }
    }

    @Override
    public void onResult(boolean confirmed) {
        switch (kind) {
            case 14:
                if (confirmed)
                    DrawerHelper.hideNavigationBar((NavBarActivity) owner);
                break;
        }
    }
}
