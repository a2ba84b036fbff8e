/*
 * Starts the desktop build by giving the game desktop storage and handing it to the LWJGL3
 * backend, whose constructor runs the render loop until the window closes.
 */
package com.renbelor.noodlez;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

public class DesktopLauncher {

    public static void main(String[] args) {
        new Lwjgl3Application(new Noodlez(new DesktopStorageHandling()), getConfiguration());
    }

    /**
     * The window keeps the 720:1280 proportion of the phone screen the viewports are made for.
     */
    static Lwjgl3ApplicationConfiguration getConfiguration() {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Noodlez");
        // CanvasTest's pinch uses raw window points around x 225, half of this width, so a
        // different width moves those gestures.
        config.setWindowedMode(450, 800);
        // The program plays no sound
        config.disableAudio(true);
        return config;
    }
}
