package app.core;

public final class ConsentFailureListener implements ConsentFormListener {
    public final PermissionCallback owner;

    public ConsentFailureListener(PermissionCallback permissionCallback) {
        this.owner = permissionCallback;
    }

    @Override
    public final void onConsentFormLoadFailure(ConsentFormError formError) {
        Boolean result = Boolean.FALSE;
        this.owner.onResult(result, false);
    }
}
