package com.cybevex.OSMDownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.format.Formatter;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Вспомогательные утилиты
 * 
 */
public class Utils {
	static String logTag = "OSMDownloader-Utils";
	
	/**
	 * Функция копирования файла из пути ИЗ в путь В с пропуском строк длиной не больше одного символа.
	 * Исходный файл читается в кодировке из XML-декларации (по умолчанию utf8), результат пишется в utf8.
	 * @param strFrom путь ИЗ
	 * @param strTo путь В
	 */
	public static void copyFilteredFile(String strFrom, String strTo) {
	  // Groups 1 to 3 capture version, encoding and standalone. Each attribute is optional, but
	  // they must appear in this order. Example: <?xml version="1.0" encoding="windows-1251"?>
	  // gives group 2 "windows-1251".
	  Pattern pattDec = Pattern.compile("<\\?xml(?:\\s*version\\s*=\\s*['\"]([^'\"]+)['\"]){0,1}(?:\\s*encoding\\s*=\\s*['\"]([^'\"]+)['\"]){0,1}(?:\\s*standalone\\s*=\\s*['\"]([^'\"]+)['\"]){0,1}");
	  String text = "";
	  String decEncoding = "";
	  String decoding = null;
	  try (InputStream is = new FileInputStream(strFrom)) {
		// This first pass only looks for the declaration. It decodes the bytes with the platform
		// default charset before the real read below.
		int size = is.available();
		byte buffer[] = new byte[size];
		is.read(buffer);
		text = new String(buffer);
		Matcher m = pattDec.matcher(text);
		if (m.find()) {
			// group(2) is null when the declaration has no encoding attribute. That case is
			// handled by the fallback below.
			decEncoding = m.group(2);
		}
	} catch (FileNotFoundException e1) {
		e1.printStackTrace();
	} catch (IOException e1) {
		e1.printStackTrace();
	}
	decoding = decEncoding;
	// Falls back to utf8 when the file could not be read, has no declaration, or names no
	// encoding.
	decoding = (decoding != null && !decoding.equals("")) ? decoding : "utf8";
	  File outFile = new File(strTo);
		// The target is removed first because the writer below opens it in append mode. Otherwise
		// new lines would be added after an old copy.
		outFile.delete();
	try (InputStream in = new FileInputStream(strFrom);
		  BufferedReader br = new BufferedReader(new InputStreamReader(in, decoding));
		  BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(strTo, true), "utf8"))) {
		  
		  String line;
		  while ((line = br.readLine()) != null) {
		    // переносим только строки длиннее одного символа
		    if (line.length() > 1) {
		    	bw.write(line);
		    	bw.newLine();
		    }
		  }
		  bw.flush();
	} catch (UnsupportedEncodingException e) {
		// An unsupported declared encoding fails before the writer opens, so the deleted target is
		// not recreated.
		e.printStackTrace();
	} catch (FileNotFoundException e) {
		e.printStackTrace();
	} catch (IOException e) {
		e.printStackTrace();
	}
	}

	
	/**
	 * Функция получения пути к каталогу-источнику карт из свойств, в которых по каждому источнику
	 * указан путь к каталогу с программой (например, CityGuide/) или без указания (например, NavitelContent/Maps/)
	 * @param context - контекст, из которого получена
	 * @param sourceName - имя источника (cg7, nn, 7Ways и т.д.)
	 * @return путь или null, если он не задан
	 */
	public static String getSourceLocalPath(Context context, String sourceName) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String pathCG7 =  sharedPrefs.getString("prefPathCG7LLP", "");
		String pathNN =  sharedPrefs.getString("prefPathNNLLP", "");
		String path7Ways =  sharedPrefs.getString("prefPath7WaysLLP", "");
		String pathOsmAnd =  sharedPrefs.getString("prefPathOsmAndLLP", "");
		String localpath = "";
		
		
		// Only these four names are known. Any other name, or an unset preference, returns null.
		if (sourceName.equals("cg7")) {
			localpath = pathCG7;
		}
		else if (sourceName.equals("7Ways")) {
			localpath = path7Ways;
		}
		else if (sourceName.equals("nn")) {
			localpath = pathNN;
		}
		else if (sourceName.equals("OsmAnd")) {
			localpath = pathOsmAnd;
		}
		
		if (!localpath.equals("")) {
			return localpath;
		}
		else {
			return null;
		}
		
	}
	
	/**
	 * Функция получения пути к каталогу-источнику карт из свойств, в которых по каждому источнику
	 * указан полный путь к каталогу карт 
	 * @param context
	 * @param sourceName - имя источника (cg7, nn, 7Ways и т.д.)
	 * @return путь без завершающего разделителя
	 */
	public static String getSourcePath(Context context, String sourceName) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String pathCG7 =  sharedPrefs.getString("prefPathCG7", "");
		String pathNN =  sharedPrefs.getString("prefPathNN", "");
		String path7Ways =  sharedPrefs.getString("prefPath7Ways", "");
		String pathOsmAnd =  sharedPrefs.getString("prefPathOsmAnd", "");
		String localpath = "";
		
		
		// Unknown names give an empty string here, not null.
		if (sourceName.equals("cg7")) {
			localpath = pathCG7;
		}
		else if (sourceName.equals("7Ways")) {
			localpath = path7Ways;
		}
		else if (sourceName.equals("nn")) {
			localpath = pathNN;
		}
		else if (sourceName.equals("OsmAnd")) {
			localpath = pathOsmAnd;
		}
		
		// Example: "/sdcard/osmand/" becomes "/sdcard/osmand".
		return stripTrailingSeparator(localpath);
	}

	/**
	 * Проверяет, прошло ли больше 10 минут с последнего обновления списка текущего источника
	 */
	public static Boolean isListOutdated(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The key is per source id, e.g. "3_listUpdateDate". A value never stored reads as 0, so
		// such a list counts as outdated. A current source must be set.
		long updateTime = sharedPrefs.getLong(MapStore.getCurrentSource().getSourceId()+"_listUpdateDate", 0);
		// 10 * 60 * 1000 = 600000 ms, which is ten minutes.
		return (updateTime + 10 * 60 * 1000) < (new Date().getTime());
	}
	
	public static void markListUpdated(Context context) {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putLong(MapStore.getCurrentSource().getSourceId()+"_listUpdateDate", new Date().getTime());
		ed.commit();
	}
	
	/**
	 * Установить значения путей по умолчанию
	 * @param context
	 */
	public static void initDefaultPaths(Context context) {
		String external_root = Environment.getExternalStorageDirectory().getAbsolutePath();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String pathCG7 =  sharedPrefs.getString("prefPathCG7", ""); 
		String pathNN =  sharedPrefs.getString("prefPathNN", ""); 
		String path7Ways =  sharedPrefs.getString("prefPath7Ways", ""); 
		String pathOsmAnd =  sharedPrefs.getString("prefPathOsmAnd", ""); 
		SharedPreferences.Editor ed = sharedPrefs.edit();
		// заполняем незаданные пути к картам значениями по умолчанию
		if (pathCG7.equals("")) {
			ed.putString("prefPathCG7", external_root + "/CityGuide/CGMaps/");
		}
		if (path7Ways.equals("")) {
			ed.putString("prefPath7Ways", external_root + "/7ways/maps/");
		}
		if (pathNN.equals("")) {
			ed.putString("prefPathNN", external_root+"/NavitelContent/Maps/");
		}
		if (pathOsmAnd.equals(""))
			ed.putString("prefPathOsmAnd", external_root + "/osmand/");
		ed.commit();
	}
	
	/**
	 * Разбор строки в виде даты "гггг-мм-дд чч:мм" в дату<br/>
	 * 
	 * @param DateStr
	 * @return идентичная входному строке дата или null при ошибке разбора
	 */
	public static Date parseDate(String DateStr){
        // Expects "yyyy-MM-dd HH:mm". The format is lenient, uses the default time zone and
        // ignores text after the minutes. A missing time part gives null.
        SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm");
        Date resultDt;
		try {
			resultDt = dt.parse(DateStr);
		} catch (ParseException e) {
			e.printStackTrace();
			resultDt = null;
		}
        return resultDt;
	}
	
	/**
	 * При первом запуске для текущего источника запускает пересканирование локальных карт
	 * @param context
	 */
	public static void handleFirstRun(Context context) {
		// Returns before touching the per-source flag, so the first run is handled later once a
		// source is set.
		if (MapStore.getCurrentSource() == null || MapStore.getCurrentSource().getSourceId() == null) {
			return;
		}
		// проверяем свойство на первый ли запуск
		Integer sourceID = MapStore.getCurrentSource().getSourceId();
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean first_run = sharedPrefs.getBoolean("firstRun_"+sourceID.toString(), true);
		// The flag below is cleared even when maps is null and no rescan ran, so that rescan never
		// happens for this source.
		if (first_run && MapStore.maps != null) {
			MapsListRescan.startRescan(context);
		
		}
		SharedPreferences.Editor ed = sharedPrefs.edit();
		ed.putBoolean("firstRun_"+sourceID.toString(), false);
		ed.commit();
	}
	
	public static void confirmDownload(final Context context, final MapInfo mapToDownload) {
		// проверяем свойство - показывать ли предупреждение о большом размере карты
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		Boolean toShow = sharedPrefs.getBoolean("showBigFilesWarning", true);
		
		// The warning is on by default. Pressing OK turns it off through BigFilesConfirmListener.
		// Cancel keeps it on.
		if (toShow) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(context);
	        builder.setMessage(context.getResources().getString(R.string.bigfiles_warning_summary))
	               .setCancelable(false)
	               .setTitle(context.getResources().getString(R.string.bigfiles_warning_title))
	               .setPositiveButton(context.getResources().getString(R.string.btnOk), new BigFilesConfirmListener(sharedPrefs, context, mapToDownload))
	               .setNegativeButton(context.getString(R.string.btnCancel), new NoOpClickListener());
	        final AlertDialog alert = builder.create();
	        alert.show();

		}
		else {
			promptDownload(context, mapToDownload);
		}
	}

	static void promptDownload(final Context context, final MapInfo mapToDownload) {
		String size = "";
		// A null map, or one whose country code is registered in ValueCache, gets only the
		// "already downloading" toast.
		if (mapToDownload != null && !ValueCache.hasKey(mapToDownload.getCountryCode())) {
			if (mapToDownload.getSize() != null && !mapToDownload.getSize().equals(""))
            	size = Formatter.formatFileSize(context, Long.valueOf(mapToDownload.getSize()));
    		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    		builder.setMessage(context.getString(R.string.dialog_download_now)+" "+size)
    		       .setCancelable(false)
    		       .setPositiveButton(context.getString(R.string.btnYes), new DownloadConfirmListener(context, mapToDownload))
    		       .setNegativeButton(context.getResources().getString(R.string.btnNo), new CancelClickListener());
    		final AlertDialog alert = builder.create();
    		alert.show();
		}
    	else {
    		Toast.makeText(context, R.string.already_download, Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Запускает сервис загрузки карты
	 * @param context - контекст вызова (для запуска сервиса)
	 * @param mapToDownload - карта для загрузки
	 */
	public static void startDownloadService(Context context, MapInfo mapToDownload) {
            // запускаем сервис загрузки
            Intent downloaderIntent = new Intent(context, DownloadService_Service.class);
            downloaderIntent.putExtra("download_url", mapToDownload.getUrl());
            downloaderIntent.putExtra("map_name", mapToDownload.getName());
            downloaderIntent.putExtra("map_date", mapToDownload.getDate());
            downloaderIntent.putExtra("map_version", mapToDownload.getVersion());
            downloaderIntent.putExtra("country_code", mapToDownload.getCountryCode());
            downloaderIntent.putExtra("map_name_local", mapToDownload.getLocalName());
            downloaderIntent.putExtra("map_size", mapToDownload.getSize());
            // The source id is sent as a string. A current source must be set here.
            downloaderIntent.putExtra("map_source", String.valueOf(MapStore.getCurrentSource().getSourceId()));
            
            context.startService(downloaderIntent);
	}
	
	public static String stripTrailingSeparator(String mapPath) {
		// Removes only one separator: "a//" becomes "a/".
		if (mapPath.endsWith(File.separator)) {
			mapPath = mapPath.substring(0, mapPath.length()-1);
		}
		return mapPath;
	}
	
	public static void initSourceId(Context ctx) {
		// Если не первый запуск и источник не задан, выбираем источник 1
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		Boolean firstRun = sharedPrefs.getBoolean("firstRun", true);
		// Acts only once firstRun is false. A missing sourceID then defaults to 1. This method
		// never sets firstRun itself.
		if (!firstRun) {
				int sourceID = sharedPrefs.getInt("sourceID", -1);
				if (sourceID == -1) {
					SharedPreferences.Editor ed = sharedPrefs.edit();
					ed.putInt("sourceID", 1);
					ed.commit();
				}
		}
	}
	
	/**
	 * Функция добавления завершающего разделителя к пути
	 */
	public static String addTrailingSeparator(String mapPath) {
		if (!mapPath.endsWith(File.separator)) {
			mapPath = mapPath + File.separator;
		}
		return mapPath;
	}
	
public static String getFileNameFromUrl(String url) {
	String result = "";
	int index_slash = url.lastIndexOf("/");
	int index_question = url.lastIndexOf("?");
	// The query is cut off only when '?' comes after the last slash. Example: "h/a/file.zip?x=1"
	// gives "file.zip". With no slash, the text starts at index 0.
	if (index_question > index_slash) {
		result = url.substring(index_slash + 1, index_question);
	}
	else {
		result = url.substring(index_slash + 1);
	}
	return result;
}
}
