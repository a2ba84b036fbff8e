/*
 * Builds an axis-aligned rectangle from three pointer positions and draws it alongside a copy
 * whose corners go through mirrorOnAnchorXAxis with anchorPoint. addPosition writes the live
 * position into slot fixedIndex. The first two finished positions are opposite corners, and the
 * third sets a turn angle about a center found from them. Finishing the third completes the
 * operation. getPoints rebuilds curvePoints lists 0 and 1 through addPoints only after addPosition
 * has flagged a change, and it turns the second list by the negated angle.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class BoxMirrorHorizontal extends DrawingPrimitive
{
    /**
     * Set by every addPosition call and cleared by getPoints; while false, getPoints returns the
     * cached lists untouched.
     */
    boolean modified = true;
    /**
     * List 0 holds the drawn outline and list 1 the copy; both are cleared and refilled in place
     * on each rebuild.
     */
    ArrayList<ArrayList<Vector2>> curvePoints = new ArrayList<ArrayList<Vector2>>();
    Vector2 center = null;
    float   angle  = 0;
    /**
     * Null until the first handle position, which becomes the zero reference for later angles.
     */
    Float   startAngle = null;

    /**
     * fixedIndex counts finished positions (0 to 3) and picks the slot to write; tempIndex counts
     * slots holding any position and never exceeds fixedIndex + 1.
     */
    int fixedIndex = 0;
    int tempIndex  = 0;

    private Vector2 anchorPoint;
    float spacing;

    public BoxMirrorHorizontal(ToolSettings toolSettings, Vector2 anchorPoint)
    {
        super(toolSettings);
        this. anchorPoint = anchorPoint;

        points = new ArrayList<ArrayList<Vector2>>();

        // Three reusable slots: first corner, second corner, rotation handle.
        points.add(new ArrayList<Vector2>());

        points.get(0).add(new Vector2());
        points.get(0).add(new Vector2());
        points.get(0).add(new Vector2());

        curvePoints.add(new ArrayList<Vector2>());
        curvePoints.add(new ArrayList<Vector2>());

        setNeedRedraw(true);

        spacing = toolSettings.getLineWidth().getWidth() / 5f;

        setType(Type.BOX_MIRROR_HORIZONTAL);
    }

    @Override
    public void addPosition(Vector2 newPos, boolean finish)
    {
        // Draw our temporary point based at fixedIndex
        points.get(0).get(fixedIndex).set(newPos);
        // Rises once per newly opened slot: first call to 1, first call after each finish to the
        // next value.
        if (tempIndex < fixedIndex + 1) tempIndex++;
        
        // Finish current point
        if (finish && fixedIndex < 3) {
            fixedIndex++;
            // After the second corner is finished, the next position rotates instead of drawing.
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
            // from center does not matter.
            angle = (float) Math.atan ( (p.y - center.y) / (p.x - center.x) );

            if ( startAngle == null ) {
                // Recording the first value and zeroing angle keeps the box still at the start of
                // rotating.
                startAngle = new Float ( angle );
                angle = 0;
            } else {
                angle = angle - startAngle;
                
                Gdx.app.log("patternz", "Angle " + angle);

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
        curvePoints.get(1).clear();

        // With only the first corner set, each list holds one point; list 0 stores the slot vector
        // itself rather than a copy.
        if (tempIndex == 1) {
            Vector2 p = points.get(0).get(0);
            curvePoints.get(0).add(p);

            // Mirror
            p = mirrorOnAnchorXAxis(p, anchorPoint);
            curvePoints.get(1).add(p);
        } else if (tempIndex > 1) {
            Vector2 pt1 = points.get(0).get(0);
            Vector2 pt2 = points.get(0).get(1);

            Vector2 p1 = new Vector2(pt1.x, pt1.y);
            // Outline order around the diagonal pt1–pt2: pt1 (0,0) and pt2 (4,2) give (0,0),
            // (4,0), (4,2), (0,2).
            Vector2 p2 = new Vector2(pt2.x, pt1.y);
            Vector2 p3 = new Vector2(pt2.x, pt2.y);
            Vector2 p4 = new Vector2(pt1.x, pt2.y);

            addPoints(curvePoints.get(0), p1, p2, p3, p4, angle);

            // Corners are mirrored before rotation. The copy then turns the other way about its own
            // centre, so it stays the original's mirror image.
            p1 = mirrorOnAnchorXAxis(p1, anchorPoint);
            p2 = mirrorOnAnchorXAxis(p2, anchorPoint);
            p3 = mirrorOnAnchorXAxis(p3, anchorPoint);
            p4 = mirrorOnAnchorXAxis(p4, anchorPoint);

            addPoints(curvePoints.get(1), p1, p2, p3, p4, -angle);
        }

        clearColors();
        // Evaluates as (359 / size) * 5: 100 points in list 0 give 17.95; an empty list makes it
        // infinite but adds no colours.
        float factor = 359.0f / curvePoints.get(0).size() * 5f;
        for (int i = 0; i < curvePoints.get(0).size(); i++)
        {
            addColor(factor);
        }

        return curvePoints;
    }
    
    /**
     * Samples the closed outline p1→p2→p3→p4→p1 into list after turning the corners by angle about
     * the center findCenter gives for p1 and p3, so each call turns its rectangle about its own
     * diagonal.
     */
    private void addPoints(ArrayList<Vector2> list, Vector2 p1, Vector2 p2, Vector2 p3, Vector2 p4, float angle)
    {
        Vector2 center = findCenter(p1, p3);

        Vector2 pp1 = rotate(p1, center, angle);
        Vector2 pp2 = rotate(p2, center, angle);
        Vector2 pp3 = rotate(p3, center, angle);
        Vector2 pp4 = rotate(p4, center, angle);
        
        Vector2 p;
        // Spacing over edge length sets the step: spacing 2 on an edge of 8 gives delta 0.25 and
        // five points from d = 0 to 1.
        float delta = spacing / pp1.dst(pp2);
        for (float d = 0; d <= 1.0; d += delta)
        {
            p = new Vector2();
            p.x = MathUtils.lerp(pp1.x, pp2.x, d);
            p.y = MathUtils.lerp(pp1.y, pp2.y, d);

            list.add(p);
        }

        delta = spacing / pp2.dst(pp3);
        for (float d = 0; d <= 1.0; d += delta)
        {
            p = new Vector2();
            p.x = MathUtils.lerp(pp2.x, pp3.x, d);
            p.y = MathUtils.lerp(pp2.y, pp3.y, d);

            list.add(p);
        }

        delta = spacing / pp3.dst(pp4);
        for (float d = 0; d <= 1.0; d += delta)
        {
            p = new Vector2();
            p.x = MathUtils.lerp(pp3.x, pp4.x, d);
            p.y = MathUtils.lerp(pp3.y, pp4.y, d);

            list.add(p);
        }

        delta = spacing / pp4.dst(pp1);
        for (float d = 0; d <= 1.0; d += delta)
        {
            p = new Vector2();
            p.x = MathUtils.lerp(pp4.x, pp1.x, d);
            p.y = MathUtils.lerp(pp4.y, pp1.y, d);

            list.add(p);
        }

        // Add end point to prevent floating point errors causing a gap
        list.add(pp1);
    }

    @Override
    public boolean operationComplete()
    {
        // True once the third position has been finished.
        if (fixedIndex == 3) return true;
        else return false;
    }
}
