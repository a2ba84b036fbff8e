/*
 * Paints drawing primitives into a stack of offscreen framebuffers and composites them into one
 * display texture. The layers, bottom to top, are a persistent layer, two undo layers and a
 * scratch layer. A stroke runs through beginOperation, repeated addPosition calls that redraw the
 * scratch layer incrementally, and endOperation, which bakes the scratch layer into the current
 * undo layer and records the primitive. Undo and redo move primitives between the undo lists and a
 * redo list, then rebuild both undo layers from their lists. refresh must run before getTexture,
 * getPixmap or getColor can see recent changes.
 */
package com.renbelor.noodlez;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ScreenUtils;
import com.renbelor.noodlez.Helpers.ColorUtils;
import com.renbelor.noodlez.Helpers.ScatterPoint;
import com.renbelor.noodlez.Primitives.BoxCircular;
import com.renbelor.noodlez.Primitives.BoxMirrorHorizontal;
import com.renbelor.noodlez.Primitives.BoxMirrorVertical;
import com.renbelor.noodlez.Primitives.BoxSingle;
import com.renbelor.noodlez.Primitives.BucketFill;
import com.renbelor.noodlez.Primitives.CircleCircular;
import com.renbelor.noodlez.Primitives.CircleMirrorHorizontal;
import com.renbelor.noodlez.Primitives.CircleMirrorVertical;
import com.renbelor.noodlez.Primitives.CircleSingle;
import com.renbelor.noodlez.Primitives.CurveCircular;
import com.renbelor.noodlez.Primitives.CurveMirrorHorizontal;
import com.renbelor.noodlez.Primitives.CurveMirrorVertical;
import com.renbelor.noodlez.Primitives.CurveSingle;
import com.renbelor.noodlez.Primitives.Dot;
import com.renbelor.noodlez.Primitives.DotCircular;
import com.renbelor.noodlez.Primitives.DotMirrorHorizontal;
import com.renbelor.noodlez.Primitives.DotMirrorVertical;
import com.renbelor.noodlez.Primitives.DrawingPrimitive;
import com.renbelor.noodlez.Primitives.FreehandCircular;
import com.renbelor.noodlez.Primitives.FreehandMirrorHorizontal;
import com.renbelor.noodlez.Primitives.FreehandMirrorVertical;
import com.renbelor.noodlez.Primitives.FreehandSingle;
import com.renbelor.noodlez.Primitives.Icon;
import com.renbelor.noodlez.Primitives.LineCircular;
import com.renbelor.noodlez.Primitives.LineMirrorHorizontal;
import com.renbelor.noodlez.Primitives.LineMirrorVertical;
import com.renbelor.noodlez.Primitives.LineSingle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Random;

public class DrawablePixmap implements Disposable {
    /**
     * Number of scatter dots made per sample, and also the divisor for the per-segment lerp
     * fraction; with 1, each spray segment gets a single sample at t = 0, its start point.
     */
    private static final int SCATTER_POINTS = 1;
    /**
     * Once the current undo list holds this many primitives, recording moves on to the other undo
     * layer.
     */
    private static final int UNDO_BUFFER_SIZE = 20;
    /**
     * The two undo layers alternate. After 40 strokes, the first 20 have been flattened into the
     * persistent layer, so at most 39 recent strokes can be undone at any time.
     */
    private static final int UNDO_BUFFERS = 2;
    private int colorIndex;
    /**
     * Brush textures loaded from internal files; they are released in dispose().
     */
    Texture opaqueTexture;
    Texture neonCircleTexture;
    Texture neonDotTexture;
    /**
     * These brush sprites are shared and get resized, rotated and tinted during each draw, so
     * every draw sets their size again before use.
     */
    private Sprite neonCircleSprite;
    private Sprite opaqueCircleSprite;
    private Sprite neonDotSprite;
    private SpriteBatch batch;
    /**
     * Sized to the image and centred on it, so one world unit is one framebuffer pixel.
     */
    private OrthographicCamera camera;
    /**
     * Composite of all layers, rebuilt by refresh() and read back by getPixmap().
     */
    private FrameBuffer displayBuffer;
    private Texture displayTexture;
    /**
     * Holds strokes that dropped out of undo history, plus any image loaded by
     * newImageFromTexture; nothing here can be undone.
     */
    private FrameBuffer persistentBuffer;
    private Texture persistentTexture;
    private Sprite persistentSprite;
    /**
     * Holds only the primitive being drawn now; it is cleared when an operation ends.
     */
    private FrameBuffer scratchBuffer;
    private Texture scratchTexture;
    private Sprite scratchSprite;
    /**
     * Non-null exactly between beginOperation and endOperation; most public queries treat null as
     * idle.
     */
    private DrawingPrimitive currentPrimitive = null;
    private FrameBuffer[] undoBuffer = new FrameBuffer[UNDO_BUFFERS];
    private Texture[] undoTexture = new Texture[UNDO_BUFFERS];
    private Sprite[] undoSprite = new Sprite[UNDO_BUFFERS];
    /**
     * One primitive list per undo layer; each list's primitives are what its layer shows, so the
     * layer can be redrawn from the list.
     */
    private LinkedList<DrawingPrimitive>[] undoPrimitives = new LinkedList[UNDO_BUFFERS];
    /**
     * Undone primitives, last undone at the end; a new operation disposes them all.
     */
    private LinkedList<DrawingPrimitive> redoPrimitives = new LinkedList<DrawingPrimitive>();
    /**
     * Undo layer receiving new strokes; the other index holds the older strokes.
     */
    private int undoIndex = 0;
    /**
     * Keyed by Icon.names; looked up when a primitive is colourised with an icon.
     */
    private HashMap<String, Sprite> nameToIconMap = new HashMap<String, Sprite>();

    /**
     * Incremental-draw state for the scratch layer: the primitive last drawn, the point index to
     * resume from, and whether the last draw was a lone point.
     */
    DrawingPrimitive lastPrimitive = null;
    int lastIndex = 0;
    boolean lastDrawWasAPoint = true;

    /**
     * Needs a live GL context, since it loads textures and creates framebuffers. Every framebuffer
     * is RGBA8888 at width by height. All layers start transparent, and clear() then paints the
     * display opaque black.
     */
    public DrawablePixmap(int width, int height, Pixmap.Format format, TextureAtlas textureAtlas) {
        opaqueTexture = new Texture(Gdx.files.internal("opaquecircle.png"));
        neonCircleTexture = new Texture(Gdx.files.internal("neoncircle.png"));
        neonDotTexture = new Texture(Gdx.files.internal("neondot.png"));
        neonCircleSprite = new Sprite(neonCircleTexture);
        opaqueCircleSprite = new Sprite(opaqueTexture);
        neonDotSprite = new Sprite(neonDotTexture);

        for (String name : Icon.names) {
            Sprite s = new Sprite(textureAtlas.findRegion(name));
            // Drawing positions use the y-flipped framebuffer space, so icons are flipped to match
            // it.
            s.flip(false, true);
            nameToIconMap.put(name, s);
        }

        batch = new SpriteBatch();

        camera = new OrthographicCamera(width, height);
        // Example: 800 by 600 puts the camera at (400, 300), so the view spans x 0..800 and y
        // 0..600. Integer division drops the half pixel on odd sizes.
        camera.position.set(width / 2, height / 2, 0);

        displayBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        displayTexture = displayBuffer.getColorBufferTexture();
        clearBuffer(displayBuffer);

        persistentBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        persistentTexture = persistentBuffer.getColorBufferTexture();
        persistentSprite = new Sprite(persistentTexture);
        // Framebuffer colour textures are stored bottom-up, so each layer sprite is flipped to
        // composite the right way up.
        persistentSprite.flip(false, true);
        clearBuffer(persistentBuffer);

        scratchBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
        scratchTexture = scratchBuffer.getColorBufferTexture();
        scratchSprite = new Sprite(scratchTexture);
        scratchSprite.flip(false, true);
        clearBuffer(scratchBuffer);

        for (int i = 0; i < UNDO_BUFFERS; i++) {
            undoBuffer[i] = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
            undoTexture[i] = undoBuffer[i].getColorBufferTexture();
            undoSprite[i] = new Sprite(undoTexture[i]);
            undoSprite[i].flip(false, true);
            undoPrimitives[i] = new LinkedList<DrawingPrimitive>();
            clearBuffer(undoBuffer[i]);
        }

        clear();
    }

    /**
     * Clears the display to transparent, then draws the layers in stacking order, so later layers
     * cover earlier ones. GL_ONE for the source suits the layers, which hold premultiplied colour
     * from the blend set in drawPrimitiveToBuffer; multiplying by alpha again would darken soft
     * edges.
     */
    public void refresh() {
        camera.update();
        // Draw the current stack of images to make the frameBuffer to display

        displayBuffer.begin();
        // Sets the viewport to the image size so the whole buffer is covered, whatever viewport
        // was active before.
        Gdx.gl20.glViewport(0, 0, (int) camera.viewportWidth, (int) camera.viewportHeight);
        Gdx.gl20.glClearColor(0, 0, 0, 0);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

        batch.setProjectionMatrix(camera.combined);

        batch.enableBlending();
        batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.begin();
        persistentSprite.draw(batch);
        // The other undo layer holds older strokes and goes first. With undoIndex 0, layer 1 is
        // drawn and then layer 0.
        undoSprite[(undoIndex + 1) % UNDO_BUFFERS].draw(batch);
        undoSprite[undoIndex].draw(batch);

        scratchSprite.draw(batch);
        batch.end();
        displayBuffer.end();
    }

    public Texture getTexture() {
        return displayTexture;
    }

    public int getWidth() {
        return displayBuffer.getWidth();
    }

    public int getHeight() {
        return displayBuffer.getHeight();
    }

    public boolean operating() {
        return currentPrimitive != null;
    }

    /**
     * Starts a stroke of the given type. Mirrored and circular types also receive the flipped
     * start position, and circular ones use five divisions. A type with no case here leaves
     * currentPrimitive as it was.
     */
    public void beginOperation(DrawingPrimitive.Type type, ToolSettings settings, Vector2 position) {
        final int divisions = 5;

        // flip y into framebuffer coordinates
        Vector2 fixedPosition = new Vector2();
        fixedPosition.x = position.x;
        // Screen y grows down and framebuffer y grows up; with height 600, y 100 becomes 500.
        fixedPosition.y = displayBuffer.getHeight() - position.y;

        settings.setImageModified(true);

        // A new stroke makes the undone primitives unreachable, so they are disposed.
        while (redoPrimitives.isEmpty() == false)
            redoPrimitives.removeLast().dispose();

        switch (type) {
            case BOX_SINGLE:
                this.currentPrimitive = new BoxSingle(settings);
                break;
            case BOX_MIRROR_HORIZONTAL:
                this.currentPrimitive = new BoxMirrorHorizontal(settings, fixedPosition);
                break;
            case BOX_MIRROR_VERTICAL:
                this.currentPrimitive = new BoxMirrorVertical(settings, fixedPosition);
                break;
            case BOX_CIRCULAR:
                this.currentPrimitive = new BoxCircular(settings, fixedPosition, divisions);
                break;
            case CIRCLE_SINGLE:
                this.currentPrimitive = new CircleSingle(settings);
                break;
            case CIRCLE_CIRCULAR:
                this.currentPrimitive = new CircleCircular(settings, fixedPosition, divisions);
                break;
            case CIRCLE_MIRROR_HORIZONTAL:
                this.currentPrimitive = new CircleMirrorHorizontal(settings, fixedPosition);
                break;
            case CIRCLE_MIRROR_VERTICAL:
                this.currentPrimitive = new CircleMirrorVertical(settings, fixedPosition);
                break;
            case CURVE_SINGLE:
                this.currentPrimitive = new CurveSingle(settings);
                break;
            case CURVE_CIRCULAR:
                this.currentPrimitive = new CurveCircular(settings, fixedPosition, divisions);
                break;
            case CURVE_MIRROR_HORIZONTAL:
                this.currentPrimitive = new CurveMirrorHorizontal(settings, fixedPosition);
                break;
            case CURVE_MIRROR_VERTICAL:
                this.currentPrimitive = new CurveMirrorVertical(settings, fixedPosition);
                break;
            case LINE_SINGLE:
                this.currentPrimitive = new LineSingle(settings);
                break;
            case LINE_CIRCULAR:
                this.currentPrimitive = new LineCircular(settings, fixedPosition, divisions);
                break;
            case LINE_MIRROR_HORIZONTAL:
                this.currentPrimitive = new LineMirrorHorizontal(settings, fixedPosition);
                break;
            case LINE_MIRROR_VERTICAL:
                this.currentPrimitive = new LineMirrorVertical(settings, fixedPosition);
                break;
            case FREEHAND_SINGLE:
                this.currentPrimitive = new FreehandSingle(settings);
                break;
            case FREEHAND_CIRCULAR:
                this.currentPrimitive = new FreehandCircular(settings, fixedPosition, divisions);
                break;
            case FREEHAND_MIRROR_HORIZONTAL:
                this.currentPrimitive = new FreehandMirrorHorizontal(settings, fixedPosition);
                break;
            case FREEHAND_MIRROR_VERTICAL:
                this.currentPrimitive = new FreehandMirrorVertical(settings, fixedPosition);
                break;
            case DOT_SINGLE:
                this.currentPrimitive = new Dot(settings);
                break;
            case DOT_CIRCULAR:
                this.currentPrimitive = new DotCircular(settings, fixedPosition, divisions);
                break;
            case DOT_MIRROR_HORIZONTAL:
                this.currentPrimitive = new DotMirrorHorizontal(settings, fixedPosition);
                break;
            case DOT_MIRROR_VERTICAL:
                this.currentPrimitive = new DotMirrorVertical(settings, fixedPosition);
                break;
            case BUCKET_FILL: {
                // The bucket fill needs the current image as a pixmap
                Pixmap pixmap = getPixmap();
                this.currentPrimitive = new BucketFill(settings, pixmap);
            }
            break;
        }
    }

    // Reads the display buffer back into a new pixmap
    public Pixmap getPixmap() {
        displayBuffer.begin();
        Pixmap s = ScreenUtils.getFrameBufferPixmap(0,
                0,
                displayBuffer.getWidth(),
                displayBuffer.getHeight());
        displayBuffer.end();
        return s;
    }

    /**
     * Wipes all layers and history, then draws the texture into the persistent layer, so the
     * loaded image sits below every later stroke and cannot be undone.
     */
    public void newImageFromTexture(Texture texture) {
        clear();
        Sprite sprite = new Sprite(texture);
        sprite.flip(false, true);
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        persistentBuffer.begin();
        batch.begin();
        sprite.draw(batch);
        batch.end();
        persistentBuffer.end();
    }

    /**
     * Ignored when no operation is active; otherwise the primitive gets the y-flipped point and
     * the scratch layer is brought up to date.
     */
    public void addPosition(Vector2 position, boolean newStroke) {
        Vector2 fixedPosition = new Vector2();
        fixedPosition.x = position.x;
        fixedPosition.y = displayBuffer.getHeight() - position.y;

        if (currentPrimitive != null) {
            currentPrimitive.addPosition(fixedPosition, newStroke);
            updateScratchBuffer();
        }
    }

    /**
     * Reads the whole display back to sample one pixel, with the coordinates truncated to ints,
     * then disposes the pixmap.
     */
    public Color getColor(Vector2 position) {
        Vector2 fixedPosition = new Vector2();

        fixedPosition.x = position.x;
        fixedPosition.y = displayBuffer.getHeight() - position.y;

        Pixmap pixmap = getPixmap();
        Color color = new Color(pixmap.getPixel((int) fixedPosition.x, (int) fixedPosition.y));
        // The layers hold premultiplied colour shown over black, so the colour seen is the RGB as
        // it is; an empty spot would otherwise give a transparent colour that draws nothing.
        color.a = 1;
        pixmap.dispose();
        return color;
    }

    /**
     * Reports true when idle, so callers waiting on completion are not blocked.
     */
    public boolean operationComplete() {
        if (currentPrimitive != null)
            return currentPrimitive.operationComplete();
        else return true;
    }

    public ToolSettings.CurrentOperation getCurrentOperation() {
        return (currentPrimitive == null) ? ToolSettings.CurrentOperation.IDLE : currentPrimitive.getCurrentOperation();
    }

    /**
     * The scratch content must be baked into the current undo layer before the scratch buffer is
     * cleared, or the finished stroke would vanish from view. Only then is the primitive recorded,
     * because recording may switch layers.
     */
    public void endOperation() {
        if (currentPrimitive != null) {
            drawSpriteToBuffer(scratchSprite, undoBuffer[undoIndex]);
            clearBuffer(scratchBuffer);
            this.addPrimitiveToUndoBuffer(currentPrimitive);
            currentPrimitive = null;
        }
    }

    /**
     * Example: layer 0 reaches 20 and index moves to 1, which is empty, so nothing else happens.
     * When layer 1 then reaches 20, index returns to 0, which is full. Layer 0 is flattened into
     * the persistent layer, cleared, and its primitives disposed. Flattening draws the layer's
     * sprite into the persistent buffer, so it must happen before the clear.
     */
    private void addPrimitiveToUndoBuffer(DrawingPrimitive primitive) {
        undoPrimitives[undoIndex].add(primitive);
        if (undoPrimitives[undoIndex].size() >= UNDO_BUFFER_SIZE) {
            undoIndex = (undoIndex + 1) % UNDO_BUFFERS;
            if (undoPrimitives[undoIndex].size() >= UNDO_BUFFER_SIZE) {
                drawSpriteToBuffer(undoSprite[undoIndex], persistentBuffer);
                clearBuffer(undoBuffer[undoIndex]);
                for (DrawingPrimitive p : undoPrimitives[undoIndex])
                    p.dispose();
                undoPrimitives[undoIndex].clear();
            }
        }
    }

    /**
     * Uses the same premultiplied blend as refresh, since the sprite is a layer holding
     * premultiplied colour.
     */
    public void drawSpriteToBuffer(Sprite sprite, FrameBuffer buffer) {
        buffer.begin();
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        batch.enableBlending();
        batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.begin();
        sprite.draw(batch);
        batch.end();
        buffer.end();
    }

    /**
     * Clears to fully transparent so the layers below show through when composited.
     */
    public void clearBuffer(FrameBuffer buffer) {
        buffer.begin();
        Gdx.gl20.glClearColor(0, 0, 0, 0);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
        buffer.end();
    }

    /**
     * Redraws fully when the primitive changed, asks for it, or last showed a lone point.
     * Otherwise it draws only from lastIndex on, so a long freehand stroke costs per update only
     * its new points.
     */
    public void updateScratchBuffer() {
        if (currentPrimitive != null) {
            // If the current primitive has changed, clear the buffer and reset the marker for iterating through the point list
            if (lastPrimitive != currentPrimitive || currentPrimitive.needRedraw() || lastDrawWasAPoint) {
                clearBuffer(scratchBuffer);
                lastIndex = 0;
                lastPrimitive = currentPrimitive;
                lastDrawWasAPoint = false;
            }

            this.lastIndex = drawPrimitiveToBuffer(currentPrimitive, scratchBuffer, lastIndex);

            // A first point list of one entry is a lone dot. The flag forces a clean redraw next
            // time, so the dot does not stay once the stroke grows. getPoints() must hold at least
            // one list here.
            if (currentPrimitive.getType() != DrawingPrimitive.Type.BUCKET_FILL &&
                    currentPrimitive.getPoints().get(0).size() == 1) {
                lastDrawWasAPoint = true;
            }

            scratchBuffer.end();

        }
    }

    /**
     * Picks brush sprites by line type, dotting and colourisation, then draws a bucket fill
     * sprite, spray dots or stamped lines. It returns the point index from which the next
     * incremental call should resume. The colour channels blend by source alpha while alpha adds
     * with GL_ONE, so the buffer ends up with premultiplied colour.
     */
    private int drawPrimitiveToBuffer(DrawingPrimitive primitive, FrameBuffer buffer, int lastIndex) {
        Sprite circleSprite = neonCircleSprite;
        Sprite dotSprite = neonDotSprite;
        Color color = primitive.getColor();
        float brushSize = primitive.getBrushSize();

        buffer.begin();
        batch.enableBlending();
        batch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
        batch.begin();
        // Unseeded for freehand spray, so each incremental call adds fresh random dots without
        // redrawing old ones.
        Random r = new Random();

        switch (primitive.getLineType()) {
            case NORMAL:
                circleSprite = opaqueCircleSprite;
                dotSprite = opaqueCircleSprite;
                break;
            case NEON:
                circleSprite = neonCircleSprite;
                dotSprite = neonDotSprite;
                break;
        }

        // Dotted neon lines stamp the dot sprite along the path; dotted normal lines keep the
        // opaque circle.
        switch (primitive.getDotted()) {
            case DOTTED:
                switch (primitive.getLineType()) {
                    case NORMAL:
                        break;
                    case NEON: {
                        circleSprite = neonDotSprite;
                    }
                    break;
                }
                break;
            default:
                break;
        }

        // An icon replaces both the line and dot sprites, whatever the line type.
        if (primitive.getColorization() == ToolSettings.Colorization.ICON) {
            circleSprite = nameToIconMap.get(primitive.getIconName());
            dotSprite = nameToIconMap.get(primitive.getIconName());
        }

        circleSprite.setSize(brushSize, brushSize);

        dotSprite.setSize(brushSize, brushSize);
        // The centred origin lets the spray branch rotate dots about their middle.
        dotSprite.setOrigin(dotSprite.getWidth() / 2, dotSprite.getHeight() / 2);

        // index reported back to the caller as the drawing progress
        int drawnIndex = lastIndex;

        // The fill sprite is centred at half its own size, which puts its lower-left corner at the
        // buffer origin.
        if (primitive instanceof BucketFill) {
            BucketFill bf = (BucketFill) primitive;
            if (bf.getSprite() != null) {
                drawSprite(batch, bf.getSprite(), bf.getSprite().getWidth() / 2, bf.getSprite().getHeight() / 2);
            }
        } else if (primitive.isSprayPainting()) {
            // Non-freehand shapes redraw from the start on each update, so a fixed seed makes the
            // spray look the same on every redraw instead of flickering.
            if(primitive.getType() != DrawingPrimitive.Type.FREEHAND_SINGLE && primitive.getType() != DrawingPrimitive.Type.FREEHAND_MIRROR_HORIZONTAL && primitive.getType() != DrawingPrimitive.Type.FREEHAND_MIRROR_VERTICAL && primitive.getType() != DrawingPrimitive.Type.FREEHAND_CIRCULAR) {
                // non-freehand primitives reuse their seed so every redraw scatters the same way
                r.setSeed(primitive.getScatterPointSeed());
            }

            for ( ArrayList<Vector2> points: primitive.getPoints() ) {
                // Only a lone point on a full redraw is sprayed here; an incremental call has
                // already drawn it.
                if (points.size() == 1 && lastIndex == 0) {

                    // If custom color, then just use the set color
                    if (primitive.getColorization() == ToolSettings.Colorization.RAINBOW) {
                        color = primitive.getColor(0);
                    }

                    ArrayList<ScatterPoint> scatterPoints = generateScatterPoints(brushSize, points.get(0), r);

                    for (ScatterPoint point : scatterPoints) {
                        dotSprite.setSize(point.size, point.size);
                        dotSprite.setRotation(point.angle);
                        drawSprite(batch, dotSprite, point.position.x, point.position.y, color);
                    }
                    dotSprite.setRotation(0);

                } else {
                    // Each segment from lastIndex gets samples at t = 0 to SCATTER_POINTS - 1 over
                    // SCATTER_POINTS. The final point of the list is drawn only later, as the
                    // start of a new segment.
                    for (int i = lastIndex; i < points.size() - 1; i++) {

                        Vector2 A = points.get(i);
                        Vector2 B = points.get(i + 1);

                        for (float t = 0; t < SCATTER_POINTS; t++) {
                            float lerpFrameX = MathUtils.lerp(A.x, B.x, t / SCATTER_POINTS);
                            float lerpFrameY = MathUtils.lerp(A.y, B.y, t / SCATTER_POINTS);

                            if (primitive.getColorization() == ToolSettings.Colorization.RAINBOW) {
                                color = primitive.getColor(i);
                            }

                            ArrayList<ScatterPoint> scatterPoints = generateScatterPoints(brushSize, new Vector2(lerpFrameX, lerpFrameY), r);

                            for (ScatterPoint point : scatterPoints) {
                                dotSprite.setSize(point.size, point.size);
                                dotSprite.setRotation(point.angle);
                                drawSprite(batch, dotSprite, point.position.x, point.position.y, color);
                            }
                            dotSprite.setRotation(0);

                        }
                        // Resuming at the last point of the first list makes that point the start
                        // of the next call's first segment.
                        drawnIndex = primitive.getPoints().get(0).size() - 1;
                    }

                }

            }

        } else {

            for (ArrayList<Vector2> points : primitive.getPoints()) {

                // if this point is just a single point and we havent already drawn it then draw it
                if (points.size() == 1 && lastIndex == 0) {

                    // If custom color, then just use the set color
                    if (primitive.getColorization() == ToolSettings.Colorization.RAINBOW) {
                        color = primitive.getColor(0);
                    }
                    drawSprite(batch, dotSprite, points.get(0).x, points.get(0).y, color);

                } else {

                    // Example: with lastIndex 0 and 12 points, stamps fall on indices 0, 5 and 10,
                    // and drawnIndex ends at 15. The next call resumes at 15, so the spacing of
                    // five holds across incremental calls.
                    if (primitive.getDotted() != ToolSettings.Dotted.COHERENT) {

                        for (drawnIndex = lastIndex; drawnIndex < points.size(); drawnIndex += 5) {
                            Vector2 v = points.get(drawnIndex);

                            if (primitive.getColorization() == ToolSettings.Colorization.RAINBOW) {
                                color = primitive.getColor(drawnIndex);
                            }
                            drawSprite(batch, circleSprite, v.x, v.y, color);
                        }

                    } else {

                        // Coherent lines get three samples per segment, at t = 0, 1/3 and 2/3, so
                        // stamps overlap into a solid line.
                        for (int i = lastIndex; i < points.size() - 1; i++) {
                            Vector2 A = points.get(i);
                            Vector2 B = points.get(i + 1);

                            float colorIndex1 = primitive.getColorIndex(i);
                            float colorIndex2 = primitive.getColorIndex(i + 1);

                            // wrap the hue so the interpolation keeps moving forward
                            if (colorIndex1 > colorIndex2) {
                                colorIndex2 += 359;
                            }

                            // three interpolated samples per segment
                            for (float t = 0; t < 3; t++) {
                                float lerpFrameX = MathUtils.lerp(A.x, B.x, t / 3);
                                float lerpFrameY = MathUtils.lerp(A.y, B.y, t / 3);

                                // If custom color, then just use the set color
                                if (primitive.getColorization() == ToolSettings.Colorization.RAINBOW) {
                                    float currentColor = MathUtils.lerp(colorIndex1, colorIndex2, t / 3);
                                    if (currentColor > 359) {
                                        currentColor = currentColor - 359;
                                    }
                                    // Only the hue varies along the stroke; the other two
                                    // arguments are fixed at 100.
                                    color = ColorUtils.HSV_to_RGB(currentColor, 100, 100);
                                }

                                drawSprite(batch, circleSprite, lerpFrameX, lerpFrameY, color);
                            }
                            // The end point of the last segment was not stamped, so the next call
                            // resumes there and draws it as its segment start.
                            drawnIndex = primitive.getPoints().get(0).size() - 1;
                        }
                    }

                }

            }

        }

        batch.end();
        buffer.end();

        return drawnIndex;
    }

    /**
     * Tints the sprite and places its centre on the given point. The tint stays on the shared
     * sprite until the next call sets it.
     */
    private void drawSprite(Batch batch, Sprite sprite, float positionX, float positionY, Color color) {
        sprite.setColor(color);
        sprite.setPosition(positionX - sprite.getWidth() / 2, positionY - sprite.getHeight() / 2);
        sprite.draw(batch);
    }

    /**
     * Centres the sprite without changing its tint; used for bucket fill sprites, which carry
     * their own colours.
     */
    private void drawSprite(Batch batch, Sprite sprite, float positionX, float positionY) {
        sprite.setPosition(positionX - sprite.getWidth() / 2, positionY - sprite.getHeight() / 2);
        sprite.draw(batch);
    }

    /**
     * Using the square root of a uniform value spreads points evenly over the disc of radius
     * brushSize rather than bunching them at the centre; for example, 0.25 gives half the radius.
     * Each dot also gets a random size in 0..brushSize and a random rotation in 0..360 degrees.
     */
    private ArrayList<ScatterPoint> generateScatterPoints(float brushSize, Vector2 position, Random r) {
        ArrayList<ScatterPoint> scatterPoints = new ArrayList<ScatterPoint>();

        for (int i = 0; i < SCATTER_POINTS; i++) {

            double scatterAngle = r.nextFloat() * 2.0F * Math.PI;
            double scatterDistance = brushSize * Math.sqrt(r.nextFloat());
            double scatter_X = scatterDistance * Math.cos(scatterAngle);
            double scatter_Y = scatterDistance * Math.sin(scatterAngle);

            float angle = r.nextFloat() * 360.0F;

            scatterPoints.add(new ScatterPoint((float) scatter_X + position.x, (float) scatter_Y + position.y, r.nextFloat() * brushSize, angle));

        }

        return scatterPoints;

    }

    /**
     * Paints the display opaque black, makes every other layer transparent, and disposes all
     * recorded and undone primitives. It also drops any stroke in progress without disposing it.
     */
    public void clear() {
        displayBuffer.begin();
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        displayBuffer.end();

        clearBuffer(persistentBuffer);
        clearBuffer(scratchBuffer);

        for (int i = 0; i < UNDO_BUFFERS; i++) {
            clearBuffer(undoBuffer[i]);
            while (undoPrimitives[i].isEmpty() == false)
                undoPrimitives[i].removeLast().dispose();
            undoPrimitives[i].clear();
        }

        while (redoPrimitives.isEmpty() == false)
            redoPrimitives.removeLast().dispose();
        redoPrimitives.clear();
        currentPrimitive = null;
    }

    /**
     * Takes the newest primitive off the current list, switching to the other list when the
     * current one is empty. For example, with layer 0 empty just after a flatten, the 20th stroke
     * of layer 1 is removed. Both undo layers are then redrawn from index 0, because a layer's
     * pixels cannot be un-blended. Strokes in the persistent layer are out of reach.
     */
    public void undo(int steps) {
        if (undoPrimitives[undoIndex].size() == 0 && undoPrimitives[(undoIndex + 1) % UNDO_BUFFERS].size() == 0)
            return;

        if (undoPrimitives[undoIndex].size() == 0)
            undoIndex = (undoIndex + 1) % UNDO_BUFFERS;

        DrawingPrimitive toRedo = undoPrimitives[undoIndex].removeLast();
        redoPrimitives.add(toRedo);

        for (int i = 0; i < UNDO_BUFFERS; i++) {
            clearBuffer(undoBuffer[i]);
            for (DrawingPrimitive p : undoPrimitives[i]) {
                drawPrimitiveToBuffer(p, undoBuffer[i], 0);
            }
        }
    }

    /**
     * Goes through addPrimitiveToUndoBuffer, so a redo can trigger a layer switch and flattening
     * just as a new stroke does. Both layers are then rebuilt from their lists.
     */
    public void redo(int steps) {
        if (redoPrimitives.size() > 0) {
            this.addPrimitiveToUndoBuffer(redoPrimitives.removeLast());

            for (int i = 0; i < UNDO_BUFFERS; i++) {
                clearBuffer(undoBuffer[i]);
                for (DrawingPrimitive p : undoPrimitives[i]) {
                    drawPrimitiveToBuffer(p, undoBuffer[i], 0);
                }
            }
        }
    }

    @Override
    public void dispose() {
        displayTexture.dispose();
        displayBuffer.dispose();

        persistentTexture.dispose();
        persistentBuffer.dispose();

        scratchTexture.dispose();
        scratchBuffer.dispose();

        for (int i = 0; i < UNDO_BUFFERS; i++) {
            undoTexture[i].dispose();
            undoBuffer[i].dispose();
            while (undoPrimitives[i].isEmpty() == false)
                undoPrimitives[i].removeLast().dispose();
            undoPrimitives[i].clear();
        }

        while (redoPrimitives.isEmpty() == false)
            redoPrimitives.removeLast().dispose();
        redoPrimitives.clear();

        opaqueTexture.dispose();
        neonCircleTexture.dispose();
        neonDotTexture.dispose();

        batch.dispose();
    }

}
