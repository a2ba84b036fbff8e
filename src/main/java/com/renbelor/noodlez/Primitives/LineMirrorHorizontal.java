/*
 * Straight line from a fixed start to the latest position, paired with its reflection across the
 * horizontal line through the anchor. addPosition keeps two endpoints per list, replacing the end
 * on each move, and sets modified. getPoints recomputes curvePoints only after such a change,
 * interpolating each list's segment in steps of spacing and rebuilding one hue per point of list
 * 0.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class LineMirrorHorizontal extends DrawingPrimitive {
    private Vector2 anchorPoint;
    boolean modified=true;
    ArrayList<ArrayList<Vector2>> curvePoints=new ArrayList<ArrayList<Vector2>>();
    float spacing;

    public LineMirrorHorizontal(ToolSettings ts, Vector2 anchor){
        super(ts);
        points=new ArrayList<ArrayList<Vector2>>();
        this.anchorPoint=anchor;
        for(int i=0;i<2;i++){
            points.add(new ArrayList<Vector2>());
            curvePoints.add(new ArrayList<Vector2>());
        }
        setNeedRedraw(true);
        spacing=ts.getLineWidth().getWidth()/5;
        setType(Type.LINE_SINGLE);
    }

    @Override
    public void addPosition(Vector2 p, boolean create) {
        // The first call sets the start; each later call replaces the end, so a list never holds
        // more than two endpoints.
        if(points.get(0).size()==2){
            points.get(0).remove(1);
            points.get(0).add(p);
        }
        else
            points.get(0).add(p);

        // The mirrored endpoint follows the same keep-start, replace-end rule in list 1.
        Vector2 mirrored=mirrorOnAnchorXAxis(p,anchorPoint);
        if(points.get(1).size()==2){
            points.get(1).remove(1);
            points.get(1).add(mirrored);
        }
        else
            points.get(1).add(mirrored);

        modified=true;
    }

    @Override
    public ArrayList<ArrayList<Vector2>> getPoints(){
        // Without a change since the last call, the previous curvePoints are returned as they are,
        // with no recomputation.
        if(!modified){
            return curvePoints;
        }

        // The flag is cleared before rebuilding, so repeated calls reuse this result until the
        // next addPosition.
        modified=false;
        curvePoints.get(0).clear();
        curvePoints.get(1).clear();
        // If the user hasn't selected a second point yet
        if (points.get(0).size() == 1) {
            curvePoints.get(0).add(points.get(0).get(0));
        } else if (points.get(0).size() == 2) {
            // increments is spacing divided by the segment length; spacing 2 over a 10-unit
            // segment gives 0.2, so a takes 0, 0.2, 0.4 and so on up to about 1.
            float increments = spacing/points.get(0).get(0).dst(points.get(0).get(1));
            for (float a = 0; a <= 1; a += increments) {
                float x = MathUtils.lerp(points.get(0).get(0).x, points.get(0).get(1).x, a);
                float y = MathUtils.lerp(points.get(0).get(0).y, points.get(0).get(1).y, a);
                curvePoints.get(0).add(new Vector2(x, y));
            }
        }
        // If the user hasn't selected a second point yet
        if (points.get(1).size() == 1) {
            curvePoints.get(1).add(points.get(1).get(0));
        } else if (points.get(1).size() == 2) {
            // The mirrored segment has the same length as the original, so it gets the same step
            // and about the same number of points.
            float increments = spacing/ points.get(1).get(0).dst(points.get(1).get(1));
            for (float a = 0; a <= 1; a += increments) {
                float x = MathUtils.lerp(points.get(1).get(0).x, points.get(1).get(1).x, a);
                float y = MathUtils.lerp(points.get(1).get(0).y, points.get(1).get(1).y, a);
                curvePoints.get(1).add(new Vector2(x, y));
            }
        }

        // Hues are rebuilt from the start value with one entry per point in list 0, so getColor(i)
        // stays valid for every interpolated index of that list.
        clearColors();
        for(int i=0;i< curvePoints.get(0).size();i++)
            addColor(spacing);
        return curvePoints;
    }
}
