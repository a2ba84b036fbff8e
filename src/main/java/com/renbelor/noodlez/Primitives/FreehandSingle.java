/*
 * Single freehand stroke resampled at even steps. The first position becomes the seed point. Each
 * later call adds the distance from the previous position to length and emits interpolated points
 * at every multiple of spacing (a fifth of the brush width) that the path has passed, recording
 * one hue for each.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class FreehandSingle extends DrawingPrimitive {

    Vector2 prevPos = null;
    float spacing, length = 0, summedSpacings = 0;
    int index = 0;

    public FreehandSingle(ToolSettings ts) {
        super(ts);
        points = new ArrayList<ArrayList<Vector2>>();
        points.add(new ArrayList<Vector2>());
        spacing = ts.getLineWidth().getWidth() / 5;
        setNeedRedraw(false);
        setType(Type.FREEHAND_SINGLE);
    }

    @Override
    public void addPosition(Vector2 p, boolean create) {
        // Stops after more than 8000 calls; the count is of calls, not of stored points.
        if (index > 8 * 1000)
            return;

        if (index == 0) {
            points.get(0).add(p);
            summedSpacings += spacing;
            addColor(spacing);
        }

        // Counts this call before interpolating; the index==0 branch above runs only once.
        index++;
        if (prevPos != null) {
            float d = prevPos.dst(p);
            length += d;
            // A segment shorter than the remaining gap emits nothing, and its distance still
            // carries over to the next call.
            while (summedSpacings < length) {
                float a = summedSpacings - (length - d);
                Vector2 v1 = prevPos.cpy();
                Vector2 v2 = p.cpy();
                Vector2 diff = v2.sub(v1);
                Vector2 dir = diff.nor();
                Vector2 offset = dir.scl(a);
                Vector2 ret = v1.add(offset);
                points.get(0).add(ret);
                summedSpacings += spacing;
                addColor(spacing);
            }
        }
        prevPos = p;
    }

}
