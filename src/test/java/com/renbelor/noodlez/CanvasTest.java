/*
 * Checks the parts of the canvas that are not drawing tools: placing and showing the anchor,
 * panning and pinch-zoom limits, undo and redo history, the button that cancels a shape, and the
 * toolbar band that takes no strokes. Steps run inside ui blocks. Where a toolbar request has to
 * pass through MainScreen.updateUI, the test leaves the block and lets App.frames run before
 * checking. Canvas content is read with App.lit; overlays drawn over the canvas are read from the
 * window's frame buffer.
 */
package com.renbelor.noodlez;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.utils.ScreenUtils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The anchor, the view, undo and redo, the operation button and the toolbar band.
 */
public class CanvasTest extends ProgramTest {

    /**
     * MainScreen's anchor position in canvas coordinates, read by reflection; the tests compare it
     * with tapped canvas points.
     */
    private static Vector2 anchor() throws Exception {
        return App.get(App.screen(), "anchorPoint");
    }

    /**
     * The live camera, so changes made through it, as in toolbarBandNeverDraws, move the view at
     * once.
     */
    private static OrthographicCamera camera() throws Exception {
        return App.get(App.screen(), "camera");
    }

    /** Whether the window shows white at a canvas point, as rendered now. */
    private static boolean shownWhite(float x, float y) throws Exception {
        // A frame rendered by hand puts the current view, overlays included, into the frame buffer
        // before it is read.
        App.screen().render(0);
        Vector2 s = App.toScreen(x, y);
        // The whole window is read back on each call, independent of App's cached canvas snapshot.
        Pixmap p = ScreenUtils.getFrameBufferPixmap(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        // the frame buffer's rows run bottom up
        int c = p.getPixel((int) s.x, Gdx.graphics.getHeight() - 1 - (int) s.y);
        p.dispose();
        // In the RGBA8888 int, bits 8 to 15 hold blue; only blue is tested, and above 200 of 255
        // counts as white.
        return (c >>> 8 & 0xff) > 200;
    }

    @Test
    public void anchorMovesInsideTheCanvasAndIsShown() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            // Nothing white shows at (200, 450) until the anchor tool is picked.
            assertFalse(shownWhite(200, 450));
            App.click(t.toolTypeAnchor);
            assertTrue(shownWhite(200, 450));
            App.tapCanvas(300, 600);
            // A tolerance of 5 covers the truncation to whole pixels in toScreen and the
            // viewport's scale.
            assertEquals(300, anchor().x, 5);
            assertEquals(600, anchor().y, 5);
            // outside the canvas it stays
            App.tapCanvas(300, 940);
            assertEquals(600, anchor().y, 5);
            // A drag moves the anchor to where the drag ends.
            App.dragCanvas(300, 600, 500, 300);
            assertEquals(500, anchor().x, 5);
            assertEquals(300, anchor().y, 5);
            // a mirror now reflects about the new anchor
            App.click(t.toolTypeFreehand);
            App.click(t.mirrorTypeVertical);
            App.tapCanvas(400, 700);
            // Vertical mirroring about the anchor at x 500 maps 400 to 2 × 500 − 400 = 600.
            assertTrue(App.lit(600, 700));
            // (100, 300) is level with the anchor at (500, 300) and is white only while showAnchor
            // is on; each click toggles it.
            assertFalse(shownWhite(100, 300));
            App.click(t.showAnchor);
            assertEquals(ToolSettings.Anchor.SHOW, App.settings().anchor);
            assertTrue(shownWhite(100, 300));
            App.click(t.showAnchor);
            assertFalse(shownWhite(100, 300));
        });
    }

    @Test
    public void moveToolDragsTheViewWithinTheCanvas() throws Exception {
        ui(() -> {
            App.click(App.toolbar().toolTypeMove);
            float x = camera().position.x;
            // The camera moves the opposite way to the drag, so dragging left moves the view
            // right.
            App.dragCanvas(300, 600, 200, 600);
            assertTrue(camera().position.x > x + 30);
            // Panning leaves nothing drawn along the drag.
            assertFalse(App.lit(250, 600));
            // far beyond the edge the view stops at the canvas
            for (int i = 0; i < 5; i++) {
                // Raw window coordinates: each pass drags 400 pixels down, pushing the camera up
                // until its centre is held at y 900, the canvas height.
                App.input().touchDown(100, 100, 0, 0);
                App.input().touchDragged(100, 500, 0);
                App.input().touchUp(100, 500, 0, 0);
            }
            assertEquals(900, camera().position.y, 0.1);
        });
    }

    /**
     * Two fingers sit on one level line around x 225, and only pointer 1 moves, in steps of 10:
     * pinch(50, 150) starts 100 apart and ends 200 apart. from minus to must be a multiple of 10,
     * or the loop never reaches to.
     */
    private static void pinch(int from, int to) {
        App.input().touchDown(225 - from, 300, 0, 0);
        App.input().touchDown(225 + from, 300, 1, 0);
        for (int d = from; d != to; d += from < to ? 10 : -10) {
            App.input().touchDragged(225 + d, 300, 1);
        }
        App.input().touchUp(225 + to, 300, 1, 0);
        App.input().touchUp(225 - from, 300, 0, 0);
    }

    @Test
    public void pinchZoomsWithinItsLimitsButNotWhileAShapeIsDrawn() throws Exception {
        ui(() -> {
            float zoom = camera().zoom;
            float x = camera().position.x;
            pinch(50, 150);
            // the fingers' midpoint moved right, so the view scrolls with it
            assertTrue(camera().position.x < x - 20);
            // fingers apart zoom in: from 100 to about 200 apart halves the zoom
            assertEquals(zoom * 100 / 200, camera().zoom, zoom * 0.1);
            assertFalse(App.screen().pinching);
            assertFalse(App.canvas().operating());
            // Each spread from 100 to 400 apart would divide the zoom by 4; it stops at the lower
            // limit of 0.1.
            for (int i = 0; i < 4; i++) {
                pinch(50, 200);
            }
            assertEquals(0.1f, camera().zoom, 0.001);
            // Each squeeze from 400 to 20 apart would multiply the zoom by 20; it stops at the
            // upper limit of 10.
            for (int i = 0; i < 10; i++) {
                pinch(200, 10);
            }
            assertEquals(10f, camera().zoom, 0.001);
            App.reset();
            zoom = camera().zoom;
            App.click(App.toolbar().toolTypeBox);
            // After one tap with the box tool a shape is in progress, and a pinch must leave the
            // zoom as it was.
            App.tapCanvas(100, 500);
            pinch(50, 150);
            assertEquals(zoom, camera().zoom, 0.0001);
        });
    }

    @Test
    public void undoAndRedoStepThroughOperations() throws Exception {
        ui(() -> {
            // 45 dots on a 15 by 3 grid: x runs from 30 in steps of 45, and the rows are at y 300,
            // 400 and 500; the last dot, i 44, sits at (660, 500).
            for (int i = 0; i < 45; i++) {
                App.tapCanvas(30 + (i % 15) * 45, 300 + (i / 15) * 100);
            }
            // Undo goes through a request that updateUI handles, so frames must pass before the
            // result shows.
            App.click(App.toolbar().undoLastCommand);
        });
        App.frames(300);
        ui(() -> {
            // Only the last dot is gone; the one before it, at (615, 500), stays.
            assertFalse(App.lit(660, 500));
            assertTrue(App.lit(615, 500));
            App.click(App.toolbar().redoLastCommand);
        });
        App.frames(300);
        ui(() -> {
            assertTrue(App.lit(660, 500));
            // the oldest twenty are flattened: undo stops above them
            for (int i = 0; i < 50; i++) {
                App.canvas().undo(1);
            }
            // undo is called on the canvas directly, so the cached read-back is dropped by hand
            // before pixels are read.
            App.changed();
            // Dot 19 lies at (30 + 4 × 45, 400) = (210, 400) and survives; dot 20, at (255, 400),
            // is gone.
            assertTrue(App.lit(30 + 4 * 45, 400));
            assertFalse(App.lit(30 + 5 * 45, 400));
            // Three redos bring back dots 20, 21 and 22; dot 22 lies at (345, 400).
            for (int i = 0; i < 3; i++) {
                App.canvas().redo(1);
            }
            App.changed();
            assertTrue(App.lit(30 + 7 * 45, 400));
            // something new empties redo
            App.tapCanvas(360, 800);
            App.canvas().redo(1);
            App.changed();
            // Dot 23, at (390, 400), stays away because the new dot cleared the redo history.
            assertFalse(App.lit(30 + 8 * 45, 400));
        });
    }

    @Test
    public void operationButtonShowsTheStageAndCancels() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            App.click(t.toolTypeCircle);
            // One tap starts a circle; the operation button and the disabled buttons show only
            // after updateUI has run.
            App.tapCanvas(300, 600);
        });
        App.frames(300);
        ui(() -> {
            Toolbar t = App.toolbar();
            assertTrue(t.currentOperationButton.isVisible());
            assertEquals(ToolSettings.CurrentOperation.DRAWING, App.canvas().getCurrentOperation());
            for (Button b : t.functionButtons) {
                assertTrue(b.isDisabled());
            }
            // Clicking the button cancels the shape; the result is checked after frames have
            // passed.
            App.click(t.currentOperationButton);
        });
        App.frames(300);
        ui(() -> {
            Toolbar t = App.toolbar();
            assertFalse(App.canvas().operating());
            assertFalse(t.currentOperationButton.isVisible());
            assertFalse(t.toolTypeBox.isDisabled());
            assertFalse(t.save.isDisabled());
        });
    }

    @Test
    public void toolbarBandNeverDraws() throws Exception {
        ui(() -> {
            // zoom in, as a pinch does, so the canvas lies under the toolbar band
            camera().zoom = 0.5f;
            camera().position.set(300, 500, 0);
            camera().update();
            App.click(App.toolbar().toolTypeFreehand);
            // HUD point (3, 100) lies in the toolbar band near the bottom, and (3, 300) lies above
            // it, over the canvas.
            Vector2 band = App.hudToScreen(3, 100);
            App.tapScreen((int) band.x, (int) band.y);
            Vector2 above = App.hudToScreen(3, 300);
            App.tapScreen((int) above.x, (int) above.y);
            // A drag kept inside the band draws nothing either; the check 15 units to the right
            // would catch such a stroke.
            App.input().touchDown((int) band.x, (int) band.y, 0, 0);
            App.input().touchDragged((int) band.x + 60, (int) band.y, 0);
            App.input().touchUp((int) band.x + 60, (int) band.y, 0, 0);
            App.changed();
            // The window points are turned back into canvas points to read the pixels under them;
            // both must fall on the canvas for the checks to mean anything.
            Vector3 inBand = App.<Viewport>get(App.screen(), "viewport").unproject(new Vector3(band.x, band.y, 0));
            Vector3 aboveBand = App.<Viewport>get(App.screen(), "viewport").unproject(new Vector3(above.x, above.y, 0));
            assertTrue(inBand.x > 0 && inBand.y > 0);
            assertFalse(App.lit(inBand.x, inBand.y));
            assertFalse(App.lit(inBand.x + 15, inBand.y));
            // The tap above the band did draw, so taps there reach the canvas.
            assertTrue(App.lit(aboveBand.x, aboveBand.y));
            // a stroke dragged into the band ends there, and the toolbar comes back
            App.input().touchDown((int) above.x + 100, (int) above.y - 100, 0, 0);
            App.input().touchDragged((int) above.x + 100, (int) above.y, 0);
            App.input().touchDragged((int) band.x + 100, (int) band.y, 0);
            App.input().touchUp((int) band.x + 100, (int) band.y, 0, 0);
            assertFalse(App.canvas().operating());
            assertFalse(App.toolbar().save.isDisabled());
        });
    }
}
