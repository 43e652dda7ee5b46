/*
 * Renders one downloaded-map row from the mapdownloads cursor and compares it with the same-named
 * map in the fragment's online catalogue. The title colour and the availability line show whether
 * the online copy has the same version, a different one dated within 30 days, or one dated more
 * than 30 days later. The progress bar reflects a download whose state is looked up in ValueCache
 * by country code.
 */
package com.cybevex.OSMDownloader;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

class DownloadedListAdapter extends SimpleCursorAdapter {
    final DownloadedListFragment fragment;

    DownloadedListAdapter(DownloadedListFragment fragment, Context context, int layout, Cursor cursor, String[] from, int[] to) {
        super(context, layout, cursor, from, to);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // здесь вы имеете доступ к позиции (номеру строки в списке)
        View view = super.getView(position, convertView, parent);
        // Получаем нужную строку данных
        Cursor cursor = getCursor();
        // super.getView has already bound the name column to the title; moving the cursor here
        // lets the extra columns be read for the same row.
        cursor.moveToPosition(position);

        TextView downloaded = (TextView) view.findViewById(R.id.listDownloaded);
        TextView date = (TextView) view.findViewById(R.id.listDate);
        TextView title = (TextView) view.findViewById(R.id.listTitle);
        ProgressBar downloadBar = (ProgressBar) view.findViewById(R.id.download_bar);

        String name = cursor.getString(cursor.getColumnIndex("name")).toString();
        String code = cursor.getString(cursor.getColumnIndex("country_code")).toString();
        String nameLoc = cursor.getString(cursor.getColumnIndex("name_local")).toString();
        String dateDown = cursor.getString(cursor.getColumnIndex("date")).toString();
        String version = cursor.getString(cursor.getColumnIndex("version")).toString();

        // A non-empty local name overrides the name that super.getView put into the title.
        if (nameLoc != null && !nameLoc.equals("")) {
            title.setText(nameLoc);
        }

        String ans = fragment.getString(R.string.list_downloaded) + dateDown + " (v:" + version + ")";

        downloaded.setText(ans);

        Boolean different = false;
        MapInfo found = fragment.findMapByName(name);

        Date downloadedDate = Utils.parseDate(dateDown);

        if (found != null) {
            Date onlineDate = Utils.parseDate(found.getDate());
            // Counts the whole days by which the catalogue date is ahead of the downloaded date.
            // For example, dates 45 days apart give 45, so different is true; a negative gap never
            // counts.
            Long downloadedDays = (onlineDate.getTime() - downloadedDate.getTime()) / (60*60*24*1000);
            if (downloadedDays > 30) {
                different = true;
            }
        }

        // The colour depends only on whether a catalogue match exists and what it holds: same
        // version is green, a different version within 30 days yellow, and beyond 30 days red.
        // With no match the title is black and the availability line is hidden.
        if (found != null && found.getName().toString().equals(name) && found.getVersion().toString().equals(version)) {
            title.setTextColor(Color.parseColor("#4CAF50")); //green
            date.setText(fragment.getString(R.string.list_available)+ found.getDate() + " (v:" + found.getVersion() + ")" );
            date.setVisibility(View.VISIBLE);
        } else if (found != null && found.getName().toString().equals(name) && !found.getVersion().toString().equals(version) && !different) {
            title.setTextColor(Color.parseColor("#FFC107")); //yellow
            date.setText(fragment.getString(R.string.list_available) + found.getDate() + " (v:" + found.getVersion() + ")" );
            date.setVisibility(View.VISIBLE);
        } else if (found != null && found.getName().toString().equals(name) && !found.getVersion().toString().equals(version) && different) {
            title.setTextColor(Color.parseColor("#FF5722")); // red
            date.setText(fragment.getString(R.string.list_available) + found.getDate() + " (v:" + found.getVersion() + ")" );
            date.setVisibility(View.VISIBLE);
        } else {
            title.setTextColor(Color.BLACK);
            date.setVisibility(View.INVISIBLE);
            date.setVisibility(View.GONE);
        }

        // ValueCache is keyed by country code: -1 shows a spinning indeterminate bar, any other
        // value is shown as progress, and no entry hides the bar.
        if (ValueCache.getValue(code) != null && ValueCache.getValue(code).intValue() == -1) {
            downloadBar.setIndeterminate(true);
            downloadBar.setVisibility(View.VISIBLE);
        } else if (ValueCache.getValue(code) != null) {
            downloadBar.setIndeterminate(false);
            downloadBar.setProgress(ValueCache.getValue(code));
            downloadBar.setVisibility(View.VISIBLE);
        } else {
            downloadBar.setVisibility(View.INVISIBLE);
            downloadBar.setVisibility(View.GONE);
        }

        return view;
    }
}
