/*
 * Starts a place search from the search screen's text field when the search button is clicked.
 */
package com.cybevex.OSMDownloader;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class SearchClickListener implements View.OnClickListener {
	SearchClickListener(Search search) {
		this.search = search;
	}

	final Search search;

	@Override
	public void onClick(View v) {
		String query = search.searchEdit.getText().toString();
		try {
			// The query is URL-encoded because it is appended to a request URL; if encoding
			// throws, the raw text is used.
			query = URLEncoder.encode(query, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// An empty field starts nothing. Otherwise a fresh, non-cancellable spinner dialog is set
		// up first, because SearchTask shows it before it runs.
		if (!TextUtils.isEmpty(query)) {
			search.progressDialog = new ProgressDialog(search);
			search.progressDialog.setMessage(search.getString(R.string.searching));
			search.progressDialog.setIndeterminate(false);
			search.progressDialog.setCanceledOnTouchOutside(false);
			search.progressDialog.setCancelable(false);
			search.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			new SearchTask(search).execute(query);
		}
	}
}
