/*
 * Builds scene2d image buttons whose state images are composed at runtime from two atlas regions,
 * a border drawn first and an image drawn over it, into a 64x64 off-screen frame buffer.
 * mergeTextureRegion draws both regions as they are, while mergeColoredTextureRegion tints the
 * second one with a given colour. The button factories and the two updateImageButtonStyle
 * overloads call one of these four times, once each with the up, down, checked and disabled border
 * regions. They then either return a new button or swap the new style into an existing one.
 */
package com.renbelor.noodlez.Helpers;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.renbelor.noodlez.Toolbar;

public class UIStuff {
	/**
	 * The log tag for the missing-region messages is the string form of the Toolbar class, not
	 * this one.
	 */
	private static String CLASS = Toolbar.class.toString();
	
	public static TextureRegionDrawable mergeColoredTextureRegion(TextureAtlas atlas, String name1, String name2, Color color) {
		TextureAtlas.AtlasRegion region1 = atlas.findRegion(name1);
		TextureAtlas.AtlasRegion region2 = atlas.findRegion(name2);
		Sprite part1 = new Sprite(region1);
		Sprite part2 = new Sprite(region2);
	
		if (region1 == null) Gdx.app.log(CLASS, "Could not find fegion 1 " + name1);
		if (region2 == null) Gdx.app.log(CLASS, "Could not find fegion 2 " + name2);
		
		// The target is fixed at 64x64, so any part of a region beyond 64 pixels falls outside it,
		// and each call allocates a new buffer.
		FrameBuffer fbo = new FrameBuffer(Pixmap.Format.RGBA8888, 64, 64, false);
		SpriteBatch iSpriteBatch = new SpriteBatch();
		// The camera spans the buffer in pixels and is centred at (32, 32), so world (0, 0), where
		// the sprites sit by default, is the buffer's bottom-left corner.
		OrthographicCamera cam = new OrthographicCamera(fbo.getWidth(), fbo.getHeight());
		cam.position.set(fbo.getWidth()/2, fbo.getHeight()/2, 0);
		cam.update();
		iSpriteBatch.setProjectionMatrix(cam.combined);

		// draws the texture to the frame buffer
		fbo.begin();
		iSpriteBatch.enableBlending();
		// Colour is alpha-blended, but alpha uses ONE for the source, so over the transparent
		// buffer a pixel's alpha stays at its source alpha instead of being multiplied by it
		// again.
		iSpriteBatch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		// The buffer is cleared with zero alpha, so pixels that neither region covers stay
		// transparent.
		Gdx.gl.glClearColor(1, 1, 1, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		iSpriteBatch.begin();
		iSpriteBatch.setColor(Color.WHITE);
		part1.draw(iSpriteBatch);
		iSpriteBatch.setColor(color);
		// The tint that shows is the sprite's own colour, because Sprite.draw submits the sprite's
		// vertex colours rather than the batch colour.
		part2.setColor(color);
		part2.draw(iSpriteBatch);
		iSpriteBatch.end();
		fbo.end();

		// Frame buffer textures come out upside down compared with the batch's y-up drawing, so
		// the region is flipped vertically.
		TextureRegion tr = new TextureRegion(fbo.getColorBufferTexture());
		tr.flip(false, true);
		TextureRegionDrawable result = new TextureRegionDrawable(tr);

		// Only the batch is disposed here, because the frame buffer's colour texture is what the
		// returned drawable shows.
		iSpriteBatch.dispose();

		return result;
	}
	
	public static ImageButton newImageButton(TextureAtlas atlas, String image, Object obj, ChangeListener listener) {
		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.imageUp = UIStuff.mergeTextureRegion(atlas, "border_up", image);
		style.imageDown = UIStuff.mergeTextureRegion(atlas, "border_down", image);
		style.imageChecked = UIStuff.mergeTextureRegion(atlas, "border_checked", image);
		style.imageDisabled = UIStuff.mergeTextureRegion(atlas, "border_disabled", image);
		ImageButton b = new ImageButton(style);
		// With this off, calls such as setChecked made from code fire no ChangeEvent, so the
		// listener reacts only to user input.
		b.setProgrammaticChangeEvents(false);
		// The user object travels with the button, so the listener can read it back from the actor
		// that fired.
		b.setUserObject(obj);
		b.addListener(listener);
		return b;
	}
	
	public static ImageButton newSelectColorButton(TextureAtlas atlas, Color color, Object obj, ChangeListener listener) {
		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.imageUp = UIStuff.mergeColoredTextureRegion(atlas, "border_up", "icon_palette", color);
		style.imageDown = UIStuff.mergeColoredTextureRegion(atlas, "border_down", "icon_palette", color);
		style.imageChecked = UIStuff.mergeColoredTextureRegion(atlas, "border_checked", "icon_palette", color);
		style.imageDisabled = UIStuff.mergeColoredTextureRegion(atlas, "border_disabled", "icon_palette", color);
		ImageButton b = new ImageButton(style);
		b.setProgrammaticChangeEvents(false);
		b.setUserObject(obj);
		b.addListener(listener);
		return b;
	}
	
	/**
	 * All four state images are rebuilt with the new colour, which makes four new frame buffers on
	 * each call.
	 */
	public static void updateImageButtonStyle(TextureAtlas atlas, ImageButton button, Color color) {
		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.imageUp = UIStuff.mergeColoredTextureRegion(atlas, "border_up", "icon_palette", color);
		style.imageDown = UIStuff.mergeColoredTextureRegion(atlas, "border_down", "icon_palette", color);
		style.imageChecked = UIStuff.mergeColoredTextureRegion(atlas, "border_checked", "icon_palette", color);
		style.imageDisabled = UIStuff.mergeColoredTextureRegion(atlas, "border_disabled", "icon_palette", color);
		button.setStyle(style);
	}
	
	public static void updateImageButtonStyle(TextureAtlas atlas, ImageButton button, String image) {
		ImageButton.ImageButtonStyle style = new ImageButton.ImageButtonStyle();
		style.imageUp = UIStuff.mergeTextureRegion(atlas, "border_up", image);
		style.imageDown = UIStuff.mergeTextureRegion(atlas, "border_down", image);
		style.imageChecked = UIStuff.mergeTextureRegion(atlas, "border_checked", image);
		style.imageDisabled = UIStuff.mergeTextureRegion(atlas, "border_disabled", image);
		button.setStyle(style);
	}
	
	public static TextureRegionDrawable mergeTextureRegion(TextureAtlas atlas, String name1, String name2) {
		TextureAtlas.AtlasRegion region1 = atlas.findRegion(name1);
		TextureAtlas.AtlasRegion region2 = atlas.findRegion(name2);
		if (region1 == null) Gdx.app.log(CLASS, "Could not find fegion 1 " + name1);
		if (region2 == null) Gdx.app.log(CLASS, "Could not find fegion 2 " + name2);

		// creates a new FrameBuffer	
		FrameBuffer fbo = new FrameBuffer(Pixmap.Format.RGBA8888, 64, 64, false);
		// creates a spritebatch to merge the textures together in a sprite sheet
		// and an ortho-camera for the batch
		SpriteBatch iSpriteBatch = new SpriteBatch();
		OrthographicCamera cam = new OrthographicCamera(fbo.getWidth(), fbo.getHeight());
		cam.position.set(fbo.getWidth()/2, fbo.getHeight()/2, 0);
		cam.update();
		iSpriteBatch.setProjectionMatrix(cam.combined);
	
		// draws the texture to the frame buffer
		fbo.begin();
		iSpriteBatch.enableBlending();
		Gdx.gl.glBlendFuncSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		Gdx.gl.glClearColor(1, 1, 1, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		iSpriteBatch.begin();
		// Both regions are drawn untinted at (0, 0) in their own pixel sizes, with the second
		// drawn on top of the first.
		iSpriteBatch.draw(region1, 0, 0);
		iSpriteBatch.draw(region2, 0, 0);
		iSpriteBatch.end();
		fbo.end();

		// creates a new texture region from the frame buffer and flip it
		TextureRegion tr = new TextureRegion(fbo.getColorBufferTexture());
		tr.flip(false, true);

		// put the TextureRegion into drawable so it can be used for button, etc
		TextureRegionDrawable result = new TextureRegionDrawable(tr);

		iSpriteBatch.dispose();

		return result;
	}
}
