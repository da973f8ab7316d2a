/*
 * Performs one of four click actions chosen by kind, casting target and argument to whatever that
 * kind expects. Kind 0 forwards the click and then dismisses a Snackbar, kind 1 opens a URL, kind
 * 2 picks a list-preference entry, and any other kind opens a settings screen.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import lib3c.ui.settings.prefs.lib3c_list_preference;
import lib3c.ui.widgets.lib3c_easy_button;
import lib3c.ui.widgets.lib3c_radio_button;

public final class ActionClickListener implements View.OnClickListener {

	// Selects which action onClick performs
	public final int kind;
	public final Object target;
	public final Object argument;

	public ActionClickListener(int kind, Object target, Object argument) {
		this.kind = kind;
		this.target = target;
		this.argument = argument;
	}

	@Override
    public final void onClick(View view) {
		int i = this.kind;
		Object obj = this.argument;
		Object obj2 = this.target;
		switch (i) {
			// The wrapped listener runs before the dismiss, so it still sees the Snackbar shown.
			case 0:
				((View.OnClickListener) obj).onClick(view);
				((Snackbar) obj2).dismiss();
				return;
			case 1:
				SubscriptionsSetup subscriptionsSetup = (SubscriptionsSetup) obj2;
				String str = (String) obj;
				UiHelper.openUrl(subscriptionsSetup.owner.activity, str);
				return;
			case 2:
				final ListDialogAdapter listDialogAdapter = (ListDialogAdapter) obj2;
				View view2 = (lib3c_radio_button) obj;
				lib3c_list_preference listPreference = listDialogAdapter.preference;
				// The radio button's tag must hold an Integer index, which goes to the preference
				// together with its dialog as the chosen position.
				listPreference.onClick(listPreference.dialog, ((Integer) view2.getTag()).intValue());
				return;
			default:
				lib3c_easy_button easyButton = (lib3c_easy_button) obj2;
				String preference = (String) obj;
				final Context context = easyButton.getContext();
				// 36 is '$': in "com.x.Settings$Net" the class started is "com.x.Settings", while
				// a string without '$' uses the provider's settings activity.
				int poz = preference.indexOf(36);
				if (poz != -1)
				{
					try
					{
						Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(preference.substring(0, poz));
						Intent intent = new Intent(context, activity);
						intent.putExtra(":android:show_fragment", preference);
						// Starting an activity from a non-Activity context needs
						// FLAG_ACTIVITY_NEW_TASK.
						if (!(context instanceof Activity))
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					catch (Exception e)
					{
						Log.e("3c.ui", "Failed to load settings for " + preference);
					}
				}
				else
				{
					try
					{
						Class<? extends Activity> activity = UiHelper.createSettingsProvider().getSettingsActivity();
						Intent intent = new Intent(context, activity);
						intent.putExtra(":android:show_fragment", preference);
						if (!(context instanceof Activity))
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					catch (Exception e)
					{
						Log.e("3c.ui", "Failed to load settings for " + preference);
					}
				}
				return;
		}
	}

}
