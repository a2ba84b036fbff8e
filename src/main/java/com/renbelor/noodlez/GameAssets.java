/*
 * Loads the generated font, the atlas and the UI skin into one shared AssetManager in two blocking
 * rounds, because the skin needs the font and the atlas to exist first. Noodlez calls load once in
 * create and disposes the manager at exit. Other code takes assets from the manager by their file
 * names.
 */
package com.renbelor.noodlez;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.ObjectMap;

public class GameAssets {

    /**
     * Noodlez disposes this manager, which frees every asset loaded into it.
     */
    public AssetManager manager = new AssetManager();

    /**
     * Loads everything MainScreen takes from the manager. The skin's font is the one made from
     * Text.ttf and its drawables are regions of game.atlas, so both are loaded first.
     */
    public void load() {
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        // The FreeType font loader loads a generator as a dependency, so the generator loader is
        // registered as well.
        manager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        // Registered for the ".ttf" suffix only, so BitmapFonts with other suffixes still use the
        // default loader.
        manager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));

        FreetypeFontLoader.FreeTypeFontLoaderParameter font = new FreetypeFontLoader.FreeTypeFontLoaderParameter();
        font.fontFileName = "Text.ttf";
        font.fontParameters.size = 24;
        // The asset is keyed by the font file's name, so later lookups must use "Text.ttf".
        manager.load("Text.ttf", BitmapFont.class, font);
        manager.load("game.atlas", TextureAtlas.class);
        // Blocks until the font and the atlas are ready; manager.get would throw before this.
        manager.finishLoading();

        ObjectMap<String, Object> resources = new ObjectMap<String, Object>();
        // Under the name "default-font", the skin JSON can refer to the generated font as if the
        // skin had declared it.
        resources.put("default-font", manager.get("Text.ttf", BitmapFont.class));
        manager.load("skin/uiskin.json", Skin.class, new SkinLoader.SkinParameter("game.atlas", resources));
        manager.finishLoading();
    }
}
