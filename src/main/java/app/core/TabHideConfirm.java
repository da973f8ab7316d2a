/*
 * Confirmation callback for hiding a tab: a positive result starts a HideTabsTask with the dialog,
 * hidden list and tab name on the dialog's activity, and a negative result dismisses the dialog.
 */
package app.core;

public final class TabHideConfirm implements InitListener {
    public final SortPermissionHelper dialog;
    public final String[] hiddenTabs;
    public final String tabName;

    public TabHideConfirm(SortPermissionHelper dialog, String[] hiddenTabs, String tabName) {
        this.dialog = dialog;
        this.hiddenTabs = hiddenTabs;
        this.tabName = tabName;
    }

    @Override
    public final void onResult(boolean confirmed) {
        if (confirmed) {
            HideTabsTask task = new HideTabsTask(dialog, hiddenTabs, tabName);
            InAppsHelper.execute(dialog.activity, task);
        } else {
            dialog.dismiss();
        }
    }
}
