/*
 * Feeds an expandable list in which each group is a country and each child is one catalog map of
 * that country. The constructor groups the given maps by country name and sorts the groups by
 * name. It then fills the parallel arrays childMaps and childTitles, which every count and child
 * lookup indexes by group and child position. Each child row compares the catalog entry with the
 * downloaded record of the same map code to style its title, and reads ValueCache to show download
 * progress and a cancel button. Group rows show the country name and a flag image from the app
 * assets.
 */
package com.cybevex.OSMDownloader;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class MapExpandableListAdapter extends BaseExpandableListAdapter {
	private LayoutInflater inflater;
	MapDownloadDbHelper database;
	Context context;
	String logTag = "OSMDownloader-MapExpandableListAdapter";
	/**
	 * Distinct countries in name order; index i here matches index i in childMaps and childTitles.
	 */
	ArrayList<CountryGroup> groups = new ArrayList<CountryGroup>();
	/**
	 * Catalog maps per group, shaped like childTitles; getChildView reads the MapInfo for a row
	 * from here.
	 */
	MapInfo[][] childMaps;
	/**
	 * Starts empty, so counts are zero until buildChildLists replaces it; each title is the map's
	 * title, or its name when the title is null or empty.
	 */
	String[][] childTitles = new String[][] {};
	private ArrayList<MapInfo> maps = new ArrayList<MapInfo>();
    /**
     * Flag images that fail to load show the error drawable; the Handler is bound to the looper of
     * the thread that builds the adapter.
     */
    DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.ic_error)
			.displayer(new SimpleBitmapDisplayer())
			.handler(new Handler())
			.build();
    ImageLoader imageLoader = ImageLoader.getInstance();


	public MapExpandableListAdapter(Context context, ArrayList<MapInfo> maps) {
        // The shared loader must be initialized before getGroupView calls displayImage, so it is
        // set up first, with a default configuration from this context.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.database = new MapDownloadDbHelper(context);
		this.maps = maps;
		// buildGroups must run first, because buildChildLists sizes its arrays from groups and
		// matches maps against each group's name.
		buildGroups();
		buildChildLists();
	}

	/**
	 * Positions are not range-checked; an out-of-range index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public String getChildTitle(int groupPosition, int childPosition) {
		return childTitles[groupPosition][childPosition];
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row keeps the state of whatever map it showed last, so every branch below
		// sets text, color and visibility explicitly.
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.child_row, parent, false);
		}
		MapInfo childMap = childMaps[groupPosition][childPosition];
		TextView titleView = (TextView) v.findViewById(R.id.listTitle);
		TextView dateView = (TextView) v.findViewById(R.id.listDate);
		TextView downloadedView = (TextView) v.findViewById(R.id.listDownloaded);
        ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.download_bar);
        Button cancelBtn = (Button) v.findViewById(R.id.cancel_button);

        // A null result means no downloaded record exists for this map code, which selects the
        // last styling branch.
        MapInfo savedMap = findMap(childMap.getMapCode());
        Boolean veryOldMap = false;

        Date available_date = Utils.parseDate(childMap.getDate());
        if (savedMap != null) {
            Date downloaded_date = Utils.parseDate(savedMap.getDate());
            // Whole days between the catalog date and the downloaded date, truncated by integer
            // division: a catalog date 45.5 days after the download gives 45, which is over 30 and
            // marks the copy very old.
            Long diff = (available_date.getTime() - downloaded_date.getTime()) / (60 * 60 * 24 * 1000);
            if (diff > 30L)
                veryOldMap = true;
        }

        // A matching version takes the first style whatever its age; a differing version is split
        // by age, so a gap of 30 days or less lands in the second branch and 31 or more in the
        // third.
        if (savedMap != null && savedMap.getMapCode().toString().equals(childMap.getMapCode().toString()) && savedMap.getVersion().toString().equals(childMap.getVersion().toString())) {
            // New or last version of the map was downloaded. So, the title should be colored in green.
            titleView.setTextColor(Color.parseColor("#4CAF50"));
            downloadedView.setText(context.getString(R.string.list_downloaded) + savedMap.getDate() + " (v:" + savedMap.getVersion() + ")");
            downloadedView.setVisibility(View.VISIBLE);
        } else if (savedMap != null && savedMap.getMapCode().toString().equals(childMap.getMapCode().toString()) && (!savedMap.getVersion().toString().equals(childMap.getVersion().toString())) && !veryOldMap) {
            // New version of the map is available. So, the title should be colored in yellow (amber).
            titleView.setTextColor(Color.parseColor("#FFC107"));
            downloadedView.setText(context.getString(R.string.list_downloaded) + savedMap.getDate() + " (v:" + savedMap.getVersion() + ")");
            downloadedView.setVisibility(View.VISIBLE);
        } else if (savedMap != null && savedMap.getMapCode().toString().equals(childMap.getMapCode().toString()) && (!savedMap.getVersion().toString().equals(childMap.getVersion().toString())) && veryOldMap) {
            // Very old version of the map was downloaded. So, the title should be colored in red.
            titleView.setTextColor(Color.parseColor("#FF5722"));
            downloadedView.setText(context.getString(R.string.list_downloaded) + savedMap.getDate() + " (v:" + savedMap.getVersion() + ")");
            downloadedView.setVisibility(View.VISIBLE);
        } else {
            // This map wasn't downloaded. So, the title should be colored in black.
            titleView.setTextColor(Color.BLACK);
            downloadedView.setVisibility(View.INVISIBLE);
            downloadedView.setVisibility(View.GONE);
        }

        // This line always shows the catalog date and version, while the downloaded line above
        // shows the stored record's.
        dateView.setText(context.getString(R.string.list_available) + childMap.getDate() + " (v:" + childMap.getVersion() + ")");
        titleView.setText(childTitles[groupPosition][childPosition]);

        // A cached value of -1 switches the bar to indeterminate and hides the cancel button.
        if (ValueCache.getValue(childMap.getMapCode()) != null && ValueCache.getValue(childMap.getMapCode()) == -1) {
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.INVISIBLE);
            cancelBtn.setVisibility(View.GONE);
        } else if (ValueCache.getValue(childMap.getMapCode()) != null){
            progressBar.setIndeterminate(false);
            progressBar.setProgress(ValueCache.getValue(childMap.getMapCode()));
            progressBar.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setOnClickListener(new DownloadCancelListener(this, childMap));
        } else {
            // No cached value for this map code: the bar and the button are both removed from the
            // layout.
            progressBar.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.GONE);
            cancelBtn.setVisibility(View.INVISIBLE);
            cancelBtn.setVisibility(View.GONE);
        }

        return v;
    }

	@Override
	public int getChildrenCount(int groupPosition) {
		// Counts come from the title arrays, which buildChildLists keeps the same length as the
		// matching childMaps arrays.
		return childTitles[groupPosition].length;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the display title String, not the MapInfo.
		return getChildTitle(groupPosition, childPosition);
	}

	public String[] getChildTitles(int groupPosition) {
		return childTitles[groupPosition];
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the group's array of child titles rather than its CountryGroup.
		return getChildTitles(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Equals groups.size() once the constructor has finished.
		return childTitles.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = inflater.inflate(R.layout.group_row, parent, false);
		}
        TextView name = (TextView) v.findViewById(R.id.row_name);
        ImageView image = (ImageView) v.findViewById(R.id.imageView);
        // Country codes were lowercased in buildGroups, so a code DE loads flags/de.png from the
        // app assets.
        String imageUrl =  "assets://flags/" + groups.get(groupPosition).getCountryCode() + ".png";
        imageLoader.displayImage(imageUrl, image, imageOptions);
        name.setText(groups.get(groupPosition).getCountryName());

		return v;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void buildGroups() {
		// Duplicates are detected with contains, so CountryGroup.equals decides which entries
		// share a group.
		for (int i = 0; i < maps.size(); i++) {
			CountryGroup tmpGroup = new CountryGroup(maps.get(i).getCountryName(),maps.get(i).getCountryCode().toLowerCase());
			if (!groups.contains(tmpGroup)) groups.add(tmpGroup);
		}
		// Sorting fixes group positions, and buildChildLists fills its arrays in this order.
		Collections.sort(groups, new MapNameComparator(this));
	}

	private void buildChildLists() {
		childMaps = new MapInfo[groups.size()][];
		childTitles = new String[groups.size()][];
		// Example: a Germany map titled Bavaria and a Germany map with an empty title named Berlin
		// give the Germany group the titles Bavaria and Berlin, in catalog order.
		for (int i = 0; i < groups.size(); i++) {
			ArrayList<MapInfo> childMapList = new ArrayList<MapInfo>();
			ArrayList<String> childTitlesList = new ArrayList<String>();
			for (int k = 0; k < maps.size(); k++) {
				if (maps.get(k).getCountryName().equals(groups.get(i).getCountryName().toString())) {
					childMapList.add(maps.get(k));
                    if (maps.get(k).getTitle() != null && maps.get(k).getTitle().length() > 0) {
                        childTitlesList.add(maps.get(k).getTitle());
                    } else {
                        childTitlesList.add(maps.get(k).getName());
                    }
                }
			}
			childMaps[i] = new MapInfo[childMapList.size()];
			// toArray fills the presized array, so childMaps[i][k] and childTitles[i][k] always
			// describe the same map.
			childMaps[i] = childMapList.toArray(childMaps[i]);
			childTitles[i] = new String[childTitlesList.size()];
			childTitles[i] = childTitlesList.toArray(childTitles[i]);
		}
	}

	/**
	 * Scans the downloaded maps from MapStore, fetched on every call, so this runs once per drawn
	 * child row; returns the first record with this map code, or null.
	 */
	private MapInfo findMap(String mapId) {
        for (MapInfo map : MapStore.getDownloadedMaps(context)) {
			if (map.getMapCode().equals(mapId)) return map;
		}
		return null;
	}
}
