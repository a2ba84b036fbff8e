/*
 * Maps the storage contract onto folders under user.home, which App points at a temporary folder
 * before the program starts. Album folders are created when asked for. Readability and writability
 * are judged on the Pictures folder alone. The permission request answers the current MainScreen
 * at once, on the calling thread.
 */
package com.renbelor.noodlez;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import java.io.File;

/**
 * Desktop storage: each album is a folder under the user's Pictures folder. A desktop has no
 * runtime permission, so permission is always there.
 */
public class DesktopStorageHandling implements StorageHandling {

    /**
     * Made when missing; where that fails (a file stands in its place), it is no directory.
     */
    private File getPicturesDir() {
        // user.home is read on every call, so a change to the property, as App.start makes, holds
        // for every later call.
        File dir = new File(System.getProperty("user.home"), "Pictures");
        dir.mkdirs();
        return dir;
    }

    @Override
    public File getPublicAlbumStorageDir(String albumName) {
        File dir = new File(getPicturesDir(), albumName);
        // The result of mkdirs is ignored: an existing folder and a failed one return the same
        // File, so callers must check the folder themselves.
        dir.mkdirs();
        return dir;
    }

    @Override
    public boolean isExternalStorageWritable() {
        File dir = getPicturesDir();
        return dir.isDirectory() && dir.canWrite();
    }

    @Override
    public boolean isExternalStorageReadable() {
        File dir = getPicturesDir();
        return dir.isDirectory() && dir.canRead();
    }

    @Override
    public boolean hasExternalStoragePermission() {
        return true;
    }

    @Override
    public void askForExternalStoragePermission() {
        // Granted at once
        ((MainScreen) ((Game) Gdx.app.getApplicationListener()).getScreen()).writeExternalPermissionGranted();
    }

    @Override
    public void openAppSettings() {
        // A desktop has no app settings for storage
    }
}
