/*
 * Checks every drawing tool in every mirror mode by driving the toolbar and the canvas through App
 * and reading canvas pixels. choose starts each case on a fresh canvas. assertCopies checks that a
 * drawn point appears exactly where the mode should copy it, and at none of the other tested
 * positions. Shapes built from several taps are finished by tapping until the canvas reports no
 * operation.
 */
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

    /**
     * The array fixes the order in which the modes are tested; a failure names the mode through
     * its user object.
     */
    private static ImageButton[] modes() throws Exception {
        Toolbar t = App.toolbar();
        return new ImageButton[]{t.mirrorTypeSingular, t.mirrorTypeHorizontal, t.mirrorTypeVertical, t.mirrorTypeCircular};
    }

    /** A fresh canvas with the tool and the mirror mode chosen on the toolbar. */
    private static void choose(ImageButton tool, ImageButton mode) throws Exception {
        // Resetting first keeps the previous case's strokes and settings out of this one.
        App.reset();
        App.click(tool);
        App.click(mode);
    }

    /**
     * The copies the mode makes of a lit point: about the anchor's horizontal and vertical lines,
     * or turned by fifths around it. The anchor turns copies in flipped canvas space, so in view
     * space they turn the other way. Circular boxes and circles have no mirrored copies.
     */
    private static void assertCopies(ImageButton mode, float x, float y, boolean circularMirrors) throws Exception {
        Toolbar t = App.toolbar();
        String what = mode.getUserObject().toString();
        assertTrue(what, App.lit(x, y));
        // && binds tighter than ||, so this is horizontal, or circular with circularMirrors;
        // reflection about y 450 maps 750 to 150.
        assertEquals(what, mode == t.mirrorTypeHorizontal || mode == t.mirrorTypeCircular && circularMirrors, App.lit(x, 900 - y));
        // Reflection about x 360 maps 200 to 520.
        assertEquals(what, mode == t.mirrorTypeVertical, App.lit(720 - x, y));
        // (200, 750) lies at (−160, 300) from the anchor; a turn of −72° takes it to about (236,
        // 245) from the anchor, which is (596, 695) on the canvas.
        Vector2 r = new Vector2(x - 360, y - 450).rotateDeg(-72).add(360, 450);
        assertEquals(what, mode == t.mirrorTypeCircular, App.lit(r.x, r.y));
    }

    @Test
    public void freehandDragDrawsInEachMirrorMode() throws Exception {
        ui(() -> {
            for (ImageButton mode : modes()) {
                choose(App.toolbar().toolTypeFreehand, mode);
                // The stroke runs from (100, 700) up to (200, 750) and back down to (300, 700);
                // (200, 500) lies well below it.
                App.dragCanvas(100, 700, 200, 750, 300, 700);
                assertFalse(App.lit(200, 500));
                assertCopies(mode, 200, 750, true);
            }
        });
    }

    @Test
    public void clickDrawsOneDotInEachMirrorMode() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            for (ImageButton tool : new ImageButton[]{t.toolTypeFreehand, t.toolTypeLine}) {
                for (ImageButton mode : modes()) {
                    choose(tool, mode);
                    App.tapCanvas(200, 700);
                    // With the NORMAL width of 16, a point 15 above the tap stays dark, so a tap
                    // makes one dot and no stroke.
                    assertFalse(App.lit(200, 715));
                    assertFalse(App.canvas().operating());
                    assertCopies(mode, 200, 700, true);
                }
            }
        });
    }

    @Test
    public void lineDragDrawsAStraightLineInEachMirrorMode() throws Exception {
        ui(() -> {
            for (ImageButton mode : modes()) {
                choose(App.toolbar().toolTypeLine, mode);
                // a bent drag still gives the straight line from where the pan starts to its end
                App.dragCanvas(100, 600, 200, 600, 300, 800);
                // (200, 600), on the first leg of the drag, stays dark, so the line does not
                // follow the bend.
                assertFalse(App.lit(200, 600));
                assertFalse(App.canvas().operating());
                assertCopies(mode, 220, 700, true);
            }
        });
    }

    @Test
    public void boxFromTwoClicksRotatesThenCompletes() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            App.click(t.toolTypeBox);
            // The taps are opposite corners, (100, 550) and (300, 650), so the bottom edge passes
            // (200, 550) and the centre (200, 600) stays empty.
            App.tapCanvas(100, 550);
            App.tapCanvas(300, 650);
            assertEquals(ToolSettings.CurrentOperation.ROTATING, App.canvas().getCurrentOperation());
            assertTrue(App.lit(200, 550));
            assertFalse(App.lit(200, 600));
            // a drag from beside the box to above its centre turns it a quarter
            App.dragCanvas(400, 600, 200, 800);
            assertFalse(App.canvas().operating());
            // Turned a quarter around (200, 600), the 200 by 100 box spans x 150 to 250, so its
            // left edge passes (150, 600) and (200, 550) now lies inside it.
            assertTrue(App.lit(150, 600));
            assertFalse(App.lit(200, 550));
        });
    }

    @Test
    public void shapesAreCopiedInEachMirrorMode() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            for (ImageButton tool : new ImageButton[]{t.toolTypeBox, t.toolTypeCircle, t.toolTypeCurve}) {
                for (ImageButton mode : modes()) {
                    choose(tool, mode);
                    // box corners, circle centre and edge, curve ends; then finish unchanged
                    App.tapCanvas(150, 650);
                    App.tapCanvas(250, 650);
                    // The curve's third point, (200, 650), lies on the line between its ends, so
                    // the curve stays straight.
                    while (App.canvas().operating()) {
                        App.tapCanvas(tool == t.toolTypeCurve ? 200 : 500, 650);
                    }
                    if (tool == t.toolTypeCircle) {
                        // A circle of radius 100 around (150, 650) passes (150, 750).
                        assertCopies(mode, 150, 750, false);
                    } else {
                        // Corners at the same height give a flat box along y 650 through (200,
                        // 650); only the curve gets a mirrored copy in circular mode.
                        assertCopies(mode, 200, 650, tool == t.toolTypeCurve);
                    }
                }
            }
        });
    }

    @Test
    public void mirroredBoxesAndCirclesTurnTheOtherWay() throws Exception {
        ui(() -> {
            Toolbar t = App.toolbar();
            for (ImageButton mode : new ImageButton[]{t.mirrorTypeHorizontal, t.mirrorTypeVertical}) {
                for (ImageButton tool : new ImageButton[]{t.toolTypeBox, t.toolTypeCircle}) {
                    choose(tool, mode);
                    // centred on (150, 650): a box 200x100, or a circle of radius 100 widened
                    boolean box = tool == t.toolTypeBox;
                    App.tapCanvas(box ? 50 : 150, box ? 600 : 650);
                    App.tapCanvas(250, box ? 700 : 650);
                    if (!box) {
                        App.dragCanvas(250, 650, 350, 650);
                    }
                    // a turn of 30 degrees, from a start level with the centre
                    App.dragCanvas(350, 650, 450, 650, 350, 650 + 200 * (float) Math.tan(Math.PI / 6));
                    assertFalse(App.canvas().operating());
                    // the end of the short axis lies at one of two points; the copy has its mirror
                    float half = box ? 50 : 100, dx = half / 2, y = 650 + half * (float) Math.cos(Math.PI / 6);
                    String what = tool.getUserObject() + " " + mode.getUserObject();
                    // For the box, half is 50 and dx is 25, giving (125, 693.3) and (175, 693.3);
                    // for the circle, (100, 736.6) and (200, 736.6); exactly one of each pair must
                    // be lit.
                    boolean left = App.lit(150 - dx, y);
                    assertTrue(what, left != App.lit(150 + dx, y));
                    if (mode == t.mirrorTypeHorizontal) {
                        // The horizontal copy lies at 900 − y, about 206.7 for the box, with its
                        // lit point on the same side.
                        assertEquals(what, left, App.lit(150 - dx, 900 - y));
                        assertEquals(what, !left, App.lit(150 + dx, 900 - y));
                    } else {
                        // The vertical copy is centred at 720 − 150 = 570, and there the lit side
                        // swaps: 150 − dx maps to 570 + dx.
                        assertEquals(what, left, App.lit(570 + dx, y));
                        assertEquals(what, !left, App.lit(570 - dx, y));
                    }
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
            // Centre (300, 600) and edge (400, 600) give radius 100, so (300, 700) lies on the
            // circle.
            assertEquals(ToolSettings.CurrentOperation.RESIZING, App.canvas().getCurrentOperation());
            assertTrue(App.lit(300, 700));
            // widen it
            App.dragCanvas(400, 600, 500, 600);
            assertEquals(ToolSettings.CurrentOperation.ROTATING, App.canvas().getCurrentOperation());
            // Widening moves the side of the circle out past (400, 600) and keeps the top at (300,
            // 700).
            assertFalse(App.lit(400, 600));
            assertTrue(App.lit(300, 700));
            // a quarter turn swaps the axes
            App.dragCanvas(400, 600, 600, 600, 300, 800);
            assertFalse(App.canvas().operating());
            // After the quarter turn the long axis is vertical, so the side is back at (400, 600)
            // and the top has left (300, 700).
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
            // With two points the curve is the straight segment through its midpoint, (200, 600).
            assertTrue(App.lit(200, 600));
            App.tapCanvas(200, 800);
            assertFalse(App.canvas().operating());
            // The middle of the bent curve lies at y 700, halfway between the line at 600 and the
            // third point at 800.
            assertTrue(App.lit(200, 700));
            assertFalse(App.lit(200, 600));
        });
    }
}
