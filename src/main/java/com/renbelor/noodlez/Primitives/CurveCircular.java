/*
 * Builds a set of quadratic curves around an anchor from up to three positions: start, end, then
 * control point. Each position is rotated to `divisions` evenly spaced angles. It is also mirrored
 * by `mirrorOnAnchorXAxis` and then rotated, so the shape is held as `2*divisions` three-slot
 * lists in rotated/mirrored pairs. `addPosition` writes the live slot in every list and advances
 * to the next slot only on a committed position. `getPoints` resamples all lists only when a
 * position has changed since its last call. `operationComplete` turns true once all three slots
 * are committed.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.Helpers.Bezier;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class CurveCircular extends DrawingPrimitive {
    /**
     * Slot that the next position writes: 0 start, 1 end, 2 control. It rises to 3 after three
     * commits, and `addPosition` must not run after that, since no slot 3 exists.
     */
    int fixedIndex = 0;
    /**
     * Count of slots holding a value, including one still being dragged; `getPoints` picks a dot,
     * a line or a curve from it.
     */
    int tempIndex = 0;
    /**
     * Dirty flag: while false, `getPoints` hands back the cached `curvePoints` without resampling.
     */
    boolean modified = true;
    ArrayList<ArrayList<Vector2>> curvePoints = new ArrayList<>();
    private int divisions;
    private Vector2 anchorPoint;
    /**
     * Gap between samples along a curve, one fifth of the line width; a width of 10 gives 2.
     */
    float spacing;

    public CurveCircular(ToolSettings toolSettings, Vector2 anchorPoint, int divisions) {
        super(toolSettings);
        this.divisions = divisions;
        this.anchorPoint = anchorPoint;
        points = new ArrayList<>();

        // Even lists hold rotated copies of the positions and odd lists the mirrored-then-rotated
        // copies, each with preallocated slots for start, end and control.
        for (int i = 0; i < divisions*2; i++) {
            points.add(new ArrayList<Vector2>());
            points.get(i).add(new Vector2());
            points.get(i).add(new Vector2());
            points.get(i).add(new Vector2());

            curvePoints.add(new ArrayList<Vector2>());
        }

        this.setNeedRedraw(true);
        spacing = toolSettings.getLineWidth().getWidth()/5;

        this.setType(Type.CURVE_CIRCULAR);
    }

    @Override
    public void addPosition(Vector2 position, boolean generateResult) {
        for(int i = 0; i < divisions*2; i+=2) {
            // Angle for the pair at `i`; with `divisions` 4 the pairs at `i` = 0, 2, 4, 6 get 0,
            // 90, 180 and 270 degrees.
            float degrees = (360f/divisions)*i/2;
            Vector2 rotatedVector = rotateAroundAnchor(position, anchorPoint, degrees);
            points.get(i).get(fixedIndex).set(rotatedVector);

            Vector2 mirroredPosition = mirrorOnAnchorXAxis(position, anchorPoint);
            rotatedVector = rotateAroundAnchor(mirroredPosition, anchorPoint, degrees);
            points.get(i+1).get(fixedIndex).set(rotatedVector);
        }

        // Grows only the first time a slot is touched, so repeated moves over the same slot leave
        // it unchanged.
        if(tempIndex<fixedIndex+1)
            tempIndex++;

        if(generateResult && fixedIndex<3) {
            fixedIndex++;
            // After the first commit the end is still being placed; after the second, the control
            // point is being adjusted.
            if(fixedIndex < 2)
                setCurrentOperation(ToolSettings.CurrentOperation.DRAWING);
            else
                setCurrentOperation(ToolSettings.CurrentOperation.RESIZING);
        }

        modified = true;
    }

    @Override
    public ArrayList<ArrayList<Vector2>> getPoints() {
        if(!modified)
            return curvePoints;

        modified = false;

        for (int i = 0; i < divisions*2; i++) {
            curvePoints.get(i).clear();
        }

        for (int j = 0; j < divisions*2; j++) {
            clearColors();

            if(tempIndex==1){
                curvePoints.get(j).add(points.get(j).get(0));
            }
            else if(tempIndex == 2){
                Vector2 startPoint = points.get(j).get(0);
                Vector2 endPoint = points.get(j).get(1);

                // Dividing `spacing` by the segment length gives the parameter step: spacing 2
                // over length 20 steps by 0.1, about 11 samples. Equal endpoints make the step
                // infinite, leaving just the start.
                float step = spacing/startPoint.dst(endPoint);

                float currentPoint = 0f;
                while(currentPoint <= 1f){
                    float x = MathUtils.lerp(startPoint.x, endPoint.x, currentPoint);
                    float y = MathUtils.lerp(startPoint.y, endPoint.y, currentPoint);
                    curvePoints.get(j).add(new Vector2(x,y));

                    currentPoint += step;
                }
            }
            else if(tempIndex>2){
                Vector2 startPoint = points.get(j).get(0);
                // Slot 1 stays the end; the third position bends the curve as its control point.
                Vector2 controlPoint = points.get(j).get(2);
                Vector2 endPoint = points.get(j).get(1);

                Bezier bezier = new Bezier(startPoint, controlPoint, endPoint);

                float curveLength = bezier.getLength();
                float step = spacing/curveLength;

                float currentPoint = 0f;
                while(currentPoint <= 1f){
                    float x = bezier.mx(currentPoint);
                    float y = bezier.my(currentPoint);
                    curvePoints.get(j).add(new Vector2(x,y));

                    currentPoint += step;
                }
            }

        }
        // Colors are rebuilt here, one entry per sample of list 0.
        clearColors();

        for (int i = 0; i < curvePoints.get(0).size(); i++) {
            addColor(spacing);
        }

        return curvePoints;
    }

    @Override
    public boolean operationComplete() {
        return fixedIndex == 3;
    }
}
