package com.cybevex.OSMDownloader;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class DownloadedListFragment extends android.support.v4.app.aq implements android.support.v4.app.au<Cursor> {
	String logTag = "OSMDownloader-DownloadedList";
	MapDownloadDbHelper mapDatabase = DbHelperHolder.getInstance();
	android.support.v4.widget.aq adapter = null;
    private ArrayList<MapInfo> maps = new ArrayList<MapInfo>();
    Integer sourceId = -1;
    private BroadcastReceiver receiver;

    @Override
    public void k() {
        super.k();

        IntentFilter intentFilter = new IntentFilter("com.cybevex.OSMDownloader.DOWNLOAD_CHANGED");
        this.receiver = new DownloadChangeReceiver(this);
        b().getApplicationContext().registerReceiver(this.receiver, intentFilter);

        //источник изменился
        if (MapStore.getCurrentSource() != null && !this.sourceId.equals(MapStore.getCurrentSource().getId())) {
            reloadMaps();
        }
    }

    @Override
    public void l() {
        super.l();

        b().getApplicationContext().unregisterReceiver(this.receiver);
    }


	@Override
    public void c(Bundle state) {
        super.c(state);

        if (MapStore.getCurrentSource() != null) {
            this.sourceId = MapStore.getCurrentSource().getId();
            com.c.a.a_2.a("source_id", this.sourceId.intValue());
        }

        MapLoadTask loadTask = new MapLoadTask(b(), null);
        loadTask.execute();

        //данные из кеша берутся только если они уже были загружены
        if (MapStore.availableMaps != null) {
            this.maps = MapStore.availableMaps;
        }

        Utils.handleFirstRun(b());

        //создает адаптер
        setupAdapter();
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.map_list, container, false);

        Button update = (Button) view.findViewById(R.id.update_all);
        int nUpdatable = countUpdatable();

        if (nUpdatable == 0) {
            update.setVisibility(View.GONE);
        } else {
            update.setVisibility(View.VISIBLE);
        }

        update.setOnClickListener(new UpdateAllClickListener(this));
        return view;
    }

    void setupAdapter() {

        String[] dataColumns = { "name" };
        // Массив ID View-компонентов, в которые будут вставлять данные
        int[] viewIDs = { R.id.listTitle };
        // Создаем адаптер
        this.adapter = new DownloadedListAdapter(this, b(), R.layout.list_item, null, dataColumns, viewIDs);

        // Назначаем его списку
        a(this.adapter);

        // Готовим loader данных,
        // который будет извлекать данные в фоновом потоке.
        // Таким образом мы не нагружаем UI-поток
        // и не вызываем ANR
        h().a(0, null, this);
    }


    @Override
    public android.support.v4.a.m<Cursor> a(int i, Bundle bundle) {
        String sid;
        if (MapStore.getCurrentSource() != null) {
            sid = MapStore.getCurrentSource().getId().toString();
        } else {
            sid = "*";
        }

        com.c.a.a_2.a( 3, this.logTag, "SET LOADER. SID: " + sid);

        String query = "SELECT * FROM mapdownloads WHERE source_id = '" + sid + "' ORDER BY name";

        MapStore.cursorLoader = new com.b.a.a.a.b(b(), mapDatabase, query, null);
        return MapStore.cursorLoader;
    }

    @Override
    public void a(android.support.v4.a.m<Cursor> objectLoader, Cursor cursor) {
        this.adapter.changeCursor(cursor);

        a(J());


    }

    @Override
    public void a(android.support.v4.a.m<Cursor> loader) {
        this.adapter.changeCursor(null);
    }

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
    public void a(ListView l, View v, int position, long id) {

        MapInfo clicked = mapDatabase.findMapDownloadById(id);

        MapInfo info = findMapByName(clicked.getName());

        Utils.confirmDownload(b(), info);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        b().getMenuInflater().inflate(R.menu.delete, menu);
    }

    @Override
    public boolean b(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        boolean retValue = false;
        switch (item.getItemId()) {
            case R.id.delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(b());
                builder.setMessage(c().getString(R.string.dialog_delete))
                .setCancelable(false)
                .setPositiveButton(c().getString(R.string.btnYes), new DeleteClickListener(this, info))
                .setNegativeButton(c().getString(R.string.btnNo), new CancelClickListener3(this));

                // Create the AlertDialog object and show it
                AlertDialog alert = builder.create();
                alert.show();
                retValue = true;
                break;
            default:
                retValue = super.b(item);
        }

        return retValue;
    }

    public void refreshAdapter() {
        b().runOnUiThread(new NotifyDataChangedRunnable(this));
    }


    public void reloadMaps () {
        MapLoadTask loadTask = new MapLoadTask(b(), null);
        loadTask.execute();

        try {
            //ждет окончания загрузки
            maps = (ArrayList<MapInfo>) loadTask.get();

            maps = MapStore.availableMaps;
        } catch (InterruptedException e) {
            com.c.a.a_2.a(e);

            e.printStackTrace();
        } catch (ExecutionException e) {
            com.c.a.a_2.a(e);

            e.printStackTrace();
        }

        h().a(0);

        setupAdapter();

        if (MapStore.getCurrentSource() != null) {
            this.sourceId = MapStore.getCurrentSource().getId();

            com.c.a.a_2.a("source_id", this.sourceId.intValue());
        }

        Utils.handleFirstRun(b());

        Button update = (Button) i().findViewById(R.id.update_all);
        int nUpdatable = countUpdatable();

        if (nUpdatable == 0) {
            update.setVisibility(View.GONE);
        } else {
            update.setVisibility(View.VISIBLE);
        }
    }

    void onUpdateAllClicked() {
        if (MapStore.isPremium) {
            com.c.a.a_2.a(3, logTag, "Update all button click");
            Button update = (Button) i().findViewById(R.id.update_all);
            update.setVisibility(View.GONE);

            updateAllMaps();
        } else {
            Toast toast = Toast.makeText(b(), b().getString(R.string.only_in_premium), 1);
            toast.show();
        }
    }

    void updateAllMaps() {
        MapSource source = MapStore.getCurrentSource();
        List<MapInfo> downloaded = mapDatabase.getMapDownloadsBySource(source.getId().toString());

        int nStarted = 0;
        for (int i = 0; i < downloaded.size(); i++) {
            MapInfo fromList = findMapByName(downloaded.get(i).getName());
            if (fromList != null) {
                Date downloadedDate = Utils.parseDate(downloaded.get(i).getDate());
                Date availableDate = Utils.parseDate(fromList.getDate());
                if (availableDate.getTime() > downloadedDate.getTime()) {
                    //нашли
                    com.c.a.a_2.a(3, logTag, "Starting update for map: " + fromList.getName());

                    Utils.startDownloadService(b(), fromList);
                    nStarted++;
                }
            }
        }

        //надо бы проверить сколько еще осталось updatable
        int nUpdatable = countUpdatable();

        Button update = (Button) i().findViewById(R.id.update_all);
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

    Integer countUpdatable() {
        MapSource source = MapStore.getCurrentSource();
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
