/*
 * Base state and geometry helpers shared by the drawable strokes. A primitive reads brush size,
 * color, line type, dotted mode, colorization, spray flag and icon name from ToolSettings once,
 * when it is built. Subclasses then fill the protected points list through addPosition, with one
 * inner list per copy of the stroke. addColor appends one hue per emitted point, so getColor(i)
 * and getColorIndex(i) line up with point i. clearColors rewinds the hue before a subclass
 * rebuilds its points. The mirror and rotate helpers return new vectors and leave their arguments
 * unchanged.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.Helpers.ColorUtils;
import com.renbelor.noodlez.LineType;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;
import java.util.Random;

public abstract class DrawingPrimitive {
    /**
     * Hue values in degrees, one per call to addColor; getColor(i) and getColorIndex(i) read entry
     * i, and ArrayList.get throws if i is past the end.
     */
    protected ArrayList<Float> colorIndexes = new ArrayList<>();
    /**
     * Null until a subclass constructor assigns it; roomForMore and getPoints dereference it, so a
     * subclass that never sets it fails there.
     */
    protected ArrayList<ArrayList<Vector2>> points;
    protected boolean sprayPainting=false;
    protected float brushSize;
    protected Color color;
    /**
     * Starting hue, kept so that clearColors can restart the rainbow sequence at the same value
     * after points are rebuilt.
     */
    protected float originalColorIndex=0;
    protected float colorIndex=0;
    protected LineType lineType;
    protected ToolSettings.Dotted dotted= ToolSettings.Dotted.COHERENT;
    protected ToolSettings.Colorization colorization= ToolSettings.Colorization.PALETTE;
    /**
     * Stays UNDEFINED until a subclass constructor calls setType.
     */
    private DrawingPrimitive.Type type = DrawingPrimitive.Type.UNDEFINED;
    private boolean updatedByRenderer=false;
    private ToolSettings.CurrentOperation currentOperation= ToolSettings.CurrentOperation.IDLE;
    /**
     * Starts true; the freehand subclasses switch it off in their constructors, while the line
     * subclasses set it to true.
     */
    private boolean needRedraw=true;
    private String iconName;
    /**
     * Fixed when the primitive is created, so a java.util.Random seeded with it yields the same
     * sequence on every read.
     */
    private long scatterPointSeed=System.nanoTime();

    /**
     * Each setting is read once, so later ToolSettings changes reach this primitive only through
     * its own setters; nextInt(359) gives a starting hue from 0 to 358 for both hue fields.
     */
    protected DrawingPrimitive(ToolSettings ts){
        brushSize=ts.getLineWidth().getWidth();
        color=ts.getColor();
        lineType=ts.getLineType();
        dotted=ts.getDotted();
        colorization=ts.getColorization();
        sprayPainting=ts.isSprayPainting();
        iconName=ts.getIconName();
        // random starting hue for rainbow colorization
        originalColorIndex=colorIndex=new Random().nextInt(359);
    }

    public long getScatterPointSeed(){return scatterPointSeed;}

    public boolean needRedraw() {
        return needRedraw;
    }

    public void setNeedRedraw(boolean redraw){
        this.needRedraw=redraw;
    }

    public void clearColors(){
        colorIndexes.clear();
        colorIndex=originalColorIndex;
    }

    /**
     * Advances the hue by a fifth of spacing and records it. With a brush width of 10, spacing is
     * 2, so each call adds 0.4; from 358.8 the next value, 359.2, exceeds 359 and wraps to 0.2.
     */
    public void addColor(float spacing){
        colorIndex+=spacing/5;
        if(colorIndex>359f)
            colorIndex-=359f;
        colorIndexes.add(colorIndex);
    }

    public ToolSettings.CurrentOperation getCurrentOperation() {
        return currentOperation;
    }

    public void setCurrentOperation(ToolSettings.CurrentOperation currentOperation) {
        this.currentOperation = currentOperation;
    }

    public String getIconName(){
        return iconName;
    }
    public void setIconName(String iconName){
        this.iconName =iconName;
    }


    public boolean isSprayPainting() {
        return sprayPainting;
    }

    public void setSprayPainting(boolean sprayPainting) {
        this.sprayPainting = sprayPainting;
    }

    public boolean isUpdatedByRenderer() {
        return updatedByRenderer;
    }

    public void setUpdatedByRenderer(boolean updatedByRenderer) {
        this.updatedByRenderer = updatedByRenderer;
    }

    public enum Type{
        BOX_SINGLE,
        BOX_MIRROR_HORIZONTAL,
        BOX_MIRROR_VERTICAL,
        BOX_CIRCULAR,
        CIRCLE_SINGLE,
        CIRCLE_CIRCULAR,
        CIRCLE_MIRROR_HORIZONTAL,
        CIRCLE_MIRROR_VERTICAL,
        CURVE_SINGLE,
        CURVE_MIRROR_HORIZONTAL,
        CURVE_MIRROR_VERTICAL,
        CURVE_CIRCULAR,
        LINE_SINGLE,
        LINE_MIRROR_HORIZONTAL,
        LINE_MIRROR_VERTICAL,
        LINE_CIRCULAR,
        FREEHAND_SINGLE,
        FREEHAND_MIRROR_HORIZONTAL,
        FREEHAND_MIRROR_VERTICAL,
        FREEHAND_CIRCULAR,
        DOT_SINGLE,
        DOT_MIRROR_HORIZONTAL,
        DOT_MIRROR_VERTICAL,
        DOT_CIRCULAR,
        BUCKET_FILL,
        UNDEFINED
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * No-op defaults for a primitive with nothing to release and no multi-step operation;
     * subclasses may override them.
     */
    public void dispose(){}
    public boolean operationComplete(){return true;}

    /**
     * Totals the points across every copy and allows more while the sum is at most 8000. For
     * example, 8 copies of 1000 points each give exactly 8000, which still returns true.
     */
    protected boolean roomForMore(){
        int count=0;
        for(int i=0;i<points.size();i++)
            count+=points.get(i).size();

        return count<=8*1000;
    }

    public Color getColor() {
        return color;
    }



    /**
     * Converts the hue recorded for point i through ColorUtils.HSV_to_RGB, with both of the other
     * two arguments passed as 100; addColor must already have run at least i+1 times.
     */
    public Color getColor(int i) {
        return ColorUtils.HSV_to_RGB(colorIndexes.get(i),100,100);
    }

    public float getColorIndex(int i){
        return colorIndexes.get(i);
    }



    public void setColor(Color color) {
        this.color = color;
    }

    public ArrayList<ArrayList<Vector2>> getPoints() {
        return points;
    }

    /**
     * Receives each new input position; subclasses append or replace entries in points and call
     * addColor for every point they emit.
     */
    public abstract void addPosition(Vector2 p, boolean create);

    public float getBrushSize() {
        return brushSize;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    public LineType getLineType() {
        return lineType;
    }

    public void setLineType(LineType lineType) {
        this.lineType = lineType;
    }

    public ToolSettings.Colorization getColorization() {
        return colorization;
    }

    public void setColorization(ToolSettings.Colorization colorization) {
        this.colorization = colorization;
    }

    /**
     * 2D rotation about the anchor by a signed angle in degrees. Rotating (2,1) by 90 about (1,1)
     * turns the offset (1,0) into (0,1), giving about (1,2).
     */
    protected Vector2 rotateAroundAnchor(Vector2 v, Vector2 anchor, float amountDeg){
        Vector2 ret=new Vector2();
        float theta = (float) Math.toRadians(amountDeg);
        ret.x = (float) ( Math.cos(theta) * (v.x-anchor.x) - Math.sin(theta) * (v.y-anchor.y) +anchor.x);
        ret.y = (float) ( Math.sin(theta) * (v.x-anchor.x) + Math.cos(theta) * (v.y-anchor.y) +anchor.y);
        return ret;
    }

    /**
     * Reflects across the horizontal line through the anchor: (3,5) with anchor (0,2) has distance
     * 3 and becomes (3,-1).
     */
    public Vector2 mirrorOnAnchorXAxis(Vector2 point, Vector2 anchor) {
        float distance=point.y-anchor.y;
        Vector2 ret=new Vector2();
        ret.x=point.x;
        ret.y=anchor.y-distance;
        return ret;
    }

    /**
     * Reflects across the vertical line through the anchor: (5,3) with anchor (2,0) has distance 3
     * and becomes (-1,3).
     */
    public Vector2 mirrorOnAnchorYAxis(Vector2 point, Vector2 anchor) {
        float distance=point.x-anchor.x;
        Vector2 ret=new Vector2();
        ret.x=anchor.x-distance;
        ret.y=point.y;
        return ret;
    }

    public ToolSettings.Dotted getDotted() {
        return dotted;
    }

    public void setDotted(ToolSettings.Dotted dotted) {
        this.dotted = dotted;
    }

    public Vector2 findCenter(Vector2 a, Vector2 b){
        Vector2 center=new Vector2((a.x+b.x)/2,(a.y+b.y)/2);
        return center;
    }

    /**
     * Same rotation as rotateAroundAnchor, but the angle is given in radians and nothing is
     * converted.
     */
    public Vector2 rotate(Vector2 a,Vector2 anchor, float angleRad)
    {
        float x = a.x-anchor.x;
        float y = a.y-anchor.y;
        float rotX = (float) (x * Math.cos(angleRad) - y * Math.sin(angleRad));
        float rotY = (float) (x * Math.sin(angleRad) + y * Math.cos(angleRad));
        return new Vector2(rotX + anchor.x, rotY + anchor.y);
    }
}
