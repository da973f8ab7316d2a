/*
 * Callback run when firewall rules are applied: on failure it shows an error message, then clears
 * the fragment's dirty flag and reloads its app list.
 */
package app.core;

import ccc71.nm.R;

public final class FirewallApplyCallback extends BaseTask{
	public final FirewallFragment owner;

	public FirewallApplyCallback(final FirewallFragment firewallfragment){
		owner = firewallfragment;
	}

	@Override
	public final void onResult(boolean flag){
		FirewallFragment firewallfragment = owner;
		if (!flag)
			CommonUtils.showMessage(firewallfragment.rootView, R.string.text_firewall_applied_ko);
		firewallfragment.dirty = false;
		firewallfragment.loadApps();
	}
}
