/*
 * Mutable state shared by the toolbar, the screen and the primitives. Enum fields hold the current
 * tool and brush. Plain boolean flags act as one-shot requests. Private strings and sizes serve
 * the file and new-image flows. Nothing is synchronized, so the fields are meant to be touched on
 * the render thread, and App.reset sets them back to these defaults from there.
 */
package com.renbelor.noodlez;

import com.badlogic.gdx.graphics.Color;
import com.renbelor.noodlez.Primitives.Icon;

/**
 * Everything the toolbar chooses and the screen and primitives read. The boolean requests are set
 * by the toolbar and cleared by MainScreen.updateUI once handled.
 */
public class ToolSettings {

    /**
     * In the tests, ANCHOR takes taps and drags as the mirror centre and MOVE pans the view;
     * neither draws.
     */
    public enum ToolType {
        ANCHOR, CURVE, LINE, FREEHAND, MOVE, BOX, CIRCLE, COLOR_PICKER, SPRINKLE, BUCKET_FILL
    }

    /**
     * SINGULAR draws once. HORIZONTAL and VERTICAL add a copy reflected about the anchor's lines,
     * and CIRCULAR adds copies turned by fifths around it, as DrawingTest checks.
     */
    public enum MirrorType {
        SINGULAR, HORIZONTAL, VERTICAL, CIRCULAR
    }

    /**
     * Brush size in canvas pixels. The primitives sample a fifth of it apart, so it is never 0.
     */
    public enum LineWidth {
        /**
         * At a fifth of the width, HAIRLINE is sampled every 0.6 pixels and THICK every 6.4.
         */
        HAIRLINE(3), THIN(8), NORMAL(16), THICK(32);

        private final float width;

        LineWidth(float width) {
            this.width = width;
        }

        public float getWidth() {
            return width;
        }
    }

    public enum Dotted {
        COHERENT, DOTTED
    }

    public enum Colorization {
        PALETTE, RAINBOW, ICON
    }

    public enum Anchor {
        SHOW, HIDE
    }

    /**
     * In DrawingTest a box goes from DRAWING to ROTATING, and a circle goes through RESIZING to
     * ROTATING, before returning to IDLE.
     */
    public enum CurrentOperation {
        IDLE, DRAWING, RESIZING, ROTATING
    }

    public ToolType toolType = ToolType.FREEHAND;
    public MirrorType mirrorType = MirrorType.SINGULAR;
    public LineWidth lineWidth = LineWidth.NORMAL;
    public LineType lineType = LineType.NORMAL;
    public Dotted dotted = Dotted.COHERENT;
    public Colorization colorization = Colorization.PALETTE;
    public Anchor anchor = Anchor.HIDE;
    /**
     * This starts as the shared Color.WHITE instance, so change colours with setColor rather than
     * by changing this object in place.
     */
    public Color color = Color.WHITE;
    public boolean sprayPainting = false;

    /**
     * A flag set twice before updateUI handles it still acts only once, because a boolean holds no
     * count.
     */
    public boolean clearImage = false;
    public boolean undoLastCommand = false;
    public boolean redoLastCommand = false;
    public boolean save = false;
    public boolean load = false;
    public boolean showMoreSettings = false;
    public boolean colorSelected = false;
    public boolean cancelCurrentOperation = false;

    /**
     * Starts at the first entry of Icon.names, so that array must not be empty.
     */
    private String iconName = Icon.names[0];
    private boolean imageModified = false;
    // Empty until the image is saved or loaded; the save flow asks for a name while it is empty.
    private String filename = "";
    private String loadFilename = "";
    private String deleteFilename = "";
    private String lastErrorMessage = "";
    /**
     * Size for the next new image; 720x900 is also the canvas that App.reset creates and that the
     * tests assume.
     */
    private int newImageWidth = 720;
    private int newImageHeight = 900;

    public LineWidth getLineWidth() {
        return lineWidth;
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public LineType getLineType() {
        return lineType;
    }

    public Dotted getDotted() {
        return dotted;
    }

    public Colorization getColorization() {
        return colorization;
    }

    public boolean isSprayPainting() {
        return sprayPainting;
    }

    public void setSprayPainting(boolean sprayPainting) {
        this.sprayPainting = sprayPainting;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    public boolean isImageModified() {
        return imageModified;
    }

    public void setImageModified(boolean imageModified) {
        this.imageModified = imageModified;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getLoadFilename() {
        return loadFilename;
    }

    public void setLoadFilename(String loadFilename) {
        this.loadFilename = loadFilename;
    }

    public String getDeleteFilename() {
        return deleteFilename;
    }

    public void setDeleteFilename(String deleteFilename) {
        this.deleteFilename = deleteFilename;
    }

    public String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public void setLastErrorMessage(String lastErrorMessage) {
        this.lastErrorMessage = lastErrorMessage;
    }

    public int getNewImageWidth() {
        return newImageWidth;
    }

    public int getNewImageHeight() {
        return newImageHeight;
    }

    /**
     * Only stored here; the new image flow reads both values when it creates the canvas, as
     * App.reset does through CREATE_NEW_IMAGE.
     */
    public void setNewImageDimensions(int width, int height) {
        this.newImageWidth = width;
        this.newImageHeight = height;
    }

    public void setCancelCurrentOperation(boolean cancelCurrentOperation) {
        this.cancelCurrentOperation = cancelCurrentOperation;
    }
}
