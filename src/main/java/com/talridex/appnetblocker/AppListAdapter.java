/*
 * Backs a list view of installed apps with one checkbox row per app, and keeps the chosen package
 * names in a list that starts as a copy of MainActivity.savedSelection. getView binds each row's
 * label, icon and checkbox, and checkbox clicks add or remove that row's package. toggleSelectAll
 * switches between adding every listed package and removing them all. getSelection hands out the
 * live list, while getSelectedPackageNames returns a copy.
 */
package com.talridex.appnetblocker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Selections are package names, so they keep to their apps when the list order changes.
 */
public class AppListAdapter extends BaseAdapter
{
	/**
	 * Elements are ApplicationInfo objects; the casts in getView and toggleSelectAll depend on
	 * that.
	 */
	List apps;
	/**
	 * Live list of chosen package names. getSelection returns this same object, so a caller that
	 * keeps it sees later clicks.
	 */
	ArrayList selected;
	private Context context;

	final PackageManager packageManager;

	/**
	 * Sets the direction of the next toggleSelectAll, whatever is selected now. With 2 of 5 apps
	 * selected, the first call selects all 5 and the second clears all 5.
	 */
	boolean selectAllNext = true;

	public AppListAdapter(Context context, List apps)
	{
		this.context = context;
		this.apps = apps;
		packageManager = context.getPackageManager();
		selected = new ArrayList();
		// The entries are copied, so clicks change this adapter's list and not
		// MainActivity.savedSelection, until MainActivity reassigns that field from getSelection.
		if (MainActivity.savedSelection != null)
		{
			selected.addAll(MainActivity.savedSelection);
		}

	}

	public ArrayList getSelection()
	{
		return selected;
	}
	public ArrayList getSelectedPackageNames()
    {
        return new ArrayList(selected);
    }

	public void toggleSelectAll()
	{
		if (selectAllNext)
		{
			for (int i = 0; i < apps.size(); i++)
			{
				String packageName = ((ApplicationInfo) apps.get(i)).packageName;
				// The contains check keeps this path from adding a package twice.
				if (!selected.contains(packageName))
				{
					selected.add(packageName);
				}
			}
		}
		else
		{
			for (int i = 0; i < apps.size(); i++)
			{
				String packageName = ((ApplicationInfo) apps.get(i)).packageName;
				if (selected.contains(packageName))
				{
					// remove(Object) drops only the first matching entry.
					selected.remove(packageName);
				}
			}
		}
		selectAllNext = !selectAllNext;
		notifyDataSetChanged();
	}
	@Override
	public int getCount()
	{
		// A null app list shows as an empty list instead of throwing.
		if (apps != null)
		{
			return apps.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position)
	{
		return apps.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so item ids can't tell rows apart.
		return 0;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;

		// A new row is inflated only when no recycled view is offered.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.app_app_row, parent, false);
		}

		ImageView imageView = rowView.findViewById(R.id.app_icon);
		TextView textView = rowView.findViewById(R.id.app_label);
		final CheckBox checkBox=rowView.findViewById(R.id.selected);
		final String packageName = ((ApplicationInfo)(apps.get(position))).packageName;
		// Rows are recycled, so the listener is set again on each bind to capture this row's app.
		// While the firewall runs, a click is undone.
		checkBox.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				CheckBox cb=(CheckBox)v;

				// Selection is locked while the firewall runs.
				if(FirewallService.isRunning()){
					// The checkbox has already toggled when onClick runs, so flipping it back
					// restores what was shown and leaves selected unchanged.
					cb.setChecked(!cb.isChecked());
				}else if(cb.isChecked()){
					selected.add(packageName);
				}else{
					selected.remove(packageName);
				}

			}
		});

		// The listener is set before this, but setChecked doesn't fire an OnClickListener, so
		// binding never edits the selection.
		if (selected.contains(packageName))
		{
			checkBox.setChecked(true);
		}
		else
		{
			checkBox.setChecked(false);
		}
		textView.setText(((ApplicationInfo)(apps.get(position))).loadLabel(packageManager).toString());

		try
		{
			// Throws NameNotFoundException when the package is no longer installed, which the
			// catch below handles.
			Drawable drawable = packageManager.getApplicationIcon(packageName);

			Glide.with(context).load(drawable)
			.placeholder(R.drawable.ic_launcher)
			.into(imageView);

		}
		catch (PackageManager.NameNotFoundException ignored)
		{
			// A recycled row would keep the previous app's icon.
			Glide.with(context).load(R.drawable.ic_launcher).into(imageView);
		}

		return rowView;
	}
}
