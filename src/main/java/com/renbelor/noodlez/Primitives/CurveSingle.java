/*
 * Turns up to three positions into one sampled stroke: a single point, then a straight segment
 * once an end exists, then a quadratic Bézier once a control point is added. `addPosition`
 * overwrites the current slot on every move and advances it only on a committed position,
 * switching from drawing to resizing once the end is fixed. `getPoints` resamples only when a move
 * has marked the shape modified, and otherwise returns the same cached list.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.Helpers.Bezier;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

/**
 * One quadratic curve built from up to three positions: start, end, then the control point that
 * bends it.
 */
public class CurveSingle extends DrawingPrimitive {
    /**
     * Slot the next position lands in; counts commits from 0 to 3, and `addPosition` cannot be
     * called past 3, where no slot exists.
     */
    int fixedIndex = 0;
    /**
     * How many slots hold a value, the live one included; drives which shape `getPoints` produces.
     */
    int tempIndex = 0;
    /**
     * True after any `addPosition`, false after `getPoints` has rebuilt the samples.
     */
    boolean modified = true;
    ArrayList<ArrayList<Vector2>> curvePoints = new ArrayList<>();
    float spacing;

    public CurveSingle(ToolSettings toolSettings) {
        super(toolSettings);

        points = new ArrayList<>();
        points.add(new ArrayList<Vector2>());
        points.get(0).add(new Vector2());
        points.get(0).add(new Vector2());
        points.get(0).add(new Vector2());

        curvePoints.add(new ArrayList<Vector2>());

        this.setNeedRedraw(true);
        // Sample spacing, a fifth of the line width: width 10 gives samples about 2 apart.
        spacing = toolSettings.getLineWidth().getWidth()/5;
        
        this.setType(Type.CURVE_SINGLE);
    }

    @Override
    public void addPosition(Vector2 position, boolean generateResult) {
        // Copies into the preallocated slot vector rather than keeping the caller's object.
        points.get(0).get(fixedIndex).set(position);

        if(tempIndex<fixedIndex+1)
            tempIndex++;

        if(generateResult && fixedIndex<3) {
            fixedIndex++;
            // One commit means only the start is fixed; from two on, the control point is being
            // shaped.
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

        curvePoints.get(0).clear();

        if(tempIndex==1){
            curvePoints.get(0).add(points.get(0).get(0));
        }
        else if(tempIndex == 2){
            Vector2 startPoint = points.get(0).get(0);
            Vector2 endPoint = points.get(0).get(1);

            // Spacing 2 over a 20-long segment gives step 0.1, about 11 samples; a zero-length
            // segment gives an infinite step and a single sample.
            float step = spacing/startPoint.dst(endPoint);

            float currentPoint = 0f;
            while(currentPoint <= 1f){
                float x = MathUtils.lerp(startPoint.x, endPoint.x, currentPoint);
                float y = MathUtils.lerp(startPoint.y, endPoint.y, currentPoint);
                curvePoints.get(0).add(new Vector2(x,y));

                currentPoint += step;
            }
        }
        else if(tempIndex>2){
            Vector2 startPoint = points.get(0).get(0);
            Vector2 controlPoint = points.get(0).get(2);
            // Slot 1 stays the end; the third position bends the curve as its control point.
            Vector2 endPoint = points.get(0).get(1);

            Bezier bezier = new Bezier(startPoint, controlPoint, endPoint);

            float curveLength = bezier.getLength();
            // Step is spacing over the curve's length, so the sample count tracks length divided
            // by spacing.
            float step = spacing/curveLength;

            float currentPoint = 0f;
            while(currentPoint <= 1f){
                float x = bezier.mx(currentPoint);
                float y = bezier.my(currentPoint);
                curvePoints.get(0).add(new Vector2(x,y));

                currentPoint += step;
            }
        }

        // One color entry per sample of the stroke.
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
