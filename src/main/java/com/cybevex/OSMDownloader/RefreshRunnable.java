package com.cybevex.OSMDownloader;

class RefreshRunnable implements Runnable{
		final ListHost host;
		
		RefreshRunnable(ListHost h) {
			host = h;
		}
		
		public void run(){
			try {
				host.adapter.notifyDataSetInvalidated();
				MapStore.refresh();
			} catch (Exception e) {
				com.crash.report.CrashReporter.logException(e);
				e.printStackTrace();
			}
		}		
	}
