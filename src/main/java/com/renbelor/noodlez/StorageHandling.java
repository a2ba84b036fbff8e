/*
 * The contract each platform launcher implements; Noodlez exposes it through getStorageHandling,
 * and the desktop version grants permission at once and answers synchronously.
 */
package com.renbelor.noodlez;

import java.io.File;

/**
 * Platform storage that the platform hands to Noodlez: where albums live and whether they may be
 * used.
 */
public interface StorageHandling {

    File getPublicAlbumStorageDir(String albumName);

    boolean isExternalStorageWritable();

    boolean isExternalStorageReadable();

    boolean hasExternalStoragePermission();

    /**
     * The answer comes back later through MainScreen.writeExternalPermissionGranted.
     */
    void askForExternalStoragePermission();

    void openAppSettings();
}
