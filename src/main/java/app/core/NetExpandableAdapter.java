/*
 * Feeds an expandable list whose groups are per-app NetGroupInfo entries and whose children are
 * looked up in childrenByGroup under each group's app object. Group rows show the app name, icon,
 * manage menu, byte counts and child count. Child rows show a connection's local and remote
 * endpoints, state and protocol. The caller fills groups and childrenByGroup and must set
 * fragmentRef before any child row is drawn. A null group entry yields a blank view and zero
 * children.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import ccc71.nm.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import lib3c.ui.widgets.lib3c_manage_overflow;

//////////////////////////////////////////////////////////////////////////////
//
// Class: NetExpandableAdapter
//
//////////////////////////////////////////////////////////////////////////////

public final class NetExpandableAdapter extends ChildClickAdapter {

  /**
   * Group rows in display order; an entry may be null, and each lookup below checks for that.
   */
  public ArrayList groups;
  /**
   * Maps a group's app object to its list of child entries, so lookups depend on that object's
   * equals and hashCode.
   */
  public HashMap childrenByGroup;
  /**
   * Text color for an app with package info whose enabled flag is false.
   */
  public int colorNormal;
  /**
   * Text color for an app with package info whose enabled flag is true.
   */
  public int colorSystem;
  /**
   * Text color for a group whose app has no package info.
   */
  public int colorDisabled;
  /**
   * Weak reference so the adapter does not keep the fragment alive; child rows fall back to blank
   * views once it is collected.
   */
  public WeakReference fragmentRef;

  public NetExpandableAdapter(Context context, boolean vertical) {
    super(context, vertical);
  }

  /**
   * Resolves the group, then its child list by the group's app key, and returns null if either is
   * missing; an out-of-range child index still throws from ArrayList.get.
   */
  @Override
  public Object getChild(int parameter, int child) {
    NetGroupInfo netgroupInfo = (NetGroupInfo) this.groups.get(parameter);
    if (netgroupInfo != null) {
      ArrayList netgroup = (ArrayList) this.childrenByGroup.get(netgroupInfo.app);
      if (netgroup != null) {
        return netgroup.get(child);
      }
    }
    return null;
  }

  /**
   * Uses the child's hashCode as its id, falling back to the child index when the group or its
   * list is missing; for example, child 3 of an unmapped group gets id 3.
   */
  @Override
  public long getChildId(int parameter, int child) {
    NetGroupInfo netgroupInfo = (NetGroupInfo) this.groups.get(parameter);
    if (netgroupInfo != null) {
      ArrayList netgroup = (ArrayList) this.childrenByGroup.get(netgroupInfo.app);
      if (netgroup != null) {
        return netgroup.get(child).hashCode();
      }
    }

    return (long) child;
  }

  @Override
  public View getChildView(ViewGroup parent, View convertView, int groupPosition, int childPosition) {
    // Inflation needs the fragment's activity, so without a live fragment a recycled or blank view
    // is returned.
    NetworkDetailsFragment frag = (NetworkDetailsFragment) this.fragmentRef.get();
    if (frag == null) {
        return (convertView == null ? new View(parent.getContext()) : convertView);
    }
    NetGroupInfo group = (NetGroupInfo) this.groups.get(groupPosition);
    NetGroupInfo network = (NetGroupInfo) getChild(groupPosition, childPosition);
    Connection2 c;
    if (group != null && network != null) {

      c = network.connection;

        // Inflates only fresh rows and sets the theme-matched search icon once, because recycled
        // rows already carry it.
        if (convertView == null) {
        // create view
        LayoutInflater li = LayoutInflater.from(frag.getActivity());
        convertView = li.inflate(R.layout.net_info, parent, false);
        AppCompatImageView imageView = (AppCompatImageView) convertView.findViewById(R.id.img);
        imageView.setImageResource(AppHelper.isLightTheme() ? R.drawable.action_search_light : R.drawable.action_search);
      }

        // Set it
        TextView localView = (TextView) convertView.findViewById(R.id.local);
        TextView remoteView = (TextView) convertView.findViewById(R.id.remote);
        TextView statusView = (TextView) convertView.findViewById(R.id.status);
        TextView typeView = (TextView) convertView.findViewById(R.id.type);

      if (c.local.first != null) {
        localView.setText(c.local.first + ":" + c.local.type);
      } else {
        localView.setText(c.local.second + ":" + c.local.type);
      }

      if (c.remote.first != null) {
        remoteView.setText(c.remote.first + ":" + c.remote.type);
      } else {
        remoteView.setText(c.remote.second + ":" + c.remote.type);
      }
      statusView.setText(DateUtil.getStateName(c.state));
      typeView.setText(DateUtil.getProtocolName(c.protocol));
      // Stores the connection on the row so code holding the view can retrieve it.
      convertView.setTag(c);

    } else {
      if (convertView == null) {
        return new View(parent.getContext());
      } else {
        return convertView;
      }
    }

    return convertView;
  }

  /**
   * Returns zero for a null group or a group with no mapped list.
   */
  @Override
  public int getChildrenCount(int groupPosition) {
    NetGroupInfo group = (NetGroupInfo) this.groups.get(groupPosition);
    if (group != null) {
      ArrayList netgroup = (ArrayList) this.childrenByGroup.get(group.app);
      if (netgroup != null) {
        return netgroup.size();
      }
    }
    return 0;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return this.groups.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return this.groups.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    // Ids equal positions, so an id follows the row position rather than the app if groups is
    // reordered.
    return (long) groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
      Context ctx = this.context;
      // get group on groupPosition
      NetGroupInfo group = (NetGroupInfo) this.groups.get(groupPosition);
      // If null group, return an empty view
      if (group == null) {
          if (convertView == null)
              return new View(ctx);
          return convertView;
      }
      // get group list
      ArrayList children = (ArrayList) this.childrenByGroup.get(group.app);
      // get app info (group id)
      BaseAppInfo appInfo = group.app;
      // if convertView is null, inflate
      if (convertView == null)
          convertView = LayoutInflater.from(ctx).inflate(R.layout.at_net_header, parent, false);
      // get image
      AppCompatImageView imageView = convertView.findViewById(R.id.img);
      // get text and set text
      TextView nameView = convertView.findViewById(R.id.name);
      nameView.setText(appInfo.sortName);
      // set text color
      if (appInfo.appInfo == null) {
          nameView.setTextColor(this.colorDisabled);
      } else if (appInfo.enabled) {
          nameView.setTextColor(this.colorSystem);
      } else {
          nameView.setTextColor(this.colorNormal);
      }
      // set image on icon
      imageView.setImageDrawable(appInfo.icon);
      // Get Management
      lib3c_manage_overflow manageOptions = convertView.findViewById(R.id.iv_manage);
      // Only some layouts contain the manage menu; it stays INVISIBLE, keeping its space, when
      // there is no package info, and otherwise receives the fragment and a StatsRecord string
      // built from the name and package.
      if (manageOptions != null) {
          if (appInfo.appInfo != null) {
              manageOptions.setVisibility(View.VISIBLE);
              manageOptions.setAppData((Fragment) this.fragmentRef.get(),
                      new StatsRecord(appInfo.sortName, appInfo.appInfo.packageName).toString());
          } else {
              manageOptions.setVisibility(View.INVISIBLE);
          }
      }
      // show details or only the total
    TextView rxView = convertView.findViewById(R.id.rx);
    // Layouts with an rx field show received and sent bytes separately, while others show their
    // sum; for example, 1000 rx and 500 tx give one total of 1500 passed to formatSize.
    if (rxView != null) {
      ((TextView) convertView.findViewById(R.id.rx)).setText(
          DateFormats.formatSize(0, 2, group.rxBytes));
      ((TextView) convertView.findViewById(R.id.tx)).setText(
          DateFormats.formatSize(0, 2, group.txBytes));
    } else {
      ((TextView) convertView.findViewById(R.id.total)).setText(
          DateFormats.formatSize(0, 2, group.rxBytes + group.txBytes));
    }
    ((TextView) convertView.findViewById(R.id.active)).setText(
        String.valueOf(children == null ? 0 : children.size()));
    // set tag as app info
    convertView.setTag(appInfo);
    return convertView;
  }

  /**
   * Every child row is reported selectable.
   */
  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }
}
