package com.cybevex.OSMDownloader;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Выбор каталога карт (до Lollipop): начинает с extra "base_selected_dir", возвращает "selected_dir"
 */
public class DirectoryChooserActivity extends Activity {
	String logTag = "OSMDownloader-DirectoryChooser";
	File selectedDir;
	File[] filesInDir;
	ArrayList<String> filenames = new ArrayList<String>();
	ArrayAdapter<String> listDirectoriesAdapter;
	TextView selectedFolderView;
	FileObserver fileObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directory_chooser);

		selectedFolderView = (TextView) findViewById(R.id.selected_folder);
		findViewById(R.id.btn_confirm).setOnClickListener(new ConfirmClickListener(this));
		findViewById(R.id.btn_cancel).setOnClickListener(new ChooserCancelClickListener(this));
		findViewById(R.id.btn_parent).setOnClickListener(new ParentDirClickListener(this));

		listDirectoriesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filenames);
		ListView listDirectories = (ListView) findViewById(R.id.directory_list);
		listDirectories.setAdapter(listDirectoriesAdapter);
		listDirectories.setOnItemClickListener(new ItemClickListener(this));

		String initialDir = getIntent().getStringExtra("base_selected_dir");
		if (initialDir != null && !initialDir.equals("") && !new File(initialDir).exists()) {
			// начального каталога нет: предлагается создать его
			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.create_folder_msg, initialDir))
					.setPositiveButton(R.string.btnYes, new ErrorDialogClickListener(this))
					.setNegativeButton(R.string.btnNo, new DismissDialogClickListener(this))
					.show();
			changeDirectory(Environment.getExternalStorageDirectory());
		} else if (initialDir != null && !initialDir.equals("")) {
			changeDirectory(new File(initialDir));
		} else {
			changeDirectory(Environment.getExternalStorageDirectory());
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (fileObserver != null) {
			fileObserver.stopWatching();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (fileObserver != null) {
			fileObserver.startWatching();
		}
	}

	/**
	 * Показывает подкаталоги каталога и следит за его изменениями
	 */
	void changeDirectory(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] contents = dir.listFiles();
		ArrayList<File> dirs = new ArrayList<File>();
		if (contents != null) {
			for (File f : contents) {
				if (f.isDirectory()) {
					dirs.add(f);
				}
			}
		}
		filesInDir = dirs.toArray(new File[dirs.size()]);
		Arrays.sort(filesInDir);
		filenames.clear();
		for (File f : filesInDir) {
			filenames.add(f.getName());
		}
		selectedDir = dir;
		selectedFolderView.setText(dir.getAbsolutePath());
		listDirectoriesAdapter.notifyDataSetChanged();

		if (fileObserver != null) {
			fileObserver.stopWatching();
		}
		fileObserver = new DirectoryObserver(this, dir.getAbsolutePath(),
				FileObserver.CREATE | FileObserver.DELETE | FileObserver.MOVED_FROM | FileObserver.MOVED_TO);
		fileObserver.startWatching();
		debug("Changed directory to %s", dir.getAbsolutePath());
	}

	void refreshDirectory() {
		if (selectedDir != null) {
			changeDirectory(selectedDir);
		}
	}

	boolean isValidFile(File file) {
		return file != null && file.isDirectory() && file.canRead() && file.canWrite();
	}

	void returnSelectedFolder() {
		Intent resultData = new Intent();
		resultData.putExtra("selected_dir", selectedDir.getAbsolutePath());
		setResult(Activity.RESULT_OK, resultData);
		finish();
	}

	/**
	 * Создает начальный каталог
	 * @return id строки с результатом
	 */
	int createFolder() {
		File newDir = new File(getIntent().getStringExtra("base_selected_dir"));
		if (newDir.mkdirs()) {
			changeDirectory(newDir);
			return R.string.create_folder_success;
		}
		return R.string.create_folder_error;
	}

	void debug(String message, Object... args) {
		if (BuildConfig.DEBUG) {
			Log.d(logTag, String.format(message, args));
		}
	}
}
