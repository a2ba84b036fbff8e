/*
 * Builds one axis-aligned rectangle from three pointer positions and samples its outline for
 * drawing. addPosition writes the live position into slot fixedIndex. The first two finished
 * positions are opposite corners, and the third sets a turn angle about a center that findCenter
 * gives for them. Finishing the third completes the operation. getPoints resamples curvePoints
 * only when addPosition has flagged a change, then adds one colour value per sampled point.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class BoxSingle extends DrawingPrimitive
{
    /**
     * Set by every addPosition call and cleared by getPoints; while false, getPoints returns the
     * cached list as is.
     */
    boolean modified = true;
    /**
     * A single outline list, cleared and refilled in place on each rebuild.
     */
    ArrayList<ArrayList<Vector2>> curvePoints = new ArrayList<ArrayList<Vector2>>();
    /**
     * Updated by addPosition once both corner slots are live; getPoints turns the corners about
     * it.
     */
    Vector2 center = null;
    float   angle  = 0;
    /**
     * Null until the first handle position; that atan value becomes the zero reference for later
     * angles.
     */
    Float   startAngle = null;

    /**
     * fixedIndex counts finished positions (0 to 3) and selects the slot to write; tempIndex
     * counts slots holding any position, at most fixedIndex + 1.
     */
    int fixedIndex = 0;
    int tempIndex  = 0;

    float spacing;

    public BoxSingle(ToolSettings toolSettings)
    {
        super(toolSettings);

        points = new ArrayList<ArrayList<Vector2>>();

        // Three reusable slots: first corner, second corner, rotation handle.
        points.add(new ArrayList<Vector2>());

        points.get(0).add(new Vector2());
        points.get(0).add(new Vector2());
        points.get(0).add(new Vector2());

        curvePoints.add(new ArrayList<Vector2>());

        setNeedRedraw(true);

        // Gap between sampled outline points: a line width of 10 gives spacing 2.
        spacing = toolSettings.getLineWidth().getWidth() / 5f;

        setType(Type.BOX_SINGLE);
    }

    @Override
    public void addPosition(Vector2 newPos, boolean finish)
    {
        // Draw our temporary point based at fixedIndex
        points.get(0).get(fixedIndex).set(newPos);
        // Reaches 1 on the first call and rises by one on the first call after each finish.
        if (tempIndex < fixedIndex + 1) tempIndex++;
        
        // Finish current point
        if (finish && fixedIndex < 3) {
            fixedIndex++;
            // After two corners are finished, the operation becomes ROTATING, so the third
            // position turns the box.
            if ( fixedIndex < 2 ) {
                setCurrentOperation(ToolSettings.CurrentOperation.DRAWING);
            } else {
                setCurrentOperation(ToolSettings.CurrentOperation.ROTATING);
            }
            
        }

        // Update center
        if (tempIndex > 1) {
            center = findCenter ( points.get(0).get(0), points.get(0).get(1));
        }
        else {
            center = null;
        }

        // Update angle
        if (tempIndex > 2) {
            Vector2 p = points.get(0).get(2);
            // atan of the slope from center to the handle, in (-π/2, π/2); the handle's distance
            // is ignored.
            angle = (float) Math.atan ( (p.y - center.y) / (p.x - center.x) );

            if ( startAngle == null ) {
                // Zeroing angle here keeps the box still when rotating begins.
                startAngle = new Float ( angle );
                angle = 0;
            } else {
                angle = angle - startAngle;
            }
        } else {
            angle = 0;
        }

        modified = true;
    }

    @Override
    public ArrayList<ArrayList<Vector2>> getPoints()
    {
        if (modified == false)
            return curvePoints;

        modified = false;

        curvePoints.get(0).clear();

        if (tempIndex == 1) {
            // Only the first corner exists, so the outline is that slot vector itself.
            curvePoints.get(0).add(points.get(0).get(0));
        } else if (tempIndex > 1) {
            Vector2 pt1 = points.get(0).get(0);
            Vector2 pt2 = points.get(0).get(1);

            // Outline order around the diagonal pt1–pt2: pt1 (0,0) and pt2 (4,2) give (0,0),
            // (4,0), (4,2), (0,2).
            Vector2 p1 = new Vector2(pt1.x, pt1.y);
            Vector2 p2 = new Vector2(pt2.x, pt1.y);
            Vector2 p3 = new Vector2(pt2.x, pt2.y);
            Vector2 p4 = new Vector2(pt1.x, pt2.y);

            Vector2 pp1 = rotate(p1, center, angle);
            Vector2 pp2 = rotate(p2, center, angle);
            Vector2 pp3 = rotate(p3, center, angle);
            Vector2 pp4 = rotate(p4, center, angle);

            Vector2 p;

            // The step is spacing over edge length: spacing 2 on an edge of 8 gives delta 0.25, so
            // points fall at d = 0, 0.25, 0.5, 0.75, 1.
            float delta = spacing / pp1.dst(pp2);
            for (float d = 0; d <= 1.0; d += delta)
            {
                p = new Vector2();
                p.x = MathUtils.lerp(pp1.x, pp2.x, d);
                p.y = MathUtils.lerp(pp1.y, pp2.y, d);

                curvePoints.get(0).add(p);
            }

            delta = spacing / pp2.dst(pp3);
            for (float d = 0; d <= 1.0; d += delta)
            {
                p = new Vector2();
                p.x = MathUtils.lerp(pp2.x, pp3.x, d);
                p.y = MathUtils.lerp(pp2.y, pp3.y, d);

                curvePoints.get(0).add(p);
            }

            delta = spacing / pp3.dst(pp4);
            for (float d = 0; d <= 1.0; d += delta)
            {
                p = new Vector2();
                p.x = MathUtils.lerp(pp3.x, pp4.x, d);
                p.y = MathUtils.lerp(pp3.y, pp4.y, d);

                curvePoints.get(0).add(p);
            }

            delta = spacing / pp4.dst(pp1);
            for (float d = 0; d <= 1.0; d += delta)
            {
                p = new Vector2();
                p.x = MathUtils.lerp(pp4.x, pp1.x, d);
                p.y = MathUtils.lerp(pp4.y, pp1.y, d);

                curvePoints.get(0).add(p);
            }

            // Add end point to prevent floating point errors causing a gap
            curvePoints.get(0).add(pp1);
        }

        clearColors();
        // Evaluates as (359 / size) * 5: 100 points give 17.95; an empty list makes it infinite,
        // but the loop then adds nothing.
        float factor = 359.0f / curvePoints.get(0).size() * 5f;
        for (int i = 0; i < curvePoints.get(0).size(); i++)
        {
            addColor(factor );
        }
        return curvePoints;
    }

    @Override
    public boolean operationComplete()
    {
        // True once the third position has been finished.
        if (fixedIndex == 3) return true;
        else return false;
    }
}
