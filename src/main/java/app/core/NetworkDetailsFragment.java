/*
 * Shows network connections in an expandable list and keeps it refreshed with a Timer that runs
 * RefreshTimerTask every 5 seconds. The timer is started by applyFilter and onConfigurationChanged
 * and stopped by clearFilter. Tapping a child row whose tag is a Connection2 runs IpInfoTask for
 * it. The options menu toggles paused, and while paused a result for request code 100 starts no
 * ReloadTask.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import ccc71.nm.R;

import java.util.Timer;

import lib3c.ui.widgets.lib3c_expandable_list_view;

public class NetworkDetailsFragment extends TabContent implements ExpandableListView.OnChildClickListener
{
    /**
     * Null when stopped; every restart cancels the previous timer first, so at most one refresh
     * timer runs.
     */
    public Timer refreshTimer = null;
    
    public static final int defaultMode = 0;
    
    /**
     * Set from the menu; read by onCreateOptionsMenu and onActivityResult.
     */
    public boolean paused;
    
    public NetworkDetailsFragment() {
    }
    
    @Override
	public String getHelpURL() {
		return "https://help.example/wp/?page_id=296";
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	    inflateLayout(container, inflater, R.layout.net_running);
		setHasOptionsMenu(true);
		
		lib3c_expandable_list_view tableView = rootView.findViewById(R.id.apps_table);
		tableView.setOnChildClickListener(this);
		
        return rootView;
	}
    
    @Override
    public void applyFilter() {
    	// create the refresh timer and start loading
    	super.applyFilter();
    	
    	if (refreshTimer != null) {
    		refreshTimer.cancel();
    	}
    	refreshTimer = new Timer();
    	// Delay 0 and period 5000 ms: the first refresh runs at once, then again at 5 s, 10 s and
    	// so on.
    	refreshTimer.schedule(new RefreshTimerTask(this, 0), 0, 5000);
    	
    	(new WorkTask(this)).execute();
    }
    
    @Override
    public void clearFilter() {
    	// The timer is stopped before the base class clears the filter.
    	if (refreshTimer != null) {
        	refreshTimer.cancel();
            refreshTimer = null;
    	}
    	super.clearFilter();
    }
    
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 100 with RESULT_OK reloads here; every other result goes to the base
		// class.
		if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			if (!paused) {
				BackgroundTask4 task = (new ReloadTask(this)).executeUI();
				// remember where the task was started from
				runningTasks.put(task, new Exception());
			}
		}
		else
			super.onActivityResult(requestCode, resultCode, data);
	}


    
    @Override
	public boolean onChildClick(ExpandableListView expandableListView,
			View view, int i, int i1, long l) {
    	// get connection2
		Object tag = view.getTag();
		if (tag instanceof Connection2) 
			// look up details for the clicked connection
			(new IpInfoTask(this, getActivity(), (Connection2) tag)).executeUI();
		// Every child click is reported as handled, even when the tag is not a Connection2.
		return true;
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.at_network_details, menu);
        // Only one toggle remains in the menu: play while paused, pause otherwise.
        if (paused) {
        	menu.removeItem(R.id.menu_pause);
        }
        else {
        	menu.removeItem(R.id.menu_play);
        }
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
    {
		int itemId = item.getItemId();
		if (itemId == R.id.menu_pause) {
			paused = true;
			// The menu is refreshed, so onCreateOptionsMenu swaps pause for play.
			refreshOptionsMenu();
			return true;
		}
		if (itemId == R.id.menu_play) {
			paused = false;
			refreshOptionsMenu();
			return true;
		}
		return super.onOptionsItemSelected(item);
    }
    
	@Override
	public void onConfigurationChanged(Configuration newConfig)
    {
		// The timer is cancelled before the base class handles the change and recreated
		// afterwards, giving an immediate refresh and then the 5-second cycle.
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}

		super.onConfigurationChanged(newConfig);

		refreshTimer = new Timer();
    	refreshTimer.schedule(new RefreshTimerTask(this, 0), 0, 5000);
    }
}
