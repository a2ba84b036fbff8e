package com.renbelor.noodlez;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;

import java.io.File;

/**
 * Desktop storage: each album is a folder under the user's Pictures folder. A desktop has no
 * runtime permission, so permission is always there.
 */
public class DesktopStorageHandling implements StorageHandling {

    private File getPicturesDir() {
        return new File(System.getProperty("user.home"), "Pictures");
    }

    @Override
    public File getPublicAlbumStorageDir(String albumName) {
        File dir = new File(getPicturesDir(), albumName);
        dir.mkdirs();
        return dir;
    }

    @Override
    public boolean isExternalStorageWritable() {
        File dir = getPicturesDir();
        dir.mkdirs();
        return dir.isDirectory() && dir.canWrite();
    }

    @Override
    public boolean isExternalStorageReadable() {
        File dir = getPicturesDir();
        dir.mkdirs();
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
