/*
 * Backs an expandable list of backup files grouped by the given group names, where each group
 * lists FileHandle children and each child can show a protection icon and a nested list of its own
 * backups. The constructor seeds every group with an empty array, so a group renders with a
 * loading icon until that array is replaced, and then starts BackgroundTask2, which fills the
 * shared maps that getGroupView and getChildView read on each redraw. Checked state lives in
 * checkedItems, which starts with the backups passed in and is updated by onCheckedChanged
 * whenever a child or group box toggles. Several public fields are second names for the same map
 * or list objects.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import ccc71.nm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import lib3c.ui.widgets.lib3c_check_box;
import lib3c.ui.widgets.lib3c_full_size_list_view;

public final class BackupAdapter extends ChildClickAdapter implements CompoundButton.OnCheckedChangeListener, SelectableListAdapter {
    /**
     * Turns on per-item check boxes, click-to-toggle rows and the checked-count label; when false
     * the boxes are hidden and clicks go to the superclass.
     */
    public final boolean checkable;
    public final HashMap checkedChildren = new HashMap();
    public final HashMap childData = new HashMap();
    public final HashMap checkedStates = new HashMap();
    public final HashMap childArrays = new HashMap();
    public final ArrayList checkedItems = new ArrayList();
    public final ArrayList selectedItemsList = new ArrayList();
    /**
     * The fields from here down are second names for collections declared above, so a change made
     * through either name is seen through both; for example items, allItems and checkedItems are
     * one list.
     */
    public final ArrayList allItems = checkedItems;
    public final ArrayList selectedItems = selectedItemsList;
    // names BackgroundTask2 fills them under: files and protected flags per folder, backups and
    // their protected flags per file, the protected backups
    public final ArrayList items = checkedItems;
    public final HashMap filesByPath = childData;
    public final HashMap protectedByPath = checkedChildren;
    public final HashMap backupsByFile = childArrays;
    public final HashMap protectedBackupsByFile = checkedStates;
    public final ArrayList protectedBackups = selectedItemsList;
    public boolean protectedOnly;
    /**
     * Keys into childData and checkedChildren; groupLabels holds the text for the group at the
     * same index, so both arrays must be at least as long as the group count.
     */
    public final String[] groupNames;
    public final String[] groupLabels;
    /**
     * String resource formatted with the checked count and the group size, used only when
     * checkable is set.
     */
    public final int pluralFormatId;
    /**
     * When set, or when checkable is set, each child row fills its nested list from childArrays.
     */
    public final boolean expanded;

    public BackupAdapter(Context context, String[] groupNames, String[] groupLabels, FileHandle[] backups) {
        super(context, true);
        this.groupNames = groupNames;
        this.groupLabels = groupLabels;
        this.checkable = false;
        this.pluralFormatId = 0;
        this.expanded = false;
        // A zero-length array, not null, marks a group as still loading: getGroupView shows the
        // loading icon and getChildrenCount reports zero. Duplicate names share one map entry, so
        // getGroupCount, which counts entries, then falls below groupNames.length.
        for (String key : groupNames) {
            this.childData.put(key, new FileHandle[0]);
        }
        // A null array simply starts with nothing checked.
        if (backups != null) {
            Collections.addAll(this.checkedItems, backups);
        }
        // Runs after every field is set, because the task receives this adapter and fills its
        // maps.
        new BackgroundTask2(this, groupNames, context).execute(new Void[0]);
    }

    @Override
    public final View getChildView(ViewGroup parent, View convertView, int groupPosition, int childPosition) {
        Context context = this.context;
        boolean checkable = this.checkable;
        // Row views are recycled: the click listener is attached only when a row is first
        // inflated, while everything below is re-bound on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.at_select_backup_exp_item, parent, false);
            if (checkable) {
                convertView.setOnClickListener(this);
            }
        }
        Object child = getChild(groupPosition, childPosition);
        FileHandle file = (FileHandle) child;
        // The name is split on underscores: with two parts, say a_b, the text reads b (a); with
        // one part, say a, it reads a (a); with three or more parts the text is not set here.
        String[] fileNameParts = file.getName().split("_");

        TextView tvVersion = (TextView) convertView.findViewById(R.id.tv_version);
        if (fileNameParts.length == 2) {
            tvVersion.setText(fileNameParts[1] + " (" + fileNameParts[0] + ")");
        } else if (fileNameParts.length == 1) {
            tvVersion.setText(fileNameParts[0] + " (" + fileNameParts[0] + ")");
        }
        tvVersion.setTextSize(AppHelper.getFontSize());

        TextView tvPath = (TextView) convertView.findViewById(R.id.tv_path);
        tvPath.setText(file.getAbsolutePath());
        tvPath.setTextSize(AppHelper.getFontSize() * 0.7f);

        lib3c_check_box cbBackup = (lib3c_check_box) convertView.findViewById(R.id.cb_backup);
        if (checkable) {
            cbBackup.setTag(child);
            // The listener is removed before setChecked so that binding a recycled row does not
            // fire onCheckedChanged and alter checkedItems; it is reattached right after.
            cbBackup.setOnCheckedChangeListener(null);
            cbBackup.setChecked(this.checkedItems.contains(child));
            cbBackup.setOnCheckedChangeListener(this);
        } else {
            // 8 is View.GONE, so without check mode the box takes no space.
            cbBackup.setVisibility(8);
        }

        AppCompatImageView img = (AppCompatImageView) convertView.findViewById(R.id.img);
        // The icon shows only when the group's flag array exists and is true at this child's
        // index; it is indexed by childPosition, so it must be at least as long as the group's
        // file array.
        boolean[] checked = (boolean[]) this.checkedChildren.get(this.groupNames[groupPosition]);
        if (checked != null && checked[childPosition]) {
            img.setVisibility(0);
        } else {
            img.setVisibility(8);
        }

        if (this.expanded || checkable) {
            lib3c_full_size_list_view lvData = (lib3c_full_size_list_view) convertView.findViewById(R.id.lv_data);
            // Nested backups of this file, their flags and the shared selection list go to a fresh
            // BackupListAdapter each time; without an entry the nested list is cleared so a
            // recycled row shows nothing stale.
            if (this.childArrays.get(file) != null) {
                lvData.setAdapter(new BackupListAdapter(context, (FileHandle[]) this.childArrays.get(file), (boolean[]) this.checkedStates.get(file), this.selectedItemsList));
            } else {
                lvData.setAdapter(null);
            }
        }

        convertView.setTag(file);
        return convertView;
    }

    @Override
    public final View getGroupView(int groupPosition, View convertView, ViewGroup parent) {
        Context context = this.context;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.at_select_backup_exp_parent, parent, false);
        }
        String key = this.groupNames[groupPosition];
        FileHandle[] backups = (FileHandle[]) this.childData.get(key);

        TextView tvVersion = (TextView) convertView.findViewById(R.id.tv_version);
        tvVersion.setText(this.groupLabels[groupPosition]);
        tvVersion.setTextSize(AppHelper.getFontSize());

        ArrayList checked = this.checkedItems;
        boolean checkable = this.checkable;
        if (backups != null) {
            ((ImageView) convertView.findViewById(R.id.iv_loading)).setVisibility(backups.length == 0 ? 0 : 8);
            // nb counts group members found in checkedItems using equals; for example 2 checked
            // files out of 5 give nb 2 and a length of 5 for the checkable label.
            int nb = 0;
            for (FileHandle file : backups) {
                nb += checked.contains(file) ? 1 : 0;
            }
            tvVersion = (TextView) convertView.findViewById(R.id.tv_path);
            if (checkable) {
                tvVersion.setText(context.getString(this.pluralFormatId, nb, backups.length));
            } else {
                tvVersion.setText(context.getString(R.string.text_x_backups, backups.length));
            }
        }
        tvVersion.setTextSize(AppHelper.getFontSize() * 0.7f);

        lib3c_check_box cbBackup = (lib3c_check_box) convertView.findViewById(R.id.cb_backup);
        if (checkable) {
            // Tagging the group box with the whole array lets onCheckedChanged add or remove every
            // file of the group at once.
            cbBackup.setTag(backups);
            cbBackup.setOnCheckedChangeListener(null);
            // the group box is checked as soon as any of its backups is checked
            boolean all = false;
            if (backups != null) {
                FileHandle[] tmpChilds = backups;
                int tmpLen = tmpChilds.length;
                int tmpI = 0;
                while (true) {
                    if (tmpI >= tmpLen) {
                        break;
                    }
                    FileHandle tmpChild = tmpChilds[tmpI];
                    // Unlike the count above, this match compares by reference; the break leaves
                    // only the inner loop, and the outer loop keeps scanning although the result
                    // can no longer change.
                    for (Object tmpChecked : checked) {
                        if ((FileHandle) tmpChecked == tmpChild) {
                            all = true;
                            break;
                        }
                    }
                    tmpI++;
                }
            }
            cbBackup.setChecked(all);
            cbBackup.setOnCheckedChangeListener(this);
        } else {
            cbBackup.setVisibility(8);
        }
        convertView.setTag(key);
        return convertView;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // Returns null while a group has no array; with an array, an index past its end throws
        // ArrayIndexOutOfBoundsException.
        FileHandle[] backups = (FileHandle[]) this.childData.get(this.groupNames[groupPosition]);
        if (backups != null) {
            return backups[childPosition];
        }
        return null;
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        FileHandle[] backups = (FileHandle[]) this.childData.get(this.groupNames[groupPosition]);
        if (backups != null) {
            return backups.length;
        }
        return 0;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.groupNames[groupPosition];
    }

    @Override
    public final int getGroupCount() {
        return this.childData.size();
    }

    @Override
    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag set during binding tells which kind of box changed: a single FileHandle for a
        // child row, an array for a group box.
        Object tag = buttonView.getTag();
        if (tag instanceof FileHandle) {
            FileHandle file = (FileHandle) tag;
            if (isChecked) {
                this.checkedItems.add(file);
            } else {
                this.checkedItems.remove(file);
            }
        } else if (tag instanceof FileHandle[]) {
            for (FileHandle file : (FileHandle[]) tag) {
                if (isChecked) {
                    this.checkedItems.add(file);
                } else {
                    this.checkedItems.remove(file);
                }
            }
        }
        // Redrawing refreshes the group counts and group boxes, which are derived from
        // checkedItems.
        notifyDataSetChanged();
    }

    @Override
    public final void onClick(View view) {
        if (this.checkable) {
            // The click may land on the row or on a view inside it, so the box is looked up in the
            // view first and then in its parent; toggling it runs onCheckedChanged.
            lib3c_check_box cb = (lib3c_check_box) view.findViewById(R.id.cb_backup);
            if (cb == null) {
                View p = (View) view.getParent();
                if (p != null) {
                    cb = (lib3c_check_box) p.findViewById(R.id.cb_backup);
                }
            }
            if (cb != null) {
                cb.setChecked(!cb.isChecked());
            }
        } else {
            super.onClick(view);
        }
    }
}
