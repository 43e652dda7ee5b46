package com.cybevex.OSMDownloader;

import android.content.DialogInterface;

final class SourceChoiceListener implements DialogInterface.OnClickListener {
	final Integer[] choiceNum;
	
	SourceChoiceListener(Integer[] choiceNum1) {
		choiceNum = choiceNum1;
	}

	@Override
	public void onClick(DialogInterface dialog, int item) {
        choiceNum[0] = item;
    }

}
