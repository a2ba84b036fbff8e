/*
 * Maintains a quadratic curve and its reflection about an anchor through `mirrorOnAnchorYAxis`,
 * from up to three positions: start, end, then control point. Each `addPosition` sets the current
 * slot in list 0 to the position and in list 1 to its mirror. A committed position moves on to the
 * next slot and sets the operation to drawing, or to resizing from the second commit on.
 * `getPoints` rebuilds sampled strokes for both lists only after a change, spacing samples by a
 * fifth of the line width.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.Helpers.Bezier;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class CurveMirrorVertical extends DrawingPrimitive {
    /**
     * Current slot index, from 0 up to 3 after three commits; `addPosition` needs it below 3
     * because each list has only three slots.
     */
    int fixedIndex = 0;
    /**
     * Slots filled so far, counting the one under the pointer; 1 draws a point, 2 a line, 3 a
     * Bézier.
     */
    int tempIndex = 0;
    /**
     * Set by `addPosition` and cleared by `getPoints`, so repeated redraws reuse `curvePoints`.
     */
    boolean modified = true;
    ArrayList<ArrayList<Vector2>> curvePoints;
    private Vector2 anchorPoint;
    float spacing;

    public CurveMirrorVertical(ToolSettings toolSettings, Vector2 anchorPoint) {
        super(toolSettings);
        points = new ArrayList<>();
        curvePoints = new ArrayList<>();

        for (int i = 0; i < 2; i++) {
            ArrayList<Vector2> currentList = new ArrayList<>();
            points.add(currentList);
            currentList.add(new Vector2());
            currentList.add(new Vector2());
            currentList.add(new Vector2());

            curvePoints.add(new ArrayList<Vector2>());
        }

        setNeedRedraw(true);
        this.anchorPoint = anchorPoint;
        spacing = toolSettings.getLineWidth().getWidth()/5;

        setType(Type.CURVE_SINGLE);
    }

    @Override
    public void addPosition(Vector2 position, boolean generateResult) {
        // `set` copies into the existing vector; the caller keeps ownership of `position`.
        points.get(0).get(fixedIndex).set(position);

        position = mirrorOnAnchorYAxis(position, anchorPoint);
        points.get(1).get(fixedIndex).set(position);

        // Counts a slot once, on the first move that touches it, capped at one past `fixedIndex`.
        if(tempIndex < fixedIndex+1)
            tempIndex++;

        if(generateResult && fixedIndex<3) {
            fixedIndex++;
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

        for (int i = 0; i < 2; i++) {
            curvePoints.get(i).clear();

            if(tempIndex==1){
                curvePoints.get(i).add(points.get(i).get(0));
            }
            else if(tempIndex == 2){
                Vector2 startPoint = points.get(i).get(0);
                Vector2 endPoint = points.get(i).get(1);

                // For a 20-long line with spacing 2 the step is 0.1, giving about 11 samples. If
                // both ends coincide, the step is infinite and only the start is added.
                float step = spacing/startPoint.dst(endPoint);

                float currentPoint = 0f;
                while(currentPoint <= 1f){
                    float x = MathUtils.lerp(startPoint.x, endPoint.x, currentPoint);
                    float y = MathUtils.lerp(startPoint.y, endPoint.y, currentPoint);
                    curvePoints.get(i).add(new Vector2(x,y));

                    currentPoint += step;
                }
            }
            else if(tempIndex>2){
                Vector2 startPoint = points.get(i).get(0);
                // The third position acts as control point; slot 1 remains the end of the curve.
                Vector2 controlPoint = points.get(i).get(2);
                Vector2 endPoint = points.get(i).get(1);

                Bezier bezier = new Bezier(startPoint, controlPoint, endPoint);

                float curveLength = bezier.getLength();
                // Step comes from the Bézier's length, so a longer bend gets more samples at the
                // same spacing.
                float step = spacing/curveLength;

                float currentPoint = 0f;
                while(currentPoint <= 1f){
                    float x = bezier.mx(currentPoint);
                    float y = bezier.my(currentPoint);
                    curvePoints.get(i).add(new Vector2(x,y));

                    currentPoint += step;
                }
            }
        }

        // Colors are reset and then given one entry per sample in list 0.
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
