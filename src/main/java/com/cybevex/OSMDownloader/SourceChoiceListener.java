/*
 * Single-choice item handler that records the clicked position in a one-element array shared with
 * SourceChangeListener, which reads it on confirm.
 */
package com.cybevex.OSMDownloader;

import android.content.DialogInterface;

final class SourceChoiceListener implements DialogInterface.OnClickListener {
	final Integer[] selectedSource;
	
	SourceChoiceListener(Integer[] selectedSource) {
		this.selectedSource = selectedSource;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
        selectedSource[0] = item;
    }

}
