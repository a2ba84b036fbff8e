/*
 * Freehand stroke drawn together with its reflection across the horizontal line through the
 * anchor. List 0 holds the resampled path and list 1 the mirrored points; both are appended
 * together, so they always have equal length. Points are placed every spacing units, a fifth of
 * the brush width, along the accumulated pointer path, and input stops once more than 8000 calls
 * have been made.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class FreehandMirrorHorizontal extends DrawingPrimitive {
    private Vector2 anchorPoint;
    Vector2 prevPos = null;
    float spacing, length = 0, summedSpacings = 0;
    int index = 0;

    public FreehandMirrorHorizontal(ToolSettings ts, Vector2 anchor) {
        super(ts);
        points = new ArrayList<ArrayList<Vector2>>();
        this.anchorPoint=anchor;
        for (int i = 0; i < 2; i++)
            points.add(new ArrayList<Vector2>());
        setNeedRedraw(false);
        spacing = ts.getLineWidth().getWidth() / 5;
        setType(Type.FREEHAND_MIRROR_HORIZONTAL);
    }

    @Override
    public void addPosition(Vector2 p, boolean create) {
        // Caps the number of calls rather than the number of points: calls with index 0 through
        // 8000 run, so 8001 in all.
        if (index > 8 * 1000)
            return;
        if (index == 0) {
            // The first position is stored as the same Vector2 object the caller passed in, not as
            // a copy.
            points.get(0).add(p);
            Vector2 mirrored=mirrorOnAnchorXAxis(p,anchorPoint);
            points.get(1).add(mirrored);
            summedSpacings += spacing;
            addColor(spacing);
        }

        index++;
        if (prevPos != null) {
            float d = prevPos.dst(p);
            length += d;
            while (summedSpacings < length) {
                // The marks already cover length-d before this segment, so a is how far into the
                // segment the next mark falls.
                float a = summedSpacings - (length - d);
                Vector2 v1 = prevPos.cpy();
                Vector2 v2 = p.cpy();
                Vector2 diff = v2.sub(v1);
                Vector2 dir = diff.nor();
                Vector2 offset = dir.scl(a);
                Vector2 ret = v1.add(offset);
                points.get(0).add(ret);
                Vector2 mirrored=mirrorOnAnchorXAxis(ret,anchorPoint);
                points.get(1).add(mirrored);
                summedSpacings += spacing;
                addColor(spacing);
            }
        }
        // Remembering p makes the next call measure its segment from here.
        prevPos = p;
    }
}
