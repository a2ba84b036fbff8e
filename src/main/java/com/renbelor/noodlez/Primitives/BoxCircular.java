/*
 * Builds an axis-aligned rectangle from three pointer positions and repeats it divisions times,
 * passing each copy through rotate about anchorPoint with phases spread evenly over a full turn.
 * addPosition writes the live position into slot fixedIndex of points.get(0). The first two
 * finished positions are opposite corners, and the third sets a turn angle about a center found
 * from those corners. Finishing the third completes the operation. getPoints resamples the
 * outlines into curvePoints only when addPosition has set modified since the last call, then adds
 * one colour value per point of the first list.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class BoxCircular extends DrawingPrimitive
{
    /**
     * Set by every addPosition call and cleared by getPoints; while false, getPoints hands back
     * the cached lists without resampling.
     */
    boolean                      modified     = true;
    /**
     * The same list instance is cleared and refilled on each rebuild, so a caller holding it sees
     * it change; getPoints fills indices 0 to divisions-1, one outline per copy.
     */
    ArrayList<ArrayList<Vector2>> curvePoints = new ArrayList<ArrayList<Vector2>>();
    Vector2 center = null;
    float   angle  = 0;
    /**
     * Null until the first position after both corners are fixed; it then holds that raw atan
     * value, and later angles are measured from it.
     */
    Float   startAngle = null;

    /**
     * fixedIndex counts finished positions (0 to 3) and picks the slot the live position goes
     * into; tempIndex counts slots holding any position and stays at most fixedIndex + 1.
     */
    int fixedIndex = 0;
    int tempIndex  = 0;
    private int divisions;

    private Vector2 anchorPoint;
    float spacing;

    public BoxCircular(ToolSettings toolSettings, Vector2 anchorPoint, int divisions)
    {
        super(toolSettings);
        this.divisions = divisions;
        this.anchorPoint = anchorPoint;

        points = new ArrayList<ArrayList<Vector2>>();

        // One list with three reusable slots: first corner, second corner, rotation handle.
        points.add(new ArrayList<Vector2>());

        points.get(0).add(new Vector2());
        points.get(0).add(new Vector2());
        points.get(0).add(new Vector2());

        for (int i = 0; i < divisions*2; i++)
            curvePoints.add(new ArrayList<Vector2>());

        setNeedRedraw(true);

        // Gap between sampled outline points: a line width of 10 gives spacing 2.
        spacing = toolSettings.getLineWidth().getWidth() / 5f;

        setType(Type.BOX_CIRCULAR);
    }

    @Override
    public void addPosition(Vector2 newPos, boolean finish)
    {
        // Draw our temporary point based at fixedIndex
        points.get(0).get(fixedIndex).set(newPos);
        // The first call lifts tempIndex to 1; moves without finish leave it there, and the call
        // after a finish lifts it to the next slot.
        if (tempIndex < fixedIndex + 1) tempIndex++;
        
        // Finish current point
        if (finish && fixedIndex < 3) {
            fixedIndex++;
            // Finishing the first position keeps DRAWING for the second corner; finishing the
            // second switches to ROTATING, so the third position acts as a handle.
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
            // atan of the slope from center to the handle gives a value in (-π/2, π/2); only the
            // slope counts, not the handle's distance.
            angle = (float) Math.atan ( (p.y - center.y) / (p.x - center.x) );

            if ( startAngle == null ) {
                // The first handle position becomes the zero reference, so the box does not jump
                // when rotating starts.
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

        for (int i = 0; i < divisions*2; i++)
            curvePoints.get(i).clear();

        // Only the first corner exists, so each copy is one point; with divisions 4 the phases are
        // 0, π/2, π and 3π/2.
        if (tempIndex == 1) {
            for (int i = 0; i < divisions; i++) {
                float phase = (float) ((2*Math.PI ) / divisions * i);

                Vector2 point = rotate(points.get(0).get(0), anchorPoint, phase);
                curvePoints.get(i).add(point);
            }
        } else if (tempIndex > 1) {
            Vector2 pt1 = points.get(0).get(0);
            Vector2 pt2 = points.get(0).get(1);

            // Corners listed in outline order from the diagonal pt1–pt2: pt1 (0,0) and pt2 (4,2)
            // give (0,0), (4,0), (4,2), (0,2).
            Vector2 p1 = new Vector2(pt1.x, pt1.y);
            Vector2 p2 = new Vector2(pt2.x, pt1.y);
            Vector2 p3 = new Vector2(pt2.x, pt2.y);
            Vector2 p4 = new Vector2(pt1.x, pt2.y);

            for (int i = 0; i < divisions; i++)
            {
                float phase = (float) ((2*Math.PI ) / divisions * i);

                Vector2 pp1 = rotate(p1, anchorPoint, phase);
                Vector2 pp2 = rotate(p2, anchorPoint, phase);
                Vector2 pp3 = rotate(p3, anchorPoint, phase);
                Vector2 pp4 = rotate(p4, anchorPoint, phase);
                // This local center, found from the copy's own diagonal, shadows the field, so
                // each copy turns by angle about itself rather than about the first rectangle.
                Vector2 center = findCenter(pp1, pp3);
                Vector2 p;

                Vector2 ppp1 = rotate(pp1, center, angle);
                Vector2 ppp2 = rotate(pp2, center, angle);
                Vector2 ppp3 = rotate(pp3, center, angle);
                Vector2 ppp4 = rotate(pp4, center, angle);

                // Step is spacing over edge length: spacing 2 on an edge of 8 gives delta 0.25 and
                // points at d = 0, 0.25, 0.5, 0.75, 1; the next edge starts again at the shared
                // corner.
                float delta = spacing / ppp1.dst(ppp2);
                for (float d = 0; d <= 1.0; d += delta)
                {
                    p = new Vector2();
                    p.x = MathUtils.lerp(ppp1.x, ppp2.x, d);
                    p.y = MathUtils.lerp(ppp1.y, ppp2.y, d);

                    curvePoints.get(i).add(p);
                }

                delta = spacing / ppp2.dst(ppp3);
                for (float d = 0; d <= 1.0; d += delta)
                {
                    p = new Vector2();
                    p.x = MathUtils.lerp(ppp2.x, ppp3.x, d);
                    p.y = MathUtils.lerp(ppp2.y, ppp3.y, d);

                    curvePoints.get(i).add(p);
                }

                delta = spacing / ppp3.dst(ppp4);
                for (float d = 0; d <= 1.0; d += delta)
                {
                    p = new Vector2();
                    p.x = MathUtils.lerp(ppp3.x, ppp4.x, d);
                    p.y = MathUtils.lerp(ppp3.y, ppp4.y, d);

                    curvePoints.get(i).add(p);
                }

                delta = spacing / ppp4.dst(ppp1);
                for (float d = 0; d <= 1.0; d += delta)
                {
                    p = new Vector2();
                    p.x = MathUtils.lerp(ppp4.x, ppp1.x, d);
                    p.y = MathUtils.lerp(ppp4.y, ppp1.y, d);

                    curvePoints.get(i).add(p);
                }

                // Add end point to prevent floating point errors causing a gap
                curvePoints.get(i).add(ppp1);
            }
        }

        clearColors();
        // Evaluates as (359 / size) * 5, so 100 points give 17.95; with an empty first list it is
        // infinite, but the loop then adds nothing.
        float factor = 359.0f / curvePoints.get(0).size()*5f;
        for (int i = 0; i < curvePoints.get(0).size(); i++)
        {
            addColor(factor);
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
