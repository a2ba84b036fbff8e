/*
 * Freehand stroke paired with its reflection across the vertical line through the anchor. Index 0
 * holds the resampled points and index 1 their mirrored twins, added together so that both lists
 * match point for point. Each call extends the path length by the distance from the previous
 * position and emits a point for every spacing step crossed, with spacing set to a fifth of the
 * brush width.
 */
package com.renbelor.noodlez.Primitives;

import com.badlogic.gdx.math.Vector2;
import com.renbelor.noodlez.ToolSettings;

import java.util.ArrayList;

public class FreehandMirrorVertical extends DrawingPrimitive {
    private Vector2 anchorPoint;
    Vector2 prevPos = null;
    float spacing, length = 0, summedSpacings = 0;
    int index = 0;

    public FreehandMirrorVertical(ToolSettings ts, Vector2 anchor) {
        super(ts);
        points = new ArrayList<ArrayList<Vector2>>();
        this.anchorPoint=anchor;
        for (int i = 0; i < 2; i++)
            points.add(new ArrayList<Vector2>());
        setNeedRedraw(false);
        spacing = ts.getLineWidth().getWidth() / 5;
        setType(Type.FREEHAND_MIRROR_VERTICAL);
    }

    @Override
    public void addPosition(Vector2 p, boolean create) {
        // The limit applies to calls, not points; after 8001 calls every later position is
        // ignored.
        if (index > 8 * 1000)
            return;
        if (index == 0) {
            points.get(0).add(p);
            // The mirror keeps y and reflects x about the anchor's x.
            Vector2 mirrored=mirrorOnAnchorYAxis(p,anchorPoint);
            points.get(1).add(mirrored);
            summedSpacings += spacing;
            addColor(spacing);
        }

        index++;
        if (prevPos != null) {
            float d = prevPos.dst(p);
            length += d;
            while (summedSpacings < length) {
                // Distance from prevPos to the next mark: summedSpacings minus the path length
                // measured before this segment.
                float a = summedSpacings - (length - d);
                Vector2 v1 = prevPos.cpy();
                Vector2 v2 = p.cpy();
                Vector2 diff = v2.sub(v1);
                Vector2 dir = diff.nor();
                Vector2 offset = dir.scl(a);
                Vector2 ret = v1.add(offset);
                points.get(0).add(ret);
                Vector2 mirrored=mirrorOnAnchorYAxis(ret,anchorPoint);
                points.get(1).add(mirrored);
                summedSpacings += spacing;
                // One hue per mirrored pair, so color j matches point j in both lists.
                addColor(spacing);
            }
        }
        prevPos = p;
    }
}
