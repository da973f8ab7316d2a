/*
 * Routes a boolean result by kind: kind 0 stores it on a BootToggleFragment, and any other kind
 * ignores it and dismisses the AppListLoader owner's dialog.
 */
package app.core;

public final class BooleanCallback2 extends BooleanCallback {
    public final int kind;
    public final Object target;

    public BooleanCallback2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onResult(boolean state) {
        switch (this.kind) {
            case 0:
                ((BootToggleFragment)target).threeStates = state;
                break;
            default:
                ((AppActionsDialog) ((AppListLoader)target).owner).dismiss();
                break;
        }
    }
}
