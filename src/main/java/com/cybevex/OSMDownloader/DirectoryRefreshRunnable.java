package com.cybevex.OSMDownloader;

/**
 * Reaches the chooser through the observer's activity field and reloads the directory listing.
 */
class DirectoryRefreshRunnable implements Runnable {
    final DirectoryObserver observer;

    DirectoryRefreshRunnable(DirectoryObserver observer){
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.activity.refreshDirectory();
    }
}
