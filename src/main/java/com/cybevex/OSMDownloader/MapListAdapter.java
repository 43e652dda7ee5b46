/*
 * Feeds a flat list with one row per catalog map, showing its name, its catalog date and version,
 * the stored download when there is one, and download progress from ValueCache. Row views are
 * cached in a ViewHolder set as the row's tag. The title color follows the same version and age
 * rules as the expandable adapter. setMaps swaps the list and triggers a redraw.
 */
package com.cybevex.OSMDownloader;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class MapListAdapter extends BaseAdapter {
	private ArrayList<MapInfo> maps = new ArrayList<MapInfo>();
    String logTag = "OSMDownloader-MapListAdapter";
	private LayoutInflater inflater;
	private Context context;

	public MapListAdapter(Context context, ArrayList<MapInfo> maps) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.maps = maps;
	}

	@Override
	public int getCount() {
		// A null list reads as zero rows; getItem itself does not check for null.
		return maps != null ? maps.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return maps.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        final MapInfo map = (MapInfo) getItem(position);
		ViewHolder holder;

		// On first use a row is inflated and its four views are cached in a ViewHolder tag;
		// recycled rows reuse that holder instead of calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.listTitle);
            holder.dateView = (TextView) convertView.findViewById(R.id.listDate);
            holder.downloadedView = (TextView) convertView.findViewById(R.id.listDownloaded);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.download_bar);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        holder.titleView.setText(map.getName());
        holder.dateView.setText(context.getString(R.string.list_available) + map.getDate() + " (v:" + map.getVersion() + ")");
        // Preset from the catalog entry; the downloaded branches below overwrite it with the
        // stored date and version, and the last branch hides it.
        holder.downloadedView.setText(context.getString(R.string.list_downloaded) + map.getDate() + " (v:" + map.getVersion() + ")");

        MapInfo savedMap = findMap(map.getMapCode());
        Boolean veryOldMap = false;

        Date available_date = Utils.parseDate(map.getDate());
        if (savedMap != null) {
            Date downloaded_date = Utils.parseDate(savedMap.getDate());
            // Whole days between the catalog and downloaded dates; 31 or more marks the stored
            // copy very old, while exactly 30 does not.
            Long diff = (available_date.getTime() - downloaded_date.getTime()) / (60 * 60 * 24 * 1000);
            if (diff > 30L)
                veryOldMap = true;
        }

		// A matching version wins whatever its age; otherwise the age decides between the two
		// remaining downloaded styles.
		if (savedMap != null && savedMap.getMapCode().toString().equals(map.getMapCode().toString()) && savedMap.getVersion().toString().equals(map.getVersion().toString())) {
            // New or last version of the map was downloaded. So, the title should be colored in green.
			holder.titleView.setTextColor(Color.parseColor("#4CAF50"));
            holder.downloadedView.setText(context.getString(R.string.list_downloaded) + savedMap.getDate() + " (v:" + savedMap.getVersion() + ")");
			holder.downloadedView.setVisibility(View.VISIBLE);
        } else if (savedMap != null && savedMap.getMapCode().toString().equals(map.getMapCode().toString()) && (!savedMap.getVersion().toString().equals(map.getVersion().toString())) && !veryOldMap) {
            // New version of the map is available. So, the title should be colored in yellow (amber).
            holder.titleView.setTextColor(Color.parseColor("#FFC107"));
            holder.downloadedView.setText(context.getString(R.string.list_downloaded) + savedMap.getDate() + " (v:" + savedMap.getVersion() + ")");
            holder.downloadedView.setVisibility(View.VISIBLE);
        } else if (savedMap != null && savedMap.getMapCode().toString().equals(map.getMapCode().toString()) && (!savedMap.getVersion().toString().equals(map.getVersion().toString())) && veryOldMap) {
            // Very old version of the map was downloaded. So, the title should be colored in red.
            holder.titleView.setTextColor(Color.parseColor("#FF5722"));
            holder.downloadedView.setText(context.getString(R.string.list_downloaded) + savedMap.getDate() + " (v:" + savedMap.getVersion() + ")");
            holder.downloadedView.setVisibility(View.VISIBLE);
        } else {
            // This map wasn't downloaded. So, the title should be colored in black.
            holder.titleView.setTextColor(Color.BLACK);
            holder.downloadedView.setVisibility(View.INVISIBLE);
            holder.downloadedView.setVisibility(View.GONE);
        }

        // A cached -1 shows a spinning bar, any other value such as 75 sets a determinate bar at
        // that value, and no entry hides the bar; this adapter offers no cancel button.
        if (ValueCache.getValue(map.getMapCode()) != null && ValueCache.getValue(map.getMapCode()) == -1) {
            holder.progressBar.setIndeterminate(true);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else if (ValueCache.getValue(map.getMapCode()) != null){
            holder.progressBar.setIndeterminate(false);
            holder.progressBar.setProgress(ValueCache.getValue(map.getMapCode()));
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.progressBar.setVisibility(View.GONE);
        }

		return convertView;
	}

	/**
	 * Replaces the backing list by reference and redraws through notifyDataSetChanged.
	 */
	public void setMaps(ArrayList<MapInfo> maps) {
		this.maps = maps;
		notifyDataSetChanged();
	}

	/**
	 * Returns the first downloaded record with this map code, or null when there is none.
	 */
	private MapInfo findMap(String mapId) {
		for (MapInfo map : MapStore.getDownloadedMaps(context)) {
			if (map.getMapCode().equals(mapId)) return map;
		}
		return null;
	}
}
