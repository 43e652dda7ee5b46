/*
 * Binder that keeps a reference to the download service; transactions go unchanged to the default
 * Binder handling.
 */
package com.cybevex.OSMDownloader;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

class DownloadServiceBinder extends Binder {
    final DownloadService_Service service;

    DownloadServiceBinder(DownloadService_Service service){
        this.service = service;
    }

    /**
     * Adds no transaction codes of its own; the superclass result is returned as is.
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return super.onTransact(code, data, reply, flags);
    }
}
