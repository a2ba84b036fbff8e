/*
 * Root of the game: it keeps the storage handed in by the launcher, loads assets in create before
 * the first screen exists, and at exit frees the screen and then the assets.
 */
package com.renbelor.noodlez;

import com.badlogic.gdx.Game;

public class Noodlez extends Game {

    private StorageHandling storageHandling;
    private GameAssets gameAssets;

    /**
     * The platform's launcher hands in its own storage.
     */
    public Noodlez(StorageHandling storageHandling) {
        this.storageHandling = storageHandling;
    }

    @Override
    public void create() {
        // MainScreen takes its skin, font and atlas from the manager, so they load first.
        gameAssets = new GameAssets();
        gameAssets.load();
        setScreen(new MainScreen(this));
    }

    @Override
    public void dispose() {
        super.dispose();
        // Game.dispose only hides the screen, so the screen is disposed here, before the assets it
        // drew with are freed.
        getScreen().dispose();
        gameAssets.manager.dispose();
    }

    public GameAssets getGameAssets() {
        return gameAssets;
    }

    public StorageHandling getStorageHandling() {
        return storageHandling;
    }
}
