/*
 * Shows the downloaded maps of the current source as a list fed by an SQLite cursor loader. Each
 * row is compared with the available maps from GlobalData to color its title, and progress comes
 * from CurrentDownloads. onCreate loads map data and builds the adapter and loader, while onResume
 * registers with the event bus and rebuilds everything through changeSource when the global source
 * has changed. Clicking a row starts a download, the context menu deletes both the database row
 * and the file, and the update-all button starts downloads for every map whose available date is
 * newer.
 */
package com.cybevex.OSMDownloader;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListFragment;
import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class DownloadedList extends SherlockListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {

	String TAG = "OSMDownloader-DownloadedList";
	/**
	 * This is read when the fragment is constructed, so DBHelper.setDbHandler must have run
	 * earlier or the field stays null.
	 */
	DBHandler db_handler = DBHelper.getDbHandler();
	private SimpleCursorAdapter adapter = null;
	private ArrayList<Map> mMaps = new ArrayList<Map>();
	/**
	 * -1 means no source has been loaded yet. onResume compares this value with the global source
	 * id to detect a switch.
	 */
	Integer source_id =-1;

	@Override
	public void onResume() {
		super.onResume();
		BusProvider.getInstance().register(this);
		// Rebuilds only when a source is set and differs from the one this fragment loaded. For
		// example, source_id 2 with current source 5 triggers changeSource.
		if (GlobalData.getCurrent_source() != null && !source_id.equals(GlobalData.getCurrent_source().get_id())) {
			changeSource();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregistering pairs with the register in onResume, so no bus events arrive while the
		// fragment is paused.
		BusProvider.getInstance().unregister(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (GlobalData.getCurrent_source()!=null) {
			source_id = GlobalData.getCurrent_source().get_id();
			Crashlytics.setInt("source_id", source_id);
		}
		// mMaps is taken from GlobalData.all_maps right after execute is called, while
		// changeSource instead waits on get before reading it.
		LoadMapData loadMapData = new LoadMapData(getActivity(), null);
		loadMapData.execute();
		if (GlobalData.all_maps != null)
			mMaps = GlobalData.all_maps;
		Utils.updateDownloadedMaps(getSherlockActivity());
		setAdapter();

	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.map_list, container, false);
		Button btn = (Button) view.findViewById(R.id.update_all);
		// Visibility 8 is View.GONE and 0 is View.VISIBLE, so the button shows only when at least
		// one map is outdated.
		if (countAllOutdatedMaps() ==0 )
			btn.setVisibility(8);
		else
			btn.setVisibility(0);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				update_all();
			}
		});
		return view;
	}

	void setAdapter() {
		// Only the name column is bound automatically. getView below replaces the title with the
		// local name when there is one and fills the other views by hand.
		String[] from = new String[] { "name" };
		int[] to = new int[] { R.id.listTitle };

		adapter = new SimpleCursorAdapter(getSherlockActivity(),
				R.layout.list_item, null, from, to) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				Cursor c = getCursor();
				// Moves the shared cursor to this row so the reads below match the view being
				// built.
				c.moveToPosition(position);

				TextView downloded_date_textview = (TextView) v
						.findViewById(R.id.listDownloaded);
				TextView avalible_date_textview = (TextView) v
						.findViewById(R.id.listDate);
				TextView name_textview = (TextView) v
						.findViewById(R.id.listTitle);
				ProgressBar download_bar = (ProgressBar) v
						.findViewById(R.id.download_bar);
				String cur_map_cc = c.getString(
						c.getColumnIndex("country_code"))
						.toString();
				String cur_map_localname = c.getString(
						c.getColumnIndex("name_local"))
						.toString();
				String cur_map_date = c.getString(
						c.getColumnIndex("date")).toString();
				String cur_map_version = c.getString(
						c.getColumnIndex("version")).toString();
				if (cur_map_localname != null && !cur_map_localname.equals(""))
					name_textview.setText(cur_map_localname);

				downloded_date_textview.setText(getString(R.string.list_downloaded) + cur_map_date+" (v:"+cur_map_version+")");

				// Flags a gap of more than 30 days between the available and downloaded dates.
				// 1000*60*60*24 is the number of milliseconds in a day, so dates 45 days apart
				// give day_diff 45 and set the flag.
				boolean big_date_diff = false;
				Date cur_map_dateDate = Utils.convertDateCG(cur_map_date);
				Map available_map = findMapByCountryCode(cur_map_cc);
				if (available_map != null) {
					Date avalible_map_date = Utils.convertDateCG(available_map.get_date());
					Long day_diff = ((avalible_map_date.getTime() - cur_map_dateDate
							.getTime()) / (1000 * 60 * 60 * 24));
					if (day_diff > 30)
						big_date_diff = true;
				}
				// Green means the available version equals the downloaded one, and yellow means
				// the versions differ within 30 days. Red means they differ and the gap exceeds 30
				// days, and white hides the available-date line when no available map matches.
				if (available_map != null
						&& available_map.get_country_code().toString()
								.equals(cur_map_cc)
						&& available_map.get_version().toString()
								.equals(cur_map_version)) { // not action: green
					name_textview.setTextColor(Color.GREEN);
					avalible_date_textview
							.setText(getString(R.string.list_available)
									+ available_map.get_date()+" (v:"+available_map.get_version()+")");
					avalible_date_textview.setVisibility(View.VISIBLE);
				} else if (available_map != null
						&& available_map.get_country_code().toString()
								.equals(cur_map_cc)
						&& !available_map.get_version().toString()
								.equals(cur_map_version) && !big_date_diff) { // update comming:
															// yellow
					name_textview.setTextColor(Color.YELLOW);
					avalible_date_textview
							.setText(getString(R.string.list_available)
									+ available_map.get_date()+" (v:"+available_map.get_version()+")");
					avalible_date_textview.setVisibility(View.VISIBLE);
				} else if (available_map != null
						&& available_map.get_country_code().toString()
								.equals(cur_map_cc)
						&& !(available_map.get_version().toString()
								.equals(cur_map_version)) && big_date_diff) { // big
					// date difference: red
					name_textview.setTextColor(Color.RED);
					avalible_date_textview
							.setText(getString(R.string.list_available)
									+ available_map.get_date()+" (v:"+available_map.get_version()+")");
					avalible_date_textview.setVisibility(View.VISIBLE);

				} else { // No action: white
					name_textview.setTextColor(Color.WHITE);
					avalible_date_textview.setVisibility(View.INVISIBLE);
					avalible_date_textview.setVisibility(View.GONE);
				}
				// A stored percent of -1 shows an indeterminate bar, any other stored percent
				// shows a determinate bar, and no entry hides the bar.
				if (CurrentDownloads.getPercent(cur_map_cc) != null
						&& CurrentDownloads.getPercent(cur_map_cc) == -1) {
					download_bar.setIndeterminate(true);
					download_bar.setVisibility(View.VISIBLE);
				} else if (CurrentDownloads.getPercent(cur_map_cc) != null) {
					download_bar.setIndeterminate(false);
					download_bar.setProgress(CurrentDownloads
							.getPercent(cur_map_cc));
					download_bar.setVisibility(View.VISIBLE);
				} else {
					download_bar.setVisibility(View.INVISIBLE);
					download_bar.setVisibility(View.GONE);
				}

				return v;
			}
		};

		setListAdapter(adapter);

		// initLoader with id 0 calls onCreateLoader only when no loader 0 exists yet. changeSource
		// destroys loader 0 first, so the new source's query takes effect.
		getLoaderManager().initLoader(0, null, this);
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

		// With no current source, the query compares source_id with the literal '*', so only rows
		// storing that exact text would appear.
		String sid = "*";
		if (GlobalData.getCurrent_source()!=null) {
			sid = GlobalData.getCurrent_source().get_id().toString();
		}
		Crashlytics.log(Log.DEBUG,TAG,"SET LOADER. SID: " + sid);
		// The loader is kept in GlobalData so the delete dialog and the bus handler can call
		// forceLoad on it.
		GlobalData.loader = new SQLiteCursorLoader(getActivity(), db_handler,
				"SELECT * FROM mapdownloads"
						+ " WHERE source_id = '" + sid + "'"
						+ " ORDER BY name", null);
		return GlobalData.loader;
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.changeCursor(cursor);
		// Registered once rows have loaded, so a long press on a row opens the delete menu.
		registerForContextMenu(getListView());

	}

	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.changeCursor(null);
	}
	
	private Map findMapByCountryCode(String country_code) {
		if (mMaps != null)
			for (Map map : mMaps) {
				// Returns the first available map with this country code, or null when mMaps is
				// null or nothing matches.
				if (map.get_country_code().equals(country_code)) {
					return map;
				}
			}
		return null;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// id is the row's _id, so the stored record is read back to get its country code. The
		// matching available map, which may be null, is handed to Utils.startDownload.
		Map map= db_handler.getMapByID(id);
		Map available_map = findMapByCountryCode(map.get_country_code());
		Utils.startDownload(getSherlockActivity() ,available_map); 
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.delete, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// get the menu item and get the id of the selected item (delete)
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// Only the delete item is handled here, and every other item goes to the superclass.
		switch (item.getItemId()) {
		case R.id.delete:
			final AdapterView.AdapterContextMenuInfo fInfo = info;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(
					getResources().getString(R.string.dialog_delete))
					.setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.btnYes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// fInfo.id is the _id of the long-pressed row, read from the
									// database again once the user confirms.
									Map delete_map = db_handler
											.getMapByID(fInfo.id);
									try {
										db_handler.deleteMap(delete_map,String.valueOf(GlobalData.getCurrent_source().get_id()) );
									} catch (Exception e) {
										Crashlytics.logException(e);
										e.printStackTrace();
									}
									// The file to remove is named by the last path segment of the
									// stored url inside the "cg7" directory from Utils.getFileDir.
									// For example, a url ending in /de.zip deletes de.zip in that
									// directory.
									String filePath = Utils
											.getFileDir(getActivity(),
													"cg7");
									int lastIndex = delete_map
											.get_url()
											.lastIndexOf('/');
									String fileName = delete_map.get_url()
											.substring(
													lastIndex + 1,
													delete_map.get_url()
															.length());
									String outFile = filePath
											+ File.separator + fileName;
									File file = new File(outFile);
									file.delete();
									// Refreshes the downloaded-maps data and reruns the loader so
									// the deleted row disappears.
									GlobalData.updateDownloadedMaps(getSherlockActivity());
									GlobalData.loader.forceLoad();
								}
							})
					.setNegativeButton(
							getResources().getString(R.string.btnNo),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
			return true;
		default:
			return super.onContextItemSelected(item);
		}
	}

	public void updateData() {
		// Posted to the UI thread so notifyDataSetChanged runs there whatever thread calls
		// updateData. Rows are redrawn from the current cursor without a new query.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});

	}

	public void changeSource() {
		LoadMapData loadMapData = new LoadMapData(getActivity(), null);
		loadMapData.execute();
		// get blocks until the load finishes. Its result is then replaced by GlobalData.all_maps,
		// so the global list is the one used.
		try {
			mMaps = (ArrayList<Map>) loadMapData.get();
			mMaps = GlobalData.all_maps;
		} catch (InterruptedException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		} catch (ExecutionException e) {
			Crashlytics.logException(e);
			e.printStackTrace();
		}
		// Destroying loader 0 before setAdapter makes initLoader create a fresh loader whose query
		// uses the new source id.
		getLoaderManager().destroyLoader(0);
		setAdapter();
		if (GlobalData.getCurrent_source()!=null) {
			source_id = GlobalData.getCurrent_source().get_id();
			Crashlytics.setInt("source_id", source_id);
		}
		Utils.updateDownloadedMaps(getSherlockActivity());

		
		// getView must return the created view here, so this call needs onCreateView to have run.
		Button btn = (Button) getView().findViewById(R.id.update_all);
		if (countAllOutdatedMaps() ==0 )
			btn.setVisibility(8);
		else
			btn.setVisibility(0);
	}

	@Subscribe
	public void onDownloadChangedEvent(DownloadChangedEvent event) {
		// reload requeries the database, and otherwise only the rows are redrawn, for example to
		// show new progress values. A source change also runs the full changeSource rebuild.
		if (event.reload) {
			GlobalData.updateDownloadedMaps(getActivity());
			GlobalData.loader.forceLoad();
		}
		else
			updateData();
		if (event.changed_source)
			changeSource();
	}

	void update_all() {
		// Non-premium users only get a toast. For premium users the button is hidden at once and
		// the updates start.
		if (GlobalData.mIsPremium){
			Crashlytics.log(Log.DEBUG,TAG,"Update all button click");
			Button btn = (Button) getView().findViewById(R.id.update_all);
			btn.setVisibility(8);
			getAllOutdatedMaps();
		} else {
			Toast.makeText(getSherlockActivity(), getSherlockActivity().getString(R.string.only_in_premium), Toast.LENGTH_LONG ).show();
		}
	}
	
	void getAllOutdatedMaps() {
		List<Map> downloaded_maps = db_handler.getAllMapsForSourceID(GlobalData.getCurrent_source().get_id().toString());
		Integer update = 0;
		for (int i=0; i<downloaded_maps.size();i++) {
			Map available_map = findMapByCountryCode(downloaded_maps.get(i).get_country_code());
			if (available_map!=null) {
				Date downloaded_map_dateDate = Utils.convertDateCG(downloaded_maps.get(i).get_date());
				Date available_map_dateDate = Utils.convertDateCG(available_map.get_date());
				// Outdated means the available date is strictly later than the downloaded date.
				// Versions are not compared here, unlike in the row coloring.
				if (available_map_dateDate.getTime() > downloaded_map_dateDate.getTime()) {
					//Need to update
					Crashlytics.log(Log.DEBUG,TAG,"Starting update for map: "+available_map.get_country_code());
					Utils.startDownloadIntent(getSherlockActivity(), available_map);
					update++;
				}
			}	
		}
		// The button stays hidden when the recount is 0 or equals the number just started, and
		// otherwise shows again. For example, 3 outdated with 3 started keeps it hidden.
		int countmaps = countAllOutdatedMaps();
		Button btn = (Button) getView().findViewById(R.id.update_all);
		if (countmaps ==0 )
			btn.setVisibility(8);
		else
			if (countmaps == update)
				btn.setVisibility(8);
			else
				btn.setVisibility(0);
			
	}
	
	/**
	 * Uses the same date comparison as getAllOutdatedMaps but only counts. With no current source
	 * it returns 0, which hides the update-all button.
	 */
	Integer countAllOutdatedMaps() {
		if (GlobalData.getCurrent_source() == null)
			return 0;
		List<Map> downloaded_maps = db_handler.getAllMapsForSourceID(GlobalData.getCurrent_source().get_id().toString());
		Integer count_out = 0;
		for (int i=0; i<downloaded_maps.size();i++) {
			Map available_map = findMapByCountryCode(downloaded_maps.get(i).get_country_code());
			if (available_map!=null) {
				Date downloaded_map_dateDate = Utils.convertDateCG(downloaded_maps.get(i).get_date());
				Date available_map_dateDate = Utils.convertDateCG(available_map.get_date());
				if (available_map_dateDate.getTime() > downloaded_map_dateDate.getTime()) {
					count_out++;
				}
			}	
		}
		return count_out;
	}

}
