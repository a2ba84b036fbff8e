/*
 * Freehand stroke repeated around an anchor. Every sampled point is rotated into divisions evenly
 * spaced copies, and each copy also gets a version mirrored across the anchor's horizontal line,
 * which makes divisions*2 lists. addPosition resamples the raw pointer path so that a point falls
 * every spacing units, a fifth of the brush width. Leftover distance between calls is carried in
 * length and summedSpacings.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class FreehandCircular extends DrawingPrimitive{
    int divisions;
    Vector2 anchorPoint;
    Vector2 prevPos=null;
    float spacing,length=0,summedSpacings=0;
    /**
     * Counts addPosition calls, not points; once it passes 8000, further input is dropped.
     */
    int index=0;

    public FreehandCircular(ToolSettings ts, Vector2 anchor, int divisions){
        super(ts);
        points=new ArrayList<ArrayList<Vector2>>();
        for(int i=0;i<divisions*2;i++)
            points.add(new ArrayList<Vector2>());
        setNeedRedraw(false);
        spacing=ts.getLineWidth().getWidth()/5;
        this.divisions=divisions;
        this.anchorPoint=anchor;
        setType(Type.FREEHAND_CIRCULAR);
    }

    @Override
    public void addPosition(Vector2 p, boolean create) {
        if(index>8*1000)
            return;
        if(index==0){
            // Even slots hold rotated copies and odd slots hold mirrored-then-rotated copies; pair
            // i/2 uses angle 360/divisions*(i/2), so divisions 4 gives 0, 90, 180 and 270.
            for(int i=0;i<divisions*2; i+=2){
                float angle=(360f/divisions)*(i/2);
                Vector2 rotated=rotateAroundAnchor(p, anchorPoint,angle);
                points.get(i).add(rotated);
                Vector2 mirror=mirrorOnAnchorXAxis(p,anchorPoint);
                Vector2 mirrorRot=rotateAroundAnchor(mirror,anchorPoint,angle);
                points.get(i+1).add(mirrorRot);

            }
            summedSpacings+=spacing;
            addColor(spacing);
        }
        index++;
        if(prevPos!=null){
            float d=prevPos.dst(p);
            length+=d;
            // Emits a point at each spacing mark the path has now passed. Example: with spacing 2,
            // a first segment of d=5 emits points at 2 and 4 and leaves summedSpacings at 6. A
            // next segment of d=3 brings length to 8, so a=6-5=1 puts one point 1 unit into it.
            while(summedSpacings<length){
                float a=summedSpacings-(length-d);
                // cpy() is needed because sub, nor, scl and add change the Vector2 they are called
                // on; without it, prevPos and p would be altered.
                Vector2 v1 = prevPos.cpy();
                Vector2 v2 = p.cpy();
                Vector2 diff = v2.sub(v1);
                Vector2 dir = diff.nor();
                Vector2 offset = dir.scl(a);
                Vector2 ret = v1.add(offset);

                for(int i=0;i<divisions*2; i+=2){
                    float angle=(360f/divisions)*(i/2);
                    Vector2 rotated=rotateAroundAnchor(ret, anchorPoint,angle);
                    points.get(i).add(rotated);
                    Vector2 mirror=mirrorOnAnchorXAxis(ret,anchorPoint);
                    Vector2 mirrorRot=rotateAroundAnchor(mirror,anchorPoint,angle);
                    points.get(i+1).add(mirrorRot);

                }
                summedSpacings+=spacing;
                addColor(spacing);
            }
        }
        // prevPos is set only at the end, so the first call adds just the seed points and
        // interpolates nothing.
        prevPos=p;
    }
}
