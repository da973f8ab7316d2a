package lib3c.ui.settings.fragments;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;
import androidx.recyclerview.widget.RecyclerView;

import app.core.PreferenceAdapterWrapper;

/**
 * Base class for all settings pages: it supplies a default help URL and wraps the preference
 * adapter.
 */
public abstract class lib3c_preference_fragment extends PreferenceFragmentCompat
{
	/**
	 * Get the help URL for the activity
	 * 		
	 * Override to define URL if you want to use the pre-defined help action. 
	 * 
	 * @return the URL
	 */
	public String getHelpURL()
	{
		return "https://help.example/wp/?page_id=312";
	}

	@Override
	@NonNull
	public RecyclerView.Adapter<RecyclerView.ViewHolder> onCreateAdapter(@NonNull PreferenceScreen preferenceScreen)
	{
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = super.onCreateAdapter(preferenceScreen);
		// Every preference screen's adapter is wrapped, so any per-item behaviour of the wrapper
		// applies to all pages derived from this class.
		PreferenceAdapterWrapper wrapper = new PreferenceAdapterWrapper();
		wrapper.delegate = adapter;
		return wrapper;
 	}
}
