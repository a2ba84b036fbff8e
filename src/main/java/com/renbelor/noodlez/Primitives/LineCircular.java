/*
 * Straight line from a start point to the latest position, repeated around the anchor in divisions
 * rotated copies plus their mirrored counterparts. addPosition keeps at most two endpoints per
 * slot, replacing the second one on each move, and marks the shape modified. getPoints rebuilds
 * curvePoints lazily by interpolating each segment in spacing-sized steps, then regenerates one
 * hue per interpolated point of slot 0.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class LineCircular extends DrawingPrimitive{
    private int divisions;
    private Vector2 anchorPoint;
    boolean modified=true;
    ArrayList<ArrayList<Vector2>> curvePoints=new ArrayList<ArrayList<Vector2>>();
    float spacing;

    public LineCircular(ToolSettings ts, Vector2 anchor, int divisions){
        super(ts);
        this.divisions=divisions;
        this.anchorPoint=anchor;
        points=new ArrayList<ArrayList<Vector2>>();
        for(int i=0;i<divisions*2;i++) {
            points.add(new ArrayList<Vector2>());
            curvePoints.add(new ArrayList<Vector2>());
        }
        setNeedRedraw(true);
        spacing=ts.getLineWidth().getWidth()/5;
        setType(Type.LINE_CIRCULAR);
    }

    @Override
    public void addPosition(Vector2 p, boolean create) {
        // roomForMore counts the stored endpoints, at most two per slot, not the interpolated
        // points.
        if(!roomForMore())
            return;
        for(int i=0;i<divisions*2; i+=2){
            float angle=(360f/divisions)*(i/2);
            Vector2 rotated=rotateAroundAnchor(p, anchorPoint,angle);
            // Once a slot has both endpoints, the end is replaced, so the line follows the pointer
            // from a fixed start.
            if(points.get(i).size()==2){
                points.get(i).remove(1);
                points.get(i).add(rotated);
            }
            else
                points.get(i).add(rotated);

            Vector2 mirror=mirrorOnAnchorXAxis(p,anchorPoint);
            Vector2 mirrorRot=rotateAroundAnchor(mirror,anchorPoint,angle);

            if(points.get(i+1).size()==2){
                points.get(i+1).remove(1);
                points.get(i+1).add(mirrorRot);
            }
            else
                points.get(i+1).add(mirrorRot);

        }

        modified=true;
    }

    /**
     * Returns the cached curvePoints unless addPosition has run since the last rebuild.
     */
    @Override
    public ArrayList<ArrayList<Vector2>> getPoints(){
        if(!modified){
            return curvePoints;
        }

        modified=false;
        for(int i=0;i<divisions*2;i++)
            curvePoints.get(i).clear();
        for(int i=0;i<divisions*2;i++){
            if(points.get(i).size()==1) {
                curvePoints.get(i).add(points.get(i).get(0));
            }else if(points.get(0).size()==2){
                // Step size as a fraction of the segment: spacing 2 over a 10-unit segment gives
                // 0.2, so a runs 0, 0.2, … up to about 1, giving roughly six points.
                float increments = spacing/ points.get(i).get(0).dst(points.get(i).get(1));
                for(float a = 0; a<=1; a +=increments){
                    float x= MathUtils.lerp(points.get(i).get(0).x,points.get(i).get(1).x,a);
                    float y= MathUtils.lerp(points.get(i).get(0).y,points.get(i).get(1).y,a);
                    curvePoints.get(i).add(new Vector2(x,y));
                }
            }
        }
        // Colors restart from the original hue on each rebuild, so their count matches the new
        // point count of slot 0.
        clearColors();
        for(int i=0;i< curvePoints.get(0).size();i++)
            addColor(spacing);
        return curvePoints;
    }
}
