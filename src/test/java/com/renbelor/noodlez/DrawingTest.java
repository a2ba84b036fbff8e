package com.renbelor.noodlez;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The drawing jobs, driven through the stage and the gesture detector, checked on the canvas
 * pixels. The canvas is 720x900 with the anchor in its centre (360, 450).
 */
public class DrawingTest extends ProgramTest {

    /** The anchor rotates copies in flipped canvas space, so in view space they turn the other way. */
    private static Vector2 rotated(float x, float y, float degrees) {
        return new Vector2(x - 360, y - 450).rotateDeg(-degrees).add(360, 450);
    }

    @Test
    public void freehandDragDrawsInEachMirrorMode() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            ImageButton[] modes = {t.mirrorTypeSingular, t.mirrorTypeHorizontal, t.mirrorTypeVertical, t.mirrorTypeCircular};
            for (ImageButton mode : modes) {
                App.reset();
                App.click(t.toolTypeFreehand);
                App.click(mode);
                App.dragCanvas(100, 700, 200, 750, 300, 700);
                assertTrue(App.lit(200, 750));
                assertFalse(App.lit(200, 500));
                assertEquals(mode == t.mirrorTypeHorizontal || mode == t.mirrorTypeCircular, App.lit(200, 150));
                assertEquals(mode == t.mirrorTypeVertical, App.lit(520, 750));
                Vector2 r = rotated(200, 750, 72);
                assertEquals(mode == t.mirrorTypeCircular, App.lit(r.x, r.y));
            }
        });
    }

    @Test
    public void clickDrawsOneDotInEachMirrorMode() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            ImageButton[] modes = {t.mirrorTypeSingular, t.mirrorTypeHorizontal, t.mirrorTypeVertical, t.mirrorTypeCircular};
            for (ImageButton tool : new ImageButton[]{t.toolTypeFreehand, t.toolTypeLine}) {
                for (ImageButton mode : modes) {
                    App.reset();
                    App.click(tool);
                    App.click(mode);
                    App.tapCanvas(200, 700);
                    assertTrue(App.lit(200, 700));
                    assertFalse(App.lit(200, 715));
                    assertEquals(mode == t.mirrorTypeHorizontal || mode == t.mirrorTypeCircular, App.lit(200, 200));
                    assertEquals(mode == t.mirrorTypeVertical, App.lit(520, 700));
                    Vector2 r = rotated(200, 700, 144);
                    assertEquals(mode == t.mirrorTypeCircular, App.lit(r.x, r.y));
                    assertFalse(App.canvas().operating());
                }
            }
        });
    }

    @Test
    public void lineDragDrawsAStraightLineInEachMirrorMode() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            ImageButton[] modes = {t.mirrorTypeSingular, t.mirrorTypeHorizontal, t.mirrorTypeVertical, t.mirrorTypeCircular};
            for (ImageButton mode : modes) {
                App.reset();
                App.click(t.toolTypeLine);
                App.click(mode);
                // a bent drag still gives the straight line from where the pan starts to its end
                App.dragCanvas(100, 600, 200, 600, 300, 800);
                assertTrue(App.lit(220, 700));
                assertFalse(App.lit(200, 600));
                assertFalse(App.canvas().operating());
                assertEquals(mode == t.mirrorTypeHorizontal || mode == t.mirrorTypeCircular, App.lit(220, 200));
                assertEquals(mode == t.mirrorTypeVertical, App.lit(500, 700));
                Vector2 r = rotated(220, 700, 216);
                assertEquals(mode == t.mirrorTypeCircular, App.lit(r.x, r.y));
            }
        });
    }

    @Test
    public void boxFromTwoClicksRotatesThenCompletes() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            App.click(t.toolTypeBox);
            App.tapCanvas(100, 550);
            App.tapCanvas(300, 650);
            assertEquals(ToolSettings.CurrentOperation.ROTATING, App.canvas().getCurrentOperation());
            assertTrue(App.lit(200, 550));
            assertFalse(App.lit(200, 600));
            // a drag from beside the box to above its centre turns it a quarter
            App.dragCanvas(400, 600, 200, 800);
            assertFalse(App.canvas().operating());
            assertTrue(App.lit(150, 600));
            assertFalse(App.lit(200, 550));
        });
    }

    @Test
    public void shapesAreCopiedInEachMirrorMode() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            ImageButton[] modes = {t.mirrorTypeSingular, t.mirrorTypeHorizontal, t.mirrorTypeVertical, t.mirrorTypeCircular};
            for (ImageButton tool : new ImageButton[]{t.toolTypeBox, t.toolTypeCircle, t.toolTypeCurve}) {
                for (ImageButton mode : modes) {
                    App.reset();
                    App.click(tool);
                    App.click(mode);
                    // box corners, circle centre and edge, curve ends; then finish unchanged
                    App.tapCanvas(150, 650);
                    App.tapCanvas(250, 650);
                    while (App.canvas().operating()) {
                        App.tapCanvas(tool == t.toolTypeCurve ? 200 : 500, 650);
                    }
                    float x = tool == t.toolTypeCircle ? 150 : 200;
                    float y = tool == t.toolTypeCircle ? 750 : 650;
                    String what = tool.getUserObject() + " " + mode.getUserObject();
                    assertTrue(what, App.lit(x, y));
                    // circular boxes and circles are turned copies only, curves have mirrors too
                    boolean circularMirror = mode == t.mirrorTypeCircular && tool == t.toolTypeCurve;
                    assertEquals(what, mode == t.mirrorTypeHorizontal || circularMirror, App.lit(x, 900 - y));
                    assertEquals(what, mode == t.mirrorTypeVertical, App.lit(720 - x, y));
                    Vector2 r = rotated(x, y, 72);
                    assertEquals(what, mode == t.mirrorTypeCircular, App.lit(r.x, r.y));
                }
            }
        });
    }

    @Test
    public void circleIsSquashedThenRotated() throws Exception {
        ui(() -> {
            App.click(App.toolbar().toolTypeCircle);
            App.tapCanvas(300, 600);
            App.tapCanvas(400, 600);
            assertEquals(ToolSettings.CurrentOperation.RESIZING, App.canvas().getCurrentOperation());
            assertTrue(App.lit(300, 700));
            // widen it
            App.dragCanvas(400, 600, 500, 600);
            assertEquals(ToolSettings.CurrentOperation.ROTATING, App.canvas().getCurrentOperation());
            assertFalse(App.lit(400, 600));
            assertTrue(App.lit(300, 700));
            // a quarter turn swaps the axes
            App.dragCanvas(400, 600, 600, 600, 300, 800);
            assertFalse(App.canvas().operating());
            assertTrue(App.lit(400, 600));
            assertFalse(App.lit(300, 700));
        });
    }

    @Test
    public void curveIsBentByTheThirdPoint() throws Exception {
        ui(() -> {
            App.click(App.toolbar().toolTypeCurve);
            App.tapCanvas(100, 600);
            App.tapCanvas(300, 600);
            assertTrue(App.lit(200, 600));
            App.tapCanvas(200, 800);
            assertFalse(App.canvas().operating());
            assertTrue(App.lit(200, 700));
            assertFalse(App.lit(200, 600));
        });
    }
}
