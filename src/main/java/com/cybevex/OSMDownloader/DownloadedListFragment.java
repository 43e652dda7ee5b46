/*
 * List tab showing the maps downloaded for the current source, backed by an SQLiteCursorLoader
 * over the mapdownloads table. Its adapter compares each row with the online catalogue held in
 * maps. The catalogue comes from MapStore.allMaps. It is reloaded through LoadMapData when the
 * current source id differs from sourceId on resume, or when the receiver gets a source change. A
 * long press opens a delete dialog, and a tap passes the matching catalogue entry to
 * Utils.confirmDownload. The update-all button starts downloads for every map whose catalogue date
 * is newer than its downloaded date.
 */
package com.cybevex.OSMDownloader;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.commonsware.cwac.loaderex.acl.SQLiteCursorLoader;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadedListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	String logTag = "OSMDownloader-DownloadedList";
	/**
	 * Shared helper from DbHelperHolder; it is also handed to the cursor loader as its database.
	 */
	MapDownloadDbHelper mapDatabase = DbHelperHolder.getInstance();
	SimpleCursorAdapter adapter = null;
    /**
     * Online catalogue used for name lookups; while it is empty, every lookup returns null.
     */
    private ArrayList<MapInfo> maps = new ArrayList<MapInfo>();
    /**
     * Stays -1 until a current source is seen; onResume compares it with the current source id to
     * detect a switch.
     */
    Integer sourceId = -1;
    private BroadcastReceiver receiver;

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter("com.cybevex.OSMDownloader.DOWNLOAD_CHANGED");
        this.receiver = new DownloadChangeReceiver(this);
        // Registered on the application context here and unregistered in onPause, so broadcasts
        // are only handled while the tab is resumed; each resume creates a fresh receiver.
        getActivity().getApplicationContext().registerReceiver(this.receiver, intentFilter);

        //источник изменился
        if (MapStore.getCurrentSource() != null && !this.sourceId.equals(MapStore.getCurrentSource().getId())) {
            reloadMaps();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().getApplicationContext().unregisterReceiver(this.receiver);
    }


	@Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        if (MapStore.getCurrentSource() != null) {
            this.sourceId = MapStore.getCurrentSource().getId();
            Crashlytics.setInt("source_id", this.sourceId.intValue());
        }

        // The task runs asynchronously, so the check below sees MapStore.allMaps only as it is at
        // this moment.
        LoadMapData loadTask = new LoadMapData(getActivity(), null);
        loadTask.execute();

        //данные из кеша берутся только если они уже были загружены
        if (MapStore.allMaps != null) {
            this.maps = MapStore.allMaps;
        }

        Utils.handleFirstRun(getActivity());

        //создает адаптер
        setupAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_list, container, false);

        Button update = (Button) view.findViewById(R.id.update_all);
        // The button is hidden when no downloaded map has a newer catalogue date; this relies on
        // maps set in onCreate.
        int nUpdatable = countUpdatable();

        if (nUpdatable == 0) {
            update.setVisibility(View.GONE);
        } else {
            update.setVisibility(View.VISIBLE);
        }

        update.setOnClickListener(new UpdateAllClickListener(this));
        return view;
    }

    /**
     * Creates a fresh adapter with no cursor and starts loader 0; rows appear once onLoadFinished
     * swaps in the loaded cursor.
     */
    void setupAdapter() {

        String[] dataColumns = { "name" };
        // Массив ID View-компонентов, в которые будут вставлять данные
        int[] viewIDs = { R.id.listTitle };
        // Создаем адаптер
        this.adapter = new DownloadedListAdapter(this, getActivity(), R.layout.list_item, null, dataColumns, viewIDs);

        // Назначаем его списку
        setListAdapter(this.adapter);

        // Готовим loader данных,
        // который будет извлекать данные в фоновом потоке.
        // Таким образом мы не нагружаем UI-поток
        // и не вызываем ANR
        getLoaderManager().initLoader(0, null, this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String sid;
        if (MapStore.getCurrentSource() != null) {
            sid = MapStore.getCurrentSource().getId().toString();
        } else {
            sid = "*";
        }

        Crashlytics.log(Log.DEBUG, this.logTag, "SET LOADER. SID: " + sid);

        String query = "SELECT * FROM mapdownloads WHERE source_id = '" + sid + "' ORDER BY name";

        // Kept in MapStore.cursorLoader so the delete handler and the broadcast receiver can call
        // forceLoad on it.
        MapStore.cursorLoader = new SQLiteCursorLoader(getActivity(), mapDatabase, query, null);
        return MapStore.cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
        this.adapter.changeCursor(cursor);

        registerForContextMenu(getListView());


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        this.adapter.changeCursor(null);
    }

    /**
     * Linear search returning the first catalogue entry whose name equals the given one exactly,
     * or null when maps is null or nothing matches.
     */
    MapInfo findMapByName (String name) {
        MapInfo needed = null;
        if (maps == null) {
            return null;
        }

        for (MapInfo info : maps) {
            if (info.getName().equals(name)) {
                needed = info;
                break;
            }
        }

        return needed;
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // id is the clicked row's id; when its name has no catalogue entry, info is null when it
        // is passed on.
        MapInfo clicked = mapDatabase.findMapDownloadById(id);

        MapInfo info = findMapByName(clicked.getName());

        Utils.confirmDownload(getActivity(), info);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.delete, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        boolean retValue = false;
        switch (item.getItemId()) {
            case R.id.delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // Because the dialog is not cancelable, the user must choose one of the two
                // buttons; the positive listener carries the menu info so it can find the row.
                builder.setMessage(getResources().getString(R.string.dialog_delete))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.btnYes), new DeleteClickListener(this, info))
                .setNegativeButton(getResources().getString(R.string.btnNo), new DeleteCancelClickListener(this));

                // Create the AlertDialog object and show it
                AlertDialog alert = builder.create();
                alert.show();
                retValue = true;
                break;
            default:
                retValue = super.onContextItemSelected(item);
        }

        return retValue;
    }

    public void refreshAdapter() {
        // Posts notifyDataSetChanged to the UI thread through NotifyDataChangedRunnable; rows are
        // redrawn without re-querying the cursor.
        getActivity().runOnUiThread(new NotifyDataChangedRunnable(this));
    }


    public void reloadMaps () {
        LoadMapData loadTask = new LoadMapData(getActivity(), null) {
            //после окончания загрузки; вкладка, ушедшая с экрана, загрузит карты снова в onResume
            @Override
            protected void onPostExecute(ArrayList<MapInfo> loaded) {
                // When this step is skipped, sourceId stays unchanged, so onResume's comparison
                // still sees a mismatch and calls reloadMaps again.
                if (!isResumed()) {
                    return;
                }
                maps = MapStore.allMaps;

                // Destroying loader 0 first makes setupAdapter's initLoader build a new loader
                // with the new source id instead of reusing the old query.
                getLoaderManager().destroyLoader(0);

                setupAdapter();

                if (MapStore.getCurrentSource() != null) {
                    sourceId = MapStore.getCurrentSource().getId();

                    Crashlytics.setInt("source_id", sourceId.intValue());
                }

                Utils.handleFirstRun(getActivity());

                Button update = (Button) getView().findViewById(R.id.update_all);
                int nUpdatable = countUpdatable();

                if (nUpdatable == 0) {
                    update.setVisibility(View.GONE);
                } else {
                    update.setVisibility(View.VISIBLE);
                }
            }
        };
        loadTask.execute();
    }

    void onUpdateAllClicked() {
        // Non-premium users only get a toast. For premium users the button is hidden at once, and
        // updateAllMaps sets its final visibility afterwards.
        if (MapStore.isPremium) {
            Crashlytics.log(Log.DEBUG, logTag, "Update all button click");
            Button update = (Button) getView().findViewById(R.id.update_all);
            update.setVisibility(View.GONE);

            updateAllMaps();
        } else {
            Toast toast = Toast.makeText(getActivity(), getActivity().getString(R.string.only_in_premium), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    void updateAllMaps() {
        SourceInfo source = MapStore.getCurrentSource();
        // Reads the downloaded rows straight from the database; the same date test as
        // countUpdatable decides which maps start.
        List<MapInfo> downloaded = mapDatabase.getMapDownloadsBySource(source.getId().toString());

        int nStarted = 0;
        for (int i = 0; i < downloaded.size(); i++) {
            MapInfo fromList = findMapByName(downloaded.get(i).getName());
            if (fromList != null) {
                Date downloadedDate = Utils.parseDate(downloaded.get(i).getDate());
                Date availableDate = Utils.parseDate(fromList.getDate());
                // Dates are compared to the millisecond, so any newer catalogue date triggers a
                // download, unlike the adapter's 30-day colour rule.
                if (availableDate.getTime() > downloadedDate.getTime()) {
                    //нашли
                    Crashlytics.log(Log.DEBUG, logTag, "Starting update for map: " + fromList.getName());

                    Utils.startDownloadService(getActivity(), fromList);
                    nStarted++;
                }
            }
        }

        //надо бы проверить сколько еще осталось updatable
        int nUpdatable = countUpdatable();

        Button update = (Button) getView().findViewById(R.id.update_all);
        if (nUpdatable == 0) {
            update.setVisibility(View.GONE);
        } else {
            if (nUpdatable == nStarted) {
                update.setVisibility(View.GONE);
            } else {
                update.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same date test as updateAllMaps, but nothing is started. Returns 0 with no current source,
     * and downloaded maps missing from the catalogue are not counted.
     */
    Integer countUpdatable() {
        SourceInfo source = MapStore.getCurrentSource();
        if (source == null) {
            return 0;
        }
        List<MapInfo> downloaded = mapDatabase.getMapDownloadsBySource(source.getId().toString());

        Integer res = 0;
        for (int i = 0; i < downloaded.size(); i++) {
            MapInfo fromList = findMapByName(downloaded.get(i).getName());
            if (fromList != null) {
                Date downloadedDate = Utils.parseDate(downloaded.get(i).getDate());
                Date availableDate = Utils.parseDate(fromList.getDate());
                if (availableDate.getTime() > downloadedDate.getTime()) {
                    //нашли
                    res++;
                }
            }
        }

        return res;
    }

}
