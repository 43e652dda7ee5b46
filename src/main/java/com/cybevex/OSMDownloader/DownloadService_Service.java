package com.cybevex.OSMDownloader;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.provider.DocumentFile;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Сервис загрузки карты: каждая загрузка идет в своем потоке (MapDownloadTask)
 */
public class DownloadService_Service extends Service {
	static final String TAG = "OSMDownloader-DownloadService";

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// карта из параметров, заданных Utils.startDownloadService
		MapInfo map = new MapInfo(intent.getStringExtra("country_code"), intent.getStringExtra("map_name"),
				intent.getStringExtra("map_name_local"), intent.getStringExtra("map_date"),
				intent.getStringExtra("download_url"), intent.getStringExtra("map_version"),
				intent.getStringExtra("map_size"));
		new Thread(new MapDownloadTask(this, map, intent.getStringExtra("map_source"))).start();
		return START_NOT_STICKY;
	}

	/**
	 * Распаковывает zip-архив в каталог
	 * @return false при ошибке
	 */
	boolean unpackFile(String dir, String zipPath) {
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					copyStream(zip, new FileOutputStream(dir + File.separator + new File(entry.getName()).getName()));
				}
			}
			return true;
		} catch (Exception e) {
			Crashlytics.logException(e);
			Log.e(TAG, "unpack error: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Распаковывает zip-архив в выбранный пользователем каталог
	 * @return false при ошибке
	 */
	boolean unpackDocument(DocumentFile zipFile, String treeUri) {
		try (ZipInputStream zip = new ZipInputStream(getContentResolver().openInputStream(zipFile.getUri()))) {
			DocumentFile pickedDir = DocumentFile.fromTreeUri(getApplicationContext(), Uri.parse(treeUri));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				if (!entry.isDirectory()) {
					String name = new File(entry.getName()).getName();
					DocumentFile old = pickedDir.findFile(name);
					if (old != null) {
						old.delete();
					}
					DocumentFile unpacked = pickedDir.createFile("application/osmdownloader", name);
					copyStream(zip, getContentResolver().openOutputStream(unpacked.getUri()));
				}
			}
			return true;
		} catch (Exception e) {
			Crashlytics.logException(e);
			Log.e(TAG, "unpack error: " + e.getMessage());
			return false;
		}
	}

	private static void copyStream(InputStream input, OutputStream output) throws Exception {
		try {
			byte data[] = new byte[8192];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
		} finally {
			output.close();
		}
	}
}
