/*
 * Exercises the drawing tools by clicking toolbar buttons and tapping or dragging on the canvas,
 * then reads back canvas pixels, tool settings and button states. Colours are compared with near.
 * Palette entries are reached by index through swatch and swatchColor. Brush shapes are measured
 * by counting lit pixels with areaOfDot and litAlong. On a fresh canvas the background is black
 * and the default stroke white, and the pixel checks rely on this.
 */
package com.renbelor.noodlez;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Colouring, brushes and the fill and picker tools, through the toolbar and the canvas.
 */
public class ToolsTest extends ProgramTest {

    private static boolean near(Color a, Color b) {
        // Compares RGB only, each channel within 0.02, so alpha and small rounding in read-back
        // pixels are ignored.
        return Math.abs(a.r - b.r) < 0.02f && Math.abs(a.g - b.g) < 0.02f && Math.abs(a.b - b.b) < 0.02f;
    }

    private static Button swatch(int i) throws Exception {
        // Palette buttons are taken in toolbar order, and the index picks one.
        return App.toolbar().colorButtons.get(i);
    }

    private static Color swatchColor(int i) throws Exception {
        // Each palette button carries its Color as its user object, so the tests compare against
        // that and not against a hard-coded value.
        return (Color) swatch(i).getUserObject();
    }

    @Test
    public void bucketFillFillsTheAreaUnderTheClick() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            // The box drawn by taps at (100,500) and (300,700) bounds the fill: the fill point
            // (200,600) and the point (120,520) lie inside, (50,600) lies outside, and (200,500)
            // is on its white edge.
            App.click(t.toolTypeBox);
            App.tapCanvas(100, 500);
            App.tapCanvas(300, 700);
            App.tapCanvas(300, 700);
            // rainbow first, so choosing the bucket must bring the palette back
            App.click(t.colorRainbowButton);
            App.click(swatch(50));
            App.click(t.toolTypeBucketFill);
            // Choosing the bucket forces palette colouring and disables rainbow and icon modes;
            // picking freehand later enables rainbow again.
            assertEquals(ToolSettings.Colorization.PALETTE, App.settings().colorization);
            assertTrue(t.colorButton.isChecked());
            assertTrue(t.colorRainbowButton.isDisabled());
            assertTrue(t.colorIconButton.isDisabled());
            App.tapCanvas(200, 600);
            assertTrue(near(swatchColor(50), App.pixel(200, 600)));
            assertTrue(near(swatchColor(50), App.pixel(120, 520)));
            assertTrue(near(Color.BLACK, App.pixel(50, 600)));
            assertTrue(near(Color.WHITE, App.pixel(200, 500)));
            App.click(t.toolTypeFreehand);
            assertFalse(t.colorRainbowButton.isDisabled());
        });
    }

    @Test
    public void colourPickerTakesTheCanvasColour() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            App.click(swatch(30));
            App.click(t.lineWidthThick);
            // A thick dot is drawn in swatch 30's colour, then swatch 107 is chosen so that the
            // picker has something to change.
            App.tapCanvas(200, 600);
            App.click(swatch(107));
            Drawable before = t.colorButton.getStyle().imageUp;
            App.click(t.toolTypeColorPicker);
            App.tapCanvas(200, 600);
            assertTrue(near(swatchColor(30), App.settings().getColor()));
            // The colour button's image is replaced to show the picked colour.
            assertNotSame(before, t.colorButton.getStyle().imageUp);
            // a drag takes the colour under it too
            App.dragCanvas(500, 300, 600, 300);
            // The drag from (500,300) to (600,300) crosses only untouched background, so the
            // colour becomes black.
            assertTrue(near(Color.BLACK, App.settings().getColor()));
            // the black shown on an empty canvas draws as black
            App.click(t.toolTypeFreehand);
            App.click(t.lineWidthThin);
            App.tapCanvas(200, 600);
            assertTrue(near(Color.BLACK, App.pixel(200, 600)));
        });
    }

    @Test
    public void paletteSelectsByClickAndBySliding() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            Drawable before = t.colorButton.getStyle().imageUp;
            App.click(swatch(5));
            assertTrue(near(swatchColor(5), App.settings().getColor()));
            assertTrue(swatch(5).isChecked());
            assertFalse(swatch(107).isChecked());
            assertNotSame(before, t.colorButton.getStyle().imageUp);
        });
        // slide from one swatch over the next
        Vector2 a = App.call(() -> swatch(20).localToStageCoordinates(new Vector2(10, 10)));
        ui(() -> {
            Vector2 s = App.stage().stageToScreenCoordinates(a.cpy());
            // Raw touch events go straight to the input processor in screen coordinates, sliding
            // 40 stage units to the right while the touch stays down.
            App.input().touchDown((int) s.x, (int) s.y, 0, 0);
            s = App.stage().stageToScreenCoordinates(a.cpy().add(40, 0));
            App.input().touchDragged((int) s.x, (int) s.y, 0);
        });
        // Frames pass with the touch still held, before it is released.
        App.frames(400);
        ui(() -> {
            Vector2 s = App.stage().stageToScreenCoordinates(a.cpy().add(40, 0));
            App.input().touchUp((int) s.x, (int) s.y, 0, 0);
            // Releasing 40 units to the right selects swatch 22, and exactly one palette button
            // ends up checked.
            assertTrue(near(swatchColor(22), App.settings().getColor()));
            int checked = 0;
            for (Button b : App.toolbar().colorButtons) {
                checked += b.isChecked() ? 1 : 0;
            }
            assertEquals(1, checked);
            assertTrue(swatch(22).isChecked());
        });
    }

    @Test
    public void rainbowDrawsChangingHues() throws Exception {
        ui(() -> {
            App.click(App.toolbar().colorRainbowButton);
            // A 600-pixel drag in rainbow mode; samples near both ends must be lit, with an RGB
            // sum above 0.5, and must differ in colour.
            App.dragCanvas(50, 600, 650, 600);
            Color first = App.pixel(150, 600);
            Color last = App.pixel(550, 600);
            assertTrue(first.r + first.g + first.b > 0.5f);
            assertTrue(last.r + last.g + last.b > 0.5f);
            assertFalse(near(first, last));
        });
    }

    @Test
    public void iconColouringStampsTheChosenIcon() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            App.click(swatch(5));
            App.click(t.lineWidthThick);
            App.click(t.colorIconButton);
            assertEquals(ToolSettings.Colorization.ICON, App.settings().colorization);
            // Icon mode sets the colour to white and opens the Select icon window.
            assertTrue(near(Color.WHITE, App.settings().getColor()));
            assertNotNull(App.window("Select icon"));
            ImageButton star = null;
            // The star is looked up only among buttons that are on the stage, which are the ones
            // the open window shows.
            for (ImageButton b : t.imageButtons) {
                if ("icon_star".equals(b.getUserObject()) && b.getStage() != null) {
                    star = b;
                }
            }
            App.click(star);
            assertNull(App.window("Select icon"));
            assertEquals("icon_star", App.settings().getIconName());
            App.click(swatch(50));
            App.tapCanvas(200, 600);
            // the icon is a small square tinted by the palette colour, not the round brush
            assertTrue(near(swatchColor(50), App.pixel(200, 600)));
            // The point 11 pixels right of the tap stays unlit, which bounds the size of the
            // stamp.
            assertFalse(App.lit(211, 600));
        });
    }

    /** Lit pixels around a dot at (x, 600). */
    private static int areaOfDot(float x) throws Exception {
        // Counts an 81 by 81 square, with dx and dy from -40 to 40.
        int n = 0;
        for (int dx = -40; dx <= 40; dx++) {
            for (int dy = -40; dy <= 40; dy++) {
                n += App.lit(x + dx, 600 + dy) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void brushesDiffer() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            // Widths run in rising order; each dot is 100 pixels further right, so the 81-wide
            // counting squares never overlap.
            ImageButton[] widths = {t.lineWidthHairline, t.lineWidthThin, t.lineWidthNormal, t.lineWidthThick};
            int last = 0;
            for (int i = 0; i < widths.length; i++) {
                App.click(widths[i]);
                App.tapCanvas(100 + i * 100, 600);
                int w = areaOfDot(100 + i * 100);
                // Each width must light more pixels than the one before.
                assertTrue(w > last);
                last = w;
            }
            // a soft edge is darker near the rim than a hard one
            App.click(t.lineTypeNeon);
            App.tapCanvas(500, 600);
            // Neon at the thick width must light fewer than half the pixels of the thick dot.
            assertTrue(areaOfDot(500) < last / 2);
        });
    }

    /** Lit pixels along a row of a horizontal stroke, off its middle line. */
    private static int litAlong(float y) throws Exception {
        int n = 0;
        // Counts 300 pixels, x from 200 to 499, well inside every stroke drawn from x 100 to 600.
        for (int x = 200; x < 500; x++) {
            n += App.lit(x, y) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void dottedAndSprayLeaveGaps() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            App.click(t.lineWidthThick);
            App.dragCanvas(100, 600, 600, 600);
            // All 300 pixels are lit, so a thick stroke covers the row 10 pixels off its middle
            // line without gaps.
            assertEquals(300, litAlong(610));
            App.click(t.lineDotted);
            App.dragCanvas(100, 400, 600, 400);
            int dotted = litAlong(410);
            // Dotting must leave gaps, yet keep between 51 and 289 of the 300 pixels lit.
            assertTrue(dotted > 50 && dotted < 290);
            // spray switches dotted off, and dotted spray
            App.click(t.sprayPainting);
            // Turning spray on resets dotting to COHERENT.
            assertEquals(ToolSettings.Dotted.COHERENT, App.settings().dotted);
            App.dragCanvas(100, 200, 600, 200);
            // Spray leaves gaps on its middle row and puts some paint 22 pixels above or below it.
            assertTrue(litAlong(200) < 290);
            int outside = litAlong(222) + litAlong(178);
            assertTrue(outside > 0);
            // Dotted turns spray off again, both the setting and the button.
            App.click(t.lineDotted);
            assertFalse(App.settings().isSprayPainting());
            assertFalse(t.sprayPainting.isChecked());
        });
    }
}
